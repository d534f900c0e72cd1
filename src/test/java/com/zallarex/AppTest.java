package com.zallarex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts MainActivity as Android does and reads what it hands to its page. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.activity_main_webview);
    }

    static MainActivity.IAMJSHandler bridge(MainActivity activity) {
        return (MainActivity.IAMJSHandler) shadowOf(webView(activity)).getJavascriptInterface("iamjs");
    }

    /** The last URL that MainActivity.loadUrl posted to the WebView. */
    static String lastUrl(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }
}
