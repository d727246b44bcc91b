/*
 * Shows the page named by the "key_url" extra in a WebView with JavaScript on. Back steps through
 * the page history before leaving the screen.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pribelio.slowmotion.glitchvideo.star.video.R;

/**
 * Shows one web page in the app: the community pages, terms and privacy links. The page comes in
 * the "key_url" extra; "is_fullscreen" hides the status bar.
 */
public class CommunityActivity extends AppCompatActivity {
    private WebView mWebView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set on the window before the layout is inflated.
        if (getIntent().getBooleanExtra("is_fullscreen", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_community);
        mWebView = (WebView) findViewById(R.id.community_web_view);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of passing them
        // to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("key_url");
        // A missing extra leaves the WebView empty.
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while one exists, and closes the screen only from the
        // first page.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
