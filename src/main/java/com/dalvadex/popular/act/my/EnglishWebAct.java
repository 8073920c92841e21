/*
 * Shows a page bundled in the app's assets in a WebView, under a titled header with a back arrow.
 * initView wires the header and calls setWebView, which must run before onStart loads the page so
 * the settings, client and progress hook are already in place. Links open inside the same WebView,
 * a progress dialog covers each page load, and network images are held back until the page is
 * mostly loaded.
 */
package com.dalvadex.popular.act.my;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.utils.DialogUtils;

public class EnglishWebAct extends BaseAct {

    private TextView tv_title;

    private ImageView iv_left;

    private WebView web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because every findViewById call there reads from
        // it.
        setContentView(R.layout.act_web_tool_english);
        initView();
    }

    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        super.initView(getString(R.string.lb_web_tool_english), tv_title, iv_left, null, this);
        iv_left.setVisibility(View.VISIBLE);
        web = (WebView) findViewById(R.id.web_tool_english);
        iv_left.setImageResource(R.drawable.sy_top_arrow_left);
        setWebView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, not only the first, so returning to the screen reloads the
        // page from the top. The asset URL still loads with file access turned off below, because
        // asset and resource URLs are not governed by that setting.
        web.loadUrl("file:///android_asset/common_english.html");
    }

    private void setWebView() {
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With this client installed, MyWebViewClient handles clicked links instead of an outside
        // browser.
        web.setWebViewClient(new MyWebViewClient());
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Network images are blocked so text renders first, and the chrome client lifts the block
        // once progress passes 80. Nothing sets the block back, so later pages in this WebView
        // load images at once.
        webSettings.setBlockNetworkImage(true);
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Page progress runs from 0 to 100 and the window progress bar from 0 to 10000, so
                // the value is scaled by 100; for example, 45 becomes 4500.
                EnglishWebAct.this.getWindow().setFeatureInt(
                        Window.FEATURE_PROGRESS, newProgress * 100);
                if (newProgress > 80) {
                    view.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every requested URL loads in this same WebView, and returning true marks the
            // navigation as handled here.
            web.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            DialogUtils.showProgress(mContext, "");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The dialog from onPageStarted is dismissed on error as well as on finish, so a
            // failed load does not leave it on screen.
            DialogUtils.disProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            DialogUtils.disProgress();
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            super.onScaleChanged(view, oldScale, newScale);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }
    }

}
