/*
 * Implements only the question-border part of the exercise-book engine, running detection through
 * one QuestionBorderDetector and one background HandlerThread, both created with the engine. Both
 * border methods check their input and build a BorderDetectTask that receives the shared handler
 * and detector. The file variant passes the absolute path and returns the task, while the bitmap
 * variant returns the result of execute(). Handwriting erasing, in either form, always throws
 * OrcaException with METHOD_UNSUPPORTED.
 */
package com.lenovo.device.orca.engine;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import com.lenovo.device.orca.border.QuestionBorderDetector;
import com.lenovo.device.orca.internal.common.AndroidContextHolder;
import com.lenovo.device.orca.impl.permission.PermissionUtils;
import com.lenovo.device.orca.impl.task.BorderDetectTask;
import com.lenovo.device.orca.sdk.ExerciseBookEngine;
import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.OrcaTask;
import com.lenovo.device.orca.sdk.model.BorderResult;
import com.lenovo.device.orca.sdk.model.EnhanceType;

import java.io.File;

public abstract class ExerciseBookEngineWorker implements ExerciseBookEngine
{
    private Handler mWorkerHandler;

    private QuestionBorderDetector mExerciseBookProcessor;

    /**
     * The detector is initialised before any task can be built, and the thread is started before
     * getLooper(), which returns null for a thread that is not alive.
     */
    public ExerciseBookEngineWorker() {
        mExerciseBookProcessor = new QuestionBorderDetector();
        mExerciseBookProcessor.init();

        HandlerThread handlerThread = new HandlerThread("orca-createQuestionTask");
        handlerThread.start();
        mWorkerHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public OrcaTask<BorderResult> createQuestionBorderDetectTask(File imageFile) throws OrcaException {
        PermissionUtils.requireStoragePermissions(AndroidContextHolder.getInstance().getContext());

        // checkNotNull runs first because checkFileExists dereferences the file; the task then
        // receives the absolute path as a string instead of the File.
        InputValidator.checkNotNull(imageFile);
        InputValidator.checkFileExists(imageFile);

        return new BorderDetectTask(imageFile.getAbsolutePath(),null,mWorkerHandler,mExerciseBookProcessor);
    }

    @Override
    public BorderResult detectQuestionBorder(Bitmap bitmap) throws OrcaException {
        InputValidator.checkNotNull(bitmap);
        InputValidator.checkBitmapNotRecycled(bitmap);

        return new BorderDetectTask(null,bitmap,mWorkerHandler,mExerciseBookProcessor).execute();
    }

    @Override
    public OrcaTask<Bitmap> createHandwritingErasingTask(File imageFile, EnhanceType enhanceType) throws OrcaException {
        throw new OrcaException(OrcaException.ErrorCode.METHOD_UNSUPPORTED);
    }

    @Override
    public Bitmap handwritingErasing(Bitmap bitmap, EnhanceType enhanceType) throws OrcaException {
        throw new OrcaException(OrcaException.ErrorCode.METHOD_UNSUPPORTED);
    }
}
