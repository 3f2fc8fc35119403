/*
 * Reads an entire input stream into one byte array and offers an output stream that drops every
 * write. toByteArray starts readBuffers with an empty queue and a count of zero. readBuffers fills
 * buffers of growing size one after another, then hands the queue and the byte count to
 * combineBuffers, which joins them into one array. The total is capped at Integer.MAX_VALUE - 8
 * bytes, and a longer stream ends in OutOfMemoryError.
 */
package io.bytes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

import com.google.common.base.Preconditions;

import com.google.common.math.IntMath;

/**
 * 字节流工具类
 */
public final class ByteStreamUtil {
    /**
     * Writes are dropped, but the array overloads still check their arguments, so a null array, or
     * an off and len range outside the array, throws.
     */
    public static final OutputStream NULL_OUTPUT_STREAM =
            new OutputStream() {
                /** 丢弃{@code b}。 */
                @Override
                public void write(int b) {}

                /** 丢弃{@code b}。 */
                @Override
                public void write(byte[] b) {
                    Preconditions.checkNotNull(b);
                }

                /** 丢弃{@code b}。 */
                @Override
                public void write(byte[] b, int off, int len) {
                    Preconditions.checkNotNull(b);
                    Preconditions.checkPositionIndexes(off, off + len, b.length);
                }

                @Override
                public String toString() {
                    return "ByteStreams.nullOutputStream()";
                }
            };

    /**
     * 从输入流中读取所有字节并将它们存储到字节数组中
     * 客户端负责正确关闭是{@code in}，包括输入流返回结束的时候
     */
    public static byte[] toByteArray(InputStream in) throws IOException {
        Preconditions.checkNotNull(in);
        // Starts with zero bytes read; 20 is only the deque's starting capacity.
        return readBuffers(in, new ArrayDeque<byte[]>(20), 0);
    }

    /**
     * 将缓冲区列表中的所有字节组合到一个字节数组中。客户端负责应用任何必要的大小测试。
     */
    public static byte[] combineBuffers(Queue<byte[]> bufs, int totalLen) {
        if (bufs.isEmpty()) {
            return new byte[0];
        }
        byte[] result = bufs.remove();
        // If the first buffer holds exactly totalLen bytes, it is returned as is, without a copy.
        if (result.length == totalLen) {
            return result;
        }
        // Buffers are taken in queue order and only the first totalLen bytes count. Example:
        // buffers of 128 and 512 with totalLen 300 keep all 128 bytes of the first, then copy 172
        // from the second at offset 128.
        int remaining = totalLen - result.length;
        result = Arrays.copyOf(result, totalLen);
        while (remaining > 0) {
            byte[] buf = bufs.remove();
            int bytesToCopy = Math.min(remaining, buf.length);
            int resultOffset = totalLen - remaining;
            System.arraycopy(buf, 0, result, resultOffset, bytesToCopy);
            remaining -= bytesToCopy;
        }
        return result;
    }

    /**
     * 从{@code in}中读取所有字节到缓冲区中，并将这些缓冲区存储到列表{@code bufs}中，使用递增的大小。返回字节数组。
     */
    public static byte[] readBuffers(InputStream in, Queue<byte[]> bufs, int totalLen)
            throws IOException {
        final int BUF_SIZE = 8192;
        // 初始缓冲区大小按已读长度选取，介于 128 与 BUF_SIZE 之间
        int bufSize = Math.min(BUF_SIZE, Math.max(128, Integer.highestOneBit(totalLen) * 2));
        while (totalLen < Integer.MAX_VALUE - 8) {
            // 缓冲区不超过剩余可用长度。允许部分填充。
            byte[] buf = new byte[Math.min(bufSize, Integer.MAX_VALUE - 8 - totalLen)];
            bufs.add(buf);
            int off = 0;
            // Each buffer is filled to its end before a new one is made, so every buffer but the
            // last is full, which combineBuffers relies on.
            while (off < buf.length) {
                // 返回 -1 表示输入流已结束
                int read = in.read(buf, off, buf.length - off);
                if (read == -1) {
                    // totalLen counts only the bytes actually read. Example: an empty stream
                    // leaves one 128-byte buffer and totalLen 0, and combineBuffers returns a
                    // zero-length array.
                    return combineBuffers(bufs, totalLen);
                }
                off += read;
                totalLen += read;
            }
            // 增大下一个缓冲区
            bufSize = IntMath.saturatedMultiply(bufSize, bufSize < 4096 ? 4 : 2);
        }

        // 已达最大长度，检查输入流是否已结束
        if (in.read() == -1) {
            // Reaching the cap means exactly Integer.MAX_VALUE - 8 bytes were read, and the single
            // extra read shows that this was the whole stream.
            return combineBuffers(bufs, Integer.MAX_VALUE - 8);
        } else {
            throw new OutOfMemoryError("input is too large to fit in a byte array");
        }
    }
}
