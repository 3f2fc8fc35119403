/*
 * Manages log files in app-private storage under files/log, with one directory for function logs
 * (any type other than 1), one for feedback (type 1) and one holding a stored MD5 value. Files are
 * named with a prefix and their creation time in milliseconds. getWritableLogPath uses that time
 * to pick the newest file, rolls over to a new file once it exceeds LogController.maxFileSize, and
 * deletes the oldest file when maxFileCount files already exist. Each call rescans the directory,
 * so no file list is kept in memory between calls.
 */
package com.lenovo.device.orca.impl.log;

import com.lenovo.device.orca.internal.common.AndroidContextHolder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LogFileManager {

	 	/**
	 	 * Resolved when the class loads, so AndroidContextHolder must already hold a context
	 	 * before any log class first touches this one.
	 	 */
	 	public static String logDir = AndroidContextHolder.getInstance().getContext().getFilesDir().getAbsolutePath()
	            + File.separator + "log";
	    public static String functionLogDir = logDir + File.separator + "functionLog";
	    private static String staticMetricDir = logDir + File.separator + "staticMetric";
	    private static String feedbackDir = logDir + File.separator + "feedback";
	    private static String md5FileName = "md5value.txt";

	    /**
	     * Creates the directory and an empty file when they are missing. A creation failure is
	     * only printed, and the path is still returned.
	     */
	    public static String getLogFilePath(int logType) {
	        String dir;
	        if (logType != 1) {
	            dir = functionLogDir;
	        } else {
	            dir = feedbackDir;
	        }
	        File dirFile = new File(dir);
	        if (!dirFile.exists()) {
	            dirFile.mkdirs();
	        }
	        File logFile = new File(dir,
	                createLogFileName(logType));
	        if (!logFile.exists()) {
	            try {
	                logFile.createNewFile();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        return logFile.getAbsolutePath();
	    }

	    /**
	     * For time 1234 this gives "Log_1234_.txt". The underscore after the time makes
	     * split("_")[1] yield just the timestamp. Two calls in the same millisecond give the same
	     * name, so the existing file is reused.
	     */
	    public static String createLogFileName(int logType) {
	        long time = System.currentTimeMillis();
	        String fileName;
	        if (logType != 1) {
	            fileName = "Log_" + time + "_" + ".txt";
	        } else {
	            fileName = "Feed_" + time + "_" + ".txt";
	        }
	        return fileName;
	    }

	    /**
	     * FileWriter is opened without append, so each call replaces the previous value.
	     */
	    public static void writeMd5(String md5) {
	        File dirFile = new File(staticMetricDir);
	        if (!dirFile.exists()) {
	            dirFile.mkdirs();
	        }
	        File md5File = new File(staticMetricDir, md5FileName);
	        if (!md5File.exists()) {
	            try {
	                md5File.createNewFile();
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	        }
	        try (FileWriter fileWriter = new FileWriter(md5File)) {
	            fileWriter.write(md5);
	            fileWriter.flush();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }

	    /**
	     * Appends matching paths to mExistingFiles, oldest first, and adds nothing when the
	     * directory is missing or has no matches.
	     */
	    public static void listLogFiles(Deque<String> mExistingFiles, int logType) {
	        String dir;
	        String regex;
	        if (logType != 1) {
	            dir = functionLogDir;
	            regex = "^Log_\\d+_" + ".txt" + "$";
	        } else {
	            dir = feedbackDir;
	            regex = "^Feed_\\d+_" + ".txt" + "$";
	        }
	        File dirFile = new File(dir);
	        if (!dirFile.exists()) {
	            return;
	        }
	        File[] files = dirFile.listFiles();
	        if (files.length == 0) {
	            return;
	        }
	        List<File> arrayList = new ArrayList<File>();
	        Pattern pattern = Pattern.compile(regex);
	        for (File temp : files) {
	            Matcher matcher = pattern.matcher(temp.getName());
	            if (matcher.find()) {
	                arrayList.add(temp);
	            }
	        }
	        if (arrayList.size() == 0) {
	            return;
	        }
	        // oldest first, by the timestamp in the file name
	        Collections.sort(arrayList, new Comparator<File>() {
	            @Override
	            public int compare(File o1, File o2) {
	                String s1 = o1.getName();
	                String s2 = o2.getName();
	                // Compares timestamps as numbers, so Log_30_.txt sorts before Log_200_.txt,
	                // which a plain string sort would reverse.
	                return Long.compare(Long.valueOf(s1.split("_")[1]), Long.valueOf(s2.split("_")[1]));
	            }
	        });
	        for (int i = 0; i < arrayList.size(); i++) {
	            mExistingFiles.add(arrayList.get(i).getAbsolutePath());
	        }
	    }

	    public static void deleteFile(String filePath) {
	        File file = new File(filePath);
	        file.delete();
	    }

	    /**
	     * Joins all lines without newlines. Returns null when the directory or file is missing or
	     * a read fails.
	     */
	    public static String readMd5() {
	        File dirFile = new File(staticMetricDir);
	        if (!dirFile.exists()) {
	            return null;
	        }
	        File md5File = new File(staticMetricDir, md5FileName);
	        if (!md5File.exists()) {
	            return null;
	        }
	        try (BufferedReader fileReader = new BufferedReader(new FileReader(md5File))) {
	            String md5Value = "";
	            String line = "";
	            while ((line = fileReader.readLine()) != null) {
	                md5Value = md5Value + line;
	            }
	            return md5Value;
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	            return null;
	        } catch (IOException e) {
	            e.printStackTrace();
	            return null;
	        }
	    }

	    /**
	     * Returns the newest file while its size is at most maxFileSize, so a file of exactly
	     * 16384 bytes is still written to. With five files whose newest holds 20000 bytes, the
	     * count is not below 5, so the oldest is deleted and a new file is created.
	     */
	    public static String getWritableLogPath(int logType) {
	        Deque<String> existingFiles = new LinkedList<String>();
	        listLogFiles(existingFiles,logType);
	        if (existingFiles.size() == 0) {
	            String filePath = getLogFilePath(logType);
	            existingFiles.add(filePath);
	            return filePath;
	        }
	        String filePath = existingFiles.getLast();
	        long fileSize = new File(filePath).length();
	        if (fileSize <= LogController.maxFileSize) {
	            return filePath;
	        } else {
	            if (existingFiles.size() < LogController.maxFileCount) {
	                String newFilePath = getLogFilePath(logType);
	                existingFiles.add(newFilePath);
	                return newFilePath;
	            } else {
	                String oldestFilePath = existingFiles.poll();
	                deleteFile(oldestFilePath);
	                String newFilePath = getLogFilePath(logType);
	                existingFiles.add(newFilePath);
	                return newFilePath;
	            }
	        }
	    }
}
