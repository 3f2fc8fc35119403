/*
 * Encodes values as UTF-8 JSON text and parses them back; null passes through unchanged in both
 * directions.
 */
package messaging;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonMessageCodec implements MessageCodec<Object> {
    /**
     * The codec keeps no state, so one shared instance serves every channel.
     */
    public static final JsonMessageCodec INSTANCE = new JsonMessageCodec();

    @Override // messaging.MessageCodec
    public ByteBuffer encode(Object message) {
        if (message == null) {
            return null;
        }
        Object unwrapped = ValueUnwrapper.unwrap(message);
        // Strings are quoted so they decode as JSON strings, so hi is sent as "hi"; other values
        // rely on toString producing JSON.
        return unwrapped instanceof String ? StringCodec.UTF8.encode(JSONObject.quote((String) unwrapped)) : StringCodec.UTF8.encode(unwrapped.toString());
    }

    @Override // messaging.MessageCodec
    public Object decode(ByteBuffer message) {
        if (message == null) {
            return null;
        }
        try {
            String json = StringCodec.UTF8.decode(message);
            JSONTokener tokener = new JSONTokener(json);
            Object value = tokener.nextValue();
            // Any input left after the first value, as in [1] [2], is rejected rather than
            // silently dropped.
            if (!tokener.more()) {
                return value;
            }
            throw new IllegalArgumentException("Invalid JSON");
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid JSON", e);
        }
    }
}
