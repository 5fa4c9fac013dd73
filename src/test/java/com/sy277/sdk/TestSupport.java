package com.sy277.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.callback.SDKCallback;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.ui.H5WebActivity;
import com.sy277.sdk.ui.Yq277FloatView;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import platform.PlatformServer;

/** Starts the server stand-in, a game activity, and waits on the SDK's threads. */
public class TestSupport {
    public static final String APP_ID = "2001", GAME_ID = "1001", APP_KEY = "k1001demoappkey";

    /** What the SDK told the game, in order, e.g. "onInit(true, 初始化成功)". */
    public final List<String> events = new ArrayList<>();
    public PlatformServer server;
    public Activity game;

    public TestSupport() throws Exception {
        this(null);
    }

    /** @param launch the intent the game was launched with */
    public TestSupport(Intent launch) throws Exception {
        // a fresh SDK, as a new game process would have
        stop();
        SDKModel.getInstance().clearSDKInfo();
        Yq277FloatView.isAddGameFloat = false;
        Yq277FloatView.isAddTrialFloat = false;
        server = new PlatformServer(Paths.get("stubs/server/platform.properties"));
        Constant.REQUEST_URL = "http://127.0.0.1:" + server.start(0) + "/";
        Constant.HTTPS_URLS = new String[0];
        Constant.HTTP_URLS = new String[0];
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class, launch).setup();
        game = controller.get();
        SY277SDK sdk = SY277SDK.getInstance();
        sdk.onApplicationCreated(game.getApplication());
        sdk.onActivityCreated(game);
        while (shadowOf(game).getNextStartedActivity() != null) ; // the permission request
        sdk.setCallback(new SDKCallback() {
            @Override
            public void onInit(boolean success, String msg) {
                events.add("onInit(" + success + ", " + msg + ")");
            }

            @Override
            public void onLogin(boolean success, String msg) {
                events.add("onLogin(" + success + ", " + msg + ")");
            }
        });
    }

    /** Ends the game: its online-time count stops, so no tick reaches the next test's start. */
    public static void stop() throws Exception {
        java.lang.reflect.Field instance = SY277SDK.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            java.lang.reflect.Field timer = com.sy277.sdk.core.Lifecycle.class.getDeclaredField("timer");
            timer.setAccessible(true);
            ((java.util.Timer) timer.get(instance.get(null))).cancel();
        }
        instance.set(null, null);
    }

    /** Init with the stand-in's game 1001 and wait for the answer. */
    public TestSupport init(String appKey) {
        int before = events.size();
        SY277SDK.getInstance().init(game, APP_ID, GAME_ID, appKey);
        await(() -> events.size() > before);
        return this;
    }

    /** Login as the page would: open it, post the form to the stand-in, hand its answer to the bridge. */
    public String login(String user, String password) throws Exception {
        SY277SDK.getInstance().login(game);
        Intent page = shadowOf(game).getNextStartedActivity();
        H5WebActivity web = Robolectric.buildActivity(H5WebActivity.class, page).setup().get();
        String answer = post("index.php/msdk/login", "username=" + user + "&password=" + password + "&gameid=" + GAME_ID);
        int before = events.size();
        ((H5WebActivity.JsBridge) shadowOf(webView(web)).getJavascriptInterface("yqsdk")).onLogin(answer);
        await(() -> events.size() > before);
        return page.getStringExtra(H5WebActivity.EXTRA_URL);
    }

    /** The SDK's views of that type on the game's decor view. */
    public <T> List<T> views(Class<T> type) {
        List<T> found = new ArrayList<>();
        android.view.ViewGroup decor = (android.view.ViewGroup) game.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (type.isInstance(decor.getChildAt(i))) found.add(type.cast(decor.getChildAt(i)));
        }
        return found;
    }

    public static android.webkit.WebView webView(Activity activity) {
        return (android.webkit.WebView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    public static String post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Constant.REQUEST_URL + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        return get(c);
    }

    public static String get(String url) throws Exception {
        return get((java.net.HttpURLConnection) new java.net.URL(url).openConnection());
    }

    private static String get(java.net.HttpURLConnection c) throws Exception {
        java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new String(in.readAllBytes(), "UTF-8");
    }

    /** Runs the main looper until the condition holds, for up to 10 s. */
    public static void await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }
}
