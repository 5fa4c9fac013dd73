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

public class SpeedDebugFloatView extends View {
    private Bitmap mBitmap = null;
    private BitmapDrawable mBD;
    private Context mContext;
    private static Paint paint = new Paint();
    private Handler mHandler = new Handler();
    private int deltaX;
    private int deltaY;
    private int mStartX;
    private int mStartY;
    private String keyAlign = "DRAG_VIEW_ALIGN_RIGHT";
    private String keyPosition = "DRAG_VIEW_POSITION_TOP";

    private int mWidth;
    private int mScreenWidth;
    private int mScreenHeight;
    private Rect mRect;
    private OnClickListener mClickListener;
    private SPUtils mSpUtils;

    public SpeedDebugFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mSpUtils = new SPUtils(context, "yq277_speed_debug_float");
        ready();
        mWidth = dp2px(48);
        mRect = new Rect(0, 0, mWidth, mWidth);
        paint = new Paint();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                active();
                mHandler.postDelayed(mSleepRunnable, 3000);
            }
        }, 500);
    }

    private void ready() {
        mBD = (BitmapDrawable) mContext.getResources().getDrawable(MResource.getResourceId(mContext, "drawable", "yqsdk_speed_action_float"));
    }

    private int dp2px(int dp) {
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        mScreenWidth = widthSize;
        mScreenHeight = heightSize;
        boolean align_right = mSpUtils.getBoolean(keyAlign, true);
        int topPosition = mSpUtils.getInt(keyPosition, mScreenHeight / 4);
        mRect = new Rect(align_right ? mScreenWidth - mWidth : 0,
                topPosition,
                align_right ? mScreenWidth : mWidth,
                mWidth + topPosition);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.mBitmap != null) {
            Rect src = new Rect();
            src.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            canvas.drawBitmap(mBitmap, src, mRect, paint);
        } else {
            paint.setColor(Color.WHITE);
            canvas.drawRect(mRect, paint);
        }
    }

    private void active() {
        Rect old;
        try {
            setBitmap(mBD.getBitmap());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            old = new Rect(mRect);
            if (mRect.left + mWidth / 2 >= mScreenWidth / 2) {
                mSpUtils.putBoolean(keyAlign, true);
                mSpUtils.putInt(keyPosition, mRect.top);
                mRect.left = mScreenWidth - mWidth;
                mRect.right = mScreenWidth;
            } else {
                mSpUtils.putBoolean(keyAlign, false);
                mSpUtils.putInt(keyPosition, mRect.top);
                mRect.left = 0;
                mRect.right = mWidth;
            }
            old.union(mRect);
            invalidate(old);
            mHandler.removeCallbacks(mSleepRunnable);
        }
    }

    private final Runnable mSleepRunnable = new Runnable() {
        public void run() {
            sleep();
        }
    };

    public void sleep() {
        Rect old = new Rect(mRect);
        if (mRect.left + mWidth / 2 < mScreenWidth / 2) {
            mRect.left = -mWidth / 2;
            mRect.right = mWidth / 2;
        } else {
            mRect.left = mScreenWidth - mWidth / 2;
            mRect.right = mScreenWidth + mWidth / 2;
        }
        old.union(mRect);
        invalidate(old);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (mRect.contains(x, y)) {
                    mStartX = x;
                    mStartY = y;
                    deltaX = x - mRect.left;
                    deltaY = y - mRect.top;
                    active();
                } else {
                    return false;
                }

                break;

            case MotionEvent.ACTION_MOVE:
                Rect old = new Rect(mRect);
                mRect.left = x - deltaX;
                if (mRect.left < 0) {
                    mRect.left = 0;
                }

                mRect.top = y - deltaY;
                if (mRect.top < 0) {
                    mRect.top = 0;
                }

                mRect.right = mRect.left + mWidth;
                if (mRect.right > mScreenWidth) {
                    mRect.right = mScreenWidth;
                    mRect.left = mRect.right - mWidth;
                }

                mRect.bottom = mRect.top + mWidth;
                if (mRect.bottom > mScreenHeight) {
                    mRect.bottom = mScreenHeight;
                    mRect.top = mRect.bottom - mWidth;
                }

                old.union(mRect);
                invalidate(old);
                break;
            case MotionEvent.ACTION_UP:
                active();
                mHandler.postDelayed(mSleepRunnable, 3000L);
                if (Math.abs(mStartX - x) < 10 && Math.abs(y - mStartY) < 10 && mClickListener != null) {
                    mClickListener.onClick(this);
                }
                break;
        }

        return true;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }


    public void setBitmap(Bitmap bmp) {
        int wo = bmp.getWidth();
        int ho = bmp.getHeight();
        int wn = mWidth;
        int hn = mWidth;
        boolean wider = wo * hn >= ho * wn;
        this.mBitmap = Bitmap.createBitmap(bmp,
                wider ? (wo - ho) / 2 : 0,
                wider ? 0 : (ho - wo) / 2,
                wider ? wn * ho / hn : wo,
                wider ? ho : hn * wo / wn);
        invalidate();
    }
}
