/*
 * Stand-in for Honor's ad id client (not the real library): no ad id service is on this device.
 */
package com.hihonor.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static boolean isAdvertisingIdAvailable(Context context) {
        return false;
    }

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("no ad id service");
    }

    public static final class Info {
        public String id;
        public boolean isLimit;
    }
}
