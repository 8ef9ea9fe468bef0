/*
 * Draws a round fill gauge entirely in onDraw, from state that the setters store. Each setter only
 * records a value or a paint colour and calls invalidate, so the next frame picks it up. Each
 * frame rebuilds the wave outline at the progress level and fills it clipped to the circle. It
 * then strokes the border over the fill and draws three centred lines of text, all sized from the
 * smaller side of the view.
 */
package com.bralarix.fastcharging.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge: a circle in the border colour, filled up to the progress (0 to 100) with a wave
 * of the given amplitude in the wave colour, and a top, centre and bottom title.
 */
public class WaveLoadingView extends View {
    /**
     * Paints and paths are reused across frames; onDraw resets the paths and sets the stroke width
     * and text sizes every time, because those depend on the current size.
     */
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path circlePath = new Path();
    private int progressValue;
    private int amplitudeRatio;
    private String topTitle = "";
    private String centerTitle = "";
    private String bottomTitle = "";

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.GRAY);
        wavePaint.setColor(Color.LTGRAY);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Values are not clamped here; the circle clip in onDraw bounds whatever wave is drawn.
     */
    public void setProgressValue(int progressValue) {
        this.progressValue = progressValue;
        invalidate();
    }

    /** The wave's height in percent of the view's height. */
    public void setAmplitudeRatio(int amplitudeRatio) {
        this.amplitudeRatio = amplitudeRatio;
        invalidate();
    }

    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
        invalidate();
    }

    public void setTopTitle(String topTitle) {
        this.topTitle = topTitle;
        invalidate();
    }

    public void setCenterTitle(String centerTitle) {
        this.centerTitle = centerTitle;
        invalidate();
    }

    public void setBottomTitle(String bottomTitle) {
        this.bottomTitle = bottomTitle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float border = size / 40;
        float radius = size / 2 - border;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Example: a 400 by 400 view gives border 10, radius 190 and top 10. At progress 57 the
        // wave rests at 10 + 380 × 43 / 100 = 173.4, leaving 57% of the diameter below it.
        float top = cy - radius;

        // The wave: a sine edge at the progress height, filled down to the bottom, kept inside
        // the circle.
        float level = top + 2 * radius * (100 - progressValue) / 100f;
        // This is half of size × ratio / 100, so the peak-to-trough height is amplitudeRatio
        // percent of the smaller side; ratio 5 on a 400 px view swings 10 px each way.
        float amplitude = size * amplitudeRatio / 200f;
        wavePath.reset();
        // Starts at the bottom-left of the circle's bounding box, so the closed shape covers
        // everything below the wave edge.
        wavePath.moveTo(cx - radius, cy + radius);
        for (float x = cx - radius; x <= cx + radius; x += 2) {
            // The phase runs from 0 at the left edge to 4π at the right edge, giving two full
            // waves across the diameter, sampled every 2 px.
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(2 * Math.PI * (x - cx + radius) / radius));
        }
        wavePath.lineTo(cx + radius, cy + radius);
        wavePath.close();
        circlePath.reset();
        circlePath.addCircle(cx, cy, radius, Path.Direction.CW);
        // save and restore limit the clip to the wave, so the border and titles drawn next are not
        // cut.
        canvas.save();
        canvas.clipPath(circlePath);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();

        borderPaint.setStrokeWidth(border);
        canvas.drawCircle(cx, cy, radius, borderPaint);

        // Text sizes are fractions of size, so the titles scale with the view; textPaint is
        // centred, so cx is each line's midpoint and each y value is a baseline.
        textPaint.setTextSize(size / 6);
        canvas.drawText(topTitle, cx, cy - radius / 3, textPaint);
        textPaint.setTextSize(size / 12);
        canvas.drawText(centerTitle, cx, cy + size / 24, textPaint);
        textPaint.setTextSize(size / 9);
        canvas.drawText(bottomTitle, cx, cy + radius / 2, textPaint);
    }
}
