/*
 * Renders an invoice page with a 30-pixel margin and checks that four paths agree on the same
 * paper quad: the image engine's direct border detection, the tracking engine's listener, and the
 * two file-based queued tasks. The same quad then drives enhancement, whose output is cropped to
 * it and reduced to pure black and white. run turns a task's callback into a blocking future, so
 * the queued tasks can be checked in line with the direct calls.
 */
package com.lenovo.device.dolphin.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.lenovo.device.dolphin.sdk.callback.DolphinCallback;
import com.lenovo.device.dolphin.sdk.model.Border;
import com.lenovo.device.dolphin.sdk.model.DocType;

import ocr.TextImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DolphinEnginesTest {

    /** Job 7: behind the refusing init, the engines as Dolphin hands them out after a successful one. */
    @Test
    public void enginesWorkOnThePage() throws Exception {
        Bitmap page = TextImages.page(30, TextImages.INVOICE);
        int w = page.getWidth();
        int h = page.getHeight();
        // Corners run clockwise from top-left, inset 30 pixels on every side; the far edges are w
        // - 31 and h - 31 because the last pixel index is w - 1. For example, w = 600 gives x =
        // 569.
        Point[] paper = {new Point(30, 30), new Point(w - 31, 30), new Point(w - 31, h - 31), new Point(30, h - 31)};
        ImageEngine engine = new ImageEngine();
        assertArrayEquals(paper, engine.detectBorder(page, DocType.DOCUMENT, null).border.points);

        Border border = new Border();
        border.points = paper;
        Bitmap text = engine.enhance(page, border, DocType.ORDINARY_TEXT);
        // Enhancement crops to the border, so each dimension shrinks by twice the 30-pixel margin.
        assertEquals(w - 60, text.getWidth());
        assertEquals(h - 60, text.getHeight());
        int[] px = new int[text.getWidth() * text.getHeight()];
        text.getPixels(px, 0, text.getWidth(), 0, 0, text.getWidth(), text.getHeight());
        int black = 0;
        for (int c : px) {
            // ORDINARY_TEXT output is binarised, so any grey or coloured pixel fails here.
            assertTrue(c == 0xff000000 || c == 0xffffffff);
            black += c == 0xff000000 ? 1 : 0;
        }
        // Some ink must survive, but under a quarter of the pixels may be black; this rules out
        // both a blank result and an inverted one.
        assertTrue(black > 0 && black < px.length / 4);

        List<Point[]> tracked = new ArrayList<>();
        TrackingEngine tracking = new TrackingEngine();
        tracking.setListener(b -> tracked.add(b.points));
        tracking.detectBorder(page, DocType.DOCUMENT);
        // The list is read right after detectBorder returns, so this holds only if the listener
        // fires before the call returns.
        assertArrayEquals(paper, tracked.get(0));

        File file = TextImages.png(page, new File(RuntimeEnvironment.getApplication().getFilesDir(), "page.png"));
        assertArrayEquals(paper, run(engine.createBorderDetectTask(file, DocType.DOCUMENT, null)).border.points);
        assertEquals(w - 60, run(engine.createEnhanceTask(file, border, DocType.PPT)).getWidth());
    }

    private static <T> T run(DolphinTask<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        task.enqueue(new DolphinCallback<T>() {
            @Override
            public void onSuccess(T value, Object tag) {
                result.complete(value);
            }

            @Override
            public void onError(DolphinException e, Object tag) {
                result.completeExceptionally(e);
            }
        }, null);
        // The ten-second limit makes a callback that never fires fail as a TimeoutException
        // instead of hanging the test. An onError result surfaces as an ExecutionException that
        // wraps the DolphinException.
        return result.get(10, TimeUnit.SECONDS);
    }
}
