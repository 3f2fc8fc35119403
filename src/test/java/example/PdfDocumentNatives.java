// Stand-in for the native side of android.graphics.pdf.PdfDocument (Android's PDF writer), which
// Robolectric lacks: pages are Robolectric canvases that draw nowhere, and writeTo writes a minimal PDF
// with one empty page per finished page, of the size the page was started with.
package example;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@Implements(PdfDocument.class)
public class PdfDocumentNatives {
    @RealObject
    private PdfDocument document;

    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    /** The page's canvas handle: a raster canvas of Robolectric's Canvas, which the page releases when finished. */
    @Implementation
    protected static long nativeStartPage(long handle, int width, int height, int left, int top, int right, int bottom) {
        return ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster", ClassParameter.from(long.class, 0L));
    }

    @Implementation
    protected void nativeWriteTo(long handle, OutputStream out, byte[] chunk) throws IOException {
        List<PdfDocument.PageInfo> pages = document.getPages();
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(i + 3).append(" 0 R ");
        }
        offsets.add(pdf.length());
        pdf.append("1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        offsets.add(pdf.length());
        pdf.append("2 0 obj << /Type /Pages /Kids [").append(kids).append("] /Count ").append(pages.size()).append(" >> endobj\n");
        for (int i = 0; i < pages.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 3).append(" 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 ")
                    .append(pages.get(i).getPageWidth()).append(' ').append(pages.get(i).getPageHeight()).append("] >> endobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(offsets.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer << /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }
}
