/*
 * Draws a 48dp square button anywhere in its measured area and lets the user drag it. When
 * released, the button snaps to the nearer left or right edge and saves that side and its top
 * through SPUtils. After 3 seconds without a touch it slides half past the edge. The constructor
 * loads the drawable and, after 500 ms, shows the button fully and schedules the half-hide.
 * onMeasure restores the saved position. Touch down wakes the button, move drags it within bounds,
 * and up snaps it, reschedules the half-hide and reports a click if the finger barely moved.
 */
package com.sy277.sdk.speed.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sy277.sdk.utils.MResource;
import com.sy277.sdk.utils.SPUtils;

public class SpeedFloatView extends View {
    /**
     * The static Paint is replaced in every constructor, so all instances share the last one;
     * onDraw sets its colour only in the white fallback case.
     */
    private static Paint paint = new Paint(); //画笔

    private Context mContext;
    private SPUtils mSpUtils;

    /**
     * The side of the square button in pixels; for example, 48dp at density 2.0 gives 96.
     */
    private int mWidth;
    /**
     * The button's current bounds in view coordinates; drawing, hit testing, snapping and hiding
     * all read and change this one Rect in place.
     */
    private Rect mRect;

    private Bitmap mBitmap = null;

    private int mStartX;
    private int mStartY;
    /**
     * The offset of the finger from the rect's top-left at ACTION_DOWN, so the grab point stays
     * under the finger while dragging.
     */
    private int deltaX;
    private int deltaY;
    private Handler mHandler = new Handler();
    private OnClickListener mClickListener;
    private BitmapDrawable mBD;

    private int mScreenWidth;
    private int mScreenHeight;

    private String keyAlign = "DRAG_VIEW_ALIGN_RIGHT";
    private String keyPosition = "DRAG_VIEW_POSITION_TOP";

    public SpeedFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mSpUtils = new SPUtils(context, "yq277_speed_float");
        ready();
        mWidth = dp2px(48);
        mRect = new Rect(0, 0, mWidth, mWidth);
        paint = new Paint();

