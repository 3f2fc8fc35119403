package example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintJobInfo;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the print system for PrintManager.print: it asks the adapter to lay out on A4 and to write all
 * pages to a file, and records the job's name, the laid-out page count and how the write ended (for a
 * written file: its size and the pages it holds).
 */
@Implements(PrintManager.class)
public class PrintSystem {
    public static final List<String> jobs = new ArrayList<>();

    @RealObject
    private PrintManager printManager;

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter adapter, PrintAttributes attributes) throws Exception {
        PrintAttributes a4 = new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("r", "r", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
                .build();
        String[] outcome = {"no layout", "no write"};
        adapter.onStart();
        adapter.onLayout(null, a4, new CancellationSignal(), new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                outcome[0] = "pages=" + info.getPageCount();
            }

            @Override
            public void onLayoutFailed(CharSequence error) {
                outcome[0] = "layout failed: " + error;
            }
        }, new Bundle());
        if (outcome[0].startsWith("pages=")) {
            File out = File.createTempFile("print", ".pdf");
            try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_READ_WRITE)) {
                // PdfDocument's native side is PdfDocumentNatives.
                adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, new CancellationSignal(),
                        new PrintDocumentAdapter.WriteResultCallback() {
                            @Override
                            public void onWriteFinished(PageRange[] pages) {
                                outcome[1] = "written";
                            }

                            @Override
                            public void onWriteFailed(CharSequence error) {
                                outcome[1] = "write failed: " + error;
                            }
                        });
                // A write may finish later (androidx.print writes on a background task and reports on
                // the main looper): the file stays open until it does, for at most 10 s.
                for (long end = System.currentTimeMillis() + 10000; outcome[1].equals("no write")
                        && System.currentTimeMillis() < end; Thread.sleep(20)) {
                    shadowOf(Looper.getMainLooper()).idle();
                }
                if (outcome[1].equals("written")) {
                    String pdf = new String(Files.readAllBytes(out.toPath()), StandardCharsets.US_ASCII);
                    outcome[1] += " " + out.length() + " bytes (" + (pdf.split("/Type /Page ").length - 1) + " pages)";
                }
            } catch (IllegalStateException e) {
                outcome[1] = "write threw: " + e.getMessage();
            }
        }
        adapter.onFinish();
        jobs.add(printJobName + ": " + outcome[0] + ", " + outcome[1]);
        PrintJobInfo info = new PrintJobInfo();
        info.setLabel(printJobName);
        return ReflectionHelpers.callConstructor(PrintJob.class, ClassParameter.from(PrintJobInfo.class, info),
                ClassParameter.from(PrintManager.class, printManager));
    }
}
