// Stand-in for the charting library's pie chart, which no registry here serves: only the members
// this app calls.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

import java.util.List;
import java.util.Locale;

/**
 * Draws the entries of a PieData as slices in the data set's colours, with each slice's value (or
 * its share of the total in percent) written on it, an optional hole in the middle, a legend of
 * colour squares and labels, and a description in the bottom right corner. The pie can be turned
 * by dragging, and a tap on a slice pulls it out of the pie.
 */
public class PieChart extends View {

    private final float density;
    private final int touchSlop;
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint legendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint descriptionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF area = new RectF();
    private final RectF oval = new RectF();

    private PieData data;
    private final Legend legend = new Legend();
    private Description description = new Description();

    private boolean usePercentValues;
    private int entryLabelColor = Color.WHITE;
    private final float[] extraOffsets = new float[4];
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    private float rotationAngle;
    private boolean rotationEnabled = true;
    private boolean highlightPerTapEnabled = true;

    private int highlighted = -1;
    private float phase = 1f;
    private ValueAnimator animator;

    // Pie geometry of the last drawing, used to find the slice under a touch.
    private float centerX;
    private float centerY;
    private float radius;

    private float downX;
    private float downY;
    private float lastTouchAngle;
    private boolean dragged;

    public PieChart(Context context) {
        this(context, null);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        valuePaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(13 * density);
        legendPaint.setTextSize(11 * density);
        legendPaint.setColor(Color.BLACK);
        descriptionPaint.setTextSize(12 * density);
        descriptionPaint.setColor(Color.BLACK);
        descriptionPaint.setTextAlign(Paint.Align.RIGHT);
    }

    public void setData(PieData data) {
        this.data = data;
        highlighted = -1;
        invalidate();
    }

    public PieData getData() {
        return data;
    }

    /** Colour of the slice labels written under the values; transparent hides them. */
    public void setEntryLabelColor(int color) {
        entryLabelColor = color;
    }

    public Legend getLegend() {
        return legend;
    }

    /** Writes each slice's share of the total, in percent, instead of its value. */
    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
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

    /** Accepted and ignored: a drag turns the pie only while the finger moves, with no fling. */
    public void setDragDecelerationFrictionCoef(float coefficient) {
    }

    /** Accepted and ignored: the app sets no centre text, so there is none to draw. */
    public void setCenterTextTypeface(Typeface typeface) {
    }

    /** Accepted and ignored: the app sets no centre text, so there is none to draw. */
    public void setDrawCenterText(boolean enabled) {
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    /** Colour of the see-through ring drawn around the hole. */
    public void setTransparentCircleColor(int color) {
        transparentCircleColor = color;
    }

    /** Alpha (0-255) of the see-through ring drawn around the hole. */
    public void setTransparentCircleAlpha(int alpha) {
        transparentCircleAlpha = alpha;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        holeRadiusPercent = percent;
    }

    /** Radius of the see-through ring in percent of the pie radius; hidden if below the hole's. */
    public void setTransparentCircleRadius(float percent) {
        transparentCircleRadiusPercent = percent;
    }

    /** Angle in degrees, clockwise from three o'clock, where the first slice starts. */
    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
        if (!enabled) {
            highlighted = -1;
        }
    }

    /** Grows the slices from nothing to their full size. */
    public void animateY(int durationMillis, Easing.EasingOption easing) {
        if (animator != null) {
            animator.cancel();
        }
        phase = 0f;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.setInterpolator(easing);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        radius = 0;
        area.set(getPaddingLeft() + extraOffsets[0] * density,
                getPaddingTop() + extraOffsets[1] * density,
                getWidth() - getPaddingRight() - extraOffsets[2] * density,
                getHeight() - getPaddingBottom() - extraOffsets[3] * density);
        if (data != null && data.getDataSet() != null) {
            drawLegend(canvas);
            drawPie(canvas);
        }
        drawDescription(canvas);
    }

    /** Draws the legend in its corner of the area and takes the space it uses off the area. */
    private void drawLegend(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float form = 8 * density;
        float gap = 4 * density;
        float space = 8 * density;
        Paint.FontMetrics fm = legendPaint.getFontMetrics();
        float line = fm.descent - fm.ascent + 2 * density;

        float width = 0;
        for (PieEntry entry : entries) {
            float item = form + gap + legendPaint.measureText(labelOf(entry));
            width = vertical ? Math.max(width, item) : width + item + space;
        }
        if (!vertical) {
            width -= space;
        }
        float height = vertical ? line * entries.size() : line;

        float left;
        switch (legend.getHorizontalAlignment()) {
            case RIGHT: left = area.right - width; break;
            case CENTER: left = area.centerX() - width / 2; break;
            default: left = area.left; break;
        }
        float top;
        switch (legend.getVerticalAlignment()) {
            case TOP: top = area.top; break;
            case CENTER: top = area.centerY() - height / 2; break;
            default: top = area.bottom - height; break;
        }

        float x = left;
        float y = top;
        for (int i = 0; i < entries.size(); i++) {
            String label = labelOf(entries.get(i));
            slicePaint.setColor(set.getColor(i));
            float formTop = y + (line - form) / 2;
            canvas.drawRect(x, formTop, x + form, formTop + form, slicePaint);
            canvas.drawText(label, x + form + gap, y + (line - (fm.descent - fm.ascent)) / 2 - fm.ascent, legendPaint);
            if (vertical) {
                y += line;
            } else {
                x += form + gap + legendPaint.measureText(label) + space;
            }
        }

        // A legend beside or above the pie pushes it aside; one in the middle is drawn over it.
        if (vertical && legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.LEFT) {
            area.left += width + space;
        } else if (vertical && legend.getHorizontalAlignment() == Legend.LegendHorizontalAlignment.RIGHT) {
            area.right -= width + space;
        } else if (!vertical && legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP) {
            area.top += height + space;
        } else if (!vertical && legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.BOTTOM) {
            area.bottom -= height + space;
        }
    }

