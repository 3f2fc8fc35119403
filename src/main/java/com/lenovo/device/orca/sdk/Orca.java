package com.lenovo.device.orca.sdk;

import android.content.Context;

import com.lenovo.device.orca.authentication.EaipAuthenticator;
import com.lenovo.device.orca.authentication.NativeAuthen;
import com.lenovo.device.orca.engine.ExerciseBookEngineBase;
import com.lenovo.device.orca.engine.ExerciseBookEngineWorker;
import com.lenovo.device.orca.engine.GenericOcrEngineBase;
import com.lenovo.device.orca.engine.GenericOcrEngineWorker;
import com.lenovo.device.orca.engine.LoggerEngineImpl;
import com.lenovo.device.orca.internal.common.AndroidContextHolder;
import com.lenovo.device.orca.internal.common.AuthSession;
import com.lenovo.device.orca.impl.log.LogCollecter;
import com.lenovo.device.orca.impl.permission.PermissionUtils;
import com.lenovo.device.orca.nativelibrary.nativeimpl.NativeLayoutProcessor;
import com.lenovo.device.orca.sdk.callback.InitCallback;
import com.lenovo.device.orca.sdk.model.InitResult;

import java.security.InvalidParameterException;
import java.util.Date;

/**
 * note:
 * 1.Before initialization, the APP needs to apply for the system permission:android.permission.INTERNET
 *
 */
public class Orca {

    private static final String TAG = Orca.class.getSimpleName();

    public static String SDK_VERSION = "1.1";

    /**
     * This is volatile so that double-checked locking in getInstance publishes a fully constructed
     * Orca.
     */
    private volatile static Orca instance;
    /**
     * When this is false, the network thread skips the cloud token, so init can reach LocalOnly at
     * most.
     */
    private static boolean NEED_CLOUD_OCR = true;

    private Orca() {
    }

    public static Orca getInstance() {
        if (instance == null) {
            synchronized (Orca.class) {
                if (instance == null) {
                    instance = new Orca();
                }
            }
        }
        return instance;
    }

    /*
    None                orca not init.
    LocalOnly           orca offline only.
    Completed           orca online&&offline has init , can both use.
    */
    private volatile InitResult mInitResult = InitResult.None;
    // Counts init and release calls, so a network step that ends after a later call leaves the
    // state alone.
    private int mInitCount = 0;

    public enum EngineType {
        LOCAL,
        CLOUD
    }

    private ExerciseBookEngineWorker mLocalExerciseBookEngine;
    private ExerciseBookEngineBase mCloudExerciseBookEngine;
    private GenericOcrEngineWorker mLocalOcrEngine;
    private GenericOcrEngineBase mCloudOcrEngine;

    public InitResult getInitResult() {
        return mInitResult;
    }

    public boolean isInited() {
        return mInitResult != InitResult.None;
    }

    /**
     * Only the state goes back to None. Cached engines are kept and handed out again after the
     * next init, and the native layout processor is not released.
     */
    public synchronized void release() {
        mInitCount++;
        mInitResult = InitResult.None;
    }

    /**
     * get LoggerEngine, currently not supported.
     *
     * @return never returns normally
     * @throws OrcaException, ORCA_NOT_INIT before ORCA init finished, otherwise METHOD_UNSUPPORTED.
     */
    public synchronized LoggerEngine getLogEngine() throws OrcaException {
        // This never returns normally: it throws ORCA_NOT_INIT before init, and METHOD_UNSUPPORTED
        // after.
        if (mInitResult.equals(InitResult.None)) {
            throw new OrcaException(OrcaException.ErrorCode.ORCA_NOT_INIT);
        }
        throw new OrcaException(OrcaException.ErrorCode.METHOD_UNSUPPORTED);
    }

    public class LocalExerciseBookEngineImpl extends ExerciseBookEngineWorker {
        public LocalExerciseBookEngineImpl() {
        }
    }

    public class CloudExerciseBookEngineImpl extends ExerciseBookEngineBase {
        public CloudExerciseBookEngineImpl() {
        }
    }

    /**
     * get ExerciseBookEngine
     *
     * @param type EngineType.CLOUD or EngineType.LOCAL
     * @return return ExerciseBookEngine Object,
     * @throws OrcaException, before ORCA init&&this.target init finished, invoke this interface.
     */
    public synchronized ExerciseBookEngine getExerciseBookEngine(final EngineType type) throws OrcaException {
        //Online can invoked when online init success, Offline can invoked when Orca success.
        if (EngineType.CLOUD.equals(type)) {
            // CLOUD requires the online step to have finished with Completed. Any other type only
            // requires that init is not None, so LocalOnly is enough.
            if (!mInitResult.equals(InitResult.Completed)) {
                throw new OrcaException(OrcaException.ErrorCode.ORCA_ONLINE_NOT_INIT);
            }
        } else {
            if (mInitResult.equals(InitResult.None)) {
                throw new OrcaException(OrcaException.ErrorCode.ORCA_NOT_INIT);
            }
        }
        // Each engine is created once, on first request, and then reused. The method is
        // synchronized, so concurrent callers get the same object.
        if (EngineType.LOCAL.equals(type)) {
            if (mLocalExerciseBookEngine == null) {
                mLocalExerciseBookEngine = new LocalExerciseBookEngineImpl();
            }
            return mLocalExerciseBookEngine;
        } else {
            if (mCloudExerciseBookEngine == null) {
                mCloudExerciseBookEngine = new CloudExerciseBookEngineImpl();
            }
            return mCloudExerciseBookEngine;
        }
    }

