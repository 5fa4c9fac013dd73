/*
 * Tests that SdkInfoHolder.init reads the game id, app id, app key and channel name from the
 * application meta-data, and that absent int keys read as 0.
 */
package com.sy277.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;

import com.almevio.wsdk.info.SdkInfoHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkInfoHolderTest {

    /** Declares the meta-data in the game's manifest and starts the game. */
    private static Activity gameWith(Bundle metaData) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Setting metaData on the package info Robolectric keeps is how the manifest's meta-data
        // is supplied here.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initReadsTheGamesMetaData() {
        Bundle meta = new Bundle();
        meta.putInt("Wsdk_GameId", 88);
        meta.putInt("appId_277", 2001);
        meta.putInt("gameId_277", 1001);
        meta.putString("appKey_277", "k1001demoappkey");
        meta.putString("Wsdk_ChannelName", "277sy");
        SdkInfoHolder.init(gameWith(meta));
        // Wsdk_GameId is stored as an int but read back as a string.
        assertEquals("88", SdkInfoHolder.getGameInfo().getGameid());
        assertEquals("2001 1001 k1001demoappkey", SdkInfoHolder.appId + " " + SdkInfoHolder.gameId + " " + SdkInfoHolder.appKey);
        assertEquals("277sy", SdkInfoHolder.getChannelInfo().getChannelName());
    }

    @Test
    public void aMissingIntKeyReadsAsZero() {
        Bundle meta = new Bundle();
        meta.putString("appKey_277", "k1001demoappkey");
        SdkInfoHolder.init(gameWith(meta));
        assertEquals("0", SdkInfoHolder.getGameInfo().getGameid());
        assertEquals("0 0", SdkInfoHolder.appId + " " + SdkInfoHolder.gameId);
    }
}
