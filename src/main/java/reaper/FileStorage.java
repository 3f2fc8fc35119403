/*
 * Manages one read-write random-access file in the app's internal files directory, reached through
 * a FileChannel. init resolves the path when a context is set, then open closes any earlier
 * handles and opens the file. seek, read, write and force all use the shared channel, so init must
 * succeed before they are called. The first init also creates the directory and removes files with
 * the data-file prefix but a different suffix.
 */
package reaper;

import android.content.Context;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import analytics3.LogHelper;

/**
 * FileStorage keeps data in a single random-access file
 * inside the application's files directory.
 */
public class FileStorage {
    public RandomAccessFile file;
    public FileChannel channel;
    public Context context = null;
    /**
     * Set only after a successful init; while false, resolvePaths rebuilds the directory and runs
     * the stale-file cleanup.
     */
    public boolean initialized = false;
    public String directory;
    /**
     * Holds the constructor's path until resolvePaths replaces it; with no context, init opens
     * this path as given.
     */
    public String filePath;

    public FileStorage(String path) {
        this.filePath = path;
    }

    // Removes data files of other versions from the storage directory
    public final void deleteStaleFiles(){
        try {
            File directoryFile = new File(directory);
            File[] fileslist = directoryFile.listFiles();
            if (fileslist != null){
                for (int i=0;i<fileslist.length;i++){
                    String fileName = fileslist[i].getName();
                    if (fileName.startsWith("lenovo_reaper.db") ) {
                        // Keeps only files ending with the suffix that resolvePaths appends; every
                        // other prefix match is deleted, and a failed delete is logged, not
                        // thrown.
                        if (!fileName.endsWith(String.valueOf(14))){
                            if(!fileslist[i].delete()){
                                LogHelper.warn("FileStorage","Delete fail: " + fileslist[i].getAbsolutePath());
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogHelper.exception("FileStorage", "Delete DataFile Exception. " +e.getMessage(),e);
        }
    }

    public void close() {
        if (channel != null) {
            // Close errors are ignored, and each close is followed by a 20 ms pause.
            try { channel.close();SystemClock.sleep(20);} catch (IOException e) { }
        }
        if (file != null) {
            try { file.close();SystemClock.sleep(20); } catch (IOException e) { }
        }
    }

    public void force() throws IOException {
        channel.force(true);
    }

    public final void resolvePaths() throws IOException {
        if(!initialized){
            // preset some paths
            StringBuilder buildDir = new StringBuilder();
            buildDir.append(Environment.getDataDirectory().getAbsolutePath()).append("/data/");
            buildDir.append(context.getPackageName()).append("/files/");
            directory = buildDir.toString();

            File nomediaFile = new File(directory);
            if (!nomediaFile.exists()) {
                boolean createSuccess = nomediaFile.mkdirs();
                if (!createSuccess) {
                    throw new IOException("Create directory fail.");
                }
            }
            deleteStaleFiles();
        }
        // Runs on every call, so a later init reuses the directory resolved the first time.
        filePath = directory + "lenovo_reaper.db" + 14;
    }

    public final void open() throws IOException {
        try {
            // Closes any earlier handles first. Open failures are logged and thrown on, so init
            // does not mark the storage initialized.
            close();
            File objectFile = new File(filePath);
            file = new RandomAccessFile(objectFile, "rw");
            channel = file.getChannel();
        } catch (IOException e) {
            LogHelper.error("FileStorage", "Error to Close or Create DataFile. " + e.getMessage());
            throw e;
        }
    }

    /**
     * If resolvePaths or open throws, initialized stays false and the next init repeats the path
     * setup.
     */
    public void init() throws IOException {
        if (context != null) {
            // resolve paths
            resolvePaths();
        }
        open();
        initialized = true;
    }

    public void seek(Long position) throws IOException {
        channel.position(position);
    }

    /**
     * Clearing first makes the read fill from index zero at the channel's current position; the
     * flip then exposes just the bytes that arrived.
     */
    public void read(ByteBuffer buffer) throws IOException {
        ((Buffer) buffer).clear();
        channel.read(buffer);
        ((Buffer) buffer).flip();
    }

    public int write(ByteBuffer buffer) throws IOException {
        return channel.write(buffer);
    }

}
