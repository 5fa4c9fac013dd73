/*
 * Shows an exit web page over the game and lets its script decide whether to quit or go back.
 * goToWebActivity stores the game activity in a static weak reference and starts this activity
 * with the same URL and orientation extras that H5WebActivity uses. onCreate loads the URL in a
 * JavaScript-enabled WebView with a bridge named yqsdk. The bridge's exitGame closes this page and
 * the game and then kills the process, while backGame only closes this page.
 */
package com.sy277.sdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.ref.WeakReference;

/**
 * 退出页：window.yqsdk.exitGame() 结束游戏，window.yqsdk.backGame() 回到游戏
 */
public class ExitWebActivity extends Activity {
    /**
     * Weak, so it does not keep a finished game activity in memory; it is empty until
     * goToWebActivity runs.
     */
    private static WeakReference<Activity> gameActivity = new WeakReference<>(null);

    public static void goToWebActivity(Activity activity, String url, int orientation) {
        gameActivity = new WeakReference<>(activity);
        Intent intent = new Intent(activity, ExitWebActivity.class);
        intent.putExtra(H5WebActivity.EXTRA_URL, url);
        intent.putExtra(H5WebActivity.EXTRA_ORIENTATION, orientation);
        activity.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation falls back to unspecified when the extra is absent.
        setRequestedOrientation(getIntent().getIntExtra(H5WebActivity.EXTRA_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.addJavascriptInterface(new JsBridge(), "yqsdk");
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra(H5WebActivity.EXTRA_URL));
    }

    public class JsBridge {
        @JavascriptInterface
        public void exitGame() {
            // JavaScript interface methods are called on a WebView background thread, so activity
            // work is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                    Activity game = gameActivity.get();
                    if (game != null) game.finish();
                    // Killing the process ends the game even when the weak reference was already
                    // cleared and game is null.
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }

        @JavascriptInterface
        public void backGame() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }
}
