/*
 * Loads the URL from GlobalConstant.getPrivacyPolicyURL into a JavaScript-enabled WebView. The
 * WebView's client shows one shared ProgressDialog when a page starts and dismisses it when the
 * page finishes.
 */
package seltator.hayr.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import seltator.hayr.R;
import seltator.hayr.utilities.GlobalConstant;

/**
 * Shows the terms and conditions page in a WebView with a loading dialog over each page load.
 */
public class RegistrationPolicyWebViewActivity extends Activity {
    WebView mWebView;
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registration_policy_web_view);
        mWebView = findViewById(R.id.webview_policy);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // One dialog serves the activity's whole life and is reused by every page load rather than
        // created per page, so onDestroy can dismiss whichever load is showing it.
        progressDialog = new ProgressDialog(this);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressDialog.setMessage("Loading...");
                progressDialog.show();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }
        });
        // The page is loaded only after the client is set, so the first page's start and finish
        // already reach the dialog callbacks.
        mWebView.loadUrl(GlobalConstant.getPrivacyPolicyURL());
    }

    @Override
    protected void onDestroy() {
        // A page still loading would leave its dialog over the next screen.
        mWebView.stopLoading();
        progressDialog.dismiss();
        super.onDestroy();
    }
}
