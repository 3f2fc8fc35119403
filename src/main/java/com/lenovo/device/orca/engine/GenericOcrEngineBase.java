/*
 * Implements the generic OCR engine with tasks that share a ten-thread pool owned by this
 * instance. Whole-image OCR builds a CloudOcrTask, text-line detection builds an
 * UnsupportedOcrTask, and line OCR inside a border builds a LineDetectTask. The region OCR,
 * text-region detection and line-in-region methods always throw METHOD_UNSUPPORTED. File variants
 * run the storage permission check and return the task unrun; bitmap variants return the result of
 * execute() on a new task given a null file. The older methods throw InvalidParameterException,
 * while the line methods use InputValidator and throw OrcaException.
 */
package com.lenovo.device.orca.engine;

import android.graphics.Bitmap;

import com.lenovo.device.orca.internal.common.AndroidContextHolder;
import com.lenovo.device.orca.impl.permission.PermissionUtils;
import com.lenovo.device.orca.impl.task.CloudOcrTask;
import com.lenovo.device.orca.impl.task.LineDetectTask;
import com.lenovo.device.orca.impl.task.UnsupportedOcrTask;
import com.lenovo.device.orca.sdk.GenericOCREngine;
import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.OrcaTask;
import com.lenovo.device.orca.sdk.model.Border;
import com.lenovo.device.orca.sdk.model.BorderResult;
import com.lenovo.device.orca.sdk.model.Line;
import com.lenovo.device.orca.sdk.model.OCRParams;
import com.lenovo.device.orca.sdk.model.Region;
import com.lenovo.device.orca.sdk.model.TextOcrResult;

import java.io.File;
import java.security.InvalidParameterException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class GenericOcrEngineBase implements GenericOCREngine
{
    private static final String TAG = GenericOcrEngineBase.class.getSimpleName();

    /**
     * One pool per engine, passed into every task built here, so all work from this instance
     * competes for the same ten threads.
     */
    private ExecutorService mExecutorService;

    public GenericOcrEngineBase(){
        mExecutorService = Executors.newFixedThreadPool(10);
    }

    @Override
    public OrcaTask<BorderResult> createTextLineDetectTask(File file, OCRParams ocrParams) throws OrcaException {
        PermissionUtils.requireStoragePermissions(AndroidContextHolder.getInstance().getContext());

        // InvalidParameterException is an unchecked exception from java.security, so these
        // failures are not OrcaExceptions; an empty file or a directory still passes the exists()
        // test.
        if(file == null || ocrParams == null ){
            throw new InvalidParameterException("imageFile and ocrParams must not be null");
        }

        if(!file.exists()){
            throw new InvalidParameterException("imageFile is not exist");
        }

        return new UnsupportedOcrTask(file,null,ocrParams,mExecutorService);
    }

    @Override
    public BorderResult detectTextLine(Bitmap bitmap, OCRParams ocrParams) throws OrcaException {
        // No permission check here, since a bitmap needs no storage access; only the two null
        // arguments are tested before the task runs.
        if(bitmap == null || ocrParams == null ){
            throw new InvalidParameterException("bitmap and ocrParams must not be null");
        }

        return new UnsupportedOcrTask(null,bitmap,ocrParams,mExecutorService).execute();
    }

    @Override
    public OrcaTask<BorderResult> createDetectTextRegionTask(File file, OCRParams ocrParams) throws OrcaException {
        // The methods from here to createOcrTask fail at once, before any argument is looked at,
        // so even null input yields METHOD_UNSUPPORTED.
        throw new OrcaException(OrcaException.ErrorCode.METHOD_UNSUPPORTED);
    }

    @Override
    public BorderResult detectTextRegion(Bitmap bitmap, OCRParams ocrParams) throws OrcaException {
        throw new OrcaException(OrcaException.ErrorCode.METHOD_UNSUPPORTED);
    }

    @Override
    public OrcaTask<BorderResult> createDetectTextLineInRegionTask(File file, Border border, OCRParams ocrParams) throws OrcaException {
        throw new OrcaException(OrcaException.ErrorCode.METHOD_UNSUPPORTED);
    }

    @Override
    public BorderResult detectTextLineInRegion(Bitmap bitmap, Border border, OCRParams ocrParams) throws OrcaException {
        throw new OrcaException(OrcaException.ErrorCode.METHOD_UNSUPPORTED);
    }

    @Override
    public OrcaTask<TextOcrResult> createOcrTask(File file, OCRParams ocrParams) throws OrcaException {
        PermissionUtils.requireStoragePermissions(AndroidContextHolder.getInstance().getContext());

        // Same checks as createTextLineDetectTask; only the task class differs, giving a
        // TextOcrResult instead of a BorderResult.
        if(file == null || ocrParams == null ){
            throw new InvalidParameterException("imageFile and ocrParams must not be null");
        }

        if(!file.exists()){
            throw new InvalidParameterException("imageFile is not exist");
        }

        return new CloudOcrTask(file,null,ocrParams,mExecutorService);
    }

    @Override
    public TextOcrResult Ocr(Bitmap bitmap, OCRParams ocrParams) throws OrcaException {
        if(bitmap == null || ocrParams == null ){
            throw new InvalidParameterException("bitmap and ocrParams must not be null");
        }

        return new CloudOcrTask(null,bitmap,ocrParams,mExecutorService).execute();
    }

    @Override
    public OrcaTask<Region> createRegionOcrTask(File file, Border border, OCRParams ocrParams) throws OrcaException {
        throw new OrcaException(OrcaException.ErrorCode.METHOD_UNSUPPORTED);
    }

    @Override
    public Region RegionOcr(Bitmap bitmap, Border border, OCRParams ocrParams) throws OrcaException {
        throw new OrcaException(OrcaException.ErrorCode.METHOD_UNSUPPORTED);
    }

    @Override
    public OrcaTask<Line> createLineOcrTask(File file, Border border, OCRParams ocrParams) throws OrcaException {
        PermissionUtils.requireStoragePermissions(AndroidContextHolder.getInstance().getContext());

        // The order matters. Nulls are rejected before anything is dereferenced, then the file and
        // the border are checked on their own, and then each border point is compared with the
        // decoded image size. checkBorderInFile repeats the first two checks itself, so a failure
        // gives the same error code either way.
        InputValidator.checkNotNull(file,border,ocrParams);
        InputValidator.checkFileExists(file);
        InputValidator.checkBorderValid(border);
        InputValidator.checkBorderInFile(file,border);

        return new LineDetectTask(file,null,border,ocrParams,mExecutorService);
    }

    @Override
    public Line lineOcr(Bitmap bitmap, Border border, OCRParams ocrParams) throws OrcaException {
        // For a bitmap the size comes from getWidth() and getHeight(), so the border can be
        // checked without decoding anything before the task is executed.
        InputValidator.checkNotNull(bitmap,border,ocrParams);
        InputValidator.checkBitmapNotRecycled(bitmap);
        InputValidator.checkBorderValid(border);
        InputValidator.checkBorderInBitmap(bitmap,border);

        return new LineDetectTask(null,bitmap,border,ocrParams,mExecutorService).execute();
    }
}
