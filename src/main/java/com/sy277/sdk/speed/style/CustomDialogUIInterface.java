package com.sy277.sdk.speed.style;

public interface CustomDialogUIInterface {
    /**
     * 提示信息
     */
    String noticeText();

    /**
     * 提示信息字体颜色
     */
    int noticeTextColor();

    /**
     * 按钮 普通情况下的颜色
     */
    int buttonNormalColor();

    /**
     * 按钮 按下情况下的颜色
     */
    int buttonPressColor();

    /**
     * 按钮内文字的颜色
     */
    int buttonTextColor();

    /**
     * 按钮边缘的颜色
     */
    int buttonStrokeColor();

    /**
     * 设置调节速度的大小
     */
    float stepping();
}
