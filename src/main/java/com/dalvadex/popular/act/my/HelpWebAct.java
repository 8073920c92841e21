/*
 * Shows a web page whose address the caller passes in the "url" intent extra, inside a WebView
 * under a header with a back arrow. onCreate reads the address before initView, setWebView
 * configures the WebView, and onStart loads the address. The arrow walks back through the WebView
 * history and closes the screen only when no history is left. Links stay in the same WebView, and
 * a progress dialog covers each page load.
 */
package com.dalvadex.popular.act.my;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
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

public class HelpWebAct extends BaseAct {

    private TextView tv_title;

    private ImageView iv_left;

    private WebView web;

    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_help);
        // The address is read once here, but onStart loads it on every start, so returning to the
        // screen shows this first page again rather than the last page viewed.
        url = getIntent().getStringExtra("url");
        initView();
    }

    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        super.initView(getString(R.string.lb_mine_help), tv_title, iv_left, null, this);
        iv_left.setVisibility(View.VISIBLE);
        web = (WebView) findViewById(R.id.web_help);
        iv_left.setImageResource(R.drawable.sy_top_arrow_left);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages opened inside this WebView are stepped back through first, so the arrow
                // closes the screen only from the first page.
                if (web.canGoBack()) {
                    web.goBack();
                } else {
                    finish();
                }
            }
        });
        setWebView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        web.loadUrl(url);
    }

    private void setWebView() {
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        web.setWebViewClient(new MyWebViewClient());

        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // File access is turned off for the loaded pages, which are reached through the passed
        // address rather than local files.
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setLightTouchEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // 屏蔽图片
        webSettings.setBlockNetworkImage(true);
        Log.i("DATA", "setWebView( help )");
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress from 0 to 100 is scaled by 100 onto the window progress range of 0 to
                // 10000; for example, 80 becomes 8000.
                HelpWebAct.this.getWindow().setFeatureInt(
                        Window.FEATURE_PROGRESS, newProgress * 100);
                // Past 80 percent, the image block set above is lifted. It is never restored, so
                // later pages in this WebView load images at once.
                if (newProgress > 80) {
                    // 加载图片
                    view.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation, clicked links included, stays in this WebView and adds to the
            // history that the back arrow walks.
            web.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The dialog shown here stays up until onReceivedError or onPageFinished dismisses it.
            DialogUtils.showProgress(mContext, "");
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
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
