/*
 * Tests the speed debug menu for a game whose init leaves the speed hook off. The debug float's
 * menu starts the hook with the modes that were checked, and the speed float then appears.
 */
package com.sy277.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.speed.YqSpeedHelper;
import com.sy277.sdk.speed.view.SpeedDebugFloatView;
import com.sy277.sdk.speed.view.SpeedFloatView;
import com.sy277.sdk.utils.MResource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SpeedDebugTest {
    @After
    public void stopTheGame() throws Exception {
        TestSupport.stop();
    }

    @Test
    public void theDebugMenuStartsTheHookWithTheCheckedModes() throws Exception {
        // game 1002 has no speed_mode, so init leaves the hook off
        TestSupport t = new TestSupport();
        SY277SDK.getInstance().init(t.game, "2002", "1002", "k1002demoappkey");
        TestSupport.await(() -> !t.events.isEmpty());
        // hasInitOk stays false after init for this game.
        assertFalse(YqSpeedHelper.hasInitOk);
        SY277SDK.getInstance().showDebugFloat();
        View button = t.views(SpeedDebugFloatView.class).get(0);
        // at first the button sits on the right edge, a quarter down
        SpeedTest.touch(button, button.getWidth() - 1, button.getHeight() / 4 + 1);
        // The tap opens the menu as an AlertDialog, which Robolectric records as the latest one.
        Dialog menu = ShadowAlertDialog.getLatestAlertDialog();
        click(menu, "yqsdk_id_debug_cb_time");
        click(menu, "yqsdk_id_debug_cb_clock");
        // the absent libspeed.so is skipped
        String out = SpeedTest.hook(() -> click(menu, "yqsdk_id_debug_btn_apply"));
        // The hook's init line comes last and shows 1 for each checked mode.
        assertTrue(out, out.endsWith("SpeedHook: hookInit clock=1 time=1\n"));
        assertTrue(YqSpeedHelper.hasInitOk);
        // Once the hook is started, exactly one speed float is shown.
        assertEquals(1, t.views(SpeedFloatView.class).size());
    }

    private static void click(Dialog menu, String id) {
        menu.findViewById(MResource.getResourceId(menu.getContext(), "id", id)).performClick();
    }
}
