package border;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import example.DartSide;
import ocr.TextImages;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayoutProcessorPluginTest {
    private static final String CHANNEL = "layout_processor_plugin";

    /** Job 1: the licence check refuses, and every border and OCR call answers not initialised. */
    @Test
    public void refusedLicenceLeavesTheSdksUninitialised() throws Exception {
        DartSide dart = new DartSide();
        assertEquals("error 1 licence check refused",
                dart.call(CHANNEL, "initToken", new JSONObject().put("ak", "ak").put("sk", "sk"), 3000));
        assertEquals(Arrays.asList("payoffToken false"), dart.fromNative);

        Bitmap page = TextImages.page(30, TextImages.INVOICE);
        File file = TextImages.png(page, new File(dart.activity.getFilesDir(), "page.png"));
        JSONArray points = new JSONArray("[{x:30,y:30},{x:500,y:30},{x:500,y:200},{x:30,y:200}]");
        assertEquals("error 0 Dolphin is not initialised",
                dart.call(CHANNEL, "detectBorderWithPath", new JSONObject().put("path", file), 1000));
        assertEquals("error 0 Dolphin is not initialised", dart.call(CHANNEL, "enhanceImageWithPath",
                new JSONObject().put("path", file).put("points", points).put("imageType", 1), 1000));

        // Image bytes travel as byte[], as Flutter's standard codec hands a Uint8List over.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        page.compress(Bitmap.CompressFormat.PNG, 100, png);
        Map<String, Object> args = new HashMap<>();
        args.put("image", png.toByteArray());
        args.put("points", List.of(Map.of("x", 30, "y", 30), Map.of("x", 500, "y", 30), Map.of("x", 500, "y", 200)));
        args.put("imageType", 4);
        assertEquals("success []", dart.call(CHANNEL, "detectBorder", args));
        assertEquals("error trackingBorder Dolphin is not initialised", dart.call(CHANNEL, "trackingBorder", args));
        assertEquals("success null", dart.call(CHANNEL, "enhanceImage", args));
        assertEquals("success null", dart.call(CHANNEL, "recognizeLineText", args));
        // ORCA_NOT_INIT gives no lines, and converting none throws, which the channel answers as an error.
        assertTrue(dart.call(CHANNEL, "detectText", args).startsWith("error error "));
    }
}
