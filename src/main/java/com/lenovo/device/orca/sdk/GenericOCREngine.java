package com.lenovo.device.orca.sdk;

import android.graphics.Bitmap;

import com.lenovo.device.orca.sdk.model.Border;
import com.lenovo.device.orca.sdk.model.BorderResult;
import com.lenovo.device.orca.sdk.model.Line;
import com.lenovo.device.orca.sdk.model.OCRParams;
import com.lenovo.device.orca.sdk.model.Region;
import com.lenovo.device.orca.sdk.model.TextOcrResult;

import java.io.File;

/**
 * Every operation comes in a Bitmap form that runs directly and a File form that returns an
 * OrcaTask. Orca.getOcrEngine hands out the LOCAL implementation once init has reached LocalOnly
 * or Completed. It hands out the CLOUD implementation only at Completed, and otherwise throws
 * ORCA_ONLINE_NOT_INIT.
 */
public interface GenericOCREngine {

    /**
     * Can-Called Stage:
     * This method can be called after calling "Orca.init(), + initialization finished callback.",
     *    or "callback.onSuccess(InitResult.LocalOnly)" in init() callback.
     *    or "callback.onSuccess(InitResult.Completed)" in init() callback.
     *
     * @param bitmap,  Input image bitmap.
     * @param params,  ocr parameter, set ocr mode.
     * @return detect result
     * @throws OrcaException when detection fails.
     */
    BorderResult detectTextRegion(Bitmap bitmap, OCRParams params) throws OrcaException;

    /**
     * Can-Called Stage:
     * This method can be called after calling "Orca.init(), + initialization finished callback.",
     *    or "callback.onSuccess(InitResult.LocalOnly)" in init() callback.
     *    or "callback.onSuccess(InitResult.Completed)" in init() callback.
     * @param bitmap,  Input image bitmap.
     * @param region,  region coordinate.
     * @param params,  ocr parameter, set ocr mode.
     * @return detect result
     * @throws OrcaException when detection fails.
     */
    BorderResult detectTextLineInRegion(Bitmap bitmap, Border region, OCRParams params) throws OrcaException;

    /**
     * Can-Called Stage:
     * This method can be called after calling "Orca.init(), + initialization finished callback.",
     *    or "callback.onSuccess(InitResult.LocalOnly)" in init() callback.
     *    or "callback.onSuccess(InitResult.Completed)" in init() callback.
     *
     * @param bitmap,  Input image bitmap.
     * @param params,  ocr parameter, set ocr mode.
     * @return detect result
     * @throws OrcaException when detection fails.
     */
    BorderResult detectTextLine(Bitmap bitmap, OCRParams params) throws OrcaException;

    /**
     * Can-Called Stage:
     * This method can be called after calling "Orca.init(), + initialization finished callback.",
     *    or "callback.onSuccess(InitResult.LocalOnly)" in init() callback.
     *    or "callback.onSuccess(InitResult.Completed)" in init() callback.
     *
     * @param filePath, Input image filepath
     * @param params,   ocr parameter, set ocr mode.
     * @return OcrTask
     * @throws OrcaException
     */
    OrcaTask<BorderResult> createDetectTextRegionTask(File filePath, OCRParams params) throws OrcaException;

    /**
     * Can-Called Stage:
     * This method can be called after calling "Orca.init(), + initialization finished callback.",
     *    or "callback.onSuccess(InitResult.LocalOnly)" in init() callback.
     *    or "callback.onSuccess(InitResult.Completed)" in init() callback.
     *
     * @param filePath, Input image filepath
     * @param region,   region coordinate
     * @param params,   ocr parameter, set ocr mode.
     * @return OcrTask
     * @throws OrcaException
     */
    OrcaTask<BorderResult> createDetectTextLineInRegionTask(File filePath, Border region, OCRParams params) throws OrcaException;

