// Stand-in for the charting library's pie entry, which no registry here serves: only the members
// this app calls, plus the getters the chart reads.
package com.github.mikephil.charting.data;

/**
 * One slice: a value and the label shown for it in the legend.
 */
public class PieEntry {

    private final float value;
    private final String label;

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }

    public float getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }
}
