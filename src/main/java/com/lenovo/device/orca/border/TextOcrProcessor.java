/*
 * Runs a layered OCR pipeline: text regions are found on a page, then text lines within each
 * region, then words are recognized per line by native calls, and the results are assembled into
 * Region, Line and Word models. ocrText drives the whole chain through detectTextRegion,
 * ocrTextRegion, detectTextLineInRegion and ocrLine, each of which can also be called alone. Every
 * public method takes a bitmap or, when it is null, a file path, and holds the same lock. Java
 * monitors are reentrant, so these nested calls do not deadlock. init must run before any call,
 * and ocrParams is accepted but never read here.
 */
package com.lenovo.device.orca.border;

import android.graphics.Bitmap;
import android.util.Pair;

import com.lenovo.device.orca.engine.LoggerEngineImpl;
import com.lenovo.device.orca.nativelibrary.nativeimpl.NativeLayoutProcessor;
import com.lenovo.device.orca.sdk.model.Border;
import com.lenovo.device.orca.sdk.model.BorderResult;
import com.lenovo.device.orca.sdk.model.Line;
import com.lenovo.device.orca.sdk.model.OCRParams;
import com.lenovo.device.orca.sdk.model.Region;
import com.lenovo.device.orca.sdk.model.TextOcrResult;
import com.lenovo.device.orca.sdk.model.Word;

public class TextOcrProcessor {

    private static final String tag = TextOcrProcessor.class.getSimpleName();

    private NativeLayoutProcessor layoutProcessor;
    /**
     * Held by every public method, so native calls made through this instance run one at a time.
     */
    private Object lock = new Object();

    public void init() {
        layoutProcessor = NativeLayoutProcessor.getInstance();
    }

    /**
     * Lines are detected first and passed to region detection, so regions are built from the line
     * results of the same image. A null or empty region result gives isBorderDetected false and a
     * null list.
     */
    public BorderResult detectTextRegion(Bitmap bitmap, String path, OCRParams ocrParams) {
        synchronized (lock) {
            LoggerEngineImpl.getInstance().info(tag, "detect text region");
            int[][] regions;
            BorderResult result = new BorderResult();
            if (bitmap != null) {
                int[][] lines = layoutProcessor.detectTextLine(bitmap);
                regions = layoutProcessor.detectTextRegion(bitmap, lines);
            } else {
                int[][] lines = layoutProcessor.detectTextLine(path);
                regions = layoutProcessor.detectTextRegion(path, lines);
            }
            LoggerEngineImpl.getInstance().info(tag, "detect text region end");
            if (regions == null || regions.length == 0) {
                result.isBorderDetected = false;
                result.borderList = null;
            } else {
                result.isBorderDetected = true;
                result.borderList = BorderConverter.toBorders(regions);
            }
            return result;
        }
    }

    /**
     * region must be non-null because its points are read first. Each detected line is recognized
     * with ocrLine, and its trimmed text is appended with no separator, so " ab " then "cd" adds
     * "abcd". When no lines are found, the Region keeps only its points and has no lines.
     */
    public Region ocrTextRegion(Bitmap bitmap, String path, Border region, OCRParams ocrParams) {
        synchronized (lock) {
            LoggerEngineImpl.getInstance().info(tag, "text region ocr");
            Region result = new Region();
            result.setPoints(region.getPoints());
            BorderResult breakLineResult = detectTextLineInRegion(bitmap, path, region, ocrParams);
            if (breakLineResult.isBorderDetected) {
                for (Border line : breakLineResult.borderList) {
                    Line lineText = ocrLine(bitmap, path, line, ocrParams);
                    result.mLines.add(lineText);
                    result.mOcrText = result.mOcrText + lineText.mOcrText.trim();
                }
            }
            LoggerEngineImpl.getInstance().info(tag, "text region ocr end");
            return result;
        }
    }

    /**
     * Detects lines across the whole page, not limited to any region. It follows the same
     * empty-result convention as detectTextRegion.
     */
    public BorderResult detectTextLine(Bitmap bitmap, String path, OCRParams ocrParams) {
        synchronized (lock) {
            LoggerEngineImpl.getInstance().info(tag, "detect text line");
            int[][] lines;
            BorderResult result = new BorderResult();
            if (bitmap != null) {
                lines = layoutProcessor.detectTextLine(bitmap);
            } else {
                lines = layoutProcessor.detectTextLine(path);
            }
            LoggerEngineImpl.getInstance().info(tag, "detect text line end");
            if (lines == null || lines.length == 0) {
                result.isBorderDetected = false;
                result.borderList = null;
            } else {
                result.isBorderDetected = true;
                result.borderList = BorderConverter.toBorders(lines);
            }
            return result;
        }
    }