    /**
     * Can-Called Stage:
     * This method can be called after calling "Orca.init(), + initialization finished callback.",
     *    or "callback.onSuccess(InitResult.LocalOnly)" in init() callback.
     *    or "callback.onSuccess(InitResult.Completed)" in init() callback.
     *
     * @param filePath, Input image filepath
     * @param params,   ocr parameter, set ocr mode.
     * @return OcrTask
     * @throws OrcaException
     */
    OrcaTask<BorderResult> createTextLineDetectTask(File filePath, OCRParams params) throws OrcaException;

    /**
     * Can-Called Stage:
     * This method can be called after calling "Orca.init(), + initialization finished callback.",
     *    or "callback.onSuccess(InitResult.LocalOnly)" in init() callback.
     *    or "callback.onSuccess(InitResult.Completed)" in init() callback.
     *
     * @param bitmap,  Input image bitmap.
     * @param params,  ocr parameter, set ocr mode.
     * @return detect result
     * @throws OrcaException when recognition fails.
     */
    TextOcrResult Ocr(Bitmap bitmap, OCRParams params) throws OrcaException;

    /**
     * Can-Called Stage:
     * This method can be called after calling "Orca.init(), + initialization finished callback.",
     *    or "callback.onSuccess(InitResult.LocalOnly)" in init() callback.
     *    or "callback.onSuccess(InitResult.Completed)" in init() callback.
     *
     * @param filePath, Input image filepath.
     * @param params,   ocr parameter, set ocr mode.
     * @return OcrTask
     * @throws OrcaException
     */
    OrcaTask<TextOcrResult> createOcrTask(File filePath, OCRParams params) throws OrcaException;

    /**
     * Can-Called Stage:
     * This method can be called after calling "Orca.init(), + initialization finished callback.",
     *    or "callback.onSuccess(InitResult.LocalOnly)" in init() callback.
     *    or "callback.onSuccess(InitResult.Completed)" in init() callback.
     *
     * @param bitmap,  Input image bitmap.
     * @param region,  region.
     * @param params,  ocr parameter.
     * @return recognized region
     * @throws OrcaException when recognition fails.
     */
    Region RegionOcr(Bitmap bitmap, Border region, OCRParams params) throws OrcaException;

    /**
     * Can-Called Stage:
     * This method can be called after calling "Orca.init(), + initialization finished callback.",
     *    or "callback.onSuccess(InitResult.LocalOnly)" in init() callback.
     *    or "callback.onSuccess(InitResult.Completed)" in init() callback.
     *
     * @param filePath, Input image filepath
     * @param region,   region coordinate
     * @param params,   ocr parameter.
     * @return orcaTask
     * @throws OrcaException
     */
    OrcaTask<Region> createRegionOcrTask(File filePath, Border region, OCRParams params) throws OrcaException;

    /**
     * Can-Called Stage:
     * This method can be called after calling "Orca.init(), + initialization finished callback.",
     *    or "callback.onSuccess(InitResult.LocalOnly)" in init() callback.
     *    or "callback.onSuccess(InitResult.Completed)" in init() callback.
     *
     * @param bitmap,  Input image bitmap.
     * @param line,  line coordinate.
     * @param params,  ocr parameter.
     * @return recognized line
     * @throws OrcaException when recognition fails.
     */
    Line lineOcr(Bitmap bitmap, Border line, OCRParams params) throws OrcaException;

    /**
     * Can-Called Stage:
     * This method can be called after calling "Orca.init(), + initialization finished callback.",
     *    or "callback.onSuccess(InitResult.LocalOnly)" in init() callback.
     *    or "callback.onSuccess(InitResult.Completed)" in init() callback.
     *
     * @param filePath, Input image filepath
     * @param line,   line coordinate
     * @param params,   ocr parameter.
     * @return orcaTask
     * @throws OrcaException
     */
    OrcaTask<Line> createLineOcrTask(File filePath, Border line, OCRParams params) throws OrcaException;

}
