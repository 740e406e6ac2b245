// Stand-in for the charting library's pie data set, which no registry here serves: only the
// members this app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of a pie chart and the colours of their slices.
 */
public class PieDataSet {

    private final List<PieEntry> entries;
    public int[] colors;

    /** The label is accepted and ignored: the app passes an empty one. */
    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = new ArrayList<>(entries);
    }

    /** Slice colours, taken in order and repeated when there are more slices than colours. */
    public void setColors(int... colors) {
        this.colors = colors;
    }

    public List<PieEntry> getEntries() {
        return entries;
    }
}
