/*
 * Stand-in for the OAID library's DeviceID (not the real library): no vendor OAID service is
 * available to this replacement, so OAID is never supported.
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceID {

    public static boolean supportedOAID(Context context) {
        return false;
    }

    public static void getOAID(Context context, IGetter getter) {
        if (getter == null) {
            return;
        }
        getter.onOAIDGetError(new UnsupportedOperationException("OAID is not supported on this device"));
    }
}
