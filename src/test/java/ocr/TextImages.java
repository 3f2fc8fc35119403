package ocr;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Environment;

import com.lenovo.device.orca.internal.common.AndroidContextHolder;
import com.lenovo.device.orca.sdk.OrcaException;
import com.lenovo.device.orca.sdk.OrcaTask;
import com.lenovo.device.orca.sdk.callback.OrcaCallback;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Test images made at test time (Robolectric's native graphics): printed lines on white paper. */
public final class TextImages {
    public static final String[] INVOICE = {"INVOICE NUMBER 4711", "TOTAL AMOUNT DUE"};

    /** The lines in black on white paper, which lies at (margin, margin) on a dark grey background. */
    public static Bitmap page(int margin, String... lines) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setTextSize(40);
        int width = 0;
        for (String line : lines) {
            width = Math.max(width, (int) paint.measureText(line));
        }
        int paperW = width + 80;
        int paperH = lines.length * 70 + 50;
        Bitmap bitmap = Bitmap.createBitmap(paperW + 2 * margin, paperH + 2 * margin, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(60, 60, 60));
        Paint white = new Paint();
        white.setColor(Color.WHITE);
        canvas.drawRect(margin, margin, margin + paperW, margin + paperH, white);
        paint.setColor(Color.BLACK);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], margin + 40, margin + 75 + i * 70, paint);
        }
        return bitmap;
    }

    /**
     * The context the OCR SDK holds (the first it was given in this JVM), as the SDK needs it after
     * init: storage mounted, images readable.
     */
    public static Context sdkContext() {
        AndroidContextHolder.init(RuntimeEnvironment.getApplication());
        Context context = AndroidContextHolder.getInstance().getContext();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf((Application) context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        return context;
    }

    public static File png(Bitmap bitmap, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Runs an OCR SDK task to its end: its result, or its OrcaException as the cause. */
    public static <T> T await(OrcaTask<T> task) throws Exception {
        CompletableFuture<T> done = new CompletableFuture<>();
        task.enqueue(new OrcaCallback<T>() {
            @Override
            public void onSuccess(T result, Object tag) {
                done.complete(result);
            }

            @Override
            public void onError(OrcaException e, Object tag) {
                done.completeExceptionally(e);
            }
        }, null);
        return done.get(60, TimeUnit.SECONDS);
    }
}