    /**
     * Collects every region's lines into both mRegions and the flat mLines list, and appends each
     * region's trimmed text to mFullText without separators.
     */
    public TextOcrResult ocrText(Bitmap bitmap, String path, OCRParams ocrParams) {
        synchronized (lock) {
            LoggerEngineImpl.getInstance().info(tag, "text ocr");
            TextOcrResult ocrResult = new TextOcrResult();
            BorderResult regionResult = detectTextRegion(bitmap, path, ocrParams);
            if (regionResult.isBorderDetected) {
                for (Border region : regionResult.borderList) {
                    Region regionText = ocrTextRegion(bitmap, path, region, ocrParams);
                    // Drops lines with no recognized words. The i-- after remove makes the element
                    // shifted into index i get checked too, so for word counts [0,0,3] both empty
                    // lines go and [3] remains.
                    for (int i = 0; i < regionText.mLines.size(); i++) {
                        if (regionText.mLines.get(i).mWords.size() == 0) {
                            regionText.mLines.remove(i);
                            i--;
                        }
                    }
                    // A region left with no lines is skipped entirely and adds nothing to regions,
                    // lines or full text.
                    if (regionText.mLines.size() == 0) {
                        continue;
                    }
                    ocrResult.mRegions.add(regionText);
                    ocrResult.mLines.addAll(regionText.mLines);
                    ocrResult.mFullText = ocrResult.mFullText + regionText.mOcrText.trim();
                }
            }
            LoggerEngineImpl.getInstance().info(tag, "text ocr end");
            return ocrResult;
        }
    }

    /**
     * The region's points are flattened into x,y pairs so the native call can limit line detection
     * to that area. Line borders come back through the same BorderConverter path as full-page
     * detection.
     */
    public BorderResult detectTextLineInRegion(Bitmap bitmap, String path, Border textRegion, OCRParams ocrParams) {
        synchronized (lock) {
            LoggerEngineImpl.getInstance().info(tag, "detect text line in region");
            int[][] lines;
            int[] corner = BorderConverter.toIntArray(textRegion.getPoints());
            LoggerEngineImpl.getInstance().verbose(tag, "conner is " + corner.toString() + "; path is " + path);
            BorderResult result = new BorderResult();
            if (bitmap != null) {
                lines = layoutProcessor.detectTextLineInRegion(bitmap, corner);
            } else {
                lines = layoutProcessor.detectTextLineInRegion(path, corner);
            }
            LoggerEngineImpl.getInstance().info(tag, "detect text line in region end");
            if (lines == null || lines.length == 0) {
                result.isBorderDetected = false;
                result.borderList = null;
            } else {
                result.isBorderDetected = true;
                result.borderList = BorderConverter.toBorders(lines);
            }
            return result;
        }
    }

    /**
     * Each Pair from the native call holds a word's flat coordinate array and its text. Word texts
     * are appended to the line's text with no separator, and each word's points are converted with
     * toPoints.
     */
    public Line ocrLine(Bitmap bitmap, String path, Border textLine, OCRParams ocrParams) {
        synchronized (lock) {
            LoggerEngineImpl.getInstance().info(tag, "line text ocr");
            int[] corner = BorderConverter.toIntArray(textLine.getPoints());
            LoggerEngineImpl.getInstance().verbose(tag, "conner is " + corner.toString() + "; path is " + path);
            for (int i = 0; i < corner.length; i++) {
                LoggerEngineImpl.getInstance().info(tag, "conner item is " + corner[i]);
            }
            Pair<int[], String>[] words;
            if (bitmap != null) {
                words = layoutProcessor.processLinePrintText(bitmap, corner);
            } else {
                words = layoutProcessor.processLinePrintText(path, corner);
            }
            Line result = new Line();
            result.setPoints(textLine.getPoints());
            for (Pair<int[], String> word : words) {
                LoggerEngineImpl.getInstance()
                        .debug(tag,
                                "word is [" + word.second + "]; size is " + word.second.length() + "; position is "
                                        + word.first.toString());
                Word tmpWord = new Word();
                tmpWord.mOcrText = word.second;
                tmpWord.setPoints(BorderConverter.toPoints(word.first));
                result.mWords.add(tmpWord);
                result.mOcrText = result.mOcrText + word.second;
            }
            LoggerEngineImpl.getInstance().info(tag, "line text ocr end");
            return result;
        }
    }

}
