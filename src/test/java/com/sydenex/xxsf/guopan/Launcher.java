/*
 * Smoke run that builds MainActivity from the package's launch intent under Robolectric. It prints
 * the last loaded URL, whether the splash layout is visible, and whether the activity is
 * registered as the page's android bridge. It asserts nothing, so it only fails if setup itself
 * throws.
 */
package com.sydenex.xxsf.guopan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.sydenex.xxsf.guopan.view.MyWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/** Starts the app under Robolectric and prints what the screen holds. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.sydenex.xxsf.guopan");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // getView() returns MyWebView's inner view, cast to the system WebView so ShadowWebView
        // can report its URL and JavaScript interfaces; the cast throws if the inner view is
        // another type.
        ShadowWebView web = shadowOf((android.webkit.WebView) activity.<MyWebView>findViewById(R.id.webView).getView());
        System.out.println("page: " + web.getLastLoadedUrl());
        boolean splash = activity.findViewById(R.id.rlView).getVisibility() == View.VISIBLE;
        System.out.println("splash: " + (splash ? "shown" : "hidden"));
        // Identity check: the bridge counts only if the object registered as android is this very
        // activity.
        System.out.println("bridge: " + (web.getJavascriptInterface("android") == activity ? "android" : "none"));
    }
}
