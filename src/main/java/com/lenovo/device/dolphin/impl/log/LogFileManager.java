/*
 * Manages the on-disk layout of the logging system under the app's files directory: function logs,
 * feedback logs and a stored static metric MD5. Log files are named by prefix and creation time in
 * milliseconds, collected in ascending time order, and rotated by selectLogFile using
 * LogController's size and count limits. LogWriter calls selectLogFile before each append, and
 * LogUploader uses collectLogFiles and deleteFile to send and then remove files. All of this is
 * meant to run on LogController's single handler thread.
 */
package com.lenovo.device.dolphin.impl.log;

import com.lenovo.device.dolphin.base.util.ContextHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

class LogFileManager {

    /**
     * Evaluated when the class is first loaded, so ContextHolder must already hold a context by
     * then.
     */
    public static String logDir = ContextHolder.getInstance().getContext().getFilesDir().getAbsolutePath() + File.separator + "log";
    public static String functionLogDir = logDir + File.separator + "functionLog";
    private static String staticMetricDir = logDir + File.separator + "staticMetric";
    private static String feedbackDir = logDir + File.separator + "feedback";
    private static String md5FileName = "md5value.txt";

    /**
     * Any mode other than FEEDBACK_MODE goes to the function log directory. File creation errors
     * are only printed, and the path is returned anyway.
     */
    public static String createLogFile (int loggerMode) {
        String logDir;
        if (loggerMode == LogWriter.FEEDBACK_MODE) {
            logDir = LogFileManager.feedbackDir;
        } else {
            logDir = LogFileManager.functionLogDir;
        }

        File file_dir = new File(logDir);
        if (!file_dir.exists()) {
            file_dir.mkdirs();
        }

        // The name comes from the current millisecond. Two calls in the same millisecond give the
        // same name, and the existing file is reused.
        File file = new File(logDir, buildLogFileName(loggerMode));
        if (!file.exists()){//如果文件不存在
            try {
                file.createNewFile();//创建新文件
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file.getAbsolutePath();
    }

    //Log_时间戳_.txt 或 Feed_时间戳_.txt
    public static String buildLogFileName (int loggerMode) {

        long nowMs = System.currentTimeMillis();
        String fileName = "Log_" + nowMs + "_.txt";

        if (loggerMode == LogWriter.FEEDBACK_MODE) {
            fileName = "Feed_" + nowMs + "_.txt";
        }

        return fileName;
    }

    /**
     * FileWriter without append truncates the file, so only the latest digest is kept.
     */
    public static void writeMd5 (String md5) {

        File file_dir = new File(staticMetricDir);
        if (!file_dir.exists()) {
            file_dir.mkdirs();
        }

        File file = new File(staticMetricDir, md5FileName);
        if (!file.exists()){//如果文件不存在
            try {
                file.createNewFile();//创建新文件
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try (FileWriter writer = new FileWriter(file))
        {
            writer.write(md5);
            writer.flush();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Appends to the given deque the absolute paths of matching files, oldest first. If the
     * directory is missing or empty, or nothing matches, the deque is left unchanged.
     */
    public static void collectLogFiles (Deque<String> existingFiles, int mode) {

        String matchStr = "^Log_\\d+_.txt$";
        String logDir = LogFileManager.functionLogDir;

        if (mode == LogWriter.FEEDBACK_MODE) {

            matchStr = "^Feed_\\d+_.txt$";
            logDir = LogFileManager.feedbackDir;
        }

        File dir = new File(logDir);
        if (!dir.exists()) return ;
        File[] files = dir.listFiles();

        if (files.length == 0) return ;

        List<File> list = new ArrayList<>();

        Pattern pattern = Pattern.compile(matchStr);
        for (File f : files) {

            if (pattern.matcher(f.getName()).find()) {
                list.add(f);
            }
        }

        if (list.size() == 0) return ;

        Collections.sort(list, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {

                String leftName = lhs.getName();
                String rightName = rhs.getName();

                // The middle split segment is the timestamp. For example, "Log_1500_.txt" splits
                // into ["Log", "1500", ".txt"], giving 1500.
                return Long.compare(Long.valueOf(leftName.split("_")[1]), Long.valueOf(rightName.split("_")[1]));
            }
        });

        for(int i = 0; i < list.size(); i ++) {

            existingFiles.add(list.get(i).getAbsolutePath());
        }
    }

    public static void deleteFile (String absolutePath) {
        File file = new File(absolutePath);
        file.delete();
    }

    /**
     * Lines are joined without separators. Null means there is no directory, no file or a read
     * error, which the caller treats as "not uploaded yet".
     */
    public static String readMd5 () {

        if (!new File(staticMetricDir).exists()) return null;
        File file = new File(staticMetricDir, md5FileName);
        if (!file.exists()){
            return null;
        }

        try (BufferedReader bufferReader  = new BufferedReader(new FileReader(file))) {

            String str = "";
            String line;
            while ((line = bufferReader.readLine()) != null) {
                str += line;
            }
            return str;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Picks the file for the next append. The newest file is reused while it is at most
     * maxFileSize bytes. Otherwise a new file is created, and the oldest file is deleted first
     * once maxFileCount files exist. Example with the defaults: five files with the newest at
     * 16500 bytes gives delete oldest, then create. Because the size check runs before the append,
     * a file can end up larger than the limit.
     */
    public static String selectLogFile(int loggerMode) {

        Deque<String> existingFiles = new LinkedList<>();
        collectLogFiles(existingFiles, loggerMode);
        if (existingFiles.size() == 0) {
            String logFileName = LogFileManager.createLogFile(loggerMode);
            existingFiles.add(logFileName);
            return logFileName;
        }

        //将搜集到的文件名按照创建时的毫秒值升序排序，最后一个就是最新的。
        String lastFile = existingFiles.getLast();
        if (new File(lastFile).length() <= LogController.maxFileSize) {
            return lastFile;
        }

        if (existingFiles.size() < LogController.maxFileCount) {
            String newLog = LogFileManager.createLogFile(loggerMode);
            existingFiles.add(newLog);
            return newLog;
        }

        // poll takes the head of the deque, which is the oldest file because of the ascending
        // sort.
        String oldFile = existingFiles.poll();
        LogFileManager.deleteFile(oldFile);
        String newLog = LogFileManager.createLogFile(loggerMode);
        existingFiles.add(newLog);
        return newLog;
    }
}
