/*
 * Tests the exit flow. After init, exit opens ExitWebActivity in the requested orientation on the
 * close page for the game and channel. The page's JavaScript bridge either closes only the page or
 * finishes the game and kills the process. Before init exit does nothing, and with no network it
 * ends the game at once without a page.
 */
package com.sy277.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Process;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.ui.ExitWebActivity;
import com.sy277.sdk.ui.H5WebActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ExitTest {
    @After
    public void stopTheGame() throws Exception {
        TestSupport.stop();
    }

    private static ExitWebActivity exitPage(TestSupport t) {
        // The orientation given to exit is passed on to the page it starts.
        SY277SDK.getInstance().exit(t.game, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        Intent intent = shadowOf(t.game).getNextStartedActivity();
        // The close page URL carries game id 1001 and the channel from SDKModel as tgid.
        assertEquals(Constant.REQUEST_URL + "index.php/msdk/close_page?gameid=1001&tgid=" + SDKModel.getInstance().channel,
                intent.getStringExtra(H5WebActivity.EXTRA_URL));
        // Robolectric only records started activities, so the page is built from the captured
        // intent.
        return Robolectric.buildActivity(ExitWebActivity.class, intent).setup().get();
    }

    private static ExitWebActivity.JsBridge bridge(ExitWebActivity page) {
        // The page registers this object on its WebView under the name yqsdk, the name its
        // JavaScript calls.
        return (ExitWebActivity.JsBridge) shadowOf(TestSupport.webView(page)).getJavascriptInterface("yqsdk");
    }

    @Test
    public void theExitPageEndsTheGameOrGoesBack() throws Exception {
        TestSupport t = new TestSupport().init(TestSupport.APP_KEY);
        ExitWebActivity page = exitPage(t);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
        // backGame finishes only the exit page and leaves the game running.
        bridge(page).backGame();
        TestSupport.await(page::isFinishing);
        assertFalse(t.game.isFinishing());

        // The killed list is cleared so that wasKilled below sees only this exit.
        ShadowProcess.clearKilledProcesses();
        page = exitPage(t);
        bridge(page).exitGame();
        TestSupport.await(t.game::isFinishing);
        assertTrue(page.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void exitIsRefusedBeforeInitAndEndsAtOnceWithoutNetwork() throws Exception {
        TestSupport t = new TestSupport();
        // Without init, exit starts no page and leaves the game running.
        SY277SDK.getInstance().exit(t.game, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertNull(shadowOf(t.game).getNextStartedActivity());
        assertFalse(t.game.isFinishing());

        ConnectivityManager cm = (ConnectivityManager) t.game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the test expects exit to finish the game and kill the process
        // directly.
        shadowOf(cm).setActiveNetworkInfo(null);
        ShadowProcess.clearKilledProcesses();
        SY277SDK.getInstance().exit(t.game, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        assertTrue(t.game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
