/*
 * Tests the floating buttons shown after login. The tests cover the show and hide state, and taps
 * that open the user centre or the trial page. They also cover a drag that snaps the button to the
 * nearer edge and saves its place, the half-hide after an idle time, and the refusal of the user
 * centre before init or login. Touches go straight into the float view's onTouchEvent in its own
 * coordinates. A tap is read back as the URL of the next started activity.
 */
package com.sy277.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.ui.Yq277FloatView;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatTest {
    @After
    public void stopTheGame() throws Exception {
        TestSupport.stop();
    }

    private static boolean touch(View view, int action, int x, int y) {
        // The return value tells whether the view took the touch, which is how the hit checks
        // below are made.
        return view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** A tap at (x, y); returns the URL of the page it opened, or null. */
    private static String tap(TestSupport t, View view, int x, int y) {
        // A down and an up at the same spot with no move between them count as a tap, not a drag.
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        Intent page = shadowOf(t.game).getNextStartedActivity();
        return page == null ? null : page.getStringExtra(H5WebActivity.EXTRA_URL);
    }

    private static int side(View view) {
        // The button's side in pixels is 50 dp, rounded as in SizeUtils.dp2px: 50 at density 1 and
        // 75 at density 1.5.
        return (int) (50 * view.getResources().getDisplayMetrics().density + 0.5);
    }

    @Test
    public void theFloatOpensTheUserCenterOfTheLoggedInUser() throws Exception {
        TestSupport t = new TestSupport().init(TestSupport.APP_KEY);
        t.login("alice", "alice123");
        SY277SDK sdk = SY277SDK.getInstance();
        // isFloatShow reads 1 while the float is shown and 2 while it is hidden.
        assertEquals(1, sdk.isFloatShow());
        sdk.hideGameFloat();
        assertEquals(2, sdk.isFloatShow());
        sdk.showGameFloat();
        assertEquals(1, sdk.isFloatShow());

        // The float view covers the game window, and the button is a square of side w inside it.
        View game = t.views(Yq277FloatView.class).get(0);
        int w = side(game);
        // first on the right edge, at three quarters of the height
        String url = tap(t, game, game.getWidth() - w / 2, game.getHeight() * 3 / 4);
        // The user centre URL carries game id 1001, encoded user data and the access token, and
        // the local server's page names the user.
        assertTrue(url, url.startsWith(Constant.REQUEST_URL + "index.php/msdk/user_center?gameid=1001&data="));
        assertTrue(url.contains("&access_token="));
        assertTrue(TestSupport.get(url).contains("用户中心: alice"));
        // an icon smaller than the button and taller than wide is cropped to its middle square
        ((Yq277FloatView) game).setBitmap(Bitmap.createBitmap(w / 2, w - 1, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void theFloatIsDraggedSnapsToTheNearerEdgeAndHalfHides() throws Exception {
        TestSupport t = new TestSupport().init(TestSupport.APP_KEY);
        t.login("carol", "carol123");
        View game = t.views(Yq277FloatView.class).get(0);
        int w = side(game), y = game.getHeight() * 3 / 4;
        // The drag starts at the button's centre on the right edge and ends at a third of the
        // width, 40 px higher.
        touch(game, MotionEvent.ACTION_DOWN, game.getWidth() - w / 2, y);
        touch(game, MotionEvent.ACTION_MOVE, game.getWidth() / 3, y - 40);
        touch(game, MotionEvent.ACTION_UP, game.getWidth() / 3, y - 40);
        assertNull("a drag is no tap", shadowOf(t.game).getNextStartedActivity());
        SharedPreferences sp = t.game.getSharedPreferences("yq277_float", 0);
        // Ending left of the middle saves the left side, and the saved top is the drop point's y
        // minus half the side, e.g. 600 − 40 − 25 = 535 for w = 50.
        assertFalse(sp.getBoolean("DRAG_VIEW_ALIGN_RIGHT", true));
        int top = sp.getInt("DRAG_VIEW_POSITION_TOP", -1);
        assertEquals(y - 40 - w / 2, top);
        // snapped whole onto the left edge
        assertTrue(touch(game, MotionEvent.ACTION_DOWN, w - 2, top + 2));
        touch(game, MotionEvent.ACTION_UP, w - 2, top + 2);
        // 3 s after its last wake-up (0.5 s after it was made) only its inner half shows
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        // After the half-hide, a touch at w−2 falls on the hidden half and misses, while one at
        // w/2−2 is still inside the shown half and hits.
        assertFalse(touch(game, MotionEvent.ACTION_DOWN, w - 2, top + 2));
        assertTrue(touch(game, MotionEvent.ACTION_DOWN, w / 2 - 2, top + 2));
    }

    @Test
    public void theUserCenterIsRefusedBeforeInitAndBeforeLogin() throws Exception {
        TestSupport t = new TestSupport();
        // Neither the call before init nor the call after init but before login opens a page, and
        // the single check below covers both.
        SY277SDK.getInstance().goToUserCenter(t.game);
        t.init(TestSupport.APP_KEY);
        SY277SDK.getInstance().goToUserCenter(t.game);
        assertNull(shadowOf(t.game).getNextStartedActivity());
    }

    @Test
    public void theTrialFloatShowsOnlyForATrialGameAndOpensItsPage() throws Exception {
        TestSupport plain = new TestSupport();
        // Game 1002 is initialised with its own ids and key, and the test expects it to get only
        // the game float.
        SY277SDK.getInstance().init(plain.game, "2002", "1002", "k1002demoappkey");
        // The test waits for the init callback before logging in.
        TestSupport.await(() -> !plain.events.isEmpty());
        plain.login("carol", "carol123");
        assertEquals(1, plain.views(Yq277FloatView.class).size());

        TestSupport t = new TestSupport().init(TestSupport.APP_KEY);
        t.login("carol", "carol123");
        List<Yq277FloatView> floats = t.views(Yq277FloatView.class);
        // Game 1001 gets a second float, the trial one, listed after the game float.
        assertEquals(2, floats.size());
        View trial = floats.get(1);
        // A tap on the trial float's button opens the trial page for game 1001, with no user data
        // in the URL.
        String url = tap(t, trial, trial.getWidth() - side(trial) / 2, trial.getHeight() * 3 / 4);
        assertEquals(Constant.REQUEST_URL + "index.php/msdk/trial_page?gameid=1001", url);
    }
}
