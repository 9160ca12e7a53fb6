/*
 * Draws a pill-shaped bar with an outline, a fill sized to the stored percentage and a centred
 * status text; setProgress stores the value and requests a redraw.
 */
package com.ralrarix.android.base.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download's progress bar, with its percentage written across it.
 */
public class FlikerProgressBar extends View {

    /**
     * One Paint serves the outline, the fill and the text, so onDraw must reset style and colour
     * before each part.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public FlikerProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** 0 to 100; callable from any thread. */
    public void setProgress(int progress) {
        // Clamped, so 150 draws as 100 and -5 draws as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        // postInvalidate queues the redraw on the UI thread, which is what lets background threads
        // call this method.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), r = h / 2;
        int blue = Color.parseColor("#135ccb");
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(blue);
        // Inset by 1 so the 2-pixel stroke stays inside the view.
        rect.set(1, 1, w - 1, h - 1);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setStyle(Paint.Style.FILL);
        // Fill width example: w 202 and progress 50 give a right edge of 1 + 200 * 0.5 = 101.
        rect.set(1, 1, 1 + (w - 2) * progress / 100f, h - 1);
        canvas.drawRoundRect(rect, r, r, paint);
        // Past 50% the centred text lies on the blue fill, so it turns white.
        paint.setColor(progress > 50 ? Color.WHITE : blue);
        paint.setTextSize(h * 0.5f);
        String text = progress >= 100 ? "下载完成" : "下载中 " + progress + "%";
        // Subtracting half of ascent plus descent shifts the baseline so the text sits centred
        // vertically.
        canvas.drawText(text, w / 2, h / 2 - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
