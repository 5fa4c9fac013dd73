/*
 * Tests the ways a login can end: the login page's answer, a wrong password, a cloud launch and a
 * result from an authorising app. A good login stores the user and reports onLogin(true, name) as
 * the event after init. It also shows the floats. A refused login leaves no user and no float.
 */
package com.sy277.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.CloudSdkHelper;
import com.sy277.sdk.core.HttpCore;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.ui.Yq277FloatView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @After
    public void stopTheGame() throws Exception {
        TestSupport.stop();
    }

    @Test
    public void theLoginPagesAnswerLogsTheUserIn() throws Exception {
        TestSupport t = new TestSupport().init(TestSupport.APP_KEY);
        // t.login returns the URL of the login page it went through.
        String url = t.login("alice", "alice123");
        // Without cloud params the login page URL carries isEmulator=0.
        assertEquals(Constant.REQUEST_URL + "index.php/msdk/login_page?gameid=1001&isEmulator=0", url);
        assertEquals("onLogin(true, alice)", t.events.get(1));
        assertEquals("alice", SDKModel.getInstance().getUserInfo().getUsername());
        // the game float, and the trial float of game 1001
        assertEquals(2, t.views(Yq277FloatView.class).size());
        assertEquals(1, SY277SDK.getInstance().isFloatShow());
    }

    @Test
    public void aRefusedAnswerLeavesNoUserAndNoFloat() throws Exception {
        TestSupport t = new TestSupport().init(TestSupport.APP_KEY);
        t.login("alice", "wrong");
        assertEquals("onLogin(false, 用户名或密码错误)", t.events.get(1));
        assertNull(SDKModel.getInstance().getUserInfo());
        assertTrue(t.views(Yq277FloatView.class).isEmpty());
        // With no user, isFloatShow reads 2, the hidden value.
        assertEquals(2, SY277SDK.getInstance().isFloatShow());
    }

    @Test
    public void aCloudLaunchOpensTheCloudLoginUrl() throws Exception {
        // Cloud params in the launch intent take the place of isEmulator and are appended to the
        // login URL as given.
        Intent launch = new Intent().putExtra(CloudSdkHelper.EXTRA_CLOUD_PARAMS, "cloud_id=7");
        TestSupport t = new TestSupport(launch).init(TestSupport.APP_KEY);
        String url = t.login("carol", "carol123");
        assertEquals(Constant.REQUEST_URL + "index.php/msdk/login_page?gameid=1001&cloud_id=7", url);
        assertEquals("onLogin(true, carol)", t.events.get(1));
    }

    @Test
    public void anAppAuthorisationResultLogsTheUserIn() throws Exception {
        TestSupport t = new TestSupport().init(TestSupport.APP_KEY);
        // The server's login answer is fetched directly and returned as the result of an
        // authorising app, with code 0xABCD and RESULT_OK.
        String answer = TestSupport.post("index.php/msdk/login", "username=bob&password=bob123&gameid=1001");
        SY277SDK.getInstance().onActivityResult(0xABCD, Activity.RESULT_OK, new Intent().putExtra(HttpCore.RESULT_LOGIN, answer));
        assertEquals("onLogin(true, bob)", t.events.get(1));
        assertEquals(1, SY277SDK.getInstance().isFloatShow());
    }
}
