/*
 * Draws a 50 dp square floating icon inside a view whose measured size serves as the screen area,
 * and keeps the icon's rectangle mRect docked to the left or right edge. Dragging moves mRect.
 * Releasing it calls active(), which snaps the icon to the nearer edge and saves its side and top
 * in shared preferences, then posts sleep() three seconds later to push it half off-screen. Game
 * and trial instances load different icons and save under separate keys, so each remembers its own
 * place. Screen size is only known after onMeasure, which active() and sleep() depend on.
 */
package com.sy277.sdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.io.File;
import java.io.InputStream;

public class Yq277FloatView extends View {

    private static Paint paint = new Paint();
    private Context mContext;
    /**
     * Kept as a single instance so that removeCallbacks in active() cancels exactly the pending
     * post.
     */
    private final Runnable mSleepRunnable;
    private Rect mRect;
    private Bitmap mBitmap = null;
    /**
     * mBDSleep is only loaded for the game float, because sleep() only swaps images for that kind.
     */
    private BitmapDrawable mBDNormal, mBDSleep;
    /**
     * mStartX/mStartY hold the touch-down point, used to tell a tap from a drag; deltaX/deltaY
     * hold the finger's offset inside the icon so a drag doesn't make it jump.
     */
    private int mWidth, mStartX, mStartY, mScreenWidth, mScreenHeight, deltaX, deltaY;
    private boolean isGameFloat = true;
    private OnClickListener mClickListener;

    private SPUtils mSpUtils;

    /**
     * ready() sets these once a float of that kind is built; this class never clears them.
     */
    public static boolean isAddGameFloat = false;
    public static boolean isAddTrialFloat = false;
    public static boolean isUseIconFileTrial = false;
    public static boolean isUseIconFileFloat = false;
    public static boolean isUseIconFileFloatTop = false;
    public static boolean isUseIconFileFloatBottom = false;
    public static boolean isUseIconFileFloatLeft = false;
    public static boolean isUseIconFileFloatRight = false;

    /**
     * Preference keys for the saved side (true = right) and top. ready() switches trial floats to
     * the _SY keys.
     */
    private String keyAlign = "DRAG_VIEW_ALIGN_RIGHT";
    private String keyPosition = "DRAG_VIEW_POSITION_TOP";


