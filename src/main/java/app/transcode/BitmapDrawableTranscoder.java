/*
 * Wraps a bitmap resource as a BitmapDrawable resource built with the given Resources.
 */
package app.transcode;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import app.bitmap.BitmapDrawableResource;
import app.options.Options;
import app.resource.Resource;
import app.util.Preconditions;

public class BitmapDrawableTranscoder implements ResourceTranscoder<Bitmap, BitmapDrawable> {

    private final Resources resources;

    public BitmapDrawableTranscoder(Resources resources) {
        // The not-null precondition runs once at construction, so transcode does no check of its
        // own.
        this.resources = Preconditions.checkNotNull(resources);
    }

    @Override
    public Resource<BitmapDrawable> transcode(Resource<Bitmap> resource, Options options) {
        // The bitmap resource itself is handed to BitmapDrawableResource.obtain, together with the
        // stored Resources.
        return BitmapDrawableResource.obtain(resources, resource);
    }
}
