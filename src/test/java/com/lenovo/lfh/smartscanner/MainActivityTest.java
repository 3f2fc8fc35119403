/*
 * Exercises the main activity's method-channel handlers through DartSide, which sends a call to
 * the activity and returns its reply flattened to a string such as "success true", "error <code>
 * <message>" or "not implemented". Print jobs go to the PrintSystem shadow, which records one
 * summary string per job. Started activities are read back from DartSide as intent descriptions.
 * The PDF print adapter is also driven by hand, through one layout and two writes. Share, install,
 * navigation-bar and task-description behaviour is checked against intent text and window state.
 */
package com.lenovo.lfh.smartscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager.TaskDescription;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;

import app.print.PdfPrintAdapter;

import example.DartSide;
import example.PdfDocumentNatives;
import example.PrintSystem;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PrintSystem.class, PdfDocumentNatives.class})
public class MainActivityTest {
    private final DartSide dart = new DartSide();

    private String call(String method, JSONObject args) {
        // The channel name is fixed; args may be null for methods that take none.
        return dart.call("smart_scanner", method, args);
    }

    private String file(String name) throws Exception {
        File file = new File(dart.activity.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Each fixture is a 40x60 PNG written under the activity's files directory, the root
            // the file provider serves.
            android.graphics.Bitmap.createBitmap(40, 60, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void printsOneImageByNameAndSeveralThroughThePdfAdapter() throws Exception {
        // The job log is static, so it is cleared before indexing jobs 0 and 1.
        PrintSystem.jobs.clear();
        assertEquals("success true", call("invokePrint", new JSONObject()
                .put("imgPath", new JSONArray(Collections.singletonList(file("page.png")))).put("name", "scan")));
        assertEquals("success true", call("invokePrint", new JSONObject()
                .put("imgPath", new JSONArray(Arrays.asList(file("a.png"), file("b.png")))).put("name", "scan")));
        // One image prints as a one-page job named after the file. Two images go through the PDF
        // adapter as a two-page job under a fixed document name.
        assertTrue(PrintSystem.jobs.get(0), PrintSystem.jobs.get(0).matches("page.png: pages=1, written \\d+ bytes \\(1 pages\\)"));
        assertTrue(PrintSystem.jobs.get(1), PrintSystem.jobs.get(1)
                .matches("Smart Scanner Document: pages=2, written \\d+ bytes \\(2 pages\\)"));
    }

    @Test
    public void printErrorsOnAMissingFileOrPathList() throws Exception {
        assertTrue(call("invokePrint", new JSONObject().put("imgPath", new JSONArray().put("/no/such.png")))
                .contains("/no/such.png (No such file or directory)"));
        // Without an imgPath list the handler answers with a null error message.
        assertEquals("error error null", call("invokePrint", new JSONObject()));
    }

    @Test
    public void pdfAdapterWritesEveryA4PageInPointsAtEachWrite() throws Exception {
        PdfPrintAdapter adapter = new PdfPrintAdapter(dart.activity, Arrays.asList(file("a.png"), file("b.png")));
        // Layout runs once, for A4 with no margins; the null arguments are not touched by this
        // adapter.
        adapter.onLayout(null, new PrintAttributes.Builder().setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build(), null, null, null);
        // The user picks page 2, then page 1: two writes after one layout.
        for (int page = 1; page >= 0; page--) {
            File out = File.createTempFile("print", ".pdf");
            List<PageRange> written = new ArrayList<>();
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE)) {
                adapter.onWrite(new PageRange[] {new PageRange(page, page)}, fd, null, new PrintDocumentAdapter.WriteResultCallback() {
                    @Override
                    public void onWriteFinished(PageRange[] pages) {
                        written.addAll(Arrays.asList(pages));
                    }
                });
            }
            String pdf = new String(Files.readAllBytes(out.toPath()), StandardCharsets.US_ASCII);
            // Each write emits both pages, whatever range was asked for, each with a 595x841
            // MediaBox: A4 in PostScript points, truncated to whole numbers (for example 297 mm
            // gives 841.9).
            assertEquals(pdf, 2, pdf.split("/MediaBox \\[0 0 595 841\\]").length - 1);
            // The callback always reports ALL_PAGES, matching the full document written.
            assertEquals(Collections.singletonList(PageRange.ALL_PAGES), written);
        }
    }

    @Test
    public void sharesAFileAsAContentUriOrSaysNoAppCanReceiveIt() throws Exception {
        String path = file("scan.png");
        // With no activity able to receive the share, the handler returns code -1 and its no-app
        // message.
        assertEquals("error -1 没有可以分享的应用", call("invokeShareFile", new JSONObject().put("filePath", path)));
        dart.addShareTarget("image/*");
        assertEquals("success true", call("invokeShareFile", new JSONObject().put("filePath", path)));
        // The file goes out as a content URI from the app's file provider, wrapped in a SEND
        // intent inside a chooser titled Share.
        assertEquals("action=android.intent.action.CHOOSER android.intent.extra.INTENT={action=android.intent.action.SEND"
                + " type=image/* android.intent.extra.STREAM=content://com.lenovo.lfh.smartscanner.fileprovider/files/scan.png}"
                + " android.intent.extra.TITLE=Share", dart.startedActivities().get(0));
        // Dropping SDK_INT to P takes the other version branch, which must still produce the same
        // content URI.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        assertEquals("success true", call("invokeShareFile", new JSONObject().put("filePath", path)));
        assertTrue(dart.startedActivities().get(0).contains("STREAM=content://com.lenovo.lfh.smartscanner.fileprovider/files/scan.png}"));
        assertTrue(call("invokeShareFile", new JSONObject().put("filePath", "/outside/scan.png"))
                .startsWith("error -1 Failed to find configured root"));
    }

    @Test
    public void sharesAPdf() throws Exception {
        dart.addShareTarget("application/pdf");
        assertEquals("success true", call("invokeSharePDF", new JSONObject().put("filePath", file("scan.pdf"))));
        assertTrue(dart.startedActivities().get(0).contains("type=application/pdf"));
    }

    @Test
    public void sharesTextAndTheApp() throws Exception {
        assertEquals("success true", call("invokeShareString", new JSONObject().put("shareStr", "scanned text")));
        // Sharing the app takes no arguments; the second started activity carries the app's
        // download page as text.
        assertEquals("success true", call("invokeShareApp", null));
        List<String> started = dart.startedActivities();
        assertTrue(started.get(0).contains("type=text/plain android.intent.extra.TEXT=scanned text}"));
        assertTrue(started.get(1).contains("https://static.example/scannercn.html}"));
        // A missing shareStr gives the same null-message error as print.
        assertEquals("error error null", call("invokeShareString", new JSONObject()));
    }

    @Test
    public void installAsksForLeaveFirstThenViewsTheApk() throws Exception {
        String apk = file("update.apk");
        assertEquals("success true", call("invokeInstall", new JSONObject().put("apkPath", apk)));
        // Without permission to request package installs, install first opens the unknown-sources
        // settings for this package with request code 1.
        ShadowActivity.IntentForResult settings = shadowOf(dart.activity).getNextStartedActivityForResult();
        assertEquals(1, settings.requestCode);
        assertEquals("action=android.settings.MANAGE_UNKNOWN_APP_SOURCES data=package:com.lenovo.lfh.smartscanner",
                DartSide.describe(settings.intent));
        dart.startedActivities();
        // Once installs are allowed, the same call views the APK through a provider content URI
        // with the package-archive type.
        shadowOf(dart.activity.getPackageManager()).setCanRequestPackageInstalls(true);
        call("invokeInstall", new JSONObject().put("apkPath", apk));
        assertEquals("action=android.intent.action.VIEW type=application/vnd.android.package-archive"
                + " data=content://com.lenovo.lfh.smartscanner.fileprovider/files/update.apk", dart.startedActivities().get(0));
    }

    @Test
    public void answers64BitAndNavigationBarColour() throws Exception {
        assertEquals("success true", call("invokeIs64bit", null));
        // The colour arrives as a long and is applied as the int 0xFF0000FF to the window's
        // navigation bar.
        assertEquals("success true", call("setNavigationBarColor", new JSONObject().put("color", 0xFF0000FFL)));
        assertEquals(0xFF0000FF, dart.activity.getWindow().getNavigationBarColor());
        assertEquals("error -1 setNavigationBarColor color is null", call("setNavigationBarColor", new JSONObject()));
        // Any method name without a handler answers "not implemented".
        assertEquals("not implemented", call("noSuchMethod", null));
    }

    @Test
    public void setsTheTaskDescriptionASecondAfterCreate() throws Exception {
        // The task description is applied a second after create, so the test waits 1.5 seconds
        // before reading it.
        Thread.sleep(1500);
        // Read by reflection from the activity's private field, since the test has no public
        // getter for it.
        TaskDescription description = ReflectionHelpers.getField(dart.activity, "mTaskDescription");
        assertEquals("示例应用", description.getLabel());
        assertEquals(0xFFFF0000, description.getPrimaryColor());
    }
}
