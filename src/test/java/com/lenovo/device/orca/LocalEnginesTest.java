/*
 * Renders printed pages with AWT, runs the local OCR and exercise-book engines on them, and
 * compares the boxes and text with what the page layout predicts. render places line i at
 * baseline(i), and blocks groups line indexes into text blocks split by empty lines. Those two
 * give each test its expected line positions, block counts and joined texts. Each direct Bitmap
 * call is paired with its file-based task, which must return the same rectangles or text.
 */
package com.lenovo.device.orca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;

import com.lenovo.device.orca.internal.common.AndroidContextHolder;
import com.lenovo.device.orca.sdk.ExerciseBookEngine;
import com.lenovo.device.orca.sdk.GenericOCREngine;
import com.lenovo.device.orca.sdk.Orca;
import com.lenovo.device.orca.sdk.model.Border;
import com.lenovo.device.orca.sdk.model.BorderResult;
import com.lenovo.device.orca.sdk.model.Line;
import com.lenovo.device.orca.sdk.model.OCRParams;
import com.lenovo.device.orca.sdk.model.Region;
import com.lenovo.device.orca.sdk.model.TextOcrResult;
import com.lenovo.device.orca.sdk.model.Word;

import ocr.TextImages;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The OCR SDK's local engines and tasks behind its licence check, built as Orca builds them after
 * a successful init, on printed pages rendered here (libLayoutProcessor on Tesseract).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalEnginesTest {

    /** Two pages, one printed line each; an empty line leaves a gap between text blocks. */
    private static final String[][] PAGES = {
            {"HELLO WORLD", "OPEN BOOK 42"},
            {"RED FOX", "BLUE SKY", "", "", "GREEN TEA", "SMALL CAT"}};
    /** The default options: the local engines read none of them, but refuse null. */
    private static final OCRParams PARAMS = new OCRParams();

    /**
     * Each test gets a fresh folder for the rendered PNGs, deleted afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The engines run with external storage mounted, the image-read permission granted and the
        // context holder set up, the same state they get after init.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        AndroidContextHolder.init(app);
    }

    private static int baseline(int line) {
        return 100 + 72 * line;
    }

    private File render(String[] page) throws Exception {
        // Height is baseline(n), so a two-line page is 244 pixels tall, with one line's spacing
        // below the last baseline.
        BufferedImage img = new BufferedImage(720, baseline(page.length), BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 48));
        for (int i = 0; i < page.length; i++) {
            // Text starts at x = 60, so the probe x = 100 used by the tests lands on the first
            // letters of each line.
            g.drawString(page[i], 60, baseline(i));
        }
        g.dispose();
        File file = tmp.newFile();
        ImageIO.write(img, "png", file);
        return file;
    }

    /** The page's text blocks, each a list of its lines' indexes. */
    private static List<List<Integer>> blocks(String[] page) {
        List<List<Integer>> blocks = new ArrayList<>();
        for (int i = 0; i < page.length; i++) {
            if (!page[i].isEmpty()) {
                if (i == 0 || page[i - 1].isEmpty()) {
                    blocks.add(new ArrayList<>());
                }
                blocks.get(blocks.size() - 1).add(i);
            }
        }
        return blocks;
    }

    private static List<Rect> rects(BorderResult result) {
        List<Rect> rects = new ArrayList<>();
        for (Border border : result.borderList) {
            rects.add(border.circumRect());
        }
        return rects;
    }


    @Test
    public void detectTextLineFindsEachPrintedLine() throws Exception {
        GenericOCREngine engine = Orca.getInstance().new LocalGenericOcrEngineImpl();
        for (String[] page : PAGES) {
            File file = render(page);
            List<Rect> lines = rects(engine.detectTextLine(BitmapFactory.decodeFile(file.getPath()), PARAMS));
            List<Integer> printed = new ArrayList<>();
            blocks(page).forEach(printed::addAll);
            assertEquals(printed.size(), lines.size());
            for (int i = 0; i < printed.size(); i++) {
                // The point 15 pixels above line i's baseline sits inside its 48-point glyphs, so
                // the i-th detected box must cover the i-th printed line in order.
                assertTrue(lines.get(i).contains(100, baseline(printed.get(i)) - 15));
            }
            // Rect equality requires the file task to reproduce the exact boxes from the decoded
            // bitmap.
            assertEquals(lines, rects(TextImages.await(engine.createTextLineDetectTask(file, PARAMS))));
        }
    }

    @Test
    public void detectTextRegionAndLinesInRegion() throws Exception {
        GenericOCREngine engine = Orca.getInstance().new LocalGenericOcrEngineImpl();
        for (String[] page : PAGES) {
            File file = render(page);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            BorderResult regions = engine.detectTextRegion(bitmap, PARAMS);
            List<List<Integer>> blocks = blocks(page);
            // The number of regions must equal the number of blank-line-separated blocks: one for
            // the first page and two for the second.
            assertEquals(blocks.size(), regions.borderList.size());
            assertEquals(rects(regions), rects(TextImages.await(engine.createDetectTextRegionTask(file, PARAMS))));
            for (int b = 0; b < blocks.size(); b++) {
                Border region = regions.borderList.get(b);
                List<Rect> lines = rects(engine.detectTextLineInRegion(bitmap, region, PARAMS));
                assertEquals(blocks.get(b).size(), lines.size());
                // Only the first line of each region is probed; the count check above covers the
                // rest.
                assertTrue(lines.get(0).contains(100, baseline(blocks.get(b).get(0)) - 15));
                assertEquals(lines, rects(TextImages.await(engine.createDetectTextLineInRegionTask(file, region, PARAMS))));
            }
        }
    }

    @Test
    public void lineRegionAndFullOcrReadThePrintedText() throws Exception {
        GenericOCREngine engine = Orca.getInstance().new LocalGenericOcrEngineImpl();
        for (String[] page : PAGES) {
            File file = render(page);
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            Border firstLine = engine.detectTextLine(bitmap, PARAMS).borderList.get(0);
            Line line = engine.lineOcr(bitmap, firstLine, PARAMS);
            List<String> words = new ArrayList<>();
            for (Word word : line.mWords) {
                words.add(word.mOcrText);
                // Each word's centre must lie inside the line box it was read from.
                assertTrue(firstLine.circumRect().contains(word.circumRect().centerX(), word.circumRect().centerY()));
            }
            // The words must come back in printed order with exact spelling, for example [HELLO,
            // WORLD].
            assertEquals(List.of(page[0].split(" ")), words);
            assertEquals(line.mOcrText, TextImages.await(engine.createLineOcrTask(file, firstLine, PARAMS)).mOcrText);

            // The SDK joins words, lines and regions with no separator.
            List<String> blockTexts = new ArrayList<>();
            for (List<Integer> block : blocks(page)) {
                // The expected block text drops spaces and concatenates lines, so block [0, 1] of
                // the second page becomes "REDFOXBLUESKY".
                String text = "";
                for (int i : block) {
                    text += page[i].replace(" ", "");
                }
                blockTexts.add(text);
            }
            Border firstRegion = engine.detectTextRegion(bitmap, PARAMS).borderList.get(0);
            Region region = engine.RegionOcr(bitmap, firstRegion, PARAMS);
            assertEquals(blockTexts.get(0), region.mOcrText);
            assertEquals(region.mOcrText, TextImages.await(engine.createRegionOcrTask(file, firstRegion, PARAMS)).mOcrText);

            TextOcrResult all = engine.Ocr(bitmap, PARAMS);
            // textSplitByRegion puts a blank line (\r\n\r\n) between regions, while mFullText
            // joins them with nothing.
            assertEquals(String.join("\r\n\r\n", blockTexts), all.textSplitByRegion());
            assertEquals(String.join("", blockTexts), TextImages.await(engine.createOcrTask(file, PARAMS)).mFullText);
        }
    }

    @Test
    public void detectQuestionBorderGivesTheTextBlocks() throws Exception {
        ExerciseBookEngine engine = Orca.getInstance().new LocalExerciseBookEngineImpl();
        for (String[] page : PAGES) {
            File file = render(page);
            List<Rect> topics = rects(engine.detectQuestionBorder(BitmapFactory.decodeFile(file.getPath())));
            List<List<Integer>> blocks = blocks(page);
            assertEquals(blocks.size(), topics.size());
            for (int b = 0; b < blocks.size(); b++) {
                for (int i : blocks.get(b)) {
                    assertTrue(topics.get(b).contains(100, baseline(i) - 15));
                }
            }
            assertEquals(topics, rects(TextImages.await(engine.createQuestionBorderDetectTask(file))));
        }
    }

    @Test
    public void blankPageHasNoLinesAndNoText() throws Exception {
        GenericOCREngine engine = Orca.getInstance().new LocalGenericOcrEngineImpl();
        // Two empty lines give a blank 244-pixel page.
        Bitmap blank = BitmapFactory.decodeFile(render(new String[]{"", ""}).getPath());
        BorderResult lines = engine.detectTextLine(blank, PARAMS);
        assertFalse(lines.isBorderDetected);
        // With nothing detected, the border list is null rather than an empty list.
        assertEquals(null, lines.borderList);
        TextOcrResult all = engine.Ocr(blank, PARAMS);
        assertEquals("", all.mFullText);
        assertTrue(all.mRegions.isEmpty());
    }
}
