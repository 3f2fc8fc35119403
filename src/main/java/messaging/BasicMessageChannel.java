/*
 * Wraps a BinaryMessenger with a MessageCodec so callers send and receive typed values on one
 * named channel. Outgoing values are encoded before sendWithReply. Replies and incoming messages
 * pass through adapter classes that decode them, and for incoming messages the adapter also
 * encodes the handler's answer. When a TaskQueue is given, the handler is registered through
 * setMessageHandlerOnQueue, so the messenger must support queues.
 */
package messaging;

import java.nio.ByteBuffer;

import logging.AppLog;

public final class BasicMessageChannel<T> {
    public final MessageCodec<T> codec;
    public final BinaryMessenger messenger;
    public final String name;
    /**
     * May be null; handlers are then registered without a queue.
     */
    public final BinaryMessenger.TaskQueue taskQueue;

    public interface TypedMessageHandler<T> {
        void handle(T message, TypedReply<T> typedReply);
    }

    public interface TypedReply<T> {
        void reply(T reply);
    }

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec) {
        this(messenger, name, codec, null);
    }

    public BasicMessageChannel(BinaryMessenger messenger, String name, MessageCodec<T> codec, BinaryMessenger.TaskQueue taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
        this.taskQueue = taskQueue;
    }

    /**
     * A null callback means the messenger is given no reply object.
     */
    public void send(T message) {
        sendWithReply(message, null);
    }

    public final class ReplyAdapter implements BinaryMessenger.BinaryReply {
        public final TypedReply<T> reply;

        public ReplyAdapter(TypedReply<T> typedReply) {
            this.reply = typedReply;
        }

        @Override // messaging.BinaryMessenger.BinaryReply
        public void onReply(ByteBuffer reply) {
            try {
                // Exceptions from decoding or from the typed callback are logged and swallowed; if
                // decoding fails, the callback is never invoked.
                this.reply.reply(BasicMessageChannel.this.codec.decode(reply));
            } catch (RuntimeException e) {
                AppLog.error("BasicMessageChannel#" + BasicMessageChannel.this.name, "Failed to handle message reply", e);
            }
        }
    }

    public final class MessageHandlerAdapter implements BinaryMessenger.BinaryMessageHandler {
        public final TypedMessageHandler<T> handler;

        public MessageHandlerAdapter(TypedMessageHandler<T> typedMessageHandler) {
            this.handler = typedMessageHandler;
        }

        @Override // messaging.BinaryMessenger.BinaryMessageHandler
        public void onMessage(ByteBuffer message, final BinaryMessenger.BinaryReply reply) {
            try {
                // The reply given to the handler encodes its value with the same codec before
                // answering the binary reply.
                this.handler.handle(BasicMessageChannel.this.codec.decode(message), new TypedReply<T>() {
                    public void reply(T val) {
                        reply.onReply(BasicMessageChannel.this.codec.encode(val));
                    }

                });
            } catch (RuntimeException e) {
                AppLog.error("BasicMessageChannel#" + BasicMessageChannel.this.name, "Failed to handle message", e);
                // After a failure the sender still gets a reply, with null as its payload.
                reply.onReply(null);
            }
        }
    }

    public void sendWithReply(T message, TypedReply<T> callback) {
        this.messenger.sendWithReply(this.name, this.codec.encode(message), callback == null ? null : new ReplyAdapter(callback));
    }

    /**
     * A null handler is passed on as null rather than wrapped in an adapter.
     */
    public void setMessageHandler(TypedMessageHandler<T> handler) {
        // A non-null queue routes registration through the queue-aware method; the default version
        // of that method throws for non-null queues.
        if (this.taskQueue != null) {
            this.messenger.setMessageHandlerOnQueue(this.name, handler == null ? null : new MessageHandlerAdapter(handler), this.taskQueue);
            return;
        }
        this.messenger.setMessageHandler(this.name, handler == null ? null : new MessageHandlerAdapter(handler));
    }
}
