package json;

import java.io.IOException;

import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

/**
 * Converts Java objects to and from JSON.
 *
 */
public abstract class TypeAdapter<T> {
    /**
     * Writes one JSON value (an array, object, string, number, boolean or null)
     * for {@code value}.
     *
     * @param value the Java object to write. May be null.
     */
    public abstract void write(JsonWriter out, T value) throws IOException;

    /**
     * Converts {@code value} to a JSON tree.
     *
     * @param value the Java object to convert. May be null.
     */
    public final JsonElement toJson(T value) {
        try {
			JsonTreeWriter jsonWriter = new JsonTreeWriter();
			write(jsonWriter, value);
			return jsonWriter.get();
		} catch (IOException e) {
			throw new JsonIOException(e);
		}
    }

    /**
     * Reads one JSON value (an array, object, string, number, boolean or null)
     * and converts it to a Java object. Returns the converted object.
     *
     * @return the converted Java object. May be null.
     */
    public abstract T read(JsonReader in);

    /**
     * This wrapper method is used to make a type adapter null tolerant.
     */
    public final TypeAdapter<T> nullSafe() {
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if (value == null) {
                    out.nullValue();
                } else {
                    TypeAdapter.this.write(out, value);
                }
            }

            @Override
            public T read(JsonReader reader) {
                if (reader.peek() == JsonToken.NULL) {
                    reader.skipValue();
                    return null;
                }
                return TypeAdapter.this.read(reader);
            }
        };
    }
}
