/*
 * Looks up a resource id by its type and name in the running app's package, and returns 0 when no
 * such resource exists.
 */
package com.sy277.sdk.utils;

import android.content.Context;

/**
 * 按名称查找资源id，SDK以源码或aar合入游戏时资源的包名与R类不同
 */
public class MResource {

    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
