// Stand-in for the speechrecognitionview library's view, which no registry here serves: only the
// members this app calls.
package com.github.zagum.speechrecognitionview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five coloured bars that follow a SpeechRecognizer. Before speech starts they bob gently; while
 * the user speaks their heights follow the sound level, up to each bar's maximum height; after
 * speech ends they turn into dots rotating around the centre until a result or an error arrives.
 * The view is the recognizer's listener and passes every callback on to the listener set with
 * setRecognitionListener.
 */
public class RecognitionProgressView extends View {

    private static final int BARS = 5;

    private static final int IDLE = 0;
    private static final int SPEAKING = 1;
    private static final int ROTATING = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    private int[] colors = {Color.GRAY};
    private int[] barMaxHeightsDp = {24};
    private float circleRadius;
    private float spacing;
    private float idleAmplitude;
    private float rotationRadius;

    private RecognitionListener recognitionListener;
    private int state = IDLE;
    private boolean playing;
    private long startTime;
    private long lastFrameTime;
    private float rmsLevel;
    private final float[] barLevels = new float[BARS];

    public RecognitionProgressView(Context context) {
        this(context, null);
    }

    public RecognitionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        circleRadius = 5 * density;
        spacing = 10 * density;
        idleAmplitude = 3 * density;
        rotationRadius = 25 * density;
    }

    /** Makes this view the recognizer's listener. */
    public void setSpeechRecognizer(SpeechRecognizer recognizer) {
        recognizer.setRecognitionListener(new Forwarder());
    }

    /** The listener that receives every recognizer callback after the view has seen it. */
    public void setRecognitionListener(RecognitionListener listener) {
        recognitionListener = listener;
    }

    /** One colour per bar; used in turn if there are fewer colours than bars. */
    public void setColors(int[] colors) {
        if (colors != null && colors.length > 0) {
            this.colors = colors.clone();
        }
        invalidate();
    }

    /** One maximum height in dp per bar; used in turn if there are fewer heights than bars. */
    public void setBarMaxHeightsInDp(int[] heights) {
        if (heights != null && heights.length > 0) {
            barMaxHeightsDp = heights.clone();
        }
        invalidate();
    }

    /** Radius of the bars' round ends, which is also half the bar width. */
    public void setCircleRadiusInDp(int radius) {
        circleRadius = radius * density;
        invalidate();
    }

    /** Gap between two bars. */
    public void setSpacingInDp(int spacing) {
        this.spacing = spacing * density;
        invalidate();
    }

    /** How far the bars move up and down while waiting for speech. */
    public void setIdleStateAmplitudeInDp(int amplitude) {
        idleAmplitude = amplitude * density;
        invalidate();
    }

    /** Radius of the circle the dots follow after speech ends. */
    public void setRotationRadiusInDp(int radius) {
        rotationRadius = radius * density;
        invalidate();
    }

    /** Starts the animation in its waiting state. */
    public void play() {
        playing = true;
        state = IDLE;
        startTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        playing = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        long now = SystemClock.uptimeMillis();
        long elapsed = playing ? now - startTime : 0;
        // Bars move towards the current sound level, about two thirds of the way every 80 ms.
        float follow = lastFrameTime == 0 ? 1f : 1f - (float) Math.exp(-(now - lastFrameTime) / 80.0);
        lastFrameTime = now;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float step = 2 * circleRadius + spacing;
        float firstX = cx - step * (BARS - 1) / 2f;

        for (int i = 0; i < BARS; i++) {
            paint.setColor(colors[i % colors.length]);
            if (state == ROTATING) {
                // One turn every two seconds, dots evenly spread on the circle.
                double angle = elapsed / 2000.0 * 2 * Math.PI + i * 2 * Math.PI / BARS;
                float x = cx + (float) (rotationRadius * Math.cos(angle));
                float y = cy + (float) (rotationRadius * Math.sin(angle));
                canvas.drawCircle(x, y, circleRadius, paint);
                continue;
            }
            float x = firstX + i * step;
            float target = state == SPEAKING ? rmsLevel : 0f;
            barLevels[i] += (target - barLevels[i]) * follow;
            float minHeight = 2 * circleRadius;
            float maxHeight = Math.max(minHeight, barMaxHeightsDp[i % barMaxHeightsDp.length] * density);
            float height = minHeight + (maxHeight - minHeight) * barLevels[i];
            float y = cy;
            if (state == IDLE && playing) {
                y += idleAmplitude * (float) Math.sin(elapsed / 150.0 + i);
            }
            rect.set(x - circleRadius, y - height / 2, x + circleRadius, y + height / 2);
            canvas.drawRoundRect(rect, circleRadius, circleRadius, paint);
        }

        if (playing) {
            postInvalidateOnAnimation();
        }
    }

    /** Turns the recognizer's sound level (about -2 to 10 dB) into a bar level from 0 to 1. */
    private static float levelOf(float rmsdB) {
        return Math.max(0f, Math.min(1f, (rmsdB + 2f) / 12f));
    }

    private void setState(int newState) {
        state = newState;
        invalidate();
    }

    private class Forwarder implements RecognitionListener {

        @Override
        public void onReadyForSpeech(Bundle params) {
            if (recognitionListener != null) recognitionListener.onReadyForSpeech(params);
        }

        @Override
        public void onBeginningOfSpeech() {
            setState(SPEAKING);
            if (recognitionListener != null) recognitionListener.onBeginningOfSpeech();
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            rmsLevel = levelOf(rmsdB);
            if (recognitionListener != null) recognitionListener.onRmsChanged(rmsdB);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            if (recognitionListener != null) recognitionListener.onBufferReceived(buffer);
        }

        @Override
        public void onEndOfSpeech() {
            setState(ROTATING);
            if (recognitionListener != null) recognitionListener.onEndOfSpeech();
        }

        @Override
        public void onError(int error) {
            setState(IDLE);
            if (recognitionListener != null) recognitionListener.onError(error);
        }

        @Override
        public void onResults(Bundle results) {
            setState(IDLE);
            if (recognitionListener != null) recognitionListener.onResults(results);
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            if (recognitionListener != null) recognitionListener.onPartialResults(partialResults);
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            if (recognitionListener != null) recognitionListener.onEvent(eventType, params);
        }
    }
}
