/*
 * Holds the data file's metadata and converts it to and from bytes in one reusable 4 KB buffer.
 * Each level reported by the SDK's per-level event counts owns a block of slots. offsets and
 * cursors mark positions in it, and takeNext hands out the cursor's slot and moves it on, wrapping
 * within the block. serialize and deserialize share one field order, so a change must go into
 * both.
 */
package reaper;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import app.analytics.AnalyticsSdk;
import analytics3.DbConfig.SessionState;

/**
 * The Reaper file header
 */

public final class ReaperHeader {

    public static final char magic[] = "ReaperSDK".toCharArray();
    public long position = 0;
    public long lastAccess;
    public long createdAt;
    public long updatedAt;
    public int sequence;
    public int revision;
    public int[] offsets;
    public int[] cursors;
    public boolean dirty;
    public ByteBuffer buffer;

    // new buffer for header file.
    public ReaperHeader() {
        // serialize reuses this buffer, so the next call overwrites a buffer it returned earlier;
        // the layout takes 62 bytes plus 8 per level.
        buffer = ByteBuffer.allocate(1024 * 4);
        reset();
    }

    // Writes the header into the shared buffer
    public ByteBuffer serialize() {
        ((Buffer) buffer).clear();
        for (char ch : magic) {
            buffer.putChar(ch);
        }
        // header format version
        buffer.putInt(1);
        // offset and cursor of every level
        for (int k = 0; k < AnalyticsSdk.getInstance().getEventNumsPerLevel().length; k++) {
            buffer.putInt(offsets[k]);
            buffer.putInt(cursors[k]);
        }
        buffer.putLong(position);
        buffer.putInt(sequence);
        buffer.putLong(createdAt);
        buffer.putLong(updatedAt);
        buffer.putLong(lastAccess);
        buffer.putInt(revision);

        ((Buffer) buffer).flip();

        return buffer;
    }

    public boolean isFull(SessionState.Level level) {
        int ord = level.ordinal();
        return offsets[ord] == cursors[ord];
    }

    public void setLastAccess(long timeStamp) {
        lastAccess = timeStamp;
    }

    public long getLastAccess() {
        return lastAccess;
    }

    public void setCreatedAt(long timeStamp) {
        createdAt = timeStamp;
    }

    public void markDirty() {
        dirty = true;
    }

    public void setUpdatedAt(long timeStamp) {
        updatedAt = timeStamp;
    }

    public void setRevision(int revision) {
        this.revision = revision;
    }

    public int getRevision() {
        return revision;
    }

    public void setSequence(int counter) {
        sequence = counter;
    }

    public int getSequence() {
        return sequence;
    }

    // Reads and validates the header from the given buffer
    public boolean deserialize(ByteBuffer buffer) {
        // A missing or different magic resets every field to the default layout and reports
        // failure.
        String readMagic = readMagic(buffer);
        if (!"ReaperSDK".equals(readMagic)) {
            reset();
            return false;
        }
        int version = buffer.getInt();
        if (version < 1) {
            migrate(buffer, version, 1);
        }
        // Fields are loaded only for version 1; any other version keeps the current values yet
        // still returns true.
        if (version == 1) {
            for (int k = 0; k < AnalyticsSdk.getInstance().getEventNumsPerLevel().length; k++) {
                offsets[k] = buffer.getInt();
                cursors[k] = buffer.getInt();
            }
            position = buffer.getLong();
            sequence = buffer.getInt();
            createdAt = buffer.getLong();
            updatedAt = buffer.getLong();
            lastAccess = buffer.getLong();
            revision = buffer.getInt();
        }
        return true;
    }

    public void migrate(ByteBuffer buffer, int version, int metadataVersion) {
    }

    public final String readMagic(ByteBuffer buffer) {
        char[] array = new char[magic.length];
        for (int k = 0; k < magic.length; k++) {
            // Stops on a short buffer; unread chars stay zero, so the result cannot equal the
            // magic.
            if (!buffer.hasRemaining()) {
                break;
            }
            array[k] = buffer.getChar();
        }
        return new String(array);
    }

    // Next slot of the level, wrapping around to the level's initial offset
    public int advance(SessionState.Level level, int pos) {
        int next = pos + 1;
        int ord = level.ordinal();
        int[] eventNums = AnalyticsSdk.getInstance().getEventNumsPerLevel();
        // With counts {10, 20, 5}, level 1 spans 10 to 29: advancing from 29 gives 30, which
        // reaches 10 + 20 and wraps to 10.
        if (next >= initialOffsets[ord] + eventNums[ord]) {
            next = initialOffsets[ord];
        }
        return next;
    }

    public int takeNext(SessionState.Level level) {
        int slot = -1;
        if (!isFull(level)) {
            int ord = level.ordinal();
            slot = cursors[ord];
            // Returns the slot at the cursor before moving it on, or -1 when isFull holds.
            cursors[ord] = advance(level, cursors[ord]);
        }
        return slot;
    }

    public void reset() {
        position = 0;
        int evNumsLevel[] = AnalyticsSdk.getInstance().getEventNumsPerLevel();
        offsets = new int[evNumsLevel.length];
        cursors = new int[evNumsLevel.length];
        offsets[0] = 0;
        cursors[0] = 0;
        for (int i = 1; i < evNumsLevel.length; i++) {
            // Each level starts where the previous one ends: counts {10, 20, 5} give offsets {0,
            // 10, 30}, with cursors equal to them.
            offsets[i] = offsets[i-1] + evNumsLevel[i-1];
            cursors[i] = offsets[i];
        }
        // Kept across resets, so advance wraps within this first layout even after deserialize
        // reloads offsets.
        if (initialOffsets == null) {
            // Initial offsets are computed only once
            initialOffsets = new int[evNumsLevel.length];
            initialOffsets[0] = 0;
            for (int i = 1; i < evNumsLevel.length; i++) {
                initialOffsets[i] = initialOffsets[i-1] + evNumsLevel[i-1];
            }
        }
    }

    public int[] initialOffsets;

    public int remaining(SessionState.Level level) {
        int ord = level.ordinal();
        int end = -1;
        int[] eventNums = AnalyticsSdk.getInstance().getEventNumsPerLevel();
        // Cursor past the offset counts to the block end: offset 10, count 20, cursor 15 gives 30
        // - 15 = 15; equal values give zero.
        if (offsets[ord] < cursors[ord]) {
            end = offsets[ord] + eventNums[ord];
        } else {
            end = offsets[ord]; // plus 0, so if equal between offset and cursor, empty
        }
        return end - cursors[ord];
    }

    public int cursorOf(SessionState.Level level) {
        return cursors[level.ordinal()];
    }

}
