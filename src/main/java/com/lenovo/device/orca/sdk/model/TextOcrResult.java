/*
 * Holds the full recognised text plus lists of lines and regions, and can rebuild text from either
 * list by joining trimmed entries with CRLF separators.
 */
package com.lenovo.device.orca.sdk.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class TextOcrResult {
    @SerializedName(value = "text")
    public String mFullText = "";
    @SerializedName(value = "lines")
    public List<Line> mLines = new ArrayList();
    @SerializedName(value = "regions")
    public List<Region> mRegions = new ArrayList();

    /**
     * Example: lines " a " and "b" build "a\r\nb\r\n", and the final trim returns "a\r\nb"; every
     * line's mOcrText must be non-null.
     */
    public String textSplitByLine() {
        String allText = "";
        for (Line p : this.mLines) {
            allText = allText + p.mOcrText.trim();
            allText = allText + "\r\n";
        }
        return allText.trim();
    }

    /**
     * Regions are separated by a blank line: "x" and "y" give "x\r\n\r\ny" after the final trim.
     */
    public String textSplitByRegion() {
        String allText = "";
        for (int i = 0; i < this.mRegions.size(); i++) {
            allText = allText + this.mRegions.get(i).mOcrText.trim();
            allText = allText + "\r\n\r\n";
        }
        return allText.trim();
    }
}
