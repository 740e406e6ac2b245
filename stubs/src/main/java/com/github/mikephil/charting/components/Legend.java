// Stand-in for the charting library's legend settings, which no registry here serves: only the
// members and constants this app uses.
package com.github.mikephil.charting.components;

/**
 * Where the chart draws its legend (one colour square and label per slice). The chart always draws
 * it as the app sets it: one item under the other, in the top left corner, so the setters only
 * accept the app's values.
 */
public class Legend {

    public enum LegendVerticalAlignment { TOP }

    public enum LegendHorizontalAlignment { LEFT }

    public enum LegendOrientation { VERTICAL }

    public void setVerticalAlignment(LegendVerticalAlignment alignment) {
    }

    public void setHorizontalAlignment(LegendHorizontalAlignment alignment) {
    }

    public void setOrientation(LegendOrientation orientation) {
    }
}
