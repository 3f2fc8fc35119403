/*
 * Converts java.sql.Date values to and from JSON strings in a month-abbreviation, day and
 * four-digit-year pattern, and maps JSON null to Java null in both directions. The factory creates
 * a fresh adapter, with its own formatter, only when asked for exactly this type.
 */
package app.sqltypes;

import app.reflect.TypeToken;
import app.serial.DeserializationException;
import app.serial.Serializer;
import app.serial.TypeAdapterFactory;
import app.serial.ValueAdapter;

import app.stream.JsonReader;
import app.stream.JsonToken;
import app.stream.JsonWriter;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

final class DateTypeAdapter extends ValueAdapter<Date> {

    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> ValueAdapter<T> create(Serializer serializer, TypeToken<T> type) {
            // Raw types are compared with ==, so subclasses of java.sql.Date get null here.
            return type.getRawType() == Date.class ? (ValueAdapter<T>) new DateTypeAdapter() : null;
        }
    };

    /**
     * SimpleDateFormat keeps mutable state and is not thread-safe, which is why read and write are
     * synchronized. It uses the default locale and time zone, so month names follow the device.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy");

    private DateTypeAdapter() {
    }

    @Override
    public synchronized Date read(JsonReader in) {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            // The pattern has no time of day, so a parsed value falls at midnight and a written
            // value drops its time.
            long utilDate = dateFormat.parse(in.nextString()).getTime();
            return new Date(utilDate);
        } catch (ParseException e) {
            throw new DeserializationException(e);
        }
    }

    @Override
    public synchronized void write(JsonWriter out, Date value) {
        out.value(value == null ? null : dateFormat.format(value));
    }
}
