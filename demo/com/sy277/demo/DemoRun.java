/*
 * Runs DemoGameActivity in a JVM test against a local HTTP server and drives login end to end. It
 * points Constant.REQUEST_URL at the server and empties the host lists, launches the game with ids
 * from system properties, and pumps the main looper until the SDK starts a login page. It then
 * builds that page, posts the credentials itself because the WebView executes no script, and
 * passes the server's reply to the page's yqsdk bridge. Each step is printed, ending with whether
 * the float window is shown.
 */
package com.sy277.demo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sy277.sdk.api.Constant;
import com.sy277.sdk.core.SY277SDK;
import com.sy277.sdk.model.SDKModel;
import com.sy277.sdk.ui.H5WebActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the demo game under Robolectric (the host) against the server stand-in.
 * Settings (system properties): demo.url (the stand-in), demo.appId, demo.gameId, demo.appKey,
 * demo.user, demo.password. Robolectric's WebView runs no page, so the host plays the login page's
 * part: it posts the form to the stand-in and hands the answer to the page's bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoRun {

    @Test
    public void run() throws Exception {
        Constant.REQUEST_URL = System.getProperty("demo.url", "http://127.0.0.1:8765/");
        // Empty host lists make any host probing find nothing, so REQUEST_URL keeps the value set
        // just above.
        Constant.HTTPS_URLS = new String[0];
        Constant.HTTP_URLS = new String[0];
        Intent launch = new Intent()
                .putExtra("appId", System.getProperty("demo.appId", "2001"))
                .putExtra("gameId", System.getProperty("demo.gameId", "1001"))
                .putExtra("appKey", System.getProperty("demo.appKey", "k1001demoappkey"));
        DemoGameActivity game = Robolectric.buildActivity(DemoGameActivity.class, launch).setup().get();
        Intent page = null;
        // Polls up to 500 rounds of 20 ms, about 10 seconds, idling the main looper so queued
        // UI-thread work such as onInit runs; after round 300 it stops early if init never stored
        // SDK info.
        for (int i = 0; i < 500 && page == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            page = shadowOf(game).getNextStartedActivity();
            if (page != null && page.getComponent() == null) page = null; // the permission request
            if (page == null && SDKModel.getInstance().getSDKInfo() == null && i > 300) break;
            Thread.sleep(20);
        }
        if (page == null) {
            System.out.println("host: no login page was opened");
            return;
        }
        H5WebActivity web = Robolectric.buildActivity(H5WebActivity.class, page).setup().get();
        // The page's WebView is the first child of the content frame because H5WebActivity passes
        // it straight to setContentView.
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("host: login page loads " + shadowOf(view).getLastLoadedUrl());
        // The reply is taken as it comes, success or error, and handed to the bridge, which
        // decides success from its state field.
        String answer = post(Constant.REQUEST_URL + "index.php/msdk/login", "username=" + System.getProperty("demo.user", "alice")
                + "&password=" + System.getProperty("demo.password", "alice123") + "&gameid=" + SDKModel.getInstance().gameID);
        System.out.println("host: the page hands the stand-in's answer to the bridge: " + answer);
        ((H5WebActivity.JsBridge) shadowOf(view).getJavascriptInterface("yqsdk")).onLogin(answer);
        // Idles about one more second so the UI-thread work queued by the bridge's onLogin runs
        // before the float state is read.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("host: game float shown: " + (SY277SDK.getInstance().isFloatShow() == 1));
    }

    /**
     * Sends form as the body; setDoOutput makes HttpURLConnection use POST, and for status 400 and
     * above the error stream is read so the server's error body is still returned.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
