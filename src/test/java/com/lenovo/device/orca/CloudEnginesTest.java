/*
 * Runs the cloud OCR and exercise-book engines, built as inner instances of the SDK singleton,
 * against local identity and AI-gateway servers. Each test draws its own page, then calls an
 * engine directly or through a file-based task. setUp starts the servers once and points ApiConfig
 * at them. Before every test it resets the gateway's behaviour switches, which later tests change.
 * The code helper collapses any failure to its OrcaException error code, so each error path is
 * asserted as a single code.
 */
package com.lenovo.device.orca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import com.lenovo.device.orca.authentication.EaipAuthenticator;
import com.lenovo.device.orca.internal.common.AndroidContextHolder;
import com.lenovo.device.orca.internal.common.ApiConfig;
import com.lenovo.device.orca.sdk.ExerciseBookEngine;
import com.lenovo.device.orca.sdk.GenericOCREngine;
import com.lenovo.device.orca.sdk.Orca;
import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.OrcaTask;
import com.lenovo.device.orca.sdk.model.Border;
import com.lenovo.device.orca.sdk.model.BorderResult;
import com.lenovo.device.orca.sdk.model.EnhanceType;
import com.lenovo.device.orca.sdk.model.Language;
import com.lenovo.device.orca.sdk.model.OCRParams;
import com.lenovo.device.orca.sdk.model.TextOcrResult;
import com.lenovo.device.orca.sdk.model.TextType;

import ocr.TextImages;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import standin.cloud.AiGatewayServer;
import standin.cloud.IdentityServer;

