/*
 * Tests the speed float's menu and the speed hook. The up and down buttons and the seek bar pick a
 * speed from X1 to X20, and starting applies the speed times the game's rate. A menu opened while
 * playing shows the stop state, and a start is reported to the server once. The hook's output is
 * captured from System.err while an action runs.
 */
package com.sy277.sdk;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.sy277.sdk.speed.YqSpeedHelper;
import com.sy277.sdk.speed.view.SpeedFloatView;
import com.sy277.sdk.speed.view.SpeedFloatingMenu;
import com.sy277.sdk.utils.MResource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SpeedTest {
    @After
    public void stopTheGame() throws Exception {
        TestSupport.stop();
    }

    /**
     * The dialog under test is set by openMenu and replaced when a new menu is opened.
     */
    private Dialog menu;

    @Test
    public void theFloatsMenuPicksASpeedFrom1To20() throws Exception {
        openMenu(new TestSupport().init(TestSupport.APP_KEY), 1);
        click("yqsdk_id_action_up");
        // Up from 1 gives 2, and two downs from 2 stop at 1, the floor.
        assertEquals("X2", text("yqsdk_id_speed"));
        click("yqsdk_id_action_down");
        click("yqsdk_id_action_down");
        assertEquals("X1", text("yqsdk_id_speed"));
        // the bar, 600 px wide, has 19 steps: its end is X20, 126 px is the nearest step to X5
        View bar = view("yqsdk_id_seekbar");
        // The bar is measured and laid out by hand so that touch positions map onto a known width
        // of 600 px.
        bar.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(24, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 600, 24);
        // Touching the far end gives X20, and pressing up there stays at 20, the ceiling.
        touch(bar, 600, 10);
        click("yqsdk_id_action_up");
        assertEquals("X20", text("yqsdk_id_speed"));
        // X5 is step 4 of 19, and 4/19 of 600 px is about 126.3.
        touch(bar, 126, 10);
        assertEquals("X5", text("yqsdk_id_speed"));
    }

    @Test
    public void startingAppliesSpeedTimesRateAndIsReportedOnceADay() throws Exception {
        TestSupport t = new TestSupport().init(TestSupport.APP_KEY);
        openMenu(t, 5);
        // With speed 5 and the rate of game 1001, starting hooks 5 × 0.5 = 2.50.
        assertEquals("SpeedHook: hookSpeed 2.50\n", hook(() -> click("yqsdk_id_action")));
        assertEquals("停止加速", text("yqsdk_id_text_action"));
        // a menu opened while playing shows the stop state too
        new SpeedFloatingMenu(t.game, null);
        menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("停止加速", text("yqsdk_id_text_action"));
        // The test waits until the first report is stored in SP_SPEED, so the later starts come
        // after it.
        TestSupport.await(() -> t.game.getSharedPreferences("SP_SPEED", 0).getAll().size() == 1);
        // Up gives 6 × 0.5 = 3.00, stop hooks 1.00, and starting again hooks 3.00.
        assertEquals("SpeedHook: hookSpeed 3.00\nSpeedHook: hookSpeed 1.00\nSpeedHook: hookSpeed 3.00\n", hook(() -> {
            click("yqsdk_id_action_up");
            click("yqsdk_id_action");
            click("yqsdk_id_action");
        }));
        // The sleep gives any second report time to reach the server, and only one is expected
        // although the hook was started twice.
        Thread.sleep(300);
        assertEquals(1, t.server.speedRecords("carol"));
    }

    @Test
    public void theAppliedSpeedIsClampedTo1To20() throws Exception {
        new TestSupport().init(TestSupport.APP_KEY);
        assertEquals("SpeedHook: hookSpeed 20.00\nSpeedHook: hookSpeed 1.00\n", hook(() -> {
            // 50 is clamped to 20 and 0 to 1 before hooking, and no login or menu is needed.
            YqSpeedHelper.applySpeedChange(50);
            YqSpeedHelper.applySpeedChange(0);
        }));
    }

    /** Logs carol in at the stored speed, stopped, and taps the speed float's button. */
    private void openMenu(TestSupport t, int speed) throws Exception {
        // The fields are set directly, so each test starts stopped at a known speed.
        YqSpeedHelper.mSpeed = speed;
        YqSpeedHelper.mIsPlaying = false;
        t.login("carol", "carol123");
        View button = t.views(SpeedFloatView.class).get(0);
        // at first the button sits on the left edge, a quarter down
        touch(button, 1, button.getHeight() / 4 + 1);
        menu = ShadowAlertDialog.getLatestAlertDialog();
    }

    /** What the speed hook printed while the action ran. */
    static String hook(Runnable action) {
        // System.err is replaced by a buffer and restored in finally, even if the action throws.
        java.io.PrintStream err = System.err;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        System.setErr(new java.io.PrintStream(out, true));
        try {
            action.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    static void touch(View v, float x, float y) {
        // dispatchTouchEvent routes the touch to the child view under the point, unlike a direct
        // onTouchEvent call.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private <T extends View> T view(String id) {
        return menu.findViewById(MResource.getResourceId(menu.getContext(), "id", id));
    }

    private void click(String id) {
        view(id).performClick();
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }
}
