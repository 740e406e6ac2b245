// Stand-in for the speechrecognitionview library's view, which no registry here serves: only the
// members this app calls.
package com.github.zagum.speechrecognitionview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five plain coloured bars. The view is the recognizer's listener and passes every callback on to
 * the listener set with setRecognitionListener.
 */
public class RecognitionProgressView extends View {

    private static final int BARS = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    private int[] colors = {Color.GRAY};
    private int[] barMaxHeightsDp = {24};
    private float circleRadius;
    private float spacing;

    private RecognitionListener recognitionListener;

    public RecognitionProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        circleRadius = 5 * density;
        spacing = 10 * density;
    }

    /** Makes this view the recognizer's listener. */
    public void setSpeechRecognizer(SpeechRecognizer recognizer) {
        recognizer.setRecognitionListener(new Forwarder());
    }

    /** The listener that receives every recognizer callback. */
    public void setRecognitionListener(RecognitionListener listener) {
        recognitionListener = listener;
    }

    /** One colour per bar. */
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    /** One height in dp per bar. */
    public void setBarMaxHeightsInDp(int[] heights) {
        barMaxHeightsDp = heights;
    }

    /** Radius of the bars' round ends, which is also half the bar width. */
    public void setCircleRadiusInDp(int radius) {
        circleRadius = radius * density;
    }

    /** Gap between two bars. */
    public void setSpacingInDp(int spacing) {
        this.spacing = spacing * density;
    }

    /** Not drawn by this stand-in. */
    public void setIdleStateAmplitudeInDp(int amplitude) {
    }

    /** Not drawn by this stand-in. */
    public void setRotationRadiusInDp(int radius) {
    }

    /** Draws the bars. */
    public void play() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float step = 2 * circleRadius + spacing;
        float firstX = cx - step * (BARS - 1) / 2f;
        for (int i = 0; i < BARS; i++) {
            paint.setColor(colors[i % colors.length]);
            float x = firstX + i * step;
            float height = Math.max(2 * circleRadius, barMaxHeightsDp[i % barMaxHeightsDp.length] * density);
            rect.set(x - circleRadius, cy - height / 2, x + circleRadius, cy + height / 2);
            canvas.drawRoundRect(rect, circleRadius, circleRadius, paint);
        }
    }

    private class Forwarder implements RecognitionListener {

        @Override
        public void onReadyForSpeech(Bundle params) {
            if (recognitionListener != null) recognitionListener.onReadyForSpeech(params);
        }

        @Override
        public void onBeginningOfSpeech() {
            if (recognitionListener != null) recognitionListener.onBeginningOfSpeech();
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            if (recognitionListener != null) recognitionListener.onRmsChanged(rmsdB);
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            if (recognitionListener != null) recognitionListener.onBufferReceived(buffer);
        }

        @Override
        public void onEndOfSpeech() {
            if (recognitionListener != null) recognitionListener.onEndOfSpeech();
        }

        @Override
        public void onError(int error) {
            if (recognitionListener != null) recognitionListener.onError(error);
        }

        @Override
        public void onResults(Bundle results) {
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
