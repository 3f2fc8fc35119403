// Stand-in for the document SDK's local image engine (see Dolphin), computing from the pixels: the
// border is the corners of the region that differs from the background (the median colour of the
// image's outer frame); enhancement maps the border's quadrilateral onto an upright rectangle and
// converts it by DocType.
package com.lenovo.device.dolphin.sdk;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;

import com.lenovo.device.dolphin.sdk.model.Border;
import com.lenovo.device.dolphin.sdk.model.BorderResult;
import com.lenovo.device.dolphin.sdk.model.DocType;

import java.io.File;
import java.util.Arrays;

public class ImageEngine {
    /** Summed RGB distance from the background above which a pixel belongs to the document. */
    private static final int DIFF = 60;

    ImageEngine() {
    }

    /** {@code suggest} is not used: the border always comes from the pixels. */
    public BorderResult detectBorder(Bitmap bitmap, DocType type, Border suggest) throws DolphinException {
        BorderResult result = new BorderResult();
        result.border = findBorder(bitmap);
        return result;
    }

    public DolphinTask<BorderResult> createBorderDetectTask(File file, DocType type, Border suggest) throws DolphinException {
        checkFile(file);
        return new DolphinTask<>(() -> detectBorder(decode(file), type, suggest));
    }

    public Bitmap enhance(Bitmap bitmap, Border border, DocType type) throws DolphinException {
        return convert(warp(checkBitmap(bitmap), border), type);
    }

    public DolphinTask<Bitmap> createEnhanceTask(File file, Border border, DocType type) throws DolphinException {
        checkFile(file);
        return new DolphinTask<>(() -> enhance(decode(file), border, type));
    }

