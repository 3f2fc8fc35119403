/*
 * Implements every generic OCR operation on the device through one TextOcrProcessor and one
 * handler on a dedicated HandlerThread, both created when the engine is built. Each method checks
 * its input with InputValidator and picks a task type: TextRecognizeTask for whole-image OCR,
 * RegionDetectTask for region OCR and BorderOcrTask for text-line detection. BorderRecognizeTask
 * handles text-region detection, BorderDetectWithParamsTask handles lines inside a border, and
 * LineWithBorderTask handles line OCR. File variants run the storage permission check and return a
 * task built from the file's absolute path. Bitmap variants pass a null path and return
 * execute()'s result.
 */
package com.lenovo.device.orca.engine;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;

import com.lenovo.device.orca.border.TextOcrProcessor;
import com.lenovo.device.orca.internal.common.AndroidContextHolder;
import com.lenovo.device.orca.impl.permission.PermissionUtils;
import com.lenovo.device.orca.impl.task.BorderDetectWithParamsTask;
import com.lenovo.device.orca.impl.task.BorderOcrTask;
import com.lenovo.device.orca.impl.task.LineWithBorderTask;
import com.lenovo.device.orca.impl.task.BorderRecognizeTask;
import com.lenovo.device.orca.impl.task.RegionDetectTask;
import com.lenovo.device.orca.impl.task.TextRecognizeTask;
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

public abstract class GenericOcrEngineWorker implements GenericOCREngine
{

    /**
     * Shared by every task this engine builds, and initialised in the constructor before any
     * method can hand it to a task.
     */
    private TextOcrProcessor mGenericOcrProcessor;
    /**
     * Bound to the looper of the thread started in the constructor; every task from this engine
     * receives this same handler.
     */
    private Handler mWorkerHandler;

    public GenericOcrEngineWorker(){
        mGenericOcrProcessor = new TextOcrProcessor();
        mGenericOcrProcessor.init();

        // The thread must be started before getLooper(), which returns null for a thread that is
        // not alive.
        HandlerThread handlerThread = new HandlerThread("orca-genericOCR");
        handlerThread.start();
        mWorkerHandler = new Handler(handlerThread.getLooper());
    }

    @Override
    public TextOcrResult Ocr(Bitmap bitmap, OCRParams ocrParams) throws OrcaException {
        // Only the null and recycled checks apply, since whole-image OCR takes no border and so
        // needs no bounds check.
        InputValidator.checkNotNull(bitmap,ocrParams);
        InputValidator.checkBitmapNotRecycled(bitmap);

        return new TextRecognizeTask(null,bitmap,ocrParams,mWorkerHandler,mGenericOcrProcessor).execute();
    }

    @Override
    public Region RegionOcr(Bitmap bitmap, Border border, OCRParams ocrParams) throws OrcaException {
        // The checks go from cheap to costly: nulls first so later calls can dereference, then
        // recycled state, then border shape, and finally each point against the bitmap's width and
        // height.
        InputValidator.checkNotNull(bitmap,border,ocrParams);
        InputValidator.checkBitmapNotRecycled(bitmap);
        InputValidator.checkBorderValid(border);
        InputValidator.checkBorderInBitmap(bitmap,border);

        return new RegionDetectTask(null,bitmap,border,ocrParams,mWorkerHandler,mGenericOcrProcessor).execute();
    }

    @Override
    public OrcaTask<BorderResult> createTextLineDetectTask(File file, OCRParams ocrParams) throws OrcaException {
        PermissionUtils.requireStoragePermissions(AndroidContextHolder.getInstance().getContext());

        // Existence here also requires a non-empty regular file, per checkFileExists; the task
        // gets the absolute path instead of the File.
        InputValidator.checkNotNull(file,ocrParams);
        InputValidator.checkFileExists(file);

        return new BorderOcrTask(file.getAbsolutePath(),null,ocrParams,mWorkerHandler,mGenericOcrProcessor);
    }

    @Override
    public BorderResult detectTextLine(Bitmap bitmap, OCRParams ocrParams) throws OrcaException {
        InputValidator.checkNotNull(bitmap,ocrParams);
        InputValidator.checkBitmapNotRecycled(bitmap);

        return new BorderOcrTask(null,bitmap,ocrParams,mWorkerHandler,mGenericOcrProcessor).execute();
    }