    public Yq277FloatView(Context context, AttributeSet attrs, final boolean isGameFloat) {
        super(context, attrs);
        mSleepRunnable = new Runnable() {
            @Override
            public void run() {
                sleep();
            }
        };
        mHandler = new Handler();
        mContext = context;
        this.isGameFloat = isGameFloat;
        mSpUtils=new SPUtils(context,"yq277_float");
        ready(isGameFloat);
        // Icon edge in pixels. mRect is a placeholder until onMeasure restores the saved position.
        mWidth = dp2px(50);
        mRect = new Rect(0, 0, mWidth, mWidth);
        paint = new Paint();
        // After 500 ms this shows the awake icon snapped to an edge, then schedules sleep 3 s
        // later.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                active();
                mHandler.postDelayed(mSleepRunnable, 3000);
            }
        }, 500);
    }

    /**
     * If createFromPath can't decode the cache file it yields null. active() then catches the
     * failure, and onDraw shows a white square.
     */
    private void ready(boolean isGameFloat) {
        if(isGameFloat){
            //game
            isAddGameFloat = true;
            if (!isUseIconFileFloat) {
                mBDNormal = (BitmapDrawable) mContext.getResources().getDrawable(
                        MResource.getResourceId(mContext, "drawable", "yqsdk_cy_icon_normal"));
            } else {
                File file = new File(getContext().getExternalCacheDir(), "float.png");
                mBDNormal = (BitmapDrawable) BitmapDrawable.createFromPath(file.getAbsolutePath());
            }
            mBDSleep = (BitmapDrawable) mContext.getResources().getDrawable(
                    MResource.getResourceId(mContext, "drawable", "yqsdk_cy_icon_sleep"));
        }else{
            //trial
            isAddTrialFloat = true;
            keyAlign="DRAG_VIEW_ALIGN_RIGHT_SY";
            keyPosition="DRAG_VIEW_POSITION_TOP_SY";
            if (!isUseIconFileTrial) {
                mBDNormal = (BitmapDrawable) mContext.getResources().getDrawable(
                        MResource.getResourceId(mContext, "drawable", "yqsdk_cy_icon_syzq"));
            } else {
                File file = new File(getContext().getExternalCacheDir(), "trial.png");
                mBDNormal = (BitmapDrawable) BitmapDrawable.createFromPath(file.getAbsolutePath());
            }
        }
    }

    /**
     * Rounds to the nearest pixel: at density 3.0, 50 dp gives 150.5, which is cast to 150.
     */
    private int dp2px(int dp) {
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5);
    }

    /**
     * Takes the full offered size, so these sizes act as screen bounds. With no saved values the
     * icon sits at the right edge, centred at three quarters of the height: for height 2000 and
     * icon 150, the top is 1425.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        mScreenWidth = widthSize;
        mScreenHeight = heightSize;
        boolean alignRight=mSpUtils.getBoolean(keyAlign, true);
        int topPosition = mSpUtils.getInt(keyPosition, mScreenHeight * 3 / 4 - mWidth / 2);
        mRect = new Rect(alignRight ? mScreenWidth - mWidth : 0, topPosition, alignRight? mScreenWidth : mWidth,
                mWidth + topPosition);
    }

    /**
     * Scales the cropped bitmap into mRect, with a white square standing in until a bitmap is set.
     */
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null) {
            Rect src = new Rect();
            src.set(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            canvas.drawBitmap(mBitmap, src, mRect, paint);
        } else {
            paint.setColor(Color.WHITE);
            canvas.drawRect(mRect, paint);
        }
    }

    private Handler mHandler;

    /**
     * Stores the side that holds the icon's centre and the current top, then moves the icon fully
     * onto that side. For width 1080, icon 150 and left 400, the centre is 475 < 540, so left
     * becomes 0 and right 150. Redrawing the union of the old and new rects erases the old spot.
     * The pending sleep is cancelled, so callers must post it again.
     */
    private void active() {
        try {
            setBitmap(mBDNormal.getBitmap());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Rect old = new Rect(mRect);
            if (mRect.left + mWidth / 2 < mScreenWidth / 2) {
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
            mHandler.removeCallbacks(mSleepRunnable);
        }
    }

    /**
     * Shifts the icon half past its edge: on the right side, with width 1080 and icon 150, left
     * becomes 1005 and right 1155. The side test is the complement of the one in active(), so a
     * tie goes right in both.
     */
    public void sleep() {
        try {
            if (isGameFloat) setBitmap(mBDSleep.getBitmap());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Rect old = new Rect(mRect);
            if (mRect.left + mWidth / 2 >= mScreenWidth / 2) {
                mRect.left = mScreenWidth - mWidth / 2;
                mRect.right = mScreenWidth + mWidth / 2;
            } else {
                mRect.left = -mWidth / 2;
                mRect.right = mWidth / 2;
            }
            old.union(mRect);
            invalidate(old);
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX(), y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false for a touch outside the icon declines the whole gesture, leaving
                // it for views behind. A touch inside calls active(), which brings a half-hidden
                // icon fully back before the drag.
                if (!mRect.contains(x, y))
                    return false;
                mStartX = x;
                mStartY = y;
                deltaX = x - mRect.left;
                deltaY = y - mRect.top;
                active();
                break;
            case MotionEvent.ACTION_MOVE:
                // Clamps the icon inside the view: negative edges become 0, and an overflow past
                // the right or bottom edge is pulled back so the full icon fits.
                Rect old = new Rect(mRect);
                mRect.left = x - deltaX;
                if (mRect.left < 0)
                    mRect.left = 0;
                mRect.top = y - deltaY;
                if (mRect.top < 0)
                    mRect.top = 0;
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
            // A shift of 10 px or more on either axis since touch-down counts as a drag and skips
            // the click.
            case MotionEvent.ACTION_UP:
                active();
                mHandler.postDelayed(mSleepRunnable, 3000);
                if (Math.abs(mStartX - x) >= 10 || Math.abs(y - mStartY) >= 10)
                    return true;
                if (mClickListener != null)
                    mClickListener.onClick(this);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The listener is kept here and not passed to View, so clicks come only from the tap check in
     * onTouchEvent.
     */
    public void setOnClickListener(OnClickListener l) {
        mClickListener = l;
    }

    public void setImageResource(String pngName) {
        // Loads the PNG as a classpath resource through the context's class, not through Android
        // resources.
        InputStream in = getContext().getClass().getResourceAsStream("/res/drawable-xhdpi/" + pngName);
        Bitmap bmp = BitmapFactory.decodeStream(in);
        try {
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        setBitmap(bmp);
    }

    /**
     * Centre-crops to a square, since w and h are both mWidth. A 200x100 bitmap is cut from x 50
     * with width 100; a 100x200 bitmap from y 50 with height 100.
     */
    public void setBitmap(Bitmap bmp) {
        int bw = bmp.getWidth(), bh = bmp.getHeight(), w = mWidth, h = mWidth;
        if (bw * h >= bh * w)
            mBitmap = Bitmap.createBitmap(bmp, (bw - bh) / 2, 0, w * bh / h, bh);
        else
            mBitmap = Bitmap.createBitmap(bmp, 0, (bh - bw) / 2, bw, h * bw / w);
        invalidate();
    }
}
