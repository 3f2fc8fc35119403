// Stand-in for the Flutter embedding's MethodChannel: method calls and their replies travel over the
// BinaryMessenger as UTF-8 JSON, as Flutter's JSONMethodCodec lays them out: a call is
// {"method":m,"args":a}, a success reply [result], an error reply [code, message, details], and an empty
// reply means not implemented. JSON has no bytes: a byte[] travels as {"$bytes": base64} and arrives as
// byte[], as Flutter's standard codec hands over a Uint8List.
package io.flutter.plugin.common;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Only a JSON codec exists here, whereas Flutter's MethodChannel takes a codec and defaults to its
 * binary standard one.
 */
public class MethodChannel {
    private static final String BYTES = "$bytes";
    private final BinaryMessenger messenger;
    private final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    /**
     * No reply callback is taken, so any answer from the Dart side is dropped, unlike Flutter's
     * overload that takes a Result.
     */
    public void invokeMethod(String method, Object arguments) {
        messenger.send(name, encodeMethodCall(new MethodCall(method, arguments)));
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.setMessageHandler(name, null);
            return;
        }
        messenger.setMessageHandler(name, (message, reply) -> {
            Result result = new Result() {
                @Override
                public void success(Object value) {
                    reply.onReply(encode(new JSONArray().put(wrap(value))));
                }

                @Override
                public void error(String errorCode, String errorMessage, Object errorDetails) {
                    reply.onReply(encode(new JSONArray().put(errorCode).put(wrap(errorMessage)).put(wrap(errorDetails))));
                }

                @Override
                public void notImplemented() {
                    reply.onReply(null);
                }
            };
            try {
                handler.onMethodCall(decodeMethodCall(message), result);
            } catch (RuntimeException e) {
                // As Flutter's MethodChannel does: an exception out of the handler becomes an error reply.
                Log.e("MethodChannel#" + name, "Failed to handle method call", e);
                result.error("error", e.getMessage(), Log.getStackTraceString(e));
            }
        });
    }

    public static ByteBuffer encodeMethodCall(MethodCall call) {
        try {
            return encode(new JSONObject().put("method", call.method).put("args", wrap(call.arguments)));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static MethodCall decodeMethodCall(ByteBuffer message) {
        try {
            JSONObject json = new JSONObject(decode(message));
            return new MethodCall(json.getString("method"), unwrap(json.opt("args")));
        } catch (JSONException e) {
            throw new IllegalArgumentException("Invalid method call", e);
        }
    }

    private static ByteBuffer encode(Object json) {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes.length);
        buffer.put(bytes);
        buffer.rewind();
        return buffer;
    }

    public static String decode(ByteBuffer message) {
        byte[] bytes = new byte[message.remaining()];
        message.duplicate().get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Object wrap(Object value) {
        if (value instanceof byte[]) {
            return new JSONObject(Collections.singletonMap(BYTES, Base64.getEncoder().encodeToString((byte[]) value)));
        }
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            ((Map<?, ?>) value).forEach((key, item) -> map.put(String.valueOf(key), wrap(item)));
            return new JSONObject(map);
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            ((Collection<?>) value).forEach(item -> list.add(wrap(item)));
            return new JSONArray(list);
        }
        return value == null ? JSONObject.NULL : value;
    }

    /** A decoded JSON value as the handlers get it: maps, lists, byte[], numbers, strings, booleans, null. */
    public static Object unwrap(Object json) throws JSONException {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject && ((JSONObject) json).length() == 1 && ((JSONObject) json).has(BYTES)) {
            return Base64.getDecoder().decode(((JSONObject) json).getString(BYTES));
        }
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, unwrap(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(unwrap(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json;
    }
}
