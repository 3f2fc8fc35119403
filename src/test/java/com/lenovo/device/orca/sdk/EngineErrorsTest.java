/*
 * Checks the local and cloud engines' input validation and their unsupported calls through the
 * error code each OrcaException carries. One invoice page and its PNG serve every call, which the
 * test makes in sequence, and task state is exercised by consuming one task and cancelling
 * another. assertCode demands that the OrcaException itself is thrown, not one wrapping it.
 */
package com.lenovo.device.orca.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.lenovo.device.orca.sdk.callback.OrcaCallback;
import com.lenovo.device.orca.sdk.model.Border;
import com.lenovo.device.orca.sdk.model.EnhanceType;
import com.lenovo.device.orca.sdk.model.OCRParams;

import ocr.TextImages;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineErrorsTest {

    /** Job 6: the checks the engines make, and the calls they do not support. */
    @Test
    public void validationErrorsAndUnsupportedCalls() throws Exception {
        File dir = TextImages.sdkContext().getFilesDir();
        Bitmap page = TextImages.page(0, TextImages.INVOICE);
        File file = TextImages.png(page, new File(dir, "invoice.png"));
        Orca orca = Orca.getInstance();
        GenericOCREngine local = orca.new LocalGenericOcrEngineImpl();
        // All four corners at the origin make a degenerate border, which lineOcr rejects as
        // invalid.
        Border origin = new Border(new Point[]{new Point(0, 0), new Point(0, 0), new Point(0, 0), new Point(0, 0)});
        // Three points, the second one pixel past the bitmap's width, so both the direct call and
        // the task factory reject it as outside the bitmap.
        Border outside = new Border(new Point[]{new Point(1, 1), new Point(page.getWidth() + 1, 1), new Point(1, 20)});
        OCRParams params = new OCRParams();

        assertCode(OrcaException.ErrorCode.PARAMETER_IS_NULL, () -> local.lineOcr(page, null, params));
        // A missing file is rejected when the task is created, before anything is executed.
        assertCode(OrcaException.ErrorCode.IMAGE_IS_NOT_EXIST, () -> local.createOcrTask(new File(dir, "missing.png"), params));
        assertCode(OrcaException.ErrorCode.BORDER_IS_INVALID, () -> local.lineOcr(page, origin, params));
        assertCode(OrcaException.ErrorCode.BORDER_OUT_OF_BMP, () -> local.RegionOcr(page, outside, params));
        assertCode(OrcaException.ErrorCode.BORDER_OUT_OF_BMP, () -> local.createLineOcrTask(file, outside, params));

        OrcaTask<?> used = local.createTextLineDetectTask(file, params);
        used.execute();
        // A task runs once; a second execute reports it as consumed.
        assertCode(OrcaException.ErrorCode.TASK_IS_CONSUMED, used::execute);
        OrcaTask<?> canceled = local.createTextLineDetectTask(file, params);
        canceled.cancel();
        // Cancelling before enqueue makes enqueue itself throw, so neither callback method is
        // reached.
        assertCode(OrcaException.ErrorCode.TASK_IS_CANCELED, () -> canceled.enqueue(new OrcaCallback() {
            public void onError(OrcaException e, Object tag) {
            }

            public void onSuccess(Object o, Object tag) {
            }
        }, null));

        GenericOCREngine cloud = orca.new CloudGenericOcrEngineImpl();
        assertCode(OrcaException.ErrorCode.METHOD_UNSUPPORTED, () -> cloud.detectTextLine(page, new OCRParams()));
        assertCode(OrcaException.ErrorCode.METHOD_UNSUPPORTED, () -> cloud.detectTextRegion(page, null));
        // Even with null options and an out-of-bitmap border, the cloud engine reports
        // unsupported, so that check comes before parameter validation.
        assertCode(OrcaException.ErrorCode.METHOD_UNSUPPORTED, () -> cloud.createRegionOcrTask(file, outside, null));
        ExerciseBookEngine book = orca.new LocalExerciseBookEngineImpl();
        // Handwriting erasing is unsupported on the local exercise-book engine.
        assertCode(OrcaException.ErrorCode.METHOD_UNSUPPORTED, () -> book.handwritingErasing(page, EnhanceType.GREY));
    }

    private static void assertCode(OrcaException.ErrorCode code, ThrowingRunnable call) {
        assertEquals(code, assertThrows(OrcaException.class, call).getErrorCode());
    }
}
