// Stand-in for the charting library's chart description, which no registry here serves: only the
// members this app calls.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * A short text drawn in the bottom right corner of the chart.
 */
public class Description {

    public String text = "";
    public Typeface typeface;

    public void setText(String text) {
        this.text = text;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    /** Accepted and ignored: the chart always draws its description. */
    public void setEnabled(boolean enabled) {
    }
}
