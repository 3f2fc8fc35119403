/*
 * Attaches success and failure callbacks to listenable futures. addCallback wraps the future and
 * callback in a CallbackRunnable and registers it as a listener on the given executor. When the
 * runnable runs, the future is complete, and it reads the outcome through getDone and routes it to
 * exactly one of onSuccess or onFailure.
 */
package app.futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import app.base.ToStringHelper;
import app.base.Preconditions;
import app.internal.FailableFuture;
import app.internal.FailureUtil;

public final class Futures extends FuturesBase {

    public static final class CallbackRunnable<V> implements Runnable {
        public final FutureCallback<? super V> callback;
        public final Future<V> future;

        public CallbackRunnable(Future<V> future, FutureCallback<? super V> callback) {
            this.future = future;
            this.callback = callback;
        }

        @Override
        public void run() {
            Future<V> f = future;
            // fast path: the future can report its failure without blocking
            if (f instanceof FailableFuture) {
                // A failure reported through FailureUtil goes straight to onFailure, without
                // reading the value.
                Throwable t = FailureUtil.getFailure((FailableFuture) f);
                if (t != null) {
                    callback.onFailure(t);
                    return;
                }
            }
            V value;
            try {
                value = Futures.getDone(future);
            } catch (ExecutionException e) {
                // The ExecutionException is unwrapped so the callback sees the original cause. Any
                // other throwable from getDone is passed on as is.
                callback.onFailure(e.getCause());
                return;
            } catch (Throwable t2) {
                callback.onFailure(t2);
                return;
            }
            // Called outside the try, so an exception thrown by onSuccess propagates to the
            // executor instead of reaching onFailure.
            callback.onSuccess(value);
        }

        @Override
        public String toString() {
            return ToStringHelper.create(this).addValue(callback).toString();
        }
    }

    public static <V> void addCallback(ListenableFuture<V> future, FutureCallback<? super V> callback, Executor executor) {
        Preconditions.checkNotNull(callback);
        future.addListener(new CallbackRunnable<>(future, callback), executor);
    }

    public static <V> V getDone(Future<V> future) throws ExecutionException {
        // Rejects a future that is not yet done, with the future in the message, instead of
        // blocking on it.
        Preconditions.checkArgument(future.isDone(), "Future was expected to be done: %s", future);
        return FutureValues.getValue(future);
    }
}
