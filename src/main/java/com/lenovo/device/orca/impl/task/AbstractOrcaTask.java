/*
 * Base for one-shot recognition tasks that run either synchronously through execute or
 * asynchronously through enqueue followed by run on another thread. A small integer state machine
 * guards each task so it is consumed once. Subclasses supply compute, and their enqueue overrides
 * schedule this Runnable after the base enqueue has stored the callback. changeState is the single
 * gate for transitions, serialized on stateLock. cancel forces state 5, which makes later
 * transitions fail and silences result delivery, while computeWithRetry wraps computeRemote with
 * one re-login and one retry.
 */
package com.lenovo.device.orca.impl.task;

import com.lenovo.device.orca.internal.common.AuthSession;
import com.lenovo.device.orca.engine.LoggerEngineImpl;
import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.OrcaTask;
import com.lenovo.device.orca.sdk.callback.OrcaCallback;

import java.security.InvalidParameterException;

// 抽象类提供了具体实现的方法
public abstract class AbstractOrcaTask<T> implements OrcaTask, Runnable {

    // 状态：0 空闲，1 已入队，2 同步执行中，3 异步执行中，4 已完成，5 已取消
    protected int state = 0;
    /**
     * Set only by enqueue and cleared by cancel; deliverResult reads it once into a local, so a
     * concurrent cancel cannot null it between the check and the call.
     */
    protected OrcaCallback callback;
    private Object stateLock = new Object();
    protected Object userData;

    // 校验状态迁移并更新任务状态
    public void changeState(int newState) throws OrcaException {
        synchronized (stateLock) {
            // State 0 is only the initial value, so no caller may move a task back to idle.
            if (newState == 0) {
                throw new OrcaException(OrcaException.ErrorCode.UNKNOWN);
            } else if (newState == 1) {
                if (state == 5) {
                    throw new OrcaException(OrcaException.ErrorCode.TASK_IS_CANCELED);
                } else if (state != 0) {
                    throw new OrcaException(OrcaException.ErrorCode.TASK_IS_CONSUMED);
                }
            } else if (newState == 2) {
                // Synchronous execution needs a fresh task, so execute after enqueue (state 1)
                // fails with TASK_IS_CONSUMED.
                if (state == 5) {
                    throw new OrcaException(OrcaException.ErrorCode.TASK_IS_CANCELED);
                } else if (state != 0) {
                    throw new OrcaException(OrcaException.ErrorCode.TASK_IS_CONSUMED);
                }
            } else if (newState == 3) {
                // Async start requires state 1, so run without a prior enqueue, or a second run
                // after completion, throws TASK_IS_CONSUMED.
                if (state == 5) {
                    throw new OrcaException(OrcaException.ErrorCode.TASK_IS_CANCELED);
                } else if (state != 1) {
                    throw new OrcaException(OrcaException.ErrorCode.TASK_IS_CONSUMED);
                }
            } else if (newState == 4) {
                // Completion is accepted from any state except canceled, so a cancel during
                // compute turns the following changeState(4) into TASK_IS_CANCELED.
                if (state == 5) {
                    throw new OrcaException(OrcaException.ErrorCode.TASK_IS_CANCELED);
                }
            }
            // Any other value, including 5 from cancel, is stored without checks, so cancel
            // succeeds even on a finished task.
            state = newState;
        }
    }

    /**
     * A null result goes to onError and a non-null one to onSuccess; nothing is delivered once
     * canceled or without a callback, and exceptions thrown by the callback are printed instead of
     * propagating into run.
     */
    public void deliverResult(T result, OrcaException orcaException) {
        try {
            OrcaCallback localCallback = callback;
            if (!isCanceled() && localCallback != null) {
                if (result != null) {
                    localCallback.onSuccess(result, userData);
                } else {
                    localCallback.onError(orcaException, userData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public abstract T compute() throws OrcaException;

    public void onComputed() {

    }

    // 令牌过期或网络异常时重新登录后重试
    public T computeWithRetry() throws OrcaException {
        // There is only one retry: if the second computeRemote also fails, its exception
        // propagates as is, a failed login becomes AK_SK_OR_NETWORK_INVALID, and other error codes
        // are rethrown untouched.
        try {
            return computeRemote();
        } catch (OrcaException e) {
            OrcaException.ErrorCode errorCode = e.getErrorCode();
            if (errorCode == OrcaException.ErrorCode.TOKEN_EXPIRED || errorCode == OrcaException.ErrorCode.IO_EXCEPTION) {
                // 重新登录
                boolean hasLogined = AuthSession.login(AuthSession.account, AuthSession.accessWord);
                if (hasLogined) {
                    // reLogin successful and re-compute
                    return computeRemote();

                } else {
                    throw new OrcaException(OrcaException.ErrorCode.AK_SK_OR_NETWORK_INVALID);
                }
            } else {
                throw e;
            }
        }
    }

    // 取消任务，清除回调
    @Override
    public void cancel() {
        // The callback is cleared before the state change, so a run already in progress finds no
        // callback to deliver to.
        callback = null;
        try {
            changeState(5);
        } catch (OrcaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null by default; only tasks that route compute through computeWithRetry need to
     * override it.
     */
    public T computeRemote() throws OrcaException {
        return null;
    }

    @Override
    public void enqueue(OrcaCallback orcaCallback, Object o) throws OrcaException {
        if (orcaCallback == null) {
            LoggerEngineImpl.getInstance().error(getClass().getSimpleName(), "OrcaCallback is null");
            throw new InvalidParameterException("OrcaCallback is null");
        }
        // The state is changed first, so a rejected enqueue leaves the earlier callback and
        // userData untouched.
        changeState(1);
        callback = orcaCallback;
        userData = o;
    }

    @Override
    public T execute() throws OrcaException {
        // For example, a fresh task goes 0→2→4, and a second execute then sees 4 and throws
        // TASK_IS_CONSUMED; an exception from compute leaves the state at 2.
        changeState(2);
        T t = compute();
        changeState(4);
        return t;
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public boolean isCanceled() {
        return state == 5;
    }

    @Override
    public void run() {
        T result = null;
        try {
            // A canceled task fails here with TASK_IS_CANCELED; the catch then calls
            // deliverResult, which stays silent because isCanceled is true.
            changeState(3);
            result = compute();
            changeState(4);
            // Runs after the state reaches 4 and before the callback, giving subclasses a hook.
            onComputed();
            deliverResult(result, null);
        } catch (OrcaException e) {
            deliverResult(null, e);
            e.printStackTrace();
        }
    }
}
