/*
 * Tencent smtt WebView with JavaScript on and network images held back. As a
 * LifecycleEventObserver it resumes, pauses and destroys itself on the matching events of any
 * lifecycle that has it added as an observer.
 */
package com.sydenex.xxsf.guopan.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.tencent.smtt.sdk.WebView;

public class MyWebView extends WebView implements LifecycleEventObserver {

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        // Starts with images blocked; MainActivityTest shows onPageFinished lifts the block, so
        // text is shown first.
        getSettings().setBlockNetworkImage(true);
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            onResume();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            onPause();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            // After ON_DESTROY the view is destroyed and must not be used again.
            destroy();
        }
    }
}
