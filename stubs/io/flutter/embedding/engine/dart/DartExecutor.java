// Stand-in for the Flutter embedding's DartExecutor: the engine's messenger. Messages from the Dart side
// (handleMessageFromDart) go to the handler registered for their channel; messages the platform side
// sends go to the Dart side's handler, when one is set.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, BinaryMessageHandler> handlers = new HashMap<>();
    private BinaryMessageHandler dartSide;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    @Override
    public void send(String channel, ByteBuffer message) {
        sendWithReply(channel, message, null);
    }

    @Override
    public void sendWithReply(String channel, ByteBuffer message, BinaryReply callback) {
        if (dartSide != null) {
            deliver(dartSide, message, callback);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Where the Dart side hears what the platform side sends (the channel name travels with the call). */
    public void setDartMessageHandler(BinaryMessageHandler handler) {
        dartSide = handler;
    }

    public void handleMessageFromDart(String channel, ByteBuffer message, BinaryReply reply) {
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.onReply(null);
            return;
        }
        deliver(handler, message, reply);
    }

    private static void deliver(BinaryMessageHandler handler, ByteBuffer message, BinaryReply reply) {
        try {
            handler.onMessage(message, reply == null ? r -> { } : reply);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