    public class LocalGenericOcrEngineImpl extends GenericOcrEngineWorker {
        public LocalGenericOcrEngineImpl() {
        }
    }

    public class CloudGenericOcrEngineImpl extends GenericOcrEngineBase {
        public CloudGenericOcrEngineImpl() {
        }
    }

    /**
     * call getOcrEngine after init finished.
     *
     * @param type EngineType.CLOUD or EngineType.LOCAL
     * @return local ocr implementation if type is local, cloud ocr implementation if type is cloud.
     * @throws OrcaException, before ORCA init&&this.target init finished, invoke this interface.
     */
    public synchronized GenericOCREngine getOcrEngine(final EngineType type) throws OrcaException {
        //Online can invoked when online init success, Offline can invoked when Orca success.
        if (EngineType.CLOUD.equals(type)) {
            if (!mInitResult.equals(InitResult.Completed)) {
                throw new OrcaException(OrcaException.ErrorCode.ORCA_ONLINE_NOT_INIT);
            }
        } else {
            if (mInitResult.equals(InitResult.None)) {
                throw new OrcaException(OrcaException.ErrorCode.ORCA_NOT_INIT);
            }
        }
        if (EngineType.LOCAL.equals(type)) {
            if (mLocalOcrEngine == null) {
                mLocalOcrEngine = new LocalGenericOcrEngineImpl();
            }
            return mLocalOcrEngine;
        } else {
            if (mCloudOcrEngine == null) {
                mCloudOcrEngine = new CloudGenericOcrEngineImpl();
            }
            return mCloudOcrEngine;
        }
    }

    /**
     * ak&sk init finished and token get success in callback, then call getExerciseBookEngine(
     * EngineType.CLOUD) to get online implementation or call getExerciseBookEngine(EngineType.LOCAL)
     * to get the local(offline) implementation.
     *
     * @param context  application context.
     * @param ak       ak
     * @param sk       sk
     * @param callback initialization callback
     */
    public synchronized void init(final Context context, final String ak, final String sk, InitCallback callback) {
        LoggerEngineImpl.getInstance().info(TAG, "version date: " + new Date());
        // Null arguments are rejected before any state is changed or the background thread is
        // started.
        if (context == null || ak == null || sk == null || callback == null) {
            throw new InvalidParameterException();
        }
        //Step1: init Context
        AndroidContextHolder.init(context.getApplicationContext());
        LogCollecter.dolphinInitEntry();

        //Step2: local init
        final int initCount = ++mInitCount;
        mInitResult = InitResult.None;
        // Native authentication receives the current log level. The state becomes LocalOnly right
        // away, on the caller's thread, only if local authentication is available.
        int logLevel = LoggerEngineImpl.getInstance().getLogLevel();
        NativeAuthen.setContext(context.getApplicationContext(), logLevel);
        if (NativeAuthen.isLocalAvaliable())
            mInitResult = InitResult.LocalOnly;

        //Step3: network init
        new Thread() {
            // This runs on its own thread, so init returns before the callback fires, and the
            // callback runs on this thread. isInited can already be true from the local step
            // before onSuccess arrives.
            public void run() {
                //step1. check network permission
                if (PermissionUtils.hasPermission(context.getApplicationContext(), "android.permission.INTERNET")) {
                    //step2. check ak&sk
                    boolean result = AuthSession.login(ak, sk);
                    // A failed login or a disabled cloud flag leaves the state at whatever the
                    // local step set.
                    if (result && NEED_CLOUD_OCR) {
                        //step3. init cloud token
                        result = EaipAuthenticator.initCloudToken(context.getApplicationContext());
                        LoggerEngineImpl.getInstance().info(TAG, "CloudOcrAuthen initCloudToken: " + result);
                        synchronized (Orca.this) {
                            if (result && initCount == mInitCount) {
                                mInitResult = InitResult.Completed;
                            }
                        }
                    }
                }
                //orca local&&online not init, then failure.
                if (mInitResult.equals(InitResult.None)) {
                    // The error is reported only when neither the local nor the online step
                    // succeeded.
                    callback.onError(new OrcaException(OrcaException.ErrorCode.TOKEN_INIT_FAILED));
                } else {
                    //init local layout processor
                    NativeLayoutProcessor.getInstance();
                    // The native layout processor is built, with its model load, on this
                    // background thread just before success is reported.
                    callback.onSuccess(mInitResult);
                }
            }
        }.start();
    }
}
