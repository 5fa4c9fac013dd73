/*
 * Draws a grey bar with a blue fill whose width is progress/max of the view's width. A down or
 * move inside the bounds maps x to a whole step from 0 to max, redraws the bar, and notifies the
 * listener only if the value changed. setProgress sets the value directly without notifying. Width
 * and height are captured in onMeasure and used for both hit testing and drawing.
 */
package com.sy277.sdk.speed.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class SpeedTouchedProgressBar extends View {
    private Context mContext;
    private int width;
    private int height;
    private int progress = 0;
    /**
     * Starting at 1 keeps the division in onDrawForeground defined before setMax is called.
     */
    private int max = 1;
    private Paint mPaint;

    private ProgressChangeListener listener;

    public SpeedTouchedProgressBar(Context context) {
        this(context, null);
    }

    public SpeedTouchedProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpeedTouchedProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        setBackgroundColor(Color.parseColor("#cccccc"));
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.parseColor("#A9E2FD"));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    public void setMax(int m){
        max = m;
    }

    public void setProgress(int p){
        progress = p;
        invalidate();
    }

    public void setListener(ProgressChangeListener l) {
        listener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (isInProgressBar(x, y)) {
                    int newValue = calculateProgress(x);
                    updateProgress(newValue);
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isInProgressBar(x, y)) {
                    int newValue = calculateProgress(x);
                    updateProgress(newValue);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Up is not consumed, so the last move has already set the final value.
                return false;
        }
        // Touches outside the bar fall through to View's default handling.
        return super.onTouchEvent(event);
    }

    private void updateProgress(int p) {
        // Only a changed value notifies the listener, so a drag that stays within one step fires
        // once.
        if (progress != p) {
            progress = p;
            invalidate();

            if (listener != null) {
                listener.onProgressChange(progress);
            }
        }
    }

    private int calculateProgress(float x) {
        Log.e("PB", " x =  " + x);
        x = (x > width) ? width : x;

        x = (x < 0) ? 0 : x;
        // Rounds to the nearest step; for example, max 19, width 570 and x 100 gives 3.33, which
        // rounds to 3.
        int newProgress = Math.round(max * x / width);
        return Math.max(0, Math.min(newProgress, max));
    }

    private boolean isInProgressBar(float x, float y) {
        // Bounds are inclusive on every edge.
        if (x < 0 || y < 0) return false;
        if (x > width || y > height) return false;
        return true;
    }

    public interface ProgressChangeListener {
        void onProgressChange(int progress);
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        // Integer fill width; for example, width 570, progress 3 and max 19 gives 90 px, drawn
        // over the grey background.
        Rect r = new Rect(0, 0, width * progress / max, height);
        canvas.drawRect(r, mPaint);
    }
}
