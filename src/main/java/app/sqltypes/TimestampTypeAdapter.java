/*
 * Handles java.sql.Timestamp by delegating to whatever adapter the serializer holds for
 * java.util.Date. On read it converts the delegate's result to a Timestamp; on write it passes the
 * value straight through, since a Timestamp is a java.util.Date.
 */
package app.sqltypes;

import app.reflect.TypeToken;
import app.serial.Serializer;
import app.serial.TypeAdapterFactory;
import app.serial.ValueAdapter;

import app.stream.JsonReader;
import app.stream.JsonWriter;

import java.sql.Timestamp;
import java.util.Date;

class TimestampTypeAdapter extends ValueAdapter<Timestamp> {
    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {
        @Override
        public <T> ValueAdapter<T> create(Serializer gson, TypeToken<T> type) {
            if (type.getRawType() != Timestamp.class) {
                return null;
            }

            // The Date adapter is looked up once for each created adapter and then reused, so the
            // text format follows the serializer's registration for java.util.Date.
            final ValueAdapter<Date> dateTypeAdapter = gson.getAdapter(Date.class);
            return (ValueAdapter<T>) new TimestampTypeAdapter(dateTypeAdapter);
        }
    };

    private final ValueAdapter<Date> dateAdapter;

    private TimestampTypeAdapter(ValueAdapter<Date> dateAdapter) {
        this.dateAdapter = dateAdapter;
    }

    @Override
    public Timestamp read(JsonReader in) {
        Date value = dateAdapter.read(in);
        // Only the millisecond value is carried over, so precision finer than a millisecond is not
        // restored; a null from the delegate stays null.
        return value != null ? new Timestamp(value.getTime()) : null;
    }

    @Override
    public void write(JsonWriter out, Timestamp value) {
        dateAdapter.write(out, value);
    }
}
