// Stand-in for the charting library's pie data set, which no registry here serves: only the
// members this app calls, plus the getters the chart reads.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a pie chart and the colours of their slices.
 */
public class PieDataSet {

    private final List<PieEntry> entries;
    private final String label;
    private int[] colors = {Color.rgb(140, 234, 255)};

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries == null ? new ArrayList<PieEntry>() : new ArrayList<>(entries);
        this.label = label;
    }

    /** Slice colours, taken in order and repeated when there are more slices than colours. */
    public void setColors(int... colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors.clone();
        }
    }

    public List<PieEntry> getEntries() {
        return entries;
    }

    public String getLabel() {
        return label;
    }

    /** Colour of slice {@code index}. */
    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
