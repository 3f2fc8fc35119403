/*
 * Defines the byte-level contract for sending on named channels and registering a handler per
 * channel. Task queues are opt-in: unless an implementation overrides the default methods,
 * creating a queue throws, and so does registering with a non-null queue.
 */
package messaging;

import android.content.pm.PackageManager;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.json.JSONException;

public interface BinaryMessenger {

    public interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply) throws PackageManager.NameNotFoundException, IOException, JSONException;
    }

    public interface BinaryReply {
        void onReply(ByteBuffer reply);
    }

    void send(String channel, ByteBuffer message);

    void sendWithReply(String channel, ByteBuffer message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    public interface TaskQueue {
    }

    public static class TaskQueueOptions {
        /**
         * Serial by default, which is what getBackgroundTaskQueue gets, since it passes fresh
         * options.
         */
        public boolean serial = true;

        public boolean isSerial() {
            return this.serial;
        }
    }

    default TaskQueue makeBackgroundTaskQueue(TaskQueueOptions taskQueueOptions) {
        throw new UnsupportedOperationException("makeBackgroundTaskQueue not implemented.");
    }

    default TaskQueue getBackgroundTaskQueue() {
        // Delegates to makeBackgroundTaskQueue, so it throws too unless that method is overridden.
        return makeBackgroundTaskQueue(new TaskQueueOptions());
    }

    /**
     * A null queue falls through to plain setMessageHandler.
     */
    default void setMessageHandlerOnQueue(String channel, BinaryMessageHandler handler, TaskQueue taskQueue) {
        if (taskQueue != null) {
            throw new UnsupportedOperationException("setMessageHandler called with nonnull taskQueue is not supported.");
        }
        setMessageHandler(channel, handler);
    }
}
