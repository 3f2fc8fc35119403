/*
 * Converts java.sql.Time values to and from JSON strings on a 12-hour clock with seconds and an
 * AM/PM marker. A JSON null reads as null, and a null value is written as null. The factory builds
 * a new adapter only for the exact Time type.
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

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

final class TimeTypeAdapter extends ValueAdapter<Time> {

    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T2> ValueAdapter<T2> create(Serializer gson, TypeToken<T2> type) {
            return type.getRawType() == Time.class ? (ValueAdapter<T2>) new TimeTypeAdapter() : null;
        }
    };

    /**
     * The formatter is shared and not thread-safe, hence the synchronized methods. The pattern has
     * no date fields, so parsing yields a time on the epoch day in the default time zone, and
     * writing drops the date.
     */
    private final DateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");

    private TimeTypeAdapter() {
    }

    @Override
    public synchronized Time read(JsonReader in) {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        try {
            Date date = timeFormat.parse(in.nextString());
            return new Time(date.getTime());
        } catch (ParseException e) {
            // A parse failure surfaces as a DeserializationException that wraps the original
            // ParseException.
            throw new DeserializationException(e);
        }
    }

    @Override
    public synchronized void write(JsonWriter out, Time value) {
        out.value(value == null ? null : timeFormat.format(value));
    }
}
