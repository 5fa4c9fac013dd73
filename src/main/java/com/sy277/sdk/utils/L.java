/*
 * Writes debug and error messages to the Android log under one fixed tag, and String.valueOf logs
 * a null message as the text "null".
 */
package com.sy277.sdk.utils;

import android.util.Log;

/**
 * SDK日志
 */
public class L {
    private static final String TAG = "SY277";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
