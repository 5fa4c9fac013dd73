/*
 * Stand-in for Google Play services' ad id client (not the real library): no ad id service is on
 * this device.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.io.IOException;

public class AdvertisingIdClient {

    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        throw new IOException("no ad id service");
    }

    public static final class Info {
        private String id;
        private boolean limit;

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limit;
        }
    }
}
