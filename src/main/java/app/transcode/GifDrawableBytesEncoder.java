/*
 * Turns a GIF drawable resource into bytes by converting its backing buffer with
 * ByteBufferUtil.toBytes; the input resource is not recycled here.
 */
package app.transcode;

import app.bytes.BytesResource;
import app.gif.GifDrawable;
import app.options.Options;
import app.resource.Resource;
import app.util.ByteBufferUtil;

import java.nio.ByteBuffer;

public class GifDrawableBytesEncoder implements ResourceTranscoder<GifDrawable, byte[]> {
    @Override
    public Resource<byte[]> transcode(Resource<GifDrawable> resource, Options options) {
        ByteBuffer buffer = resource.get().getBuffer();
        return new BytesResource(ByteBufferUtil.toBytes(buffer));
    }
}
