package com.sy277.sdk.speed.view;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class IconLayout  extends LinearLayout {

    private boolean mIsMove;
    private OnIconMoveListener mOnIconMoveListener;
    private PointF mPointDown = new PointF();
    private PointF mPointMove = new PointF();

    public IconLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 分析事件
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 初始化
                mIsMove = false;
                // 记录坐标
                mPointDown.x = ev.getRawX();
                mPointDown.y = ev.getRawY();
                break;

            case MotionEvent.ACTION_MOVE:
                mPointMove.x = ev.getRawX();
                mPointMove.y = ev.getRawY();
                if (mIsMove) {
                    // 处理浮标移动
                    onFloatingIconMove(ev);
                } else {
                    // 如果移动距离大于最小移动距离
                    if (distance(mPointDown, mPointMove) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                        // 标记移动状态
                        mIsMove = true;
                        // 处理浮标移动
                        onFloatingIconMove(ev);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (!mIsMove && mOnIconMoveListener != null) {
                    // 执行点击事件
                    mOnIconMoveListener.onClick();
                }
                break;
        }

        return true;
    }

    /**
     * 两点间距离
     */
    public static int distance(PointF point1, PointF point2) {
        // x, y轴各自的长度
        int disX = (int) Math.abs(point1.x - point2.x);
        int disY = (int) Math.abs(point1.y - point2.y);
        // 使用勾股定理计算两点连线的长度
        return (int) Math.sqrt(Math.pow(disX, 2) + Math.pow(disY, 2));
    }

    /**
     * 处理浮标移动
     * @param ev 事件
     */
    private void onFloatingIconMove(MotionEvent ev) {
        if (mOnIconMoveListener != null) {
            mOnIconMoveListener.onMove(ev.getRawX(), ev.getRawY());
        }
    }

    public void setOnIconMoveListener(OnIconMoveListener onIconMoveListener) {
        mOnIconMoveListener = onIconMoveListener;
    }

    public interface OnIconMoveListener {
        void onClick();
        void onMove(float x, float y);
    }

}
