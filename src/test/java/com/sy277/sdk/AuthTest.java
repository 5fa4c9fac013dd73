/*
 * Tests picking an account from installed companion apps. Each fake app binds an IYqGameAuth stub
 * that answers with a JSON account. SySDKAuthHelper is expected to list one entry per valid
 * account under its app's label and drop a short token. It then asks the app with the newest login
 * time to authorise, starting that app's activity with the game's id and name.
 */
package com.sy277.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.sy277.sdk.core.SySDKAuthHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AuthTest {
    @After
    public void stopTheGame() throws Exception {
        TestSupport.stop();
    }

    /** Installs a 277 app whose authorisation service answers that account. */
    private static void install(String pkg, int uid, String name, String token, long time) {
        // Any bind to this component in the given package is answered by the stub, so the helper
        // reads the JSON as that app's account.
        ComponentName service = new ComponentName(pkg, "com.sy277.sdk.auth.YqSDKAuthService");
        // The JSON carries uid, username, upper-case nickname, icon URL, token and login time in
        // seconds.
        String json = "{\"uid\":" + uid + ",\"username\":\"" + name + "\",\"nickname\":\"" + name.toUpperCase()
                + "\",\"icon\":\"http://i/" + name + ".png\",\"token\":\"" + token + "\",\"time\":" + time + "}";
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent().setComponent(service), service, new IYqGameAuth.Stub() {
                    @Override
                    public String auth() {
                        return json;
                    }
                });
    }

    @Test
    public void theNewestAppAccountIsAskedToAuthoriseTheGame() throws Exception {
        install("com.game277.btgame", 11, "alice", "token-of-alice", 1700000000L);
        install("com.kly.dot1.gapp", 12, "bob", "token-of-bob", 1700000500L);
        // alice is in two apps: the newer login counts, and is the newest
        install("com.generic.custom", 11, "alice", "token-of-alice", 1700000700L);
        install("com.game277.fungame", 13, "carol", "0123456789", 1700000900L);
        TestSupport t = new TestSupport().init(TestSupport.APP_KEY);
        SySDKAuthHelper auth = SySDKAuthHelper.get();
        assertTrue(auth.isCanAuth());
        // the short token of carol is not an account
        JSONArray accounts = new JSONArray(auth.getAccounts());
        // Each account is reduced to "username in pkg", where the pkg field holds the app's
        // display label, not its package name.
        List<String> found = new ArrayList<>();
        for (int i = 0; i < accounts.length(); i++) {
            found.add(accounts.getJSONObject(i).getString("username") + " in " + accounts.getJSONObject(i).getString("pkg"));
        }
        // alice appears once although two apps carry her, and carol is left out.
        assertEquals("[alice in 灵猫游戏, bob in 0.1折游戏]", found.toString());
        // The newest valid login, 1700000700 from alice's second app, wins over carol's 1700000900
        // because carol's token is rejected.
        assertEquals("com.generic.custom", auth.getAuthPkg());

        // The request starts the chosen package's YqSDKAuthActivity for a result with code 0xABCD,
        // with game_id as an Integer and the game name from init.
        auth.doReuqestAuth(t.game);
        ShadowActivity.IntentForResult started = shadowOf(t.game).getNextStartedActivityForResult();
        assertEquals(0xABCD, started.requestCode);
        assertEquals(new ComponentName("com.generic.custom", "com.sy277.sdk.auth.YqSDKAuthActivity"), started.intent.getComponent());
        assertEquals(Integer.valueOf(1001), started.intent.getExtras().get("game_id"));
        assertEquals("演示游戏", started.intent.getStringExtra("game_name"));
    }
}