    private void drawPie(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        List<PieEntry> entries = set.getEntries();
        float shift = 6 * density;
        float r = Math.min(area.width(), area.height()) / 2 - shift;
        float total = totalOf(entries);
        if (r <= 0 || total <= 0) {
            return;
        }
        centerX = area.centerX();
        centerY = area.centerY();
        radius = r;

        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = entries.get(i).getValue() / total * 360f * phase;
            oval.set(centerX - r, centerY - r, centerX + r, centerY + r);
            if (i == highlighted) {
                double middle = Math.toRadians(angle + sweep / 2);
                oval.offset((float) Math.cos(middle) * shift, (float) Math.sin(middle) * shift);
            }
            slicePaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, slicePaint);
            angle += sweep;
        }

        if (drawHole) {
            slicePaint.setColor(transparentCircleColor);
            slicePaint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(centerX, centerY, r * transparentCircleRadiusPercent / 100f, slicePaint);
            slicePaint.setColor(holeColor);
            canvas.drawCircle(centerX, centerY, r * holeRadiusPercent / 100f, slicePaint);
        }

        drawValues(canvas, entries, total, r, shift);
    }

    /** Writes each slice's value (and its label, unless transparent) in the middle of the slice. */
    private void drawValues(Canvas canvas, List<PieEntry> entries, float total, float r, float shift) {
        valuePaint.setTextSize(data.getValueTextSize() * density);
        valuePaint.setColor(data.getValueTextColor());
        valuePaint.setTypeface(data.getValueTypeface());
        labelPaint.setColor(entryLabelColor);
        boolean drawLabels = Color.alpha(entryLabelColor) != 0;
        float textRadius = drawHole ? r * (1 + holeRadiusPercent / 100f) / 2 : r * 0.65f;

        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            PieEntry entry = entries.get(i);
            float sweep = entry.getValue() / total * 360f * phase;
            if (entry.getValue() != 0) {
                double middle = Math.toRadians(angle + sweep / 2);
                float distance = i == highlighted ? textRadius + shift : textRadius;
                float x = centerX + (float) Math.cos(middle) * distance;
                float y = centerY + (float) Math.sin(middle) * distance;
                String text = usePercentValues
                        ? String.format(Locale.getDefault(), "%.1f %%", entry.getValue() / total * 100f)
                        : String.format(Locale.getDefault(), "%.1f", entry.getValue());
                if (drawLabels) {
                    canvas.drawText(text, x, y - 2 * density, valuePaint);
                    canvas.drawText(labelOf(entry), x, y + labelPaint.getTextSize(), labelPaint);
                } else {
                    canvas.drawText(text, x, y - (valuePaint.ascent() + valuePaint.descent()) / 2, valuePaint);
                }
            }
            angle += sweep;
        }
    }

    private void drawDescription(Canvas canvas) {
        if (description == null || !description.isEnabled() || description.getText().isEmpty()) {
            return;
        }
        descriptionPaint.setTypeface(description.getTypeface());
        float margin = 4 * density;
        canvas.drawText(description.getText(),
                getWidth() - getPaddingRight() - margin,
                getHeight() - getPaddingBottom() - margin - descriptionPaint.descent(),
                descriptionPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || radius <= 0) {
            return super.onTouchEvent(event);
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                dragged = false;
                lastTouchAngle = angleAt(x, y);
                if (rotationEnabled && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragged && Math.hypot(x - downX, y - downY) > touchSlop) {
                    dragged = true;
                }
                if (dragged && rotationEnabled) {
                    float touchAngle = angleAt(x, y);
                    rotationAngle = (rotationAngle + touchAngle - lastTouchAngle + 360f) % 360f;
                    lastTouchAngle = touchAngle;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragged) {
                    if (highlightPerTapEnabled) {
                        int slice = sliceAt(x, y);
                        highlighted = slice == highlighted ? -1 : slice;
                        invalidate();
                    }
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragged = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /** Angle of a point seen from the pie centre, in degrees clockwise from three o'clock. */
    private float angleAt(float x, float y) {
        return (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX));
    }

    /** Index of the slice under a point, or -1 for the hole or outside the pie. */
    private int sliceAt(float x, float y) {
        double distance = Math.hypot(x - centerX, y - centerY);
        if (distance > radius || (drawHole && distance < radius * holeRadiusPercent / 100f)) {
            return -1;
        }
        List<PieEntry> entries = data.getDataSet().getEntries();
        float total = totalOf(entries);
        float angle = ((angleAt(x, y) - rotationAngle) % 360f + 360f) % 360f;
        float end = 0;
        for (int i = 0; i < entries.size(); i++) {
            end += entries.get(i).getValue() / total * 360f * phase;
            if (angle < end) {
                return i;
            }
        }
        return -1;
    }

    private static float totalOf(List<PieEntry> entries) {
        float total = 0;
        for (PieEntry entry : entries) {
            total += entry.getValue();
        }
        return total;
    }

    private static String labelOf(PieEntry entry) {
        return entry.getLabel() == null ? "" : entry.getLabel();
    }
}
