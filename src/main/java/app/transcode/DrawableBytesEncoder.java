/*
 * Encodes a drawable resource to bytes by dispatching on its runtime type. A bitmap drawable goes
 * to the bitmap encoder after its bitmap is wrapped with the pool. A GIF drawable goes to the GIF
 * encoder as the same resource, and any other drawable yields null.
 */
package app.transcode;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.bitmap.BitmapResource;
import app.bitmappool.BitmapPool;
import app.gif.GifDrawable;
import app.options.Options;
import app.resource.Resource;

public final class DrawableBytesEncoder implements ResourceTranscoder<Drawable, byte[]> {

    private final BitmapPool bitmapPool;
    private final ResourceTranscoder<Bitmap, byte[]> bitmapEncoder;
    private final ResourceTranscoder<GifDrawable, byte[]> gifEncoder;

    public DrawableBytesEncoder(BitmapPool bitmapPool,
                                ResourceTranscoder<Bitmap, byte[]> bitmapEncoder,
                                ResourceTranscoder<GifDrawable, byte[]> gifEncoder) {
        this.bitmapPool = bitmapPool;
        this.bitmapEncoder = bitmapEncoder;
        this.gifEncoder = gifEncoder;
    }

    @Override
    public Resource<byte[]> transcode(Resource<Drawable> resource, Options options) {
        Drawable drawable = resource.get();
        if (drawable instanceof BitmapDrawable) {
            // A new BitmapResource is wrapped around the drawable's bitmap with the pool, so the
            // bitmap encoder receives that wrapper rather than the drawable resource.
            return bitmapEncoder.transcode(BitmapResource.obtain(((BitmapDrawable) drawable).getBitmap(), bitmapPool), options);
        } else if (drawable instanceof GifDrawable) {
            // This cast is reached only after the instanceof test has confirmed the drawable is a
            // GifDrawable.
            return gifEncoder.transcode(castToGifResource(resource), options);
        }
        return null;
    }

    /**
     * Casts through the raw type because Resource<Drawable> cannot be cast directly to
     * Resource<GifDrawable>, and the unchecked cast does no check at runtime.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Resource<GifDrawable> castToGifResource(Resource<Drawable> resource) {
        return (Resource<GifDrawable>) (Resource) resource;
    }
}
