/*
 * Implements the exercise-book engine by checking each input and wrapping it in a
 * handwriting-erasing task or a question-border task. All of these tasks share this instance's
 * ten-thread pool. File methods first run the storage permission check, then return the task for
 * the caller to run. Bitmap methods skip the permission check and return the result of calling
 * execute() on a new task. Each task gets one image source: either the file with a null bitmap, or
 * the bitmap with a null file.
 */
package com.lenovo.device.orca.engine;

import android.graphics.Bitmap;

import com.lenovo.device.orca.internal.common.AndroidContextHolder;
import com.lenovo.device.orca.impl.permission.PermissionUtils;
import com.lenovo.device.orca.impl.task.CloudHandwritingErasingTask;
import com.lenovo.device.orca.impl.task.QuestionBorderTask;
import com.lenovo.device.orca.sdk.ExerciseBookEngine;
import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.OrcaTask;
import com.lenovo.device.orca.sdk.model.BorderResult;
import com.lenovo.device.orca.sdk.model.EnhanceType;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class ExerciseBookEngineBase implements ExerciseBookEngine
{
    private static final String TAG = ExerciseBookEngineBase.class.getSimpleName();

    /**
     * Created once per engine and handed to every task this instance builds; as a fixed pool it
     * holds at most ten worker threads however many tasks are made.
     */
    private ExecutorService mExecutorService;

    public ExerciseBookEngineBase() {
        mExecutorService = Executors.newFixedThreadPool(10);
    }

    @Override
    public OrcaTask<Bitmap> createHandwritingErasingTask(File imageFile,EnhanceType enhanceType) throws OrcaException{
        PermissionUtils.requireStoragePermissions(AndroidContextHolder.getInstance().getContext());

        // The null check comes before the existence check because checkFileExists calls
        // imageFile.exists() and would throw NullPointerException on a null file.
        InputValidator.checkNotNull(imageFile,enhanceType);
        InputValidator.checkFileExists(imageFile);

        return new CloudHandwritingErasingTask(imageFile,null,enhanceType,mExecutorService);
    }

    @Override
    public Bitmap handwritingErasing(Bitmap bitmap, EnhanceType enhanceType) throws OrcaException{
        InputValidator.checkNotNull(bitmap,enhanceType);
        InputValidator.checkBitmapNotRecycled(bitmap);

        return new CloudHandwritingErasingTask(null,bitmap,enhanceType,mExecutorService).execute();
    }

    @Override
    public OrcaTask<BorderResult> createQuestionBorderDetectTask(File imageFile) throws OrcaException {
        PermissionUtils.requireStoragePermissions(AndroidContextHolder.getInstance().getContext());

        // Here a null file raises NullPointerException instead of OrcaException, and the check
        // below tests only exists(), so an empty file or a directory gets through.
        if(imageFile == null){
            throw new NullPointerException("imageFile must not be null");
        }

        if(!imageFile.exists()){
            throw new OrcaException(OrcaException.ErrorCode.IMAGE_IS_NOT_EXIST);
        }

        return new QuestionBorderTask(imageFile,null,mExecutorService);
    }

    @Override
    public BorderResult detectQuestionBorder(Bitmap bitmap) throws OrcaException {
        // No permission check is made on this path, since the bitmap is already in memory and
        // nothing is read from disk.
        if(bitmap == null){
            throw new NullPointerException("bitmap must not be null");
        }

        if(bitmap.isRecycled()){
            throw new OrcaException(OrcaException.ErrorCode.BITMAP_IS_RECYCLED);
        }

        return new QuestionBorderTask(null,bitmap,mExecutorService).execute();
    }
}
