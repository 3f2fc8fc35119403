package com.lenovo.device.orca.sdk;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.lenovo.device.orca.sdk.callback.OrcaCallback;
import com.lenovo.device.orca.sdk.model.Border;
import com.lenovo.device.orca.sdk.model.BorderResult;

import ocr.TextImages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Jobs 2-5 on two pages, through the LOCAL engines as Orca hands them out after a successful init. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalOcrTest {
    private static final String[][] PAGES = {TextImages.INVOICE, TextImages.NOTICE};
    private final Bitmap[] bitmaps = new Bitmap[2];
    private final File[] files = new File[2];
    private GenericOCREngine engine;

    @Before
    public void setUp() throws Exception {
        File dir = TextImages.sdkContext().getFilesDir();
        for (int i = 0; i < 2; i++) {
            bitmaps[i] = TextImages.page(0, PAGES[i]);
            files[i] = TextImages.png(bitmaps[i], new File(dir, "page" + i + ".png"));
        }
        engine = Orca.getInstance().new LocalGenericOcrEngineImpl();
    }

    @Test
    public void textLines() throws Exception {
        for (int i = 0; i < 2; i++) {
            assertEquals(PAGES[i].length, engine.detectTextLine(bitmaps[i], null).borderList.size());
            assertEquals(PAGES[i].length, run(engine.createTextLineDetectTask(files[i], null)).borderList.size());
        }
    }

    @Test
    public void regionsAndLinesInARegion() throws Exception {
        for (int i = 0; i < 2; i++) {
            BorderResult regions = engine.detectTextRegion(bitmaps[i], null);
            assertEquals(1, regions.borderList.size());
            assertEquals(1, run(engine.createDetectTextRegionTask(files[i], null)).borderList.size());
            Border region = regions.borderList.get(0);
            assertEquals(PAGES[i].length, engine.detectTextLineInRegion(bitmaps[i], region, null).borderList.size());
            assertEquals(PAGES[i].length, run(engine.createDetectTextLineInRegionTask(files[i], region, null)).borderList.size());
        }
    }

    @Test
    public void lineRegionAndFullOcr() throws Exception {
        for (int i = 0; i < 2; i++) {
            // The SDK joins words and lines with no separator.
            String first = PAGES[i][0].replace(" ", "");
            String all = String.join("", PAGES[i]).replace(" ", "");
            Border line = engine.detectTextLine(bitmaps[i], null).borderList.get(0);
            Border region = engine.detectTextRegion(bitmaps[i], null).borderList.get(0);
            assertEquals(first, engine.lineOcr(bitmaps[i], line, null).mOcrText);
            assertEquals(first, run(engine.createLineOcrTask(files[i], line, null)).mOcrText);
            assertEquals(all, engine.RegionOcr(bitmaps[i], region, null).mOcrText);
            assertEquals(all, run(engine.createRegionOcrTask(files[i], region, null)).mOcrText);
            assertEquals(all, engine.Ocr(bitmaps[i], null).mFullText);
            assertEquals(all, run(engine.createOcrTask(files[i], null)).mFullText);
        }
    }

    @Test
    public void questionBorders() throws Exception {
        ExerciseBookEngine book = Orca.getInstance().new LocalExerciseBookEngineImpl();
        for (int i = 0; i < 2; i++) {
            assertEquals(1, book.detectQuestionBorder(bitmaps[i]).borderList.size());
            assertEquals(1, run(book.createQuestionBorderDetectTask(files[i])).borderList.size());
        }
    }

    private static <T> T run(OrcaTask<T> task) throws Exception {
        CompletableFuture<T> result = new CompletableFuture<>();
        task.enqueue(new OrcaCallback<T>() {
            @Override
            public void onError(OrcaException e, Object tag) {
                result.completeExceptionally(new AssertionError(e));
            }

            @Override
            public void onSuccess(T value, Object tag) {
                result.complete(value);
            }
        }, null);
        return result.get(30, TimeUnit.SECONDS);
    }
}
