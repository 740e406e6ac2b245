// Stand-in for the charting library's pie data, which no registry here serves: only the members
// this app calls.
package com.github.mikephil.charting.data;

import android.graphics.Typeface;

/**
 * A data set together with how its values are written on the slices.
 */
public class PieData {

    private final PieDataSet dataSet;
    public float valueTextSize;
    public int valueTextColor;
    public Typeface valueTypeface;

    public PieData(PieDataSet dataSet) {
        this.dataSet = dataSet;
    }

    /** Size of the value texts, in dp. */
    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    public void setValueTypeface(Typeface typeface) {
        valueTypeface = typeface;
    }

    public PieDataSet getDataSet() {
        return dataSet;
    }
}
