/*
 * Shows the instructions page in a CustomWebView and finishes the activity when the page asks to
 * close, or when back is pressed with no web history left. The web view callback and a loading
 * dialog are set up in a step queued with postOnMain after binding. The dialog is dismissed when
 * the page reports that home has loaded.
 */
package com.sysania.fridaylock.presenters;

import android.app.Activity;
import android.databinding.DataBindingUtil;
import android.view.KeyEvent;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.WebViewBinding;
import com.sysania.fridaylock.views.widgets.CustomWebView;
import com.sysania.fridaylock.views.widgets.ProgressDialog;

public class InstructionsPresenter extends MainThreadHelper {

    private WebViewBinding binding;
    private final Activity activity;

    public InstructionsPresenter(final Activity activity) {
        this.activity = activity;

        binding = DataBindingUtil.setContentView(activity,
            R.layout.activity_instructions);

        binding.setViewModel(this);

        postOnMain(() -> {
            setupWebView(binding.webView);
            ProgressDialog.showProgress(activity, R.string.loading_page);
        });
    }

    private void setupWebView(final CustomWebView webView) {
        webView.setCallback(new CustomWebView.WebViewCallback() {
            @Override public void onCloseRequested() {
                onCloseClick(null);
            }

            @Override public void onHomeLoaded() {
                ProgressDialog.dismiss();
            }
        });
    }

    public void onCloseClick(View view) {
        activity.finish();
    }

    /**
     * Only back-key down events act: they step back through web history while that is possible and
     * otherwise finish the activity. Other keys and key-up events are ignored.
     */
    public void handleKeyEvent(final int keyCode, final KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (binding.webView != null && binding.webView.canGoBack()) {
                    binding.webView.goBack();
                } else {
                    onCloseClick(null);
                }
            }
        }
    }
}
