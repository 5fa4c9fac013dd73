/*
 * Robolectric tests for the play-time limits applied after login. Each test starts a local
 * PlatformServer whose data is the shipped properties file plus lines added by that test. It
 * records the game-time callbacks as event strings and logs a user in. The tests then check which
 * dialog the SDK shows, with its text and buttons, and what onUserIdCardType and onTimeUpdate
 * report. Asynchronous replies are waited for with TestSupport.await, and TestSupport.stop tears
 * down after each test.
 */
package com.sy277.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.SY277GameTimeCallback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.utils.MResource;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalTime;
import java.time.ZoneId;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {
    /**
     * Runs after every test, so a server or game from one test is not left for the next.
     */
    @After
    public void stopTheGame() throws Exception {
        TestSupport.stop();
    }

    /** A game whose server stand-in has the shipped data with these lines added, logged in as user. */
    private static TestSupport loggedIn(String user, String data) throws Exception {
        TestSupport t = new TestSupport();
        // The test's lines go into a temp copy, which leaves the shipped data file unchanged.
        Path file = Files.createTempFile("platform", ".properties");
        // The newline keeps the first added line from joining the last shipped line.
        Files.write(file, (new String(Files.readAllBytes(Paths.get("stubs/server/platform.properties")), StandardCharsets.UTF_8)
                + "\n" + data).getBytes(StandardCharsets.UTF_8));
        t.server = new PlatformServer(file);
        // start(0) returns the port the server listens on, and the SDK's base URL is pointed there
        // before init so its requests reach this server.
        Constant.REQUEST_URL = "http://127.0.0.1:" + t.server.start(0) + "/";
        // The callback is registered before login, so the first id-card type and online time
        // reported after login are caught.
        SY277SDK.getInstance().registerGameTimeCallback(new SY277GameTimeCallback() {
            @Override
            public void onUserIdCardType(int type) {
                t.events.add("onUserIdCardType(" + type + ")");
            }

            @Override
            public void onTimeUpdate(int onlineTime) {
                t.events.add("onTimeUpdate(" + onlineTime + ")");
            }

            @Override
            public void onSend(boolean success) {
                t.events.add("onSend(" + success + ")");
            }
        });
        // Every test user's password is the user name followed by 123.
        t.init(TestSupport.APP_KEY).login(user, user + "123");
        return t;
    }

    private static Dialog awaitDialog() {
        // The wait needs both conditions, because the latest dialog can be an older one that was
        // already dismissed.
        TestSupport.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static TextView view(TestSupport t, Dialog dialog, String id) {
        // The id is resolved by name in the game's package, so a view the layout lacks comes back
        // null.
        return dialog.findViewById(MResource.getResourceId(t.game, "id", id));
    }

    @Test
    public void aMinorAtTheLimitIsAskedToCertify() throws Exception {
        // With open_time_limit set to 0, alice is at the limit on login: the test expects id-card
        // type 0, 3605 s online and the certify-or-exit dialog.
        TestSupport t = loggedIn("alice", "user.alice.open_time_limit=0");
        Dialog dialog = awaitDialog();
        assertEquals("您已累计游戏1小时。请完成实名认证后继续游戏。", view(t, dialog, "yqTvContent").getText().toString());
        assertTrue(t.events.contains("onUserIdCardType(0)"));
        assertTrue(t.events.contains("onTimeUpdate(3605)"));
        assertEquals("退出游戏", view(t, dialog, "yqTvExit").getText().toString());

        // Tapping certification starts H5WebActivity on the certification page with the user's
        // data in the query, and fetching that URL names alice.
        view(t, dialog, "yqTvCertification").performClick();
        String url = shadowOf(t.game).getNextStartedActivity().getStringExtra(H5WebActivity.EXTRA_URL);
        assertTrue(url, url.startsWith(Constant.REQUEST_URL + Constant.CERTIFICATION_PAGE + "?data="));
        assertTrue(TestSupport.get(url).contains("实名认证: alice"));
        // back from the page, the state is asked again
        t.events.clear();
        // The events are cleared first, so the await below only passes if resume itself asks for
        // the id-card type again.
        SY277SDK.getInstance().resume(t.game);
        TestSupport.await(() -> t.events.contains("onUserIdCardType(0)"));
    }

    @Test
    public void theDialogFollowsTheIdCardType() throws Exception {
        // With no added lines bob gets the out-of-time text, and the dialog has no certification
        // button at all.
        TestSupport t = loggedIn("bob", "");
        Dialog dialog = awaitDialog();
        assertEquals("您今日的游戏时间已用完。", view(t, dialog, "yqTvContent").getText().toString());
        assertNull("type 1 may only exit", view(t, dialog, "yqTvCertification"));

        // a certified adult: the open dialog closes and none follows
        t.login("carol", "carol123");
        // Logging in as carol reports type 2, and the test expects the open dialog to close.
        TestSupport.await(() -> t.events.contains("onUserIdCardType(2)"));
        TestSupport.await(() -> !dialog.isShowing());
        // The sleep and the trivial await give any late dialog a chance to appear before the final
        // check.
        Thread.sleep(300);
        TestSupport.await(() -> true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aMinorGetsTheTimeRangeDialogOnlyInTheLimitedHours() throws Exception {
        // The ranges are built around the current hour in the Asia/Shanghai zone, and
        // max_time=99999 keeps the daily total from causing a dialog.
        int hour = LocalTime.now(ZoneId.of("Asia/Shanghai")).getHour();
        String limits = "user.alice.max_time=99999\nuser.alice.between_time=";
        // The range hour+1 to hour, e.g. 11-10 at 10 o'clock, runs past midnight and leaves out
        // the current hour, so no dialog is expected.
        TestSupport outside = loggedIn("alice", limits + (hour + 1) + "-" + hour);
        TestSupport.await(() -> outside.events.contains("onUserIdCardType(0)"));
        Thread.sleep(300);
        TestSupport.await(() -> true);
        // getLatestDialog is null only if no dialog at all has been made during this test.
        assertNull(ShadowDialog.getLatestDialog());
        // a range within one day, without the hour
        TestSupport inDay = loggedIn("alice", limits + (hour < 12 ? "13-23" : "1-11"));
        TestSupport.await(() -> inDay.events.contains("onUserIdCardType(0)"));
        Thread.sleep(300);
        TestSupport.await(() -> true);
        assertNull(ShadowDialog.getLatestDialog());

        // The range hour to (hour+1)%24, e.g. 23-0 at 23 o'clock, covers the current hour, so the
        // time-range dialog appears.
        TestSupport t = loggedIn("alice", limits + hour + "-" + (hour + 1) % 24);
        Dialog dialog = awaitDialog();
        assertEquals("未成年人仅可在规定时段游戏。", view(t, dialog, "yqTvContent").getText().toString());
    }

    @Test
    public void theOnlineTimeIsUploaded() throws Exception {
        TestSupport t = loggedIn("carol", "");
        // The time given to updateUserGameTime is uploaded, onSend(true) reports success, and the
        // server then holds 4321 for carol.
        SY277SDK.getInstance().updateUserGameTime(4321);
        TestSupport.await(() -> t.events.contains("onSend(true)"));
        assertEquals(4321, t.server.onlineTime("carol"));
    }
}
