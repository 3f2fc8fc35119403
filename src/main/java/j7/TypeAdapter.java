package j7;

import java.io.IOException;

import com.google.gson.JsonElement;
import com.google.gson.JsonIOException;
import com.google.gson.internal.bind.JsonTreeWriter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

public abstract class TypeAdapter<T> {
    public abstract T read(JsonReader reader) throws IOException;

    /**
     * Wraps this adapter so nulls pass through. On read, a JsonToken.NULL token triggers skipValue and yields
     * null. On write, a null value calls nullValue instead of delegating.
     */
    public final TypeAdapter<T> nullSafe() {
        return new TypeAdapter<T>() {
            @Override
            public T read(JsonReader in) throws IOException {
                if(in.peek() == JsonToken.NULL) {
                    in.skipValue();
                    return null;
                }

                return TypeAdapter.this.read(in);
            }

            @Override
            public void write(JsonWriter out, T value) throws IOException {
                if(value == null) {
                    out.nullValue();
                }
                else {
                    TypeAdapter.this.write(out, value);
                }
            }
        };
    }

    /**
     * An IOException from writing into the JsonTreeWriter is rethrown unchecked as JsonIOException, so callers need no
     * checked handling.
     */
    public final JsonElement toJsonTree(T value) {
        try {
            JsonTreeWriter writer = new JsonTreeWriter();
            this.write(writer, value);
            return writer.get();
        }
        catch(IOException e) {
            throw new JsonIOException(e);
        }
    }

    public abstract void write(JsonWriter writer, T value) throws IOException;
}
