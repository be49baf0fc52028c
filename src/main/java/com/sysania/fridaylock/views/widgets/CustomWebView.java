/*
 * A WebView that applies its settings and then loads the URL in R.string.instructions_home as soon
 * as it is built. Its client keeps every link inside this view, except the URL in
 * R.string.instructions_close, which is never loaded and instead fires onCloseRequested. A page
 * that finishes on the exact home URL fires onHomeLoaded. Both events are dropped while no
 * callback is set.
 */
package com.sysania.fridaylock.views.widgets;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sysania.fridaylock.R;

public class CustomWebView extends WebView {
    /**
     * Null until setCallback runs; both notify methods check for null.
     */
    private WebViewCallback callback;

    public CustomWebView(Context context) {
        this(context, null);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupWebView();
        // Loading from the constructor means every instance, including one inflated from XML,
        // starts on the home page.
        loadUrl(context.getString(R.string.instructions_home));
    }

    public void setCallback(WebViewCallback callback) {
        this.callback = callback;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupWebView() {
        WebSettings webPrefs = getSettings();
        webPrefs.setAppCacheEnabled(true);
        webPrefs.setJavaScriptEnabled(true);
        // Media on the page can start playing without a tap.
        webPrefs.setMediaPlaybackRequiresUserGesture(false);
        webPrefs.setUseWideViewPort(true);
        webPrefs.setLoadWithOverviewMode(true);
        webPrefs.setBuiltInZoomControls(true);
        webPrefs.setDomStorageEnabled(true);
        webPrefs.setDisplayZoomControls(false);

        /**
         * Remote WebView debugging (API 19+)
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Exact string equality, so the close URL with any extra query or fragment is
                // loaded as a normal page.
                if (!url.equals(view.getResources().getString(R.string.instructions_close))) {
                    view.loadUrl(url);
                } else {
                    notifyCloseRequested();
                }

                // Returning true stops the WebView's own load; pages load through view.loadUrl
                // above, and the close URL is never loaded.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Also exact equality; only a page whose final URL is the home string fires
                // onHomeLoaded.
                if (url.equals(view.getResources().getString(R.string.instructions_home))) {
                    notifyHomeLoaded();
                }
            }
        });

        setWebChromeClient(new WebChromeClient());
    }

    private void notifyHomeLoaded() {
        if (callback != null) {
            callback.onHomeLoaded();
        }
    }

    private void notifyCloseRequested() {
        if (callback != null) {
            callback.onCloseRequested();
        }
    }

    public interface WebViewCallback {
        void onHomeLoaded();

        void onCloseRequested();
    }
}