        // active() reads mScreenWidth, which stays 0 until onMeasure has run; the first reveal is
        // therefore delayed, and the half-hide follows 3 s after it.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                active();
                mHandler.postDelayed(mSleepRunnable, 3000);
            }
        }, 500);

    }

    private void ready() {
        // The cast requires the named drawable resource to be a BitmapDrawable; MResource resolves
        // the resource id from its name at runtime.
        mBD = (BitmapDrawable) mContext.getResources().getDrawable(
                MResource.getResourceId(mContext, "drawable", "yqsdk_speed_action_float"));
    }

    private int dp2px(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 48dp at density
        // 1.5 gives 72.
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The view takes the full size its parent offers, and that size is the area the button may
        // be dragged and snapped within.
        setMeasuredDimension(widthSize, heightSize);
        mScreenWidth = widthSize;
        mScreenHeight = heightSize;

        // Restores the saved side and top; with nothing saved, the button sits on the left at a
        // quarter of the height, for example top 400 on a 1600 px view.
        boolean align_right = mSpUtils.getBoolean(keyAlign, false);
        int top_position = mSpUtils.getInt(keyPosition, mScreenHeight / 4);

        int left = align_right ? mScreenWidth - mWidth : 0;
        int right = align_right ? mScreenWidth : mWidth;
        int bottom = mWidth + top_position;
        mRect = new Rect(left, top_position, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Until setBitmap succeeds, a plain white square marks the button.
        if (mBitmap != null) {
            Rect src = new Rect();
            src.set(0,0,mBitmap.getWidth(),mBitmap.getHeight());
            canvas.drawBitmap(mBitmap, src, mRect, paint);
        } else {
            paint.setColor(Color.WHITE);
            canvas.drawRect(mRect, paint);
        }
    }

    private void active() {
        try {
            setBitmap(mBD.getBitmap());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The old bounds are kept so the union passed to invalidate repaints both the vacated
            // area and the new position.
            Rect old = new Rect(mRect);

            // The button's centre is compared with the screen's centre; with width 1080, mWidth 96
            // and left 500, 548 is not below 540, so it snaps right. Side and top are saved before
            // the move.
            if (mRect.left + mWidth/2 < mScreenWidth/2) {
                mSpUtils.putBoolean(keyAlign, false);
                mSpUtils.putInt(keyPosition, mRect.top);
                mRect.left = 0;
                mRect.right = mWidth;
            } else {
                mSpUtils.putBoolean(keyAlign, true);
                mSpUtils.putInt(keyPosition, mRect.top);
                mRect.left = mScreenWidth - mWidth;
                mRect.right = mScreenWidth;
            }

            old.union(mRect);
            invalidate(old);
            // Any pending half-hide is cancelled; callers that want one again repost it, as
            // ACTION_UP and the constructor do.
            mHandler.removeCallbacks(mSleepRunnable);
        }
    }

    /**
     * Moves the button half its width past the nearer edge so half stays visible; for example, on
     * the right with width 1080 and mWidth 96, the rect becomes 1032 to 1128. Nothing is saved
     * here.
     */
    public void sleep() {
        Rect old = new Rect(mRect);
        if (mRect.left + mWidth/2 < mScreenWidth/2) {
            mRect.left = - mWidth/2;
            mRect.right = mWidth/2;
        } else {
            mRect.left = mScreenWidth - mWidth/2;
            mRect.right = mScreenWidth + mWidth/2;
        }
        old.union(mRect);
        invalidate(old);
    }

    private final Runnable mSleepRunnable = new Runnable() {
        @Override
        public void run() {
            sleep();
        }
    };


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on a down outside the button leaves the gesture unconsumed, so
                // this view gets no further events from it.
                if (!mRect.contains(x, y)) return false;

                mStartX = x;
                mStartY = y;

                deltaX = x - mRect.left;
                deltaY = y - mRect.top;

                // Wakes a half-hidden button and cancels its pending half-hide while the finger is
                // down.
                active();
                break;
            case MotionEvent.ACTION_UP:

                active();
                mHandler.postDelayed(mSleepRunnable, 3000);


                // A click needs less than 10 px of travel on both axes; for example, down at
                // (20,30) and up at (25,36) counts as a click.
                if (Math.abs(mStartX - x) < 10 && Math.abs(y - mStartY) < 10) {
                    if (mClickListener != null) {
                        mClickListener.onClick(this);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // Left and top are clamped first, then right and bottom, so the square always
                // stays wholly inside the measured area.
                Rect old = new Rect(mRect);
                mRect.left = x - deltaX;
                if (mRect.left < 0) mRect.left = 0;

                mRect.top = y - deltaY;
                if (mRect.top < 0) mRect.top = 0;

                mRect.right = mRect.left + mWidth;
                if (mRect.right > mScreenWidth) {
                    mRect.right = mScreenWidth;
                    mRect.left = mScreenWidth - mWidth;
                }

                mRect.bottom = mRect.top + mWidth;
                if (mRect.bottom > mScreenHeight) {
                    mRect.bottom = mScreenHeight;
                    mRect.top = mScreenHeight - mWidth;
                }
                old.union(mRect);
                invalidate(old);
                break;
        }
        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    /**
     * Centre-crops the bitmap to a square; for example, a 200×100 source takes the region from x
     * 50 to 150, full height. onDraw then scales it into mRect.
     */
    public void setBitmap(Bitmap bmp) {
        int bw = bmp.getWidth();
        int bh = bmp.getHeight();
        int w = mWidth;
        int h = mWidth;

        if (bw * h >= bh * w) {
            mBitmap = Bitmap.createBitmap(
                    bmp, (bw - bh) / 2, 0, w * bh / h, bh
            );
        } else {
            mBitmap = Bitmap.createBitmap(
                    bmp, 0, (bh - bw) / 2, bw, h * bw / w
            );
        }

        invalidate();
    }
}