/** The OCR SDK's CLOUD engines, built as Orca builds them after a successful init, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CloudEnginesTest {
    /**
     * Static so that both servers are started once for the whole class and shared by every test.
     */
    private static IdentityServer identity;
    private static AiGatewayServer gateway;
    private Context ctx;
    private GenericOCREngine ocr;
    private ExerciseBookEngine book;

    @Before
    public void setUp() throws Exception {
        // The null check starts the servers only on the first setUp; each start's return value
        // becomes the host the SDK calls.
        if (identity == null) {
            identity = new IdentityServer();
            ApiConfig.eaipHost = identity.start();
            // The gateway accepts a token only if the identity server reports it valid, which ties
            // the token tests to real sign-ins.
            gateway = new AiGatewayServer(identity::isValid);
            ApiConfig.apiHost = gateway.start();
        }
        // These are reset every time because the polling, cancel and request-id tests set them,
        // and the change would otherwise leak into later tests.
        gateway.resultDelayMs = 0;
        gateway.omitRequestId = false;
        AndroidContextHolder.init(RuntimeEnvironment.getApplication());
        ctx = AndroidContextHolder.getInstance().getContext();
        Shadows.shadowOf((Application) ctx.getApplicationContext()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The inner-class syntax builds the cloud engines on the singleton, the same way it does
        // after a successful init.
        ocr = Orca.getInstance().new CloudGenericOcrEngineImpl();
        book = Orca.getInstance().new CloudExerciseBookEngineImpl();
    }

    /** Black print on white; a blue stroke across the lower part when {@code ink}. */
    private static Bitmap page(boolean ink, String... lines) {
        // Height is 80 + 70 per line; two lines give 220 pixels, with baselines at 80 and 150,
        // leaving room for the ink stroke below them.
        Bitmap bmp = Bitmap.createBitmap(720, 80 + 70 * lines.length, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(44);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 30, 80 + 70 * i, paint);
        }
        if (ink) {
            paint.setColor(Color.BLUE);
            paint.setStrokeWidth(8);
            // The stroke runs 20 pixels above the bottom edge, which is the row the erasing test
            // later samples as inkY.
            canvas.drawLine(20, bmp.getHeight() - 20, 700, bmp.getHeight() - 20, paint);
        }
        return bmp;
    }

    private File file(Bitmap bmp, String name) throws Exception {
        File f = new File(ctx.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static OCRParams params(TextType type, Language language) {
        OCRParams p = new OCRParams();
        p.setTextType(type);
        p.setOCRLanguage(language);
        return p;
    }


    /**
     * Returns the error code of an OrcaException thrown directly or carried as the cause of
     * another exception, such as one thrown from awaiting a task. It returns null when nothing is
     * thrown or the cause is something else, so an assertEquals on the code then fails.
     */
    private static OrcaException.ErrorCode code(ThrowingRunnable call) {
        try {
            call.run();
        } catch (OrcaException e) {
            return e.getErrorCode();
        } catch (Exception e) {
            if (e.getCause() instanceof OrcaException) {
                return ((OrcaException) e.getCause()).getErrorCode();
            }
        }
        return null;
    }

    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void cloudOcrReadsPrintAndHandwritingInTwoLanguages() throws Exception {
        TextOcrResult print = ocr.Ocr(page(false, "Invoice number 4711", "Total amount due"),
                params(TextType.PRINT, Language.ENG));
        System.out.println("cloud OCR (print, en):\n" + print.mFullText);
        assertTrue(print.mFullText, print.mFullText.contains("Invoice") && print.mFullText.contains("amount"));
        // Both printed lines come back as separate lines, while the first region's text ends with
        // the last line, so a single region holds both of them.
        assertEquals(2, print.mLines.size());
        assertTrue(print.mRegions.get(0).mOcrText.endsWith("Total amount due"));

        TextOcrResult hand = TextImages.await(ocr.createOcrTask(file(page(false, "Meeting notes Monday"), "hand.png"),
                params(TextType.HANDWRITING, Language.CHN_ENG)));
        System.out.println("cloud OCR (handwriting, zh):\n" + hand.mFullText);
        assertTrue(hand.mFullText, hand.mFullText.contains("Meeting"));
        // The queued file task with handwriting and mixed-language options still yields exactly
        // one line for a one-line page.
        assertEquals(1, hand.mLines.size());
    }

    @Test
    public void handwritingErasingReturnsTheEnhancedImage() throws Exception {
        Bitmap input = page(true, "Exercise 3");
        int inkY = input.getHeight() - 20;
        Bitmap color = book.handwritingErasing(input, EnhanceType.COLOR);
        System.out.println("erased (COLOR): " + color.getWidth() + "x" + color.getHeight());
        assertEquals(input.getWidth(), color.getWidth());
        // At x = 300 the blue stroke crossed the page, so white here means the ink was erased
        // while the width stayed unchanged.
        assertEquals(Color.WHITE, color.getPixel(300, inkY));

        Bitmap grey = TextImages.await(book.createHandwritingErasingTask(file(input, "ink.png"), EnhanceType.GREY));
        System.out.println("erased (GREY): " + grey.getWidth() + "x" + grey.getHeight());
        assertEquals(Color.WHITE, grey.getPixel(300, inkY));
        int dark = darkest(grey);
        // In GREY mode the darkest printed pixel must be dark (red below 100) and neutral, with
        // red equal to blue, so no colour is left.
        assertTrue(Color.red(dark) < 100 && Color.red(dark) == Color.blue(dark));
    }

    private static int darkest(Bitmap bmp) {
        int dark = Color.WHITE;
        for (int x = 0; x < bmp.getWidth(); x++) {
            // Row 65 lies inside the 44-pixel glyphs of the first line, whose baseline is 80.
            int p = bmp.getPixel(x, 65);
            dark = Color.red(p) < Color.red(dark) ? p : dark;
        }
        return dark;
    }

    @Test
    public void questionBordersAreTheTextBlocks() throws Exception {
        // Two questions with a gap between them: two text blocks, first line baselines at 80 and 290.
        Bitmap bmp = page(false, "1. Add 2 and 3", "", "", "2. Name three birds");
        BorderResult direct = book.detectQuestionBorder(bmp);
        System.out.println("cloud question borders: " + direct);
        BorderResult queued = TextImages.await(book.createQuestionBorderDetectTask(file(bmp, "questions.png")));
        for (BorderResult result : new BorderResult[]{direct, queued}) {
            assertTrue(result.isBorderDetected);
            assertEquals(2, result.borderList.size());
            Rect first = result.borderList.get(0).circumRect();
            Rect second = result.borderList.get(1).circumRect();
            // The first block's baseline is 80 and the second's is 80 + 70 * 3 = 290, so y = 65
            // and y = 275 each fall in exactly one box.
            assertTrue(first.contains(100, 65) && !first.contains(100, 275));
            assertTrue(second.contains(100, 275) && !second.contains(100, 65));
        }
    }

    @Test
    public void tokenIsCachedReusedAndSignedAgainWhenExpired() throws Exception {
        // Clearing the stored preferences forces a fresh sign-in on the next initCloudToken.
        ctx.getSharedPreferences("eaip_authenticate", 0).edit().clear().commit();
        int before = identity.logins();
        assertTrue(EaipAuthenticator.initCloudToken(ctx));
        String first = EaipAuthenticator.getToken();
        ocr.Ocr(page(false, "Reuse"), params(TextType.PRINT, Language.ENG));
        assertTrue(EaipAuthenticator.initCloudToken(ctx));
        assertEquals(first, EaipAuthenticator.getToken());
        // One sign-in served both initCloudToken calls and the OCR call in between, so the token
        // came from the cache and was reused.
        assertEquals(before + 1, identity.logins());

        // Less than an hour left counts as expired.
        ctx.getSharedPreferences("eaip_authenticate", 0).edit()
                .putLong("token_expire", System.currentTimeMillis() + 600_000).commit();
        assertTrue(EaipAuthenticator.initCloudToken(ctx));
        assertEquals(before + 2, identity.logins());
        assertNotEquals(first, EaipAuthenticator.getToken());
        System.out.println("identity sign-ins: " + (identity.logins() - before) + " for three token requests");
    }

    @Test
    public void gatewayErrorsMissingRequestIdAndUnsupportedCalls() throws Exception {
        File notImage = new File(ctx.getCacheDir(), "notes.txt");
        java.nio.file.Files.write(notImage.toPath(), "plain text".getBytes());
        OCRParams p = params(TextType.PRINT, Language.ENG);
        // A text file sent as an image makes the gateway answer with an HTTP error, which reaches
        // the caller wrapped in the awaited task's exception.
        assertEquals(OrcaException.ErrorCode.HTTP_ERROR, code(() -> TextImages.await(ocr.createOcrTask(notImage, p))));

        // The gateway now leaves out the request id, which the erasing call must refuse.
        gateway.omitRequestId = true;
        assertEquals(OrcaException.ErrorCode.REQUEST_ID_ERROR,
                code(() -> book.handwritingErasing(page(true, "x"), EnhanceType.COLOR)));

        Bitmap bmp = page(false, "Line");
        Border border = new Border(new Rect(1, 1, 100, 40));
        // Cloud line OCR runs its task, which ends as unsupported (the other cloud calls: EngineErrorsTest).
        assertEquals(OrcaException.ErrorCode.METHOD_UNSUPPORTED, code(() -> ocr.lineOcr(bmp, border, p)));
    }

    @Test
    public void cancelDuringPollingStopsTheTask() throws Exception {
        // A 60-second result delay keeps the task polling well beyond the 2.5-second sleep before
        // cancel.
        gateway.resultDelayMs = 60_000;
        OrcaTask<TextOcrResult> task = ocr.createOcrTask(file(page(false, "Slow"), "slow.png"),
                params(TextType.PRINT, Language.ENG));
        // execute runs on another thread so that this thread is free to cancel it. code turns the
        // outcome into the value the future completes with.
        CompletableFuture<OrcaException.ErrorCode> ended = CompletableFuture.supplyAsync(() -> code(task::execute));
        Thread.sleep(2500);
        task.cancel();
        // The ten-second wait bounds how long the poll may take to notice the cancel.
        assertEquals(OrcaException.ErrorCode.TASK_IS_CANCELED, ended.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void resultNeverLeavingPendingIsJsonFormatInvalid() throws Exception {
        // With a 120-second delay the result stays pending, and the synchronous Ocr call gives up
        // and reports JSON_FORMAT_INVALID.
        gateway.resultDelayMs = 120_000;
        assertEquals(OrcaException.ErrorCode.JSON_FORMAT_INVALID,
                code(() -> ocr.Ocr(page(false, "Pending"), params(TextType.PRINT, Language.ENG))));
    }
}
