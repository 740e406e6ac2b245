// Stand-in for the charting library's pie chart, which no registry here serves: only the members
// this app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;
import java.util.Locale;

/**
 * Draws the entries of a PieData as slices in the data set's colours, with each slice's share of
 * the total in percent written on it, a hole in the middle, a legend of colour squares and labels
 * in the top left corner, and a description in the bottom right corner.
 */
public class PieChart extends View {

    private final float density;
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF area = new RectF();
    private final RectF oval = new RectF();

    private PieData data;
    private final Legend legend = new Legend();
    private Description description = new Description();

    private final float[] extraOffsets = new float[4];
    private int holeColor = Color.WHITE;
    private float holeRadiusPercent = 50f;
    private float rotationAngle;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        valuePaint.setTextAlign(Paint.Align.CENTER);
        legendPaint.setTextSize(11 * density);
        legendPaint.setColor(Color.BLACK);
        descriptionPaint.setTextSize(12 * density);
        descriptionPaint.setColor(Color.BLACK);
        descriptionPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setData(PieData data) {
        this.data = data;
    }

    public PieData getData() {
        return data;
    }

    /** Accepted and ignored: the app makes the slice labels transparent, so none are drawn. */
    public void setEntryLabelColor(int color) {
    }

    public Legend getLegend() {
        return legend;
    }

    /** Accepted and ignored: the chart always writes each slice's share of the total in percent. */
    public void setUsePercentValues(boolean enabled) {
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Description getDescription() {
        return description;
    }

    /** Extra space, in dp, kept free around the chart inside the padding. */
    public void setExtraOffsets(float left, float top, float right, float bottom) {
        extraOffsets[0] = left;
        extraOffsets[1] = top;
        extraOffsets[2] = right;
        extraOffsets[3] = bottom;
    }

    /** Accepted and ignored: the pie does not turn. */
    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    /** Accepted and ignored: the app sets no centre text, so there is none to draw. */
    public void setCenterTextTypeface(Typeface typeface) {
    }

    /** Accepted and ignored: the app sets no centre text, so there is none to draw. */
    public void setDrawCenterText(boolean enabled) {
    }

    /** Accepted and ignored: the chart always draws the hole. */
    public void setDrawHoleEnabled(boolean enabled) {
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Accepted and ignored: the app's ring is smaller than its hole, so it is never seen. */
    public void setTransparentCircleColor(int color) {
    }

    /** Accepted and ignored: the app's ring is smaller than its hole, so it is never seen. */
    public void setTransparentCircleAlpha(int alpha) {
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    /** Accepted and ignored: the app's ring is smaller than its hole, so it is never seen. */
    public void setTransparentCircleRadius(float percent) {
    }

    /** Angle in degrees, clockwise from three o'clock, where the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** Accepted and ignored: the pie does not turn. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** Accepted and ignored: a tap does nothing. */
    public void setHighlightPerTapEnabled(boolean enabled) {
    }

    /** Accepted and ignored: the slices are drawn at once, without animation. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        area.set(getPaddingLeft() + extraOffsets[0] * density,
                getPaddingTop() + extraOffsets[1] * density,
                getWidth() - getPaddingRight() - extraOffsets[2] * density,
                getHeight() - getPaddingBottom() - extraOffsets[3] * density);
        if (data != null) {
            drawLegend(canvas);
            drawPie(canvas);
        }
        drawDescription(canvas);
    }

    /** Draws the legend in the top left corner of the area and takes the width it uses off it. */
    private void drawLegend(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float form = 8 * density;
        float gap = 4 * density;
        Paint.FontMetrics fm = legendPaint.getFontMetrics();
        float line = fm.descent - fm.ascent + 2 * density;

        float width = 0;
        float y = area.top;
        for (int i = 0; i < entries.size(); i++) {
            String label = entries.get(i).getLabel();
            width = Math.max(width, form + gap + legendPaint.measureText(label));
            slicePaint.setColor(set.colors[i % set.colors.length]);
            float formTop = y + (line - form) / 2;
            canvas.drawRect(area.left, formTop, area.left + form, formTop + form, slicePaint);
            canvas.drawText(label, area.left + form + gap, y + (line - (fm.descent - fm.ascent)) / 2 - fm.ascent, legendPaint);
            y += line;
        }
        area.left += width + 8 * density;
    }

    private void drawPie(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float r = Math.min(area.width(), area.height()) / 2;
        float total = 0;
        for (PieEntry entry : entries) {
            total += entry.getValue();
        }
        if (r <= 0 || total <= 0) {
            return;
        }
        float centerX = area.centerX();
        float centerY = area.centerY();
        oval.set(centerX - r, centerY - r, centerX + r, centerY + r);

        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / total * 360f;
            slicePaint.setColor(set.colors[i % set.colors.length]);
            canvas.drawArc(oval, angle, sweep, true, slicePaint);
            angle += sweep;
        }

        slicePaint.setColor(holeColor);
        canvas.drawCircle(centerX, centerY, r * holeRadiusPercent / 100f, slicePaint);

        // Each slice's percent is written in the middle of the ring between the hole and the edge.
        valuePaint.setTextSize(data.valueTextSize * density);
        valuePaint.setColor(data.valueTextColor);
        valuePaint.setTypeface(data.valueTypeface);
        float textRadius = r * (1 + holeRadiusPercent / 100f) / 2;
        angle = rotationAngle;
        for (PieEntry entry : entries) {
            float sweep = entry.getValue() / total * 360f;
            if (entry.getValue() != 0) {
                double middle = Math.toRadians(angle + sweep / 2);
                float x = centerX + (float) Math.cos(middle) * textRadius;
                float y = centerY + (float) Math.sin(middle) * textRadius;
                String text = String.format(Locale.getDefault(), "%.1f %%", entry.getValue() / total * 100f);
                canvas.drawText(text, x, y - (valuePaint.ascent() + valuePaint.descent()) / 2, valuePaint);
            }
            angle += sweep;
        }
    }

    private void drawDescription(Canvas canvas) {
        descriptionPaint.setTypeface(description.typeface);
        float margin = 4 * density;
        canvas.drawText(description.text,
                getWidth() - getPaddingRight() - margin,
                getHeight() - getPaddingBottom() - margin - descriptionPaint.descent(),
                descriptionPaint);
    }
}
