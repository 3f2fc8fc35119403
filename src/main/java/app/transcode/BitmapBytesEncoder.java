/*
 * Compresses a bitmap resource into an in-memory byte array using a fixed format and quality, then
 * releases the input resource.
 */
package app.transcode;

import android.graphics.Bitmap;

import app.bytes.BytesResource;
import app.options.Options;
import app.resource.Resource;

import java.io.ByteArrayOutputStream;

public class BitmapBytesEncoder implements ResourceTranscoder<Bitmap, byte[]> {

    private final Bitmap.CompressFormat format;
    private final int quality;

    public BitmapBytesEncoder() {
        // Bitmap.compress accepts quality 0 to 100 and ignores it for lossless formats such as
        // PNG.
        this(Bitmap.CompressFormat.JPEG, 100);
    }

    public BitmapBytesEncoder(Bitmap.CompressFormat format, int quality) {
        this.format = format;
        this.quality = quality;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Bitmap> resource, Options options) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        resource.get().compress(format, quality, stream);
        // The input is recycled right after compression, so callers must not use it once transcode
        // returns.
        resource.recycle();
        return new BytesResource(stream.toByteArray());
    }
}