    static Border findBorder(Bitmap bitmap) throws DolphinException {
        checkBitmap(bitmap);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[] frame = new int[2 * (w + h)];
        int n = 0;
        for (int x = 0; x < w; x++) {
            frame[n++] = px[x];
            frame[n++] = px[(h - 1) * w + x];
        }
        for (int y = 0; y < h; y++) {
            frame[n++] = px[y * w];
            frame[n++] = px[y * w + w - 1];
        }
        int br = median(frame, 16);
        int bg = median(frame, 8);
        int bb = median(frame, 0);
        // Extremes of x+y and x-y among the differing pixels give the four corners of a
        // quadrilateral, rotated or not.
        Point tl = null, tr = null, brc = null, bl = null;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                if (Math.abs((c >> 16 & 0xff) - br) + Math.abs((c >> 8 & 0xff) - bg) + Math.abs((c & 0xff) - bb) <= DIFF) {
                    continue;
                }
                if (tl == null) {
                    tl = new Point(x, y);
                    tr = new Point(x, y);
                    brc = new Point(x, y);
                    bl = new Point(x, y);
                }
                if (x + y < tl.x + tl.y) tl.set(x, y);
                if (x + y > brc.x + brc.y) brc.set(x, y);
                if (x - y > tr.x - tr.y) tr.set(x, y);
                if (x - y < bl.x - bl.y) bl.set(x, y);
            }
        }
        Border border = new Border();
        border.points = tl == null
                // Nothing stands out from the background: the whole image is the document.
                ? new Point[]{new Point(0, 0), new Point(w - 1, 0), new Point(w - 1, h - 1), new Point(0, h - 1)}
                : new Point[]{tl, tr, brc, bl};
        return border;
    }

    private static int median(int[] colors, int shift) {
        int[] values = new int[colors.length];
        for (int i = 0; i < colors.length; i++) {
            values[i] = colors[i] >> shift & 0xff;
        }
        Arrays.sort(values);
        return values[values.length / 2];
    }

    /** Maps the quadrilateral (top-left, top-right, bottom-right, bottom-left) onto a rectangle. */
    private static Bitmap warp(Bitmap bitmap, Border border) throws DolphinException {
        if (border == null || border.points == null || border.points.length != 4) {
            throw new DolphinException(DolphinException.ErrorCode.BORDER_INVALID, "a border needs four points");
        }
        Point[] p = border.points;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        for (Point q : p) {
            if (q == null || q.x < 0 || q.y < 0 || q.x >= w || q.y >= h) {
                throw new DolphinException(DolphinException.ErrorCode.BORDER_INVALID, "border outside the image");
            }
        }
        int ow = (int) Math.round(Math.max(Math.hypot(p[1].x - p[0].x, p[1].y - p[0].y), Math.hypot(p[2].x - p[3].x, p[2].y - p[3].y))) + 1;
        int oh = (int) Math.round(Math.max(Math.hypot(p[3].x - p[0].x, p[3].y - p[0].y), Math.hypot(p[2].x - p[1].x, p[2].y - p[1].y))) + 1;
        if (ow < 2 || oh < 2) {
            throw new DolphinException(DolphinException.ErrorCode.BORDER_INVALID, "border encloses no area");
        }
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int[] out = new int[ow * oh];
        for (int y = 0; y < oh; y++) {
            double v = y / (double) (oh - 1);
            for (int x = 0; x < ow; x++) {
                double u = x / (double) (ow - 1);
                // Bilinear blend of the corners: exact for rectangles, close for mild perspective.
                double sx = (1 - u) * (1 - v) * p[0].x + u * (1 - v) * p[1].x + u * v * p[2].x + (1 - u) * v * p[3].x;
                double sy = (1 - u) * (1 - v) * p[0].y + u * (1 - v) * p[1].y + u * v * p[2].y + (1 - u) * v * p[3].y;
                out[y * ow + x] = src[(int) Math.round(sy) * w + (int) Math.round(sx)];
            }
        }
        return Bitmap.createBitmap(out, ow, oh, Bitmap.Config.ARGB_8888);
    }

    /**
     * DOCUMENT: grey, stretched so paper is white and ink black; ORDINARY_TEXT: black and white
     * (Otsu's threshold); WHITE_BOARD: colour, each channel scaled so the board is white; PPT:
     * colour, each channel's levels stretched.
     */
    private static Bitmap convert(Bitmap bitmap, DocType type) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        int[][] hist = new int[4][256];
        for (int c : px) {
            int r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
            hist[0][r]++;
            hist[1][g]++;
            hist[2][b]++;
            hist[3][(r * 299 + g * 587 + b * 114) / 1000]++;
        }
        int threshold = otsu(hist[3], px.length);
        int[] lo = new int[4];
        int[] hi = new int[4];
        for (int i = 0; i < 4; i++) {
            lo[i] = percentile(hist[i], px.length, 0.05);
            hi[i] = Math.max(percentile(hist[i], px.length, 0.95), lo[i] + 1);
        }
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            int r = c >> 16 & 0xff, g = c >> 8 & 0xff, b = c & 0xff;
            int grey = (r * 299 + g * 587 + b * 114) / 1000;
            switch (type) {
                case ORDINARY_TEXT:
                    r = g = b = grey > threshold ? 255 : 0;
                    break;
                case WHITE_BOARD:
                    r = clamp(r * 255 / hi[0]);
                    g = clamp(g * 255 / hi[1]);
                    b = clamp(b * 255 / hi[2]);
                    break;
                case PPT:
                    r = stretch(r, lo[0], hi[0]);
                    g = stretch(g, lo[1], hi[1]);
                    b = stretch(b, lo[2], hi[2]);
                    break;
                default:
                    r = g = b = stretch(grey, lo[3], hi[3]);
                    break;
            }
            px[i] = 0xff000000 | r << 16 | g << 8 | b;
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int stretch(int value, int lo, int hi) {
        return clamp((value - lo) * 255 / (hi - lo));
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }

    private static int percentile(int[] hist, int total, double fraction) {
        int seen = 0;
        for (int i = 0; i < 256; i++) {
            seen += hist[i];
            if (seen > total * fraction) {
                return i;
            }
        }
        return 255;
    }

    private static int otsu(int[] hist, int total) {
        double sum = 0;
        for (int i = 0; i < 256; i++) {
            sum += i * (double) hist[i];
        }
        double sumB = 0, best = -1;
        int wB = 0, threshold = 127;
        for (int t = 0; t < 256; t++) {
            wB += hist[t];
            if (wB == 0) continue;
            int wF = total - wB;
            if (wF == 0) break;
            sumB += t * (double) hist[t];
            double mB = sumB / wB, mF = (sum - sumB) / wF;
            double between = (double) wB * wF * (mB - mF) * (mB - mF);
            if (between > best) {
                best = between;
                threshold = t;
            }
        }
        return threshold;
    }

    static Bitmap checkBitmap(Bitmap bitmap) throws DolphinException {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new DolphinException(DolphinException.ErrorCode.INVALID_PARAMETER, "no bitmap");
        }
        return bitmap;
    }

    private static void checkFile(File file) throws DolphinException {
        if (file == null || !file.isFile()) {
            throw new DolphinException(DolphinException.ErrorCode.IMAGE_NOT_EXIST, "image file does not exist: " + file);
        }
    }

    private static Bitmap decode(File file) throws DolphinException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            throw new DolphinException(DolphinException.ErrorCode.IMAGE_DECODE_FAILED, "not an image: " + file);
        }
        return bitmap;
    }
}
