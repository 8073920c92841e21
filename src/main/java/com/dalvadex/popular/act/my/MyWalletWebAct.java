/*
 * Shows the wallet web page whose address arrives in the "url" intent extra, inside a WebView with
 * a back arrow and a text button in the header. onPageFinished records in backToSetting whether
 * the current page is the wallet page itself, and the arrow reads it to choose between closing and
 * stepping back. The hardware back key goes by the WebView history alone. The text button
 * broadcasts a local action and closes the screen. Progress dialogs are shown and dismissed under
 * TAG, including once more in onDestroy.
 */
package com.dalvadex.popular.act.my;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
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

public class MyWalletWebAct extends BaseAct {
    private static final String TAG = "com.dalvadex.popular.act.mine.MyWalletWebAct";
    private TextView tv_title;
    private TextView tv_right;
    private ImageView iv_right;
    private ImageView iv_left;
    private WebView web;

    private String url;
    /**
     * False while the wallet page is showing and true on any other page. It starts false, so until
     * the first page finishes, the arrow simply closes the screen.
     */
    private boolean backToSetting;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_wallet_web);
        url = getIntent().getStringExtra("url");
		initView();
	}

    public void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        super.initView(getString(R.string.lb_mine_wallet), tv_title, iv_left, null, this);
        iv_left.setVisibility(View.VISIBLE);
        web = (WebView) findViewById(R.id.web_wallet);
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.lb_main_act));
        iv_right = (ImageView) findViewById(R.id.iv_right);
        // The header shows the text button, and the image button in the same slot is hidden.
        iv_right.setVisibility(View.GONE);
        iv_left.setImageResource(R.drawable.sy_top_arrow_left);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On the wallet page the arrow closes the screen, and on any other page with
                // history it steps back one page instead.
                if (backToSetting && web.canGoBack()) { // 跳转到钱包本页
                    // The no-cache mode from setWebView is applied again before stepping back, so
                    // the earlier page is not served from the cache.
                    web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    web.goBack();
                } else {
                    finish();
                }
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发送广播，跳转到mifmt
                Intent intent = new Intent("com.dalvadex.popular.action.ACTION_MIFMT_TO_WALLET");
                // The action goes out on the app-local broadcast bus, so only receivers registered
                // with LocalBroadcastManager see it. The screen then closes whatever history the
                // WebView holds.
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                finish();
            }
        });
        setWebView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, so returning from the background reloads the first wallet
        // address rather than the last page viewed.
        web.loadUrl(url);
    }

    private void setWebView() {
        WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // 在JavaScript中执行window.open(); 默认为false
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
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
        // 屏蔽图片
        webSettings.setBlockNetworkImage(true);
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                MyWalletWebAct.this.getWindow().setFeatureInt(
                        Window.FEATURE_PROGRESS, newProgress * 100);
                if (newProgress > 80) {
                    view.getSettings().setBlockNetworkImage(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();
        // The dialog opened under TAG in onPageStarted is dismissed here too, so a page still
        // loading when the screen is destroyed does not leave it showing.
        DialogUtils.disProgress(TAG);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Unlike the arrow, the back key ignores backToSetting. With any history it steps back,
        // even from the wallet page, and returns true to consume the key.
        if(keyCode==KeyEvent.KEYCODE_BACK && web.canGoBack()){
            web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            web.goBack();
            // 返回键退回
            return true;
        }else if(keyCode==KeyEvent.KEYCODE_BACK){
            // With no history, the screen finishes here, and the key still goes on to the default
            // handling below.
            finish();
        }
        // Keys other than back always fall through to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Links load in this same WebView, so each one adds to the history that both the arrow
            // and the back key walk.
            web.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The dialog is shown under TAG so that onReceivedError, onPageFinished and onDestroy
            // can dismiss this same dialog.
            DialogUtils.showProgress(TAG, mContext, "", false);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            DialogUtils.disProgress(TAG);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The wallet page is matched by a URL fragment anywhere in the address. For example,
            // ".../base/wall/v2/gWal" sets false, while any other address, or a null one, sets
            // true.
            if (url != null && url.indexOf("base/wall/v2/gWal") > -1) {
                backToSetting = false;
            } else {
                backToSetting = true;
            }
            DialogUtils.disProgress(TAG);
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