    @Override
    public OrcaTask<BorderResult> createDetectTextRegionTask(File file, OCRParams ocrParams) throws OrcaException {
        PermissionUtils.requireStoragePermissions(AndroidContextHolder.getInstance().getContext());

        InputValidator.checkNotNull(file,ocrParams);
        InputValidator.checkFileExists(file);

        // Text-region detection takes the same inputs and checks as text-line detection; only the
        // task class differs.
        return new BorderRecognizeTask(file.getAbsolutePath(),null,ocrParams,mWorkerHandler,mGenericOcrProcessor);
    }

    @Override
    public BorderResult detectTextRegion(Bitmap bitmap, OCRParams ocrParams) throws OrcaException {
        InputValidator.checkNotNull(bitmap,ocrParams);
        InputValidator.checkBitmapNotRecycled(bitmap);

        return new BorderRecognizeTask(null,bitmap,ocrParams,mWorkerHandler,mGenericOcrProcessor).execute();
    }

    @Override
    public OrcaTask<BorderResult> createDetectTextLineInRegionTask(File file, Border border, OCRParams ocrParams) throws OrcaException {
        PermissionUtils.requireStoragePermissions(AndroidContextHolder.getInstance().getContext());

        // checkBorderInFile reads the image's bounds from the file to compare the border points
        // with its size, and can fail with BITMAP_DECODE_OOM before any task exists.
        InputValidator.checkNotNull(file,border,ocrParams);
        InputValidator.checkFileExists(file);
        InputValidator.checkBorderValid(border);
        InputValidator.checkBorderInFile(file,border);

        return new BorderDetectWithParamsTask(file.getAbsolutePath(),null,border,ocrParams,mWorkerHandler,mGenericOcrProcessor);
    }

    @Override
    public BorderResult detectTextLineInRegion(Bitmap bitmap, Border border, OCRParams ocrParams) throws OrcaException {
        InputValidator.checkNotNull(bitmap,border,ocrParams);
        InputValidator.checkBitmapNotRecycled(bitmap);
        InputValidator.checkBorderValid(border);
        InputValidator.checkBorderInBitmap(bitmap,border);

        return new BorderDetectWithParamsTask(null,bitmap,border,ocrParams,mWorkerHandler,mGenericOcrProcessor).execute();
    }

    @Override
    public OrcaTask<TextOcrResult> createOcrTask(File file, OCRParams ocrParams) throws OrcaException {
        PermissionUtils.requireStoragePermissions(AndroidContextHolder.getInstance().getContext());

        InputValidator.checkNotNull(file,ocrParams);
        InputValidator.checkFileExists(file);

        // The same task class as Ocr, but here the path is set and the bitmap is null, and the
        // task is returned without being executed.
        return new TextRecognizeTask(file.getAbsolutePath(),null,ocrParams,mWorkerHandler,mGenericOcrProcessor);
    }

    @Override
    public OrcaTask<Region> createRegionOcrTask(File file, Border border, OCRParams ocrParams) throws OrcaException {
        PermissionUtils.requireStoragePermissions(AndroidContextHolder.getInstance().getContext());

        InputValidator.checkNotNull(file,border,ocrParams);
        InputValidator.checkFileExists(file);
        InputValidator.checkBorderValid(border);
        InputValidator.checkBorderInFile(file,border);

        return new RegionDetectTask(file.getAbsolutePath(),null,border,ocrParams,mWorkerHandler,mGenericOcrProcessor);
    }

    @Override
    public OrcaTask<Line> createLineOcrTask(File file, Border border, OCRParams ocrParams) throws OrcaException {
        PermissionUtils.requireStoragePermissions(AndroidContextHolder.getInstance().getContext());

        InputValidator.checkNotNull(file,border,ocrParams);
        InputValidator.checkFileExists(file);
        InputValidator.checkBorderValid(border);
        InputValidator.checkBorderInFile(file,border);

        // Line OCR uses the same border checks as region OCR but a task that yields a single Line.
        return new LineWithBorderTask(file.getAbsolutePath(),null,border,ocrParams,mWorkerHandler,mGenericOcrProcessor);
    }

    @Override
    public Line lineOcr(Bitmap bitmap, Border border, OCRParams ocrParams) throws OrcaException {
        InputValidator.checkNotNull(bitmap,border,ocrParams);
        InputValidator.checkBitmapNotRecycled(bitmap);
        InputValidator.checkBorderValid(border);
        InputValidator.checkBorderInBitmap(bitmap,border);

        return new LineWithBorderTask(null,bitmap,border,ocrParams,mWorkerHandler,mGenericOcrProcessor).execute();
    }
}
