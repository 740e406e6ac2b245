// Stand-in for the charting library's chart description, which no registry here serves: only the
// members this app calls, plus the getters the chart reads.
package com.github.mikephil.charting.components;

import android.graphics.Typeface;

/**
 * A short text drawn in the bottom right corner of the chart.
 */
public class Description {

    private String text = "";
    private Typeface typeface = Typeface.DEFAULT;
    private boolean enabled = true;

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getText() {
        return text;
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
