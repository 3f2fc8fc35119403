/*
 * Holds the borders found by a detection pass and a flag for whether any border was detected.
 * toString puts a count header first and then each border's text, each followed by a newline, with
 * no separator after the header.
 */
package com.lenovo.device.orca.sdk.model;

import java.util.List;

public class BorderResult {
    public List<Border> borderList;
    public boolean isBorderDetected;

    @Override
    public String toString() {
        String str;
        if (this.borderList != null) {
            str = "Border result length is " + this.borderList.size();
            for (Border b : this.borderList) {
                str = str + b.toString();
                str = str + "\n";
            }
        } else {
            // This text is returned only when the list itself is null; an empty list gives "Border
            // result length is 0".
            str = "BorderResult is null";
        }
        return str;
    }
}
