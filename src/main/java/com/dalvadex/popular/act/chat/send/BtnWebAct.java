/*
 * Shows one web page in a full-screen WebView. The address comes from the "url" intent extra and
 * an optional header from "title". onCreate reads the extras and builds the views, and setWebView
 * configures the WebView and its clients. The first load waits until onStart. MyWebViewClient
 * keeps links inside this view and closes the screen with a success message once a page or request
 * address contains one of the fixed paths. Network images stay blocked until loading passes 80
 * percent.
 */
package com.dalvadex.popular.act.chat.send;

import android.annotation.SuppressLint;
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
import com.dalvadex.popular.utils.StringUtils;

public class BtnWebAct extends BaseAct{

	private WebView web;
	private String url;
	private String title;
	private TextView tv_title;
	private ImageView iv_left;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_help);
        // May be null when the caller gives no extra. It is only used in onStart, which runs after
        // this method.
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // A missing title becomes an empty string here. onPageFinished later applies the same
        // emptiness check to decide whether the page's own title goes in the header.
        if(StringUtils.isEmpty(title)){
        	title = "";
        }
        initView();
    }

    public void initView() {
    	tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) this.findViewById(R.id.iv_left);
		super.initView(title,tv_title, iv_left, null, this);
    	
    	iv_left.setVisibility(View.VISIBLE);
    	web = (WebView) findViewById(R.id.web_help);
    	iv_left.setImageResource(R.drawable.sy_top_arrow_left);
    	iv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
        // Must stay after web is found, because setWebView reads web's settings and attaches its
        // clients.
        setWebView();
    }

    @Override
    protected void onStart() {
    	super.onStart();
    	// 回到这个界面时留在用户浏览到的页面
    	if (web.getUrl() == null) {
    		web.loadUrl(url);
    	}
    }
    
	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebView(){
    	WebSettings ws = web.getSettings();
    	ws.setJavaScriptEnabled(true);
    	ws.setJavaScriptCanOpenWindowsAutomatically(true);
    	
    	web.setWebViewClient(new MyWebViewClient());
    	ws.setBuiltInZoomControls(false);//隐藏原生的缩放比例控件
    	ws.setSupportZoom(true); //This must be set to be true (the default value) for the built-in zoom mechanisms to work. 
    	ws.setDisplayZoomControls(false);  
    	ws.setSupportMultipleWindows(false);//not support web view multiple window
    	ws.setUseWideViewPort(true);
    	// Every page and resource is fetched from the network rather than from the cache.
    	ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
    	//设置是否允许WebView使用File协议
    	ws.setAllowFileAccess(false);
    	
    	//设置是否允许在 file协议环境下通过脚本访问其他的来源
    	ws.setAllowFileAccessFromFileURLs(false);
    	ws.setAllowUniversalAccessFromFileURLs(false);
    	
    	ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); 
    	ws.setLightTouchEnabled(true); 
    	ws.setDefaultTextEncodingName("UTF-8");
    	ws.setRenderPriority(WebSettings.RenderPriority.HIGH);  
    	// Images are held back at first so the text can lay out sooner. onProgressChanged lifts
    	// the block.
    	ws.setBlockNetworkImage(true);  
    	
    	Log.i("DATA","setWebView( help )");
    	web.setWebChromeClient(new WebChromeClient(){
    	    @Override
    	    public void onProgressChanged(WebView view, int newProgress) {
    	        // Progress arrives as 0 to 100, while the window progress bar runs from 0 to
    	        // 10000, so 45 becomes 4500.
    	        BtnWebAct.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress*100);
    	     // Any value from 81 up re-enables network images. Nothing in this class blocks them
    	     // again afterwards.
    	     if(newProgress>80){
                 view.getSettings().setBlockNetworkImage(false);
             }
    	   }
    	});
    }
    
    private class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads the target into the same WebView and returns true, so the WebView does not
			// hand the link to another app.
			BtnWebAct.this.web.loadUrl(url);
			return true;
		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// If any listed path fragment is found by indexOf, the message is shown and the
			// activity closes instead of letting the page start.
			if(url != null && (url.indexOf("app/custripSell/v2/so") >-1 || url.indexOf("app/prod/892815") > -1  || url.indexOf("app/gp/v2/saveGdPay") > -1) || url.indexOf("app/prod/892815") > -1){
				DialogUtils.showMessageCenter(mContext, "信息提交成功");
				finish();
			} else {
				super.onPageStarted(view, url, favicon);
			}
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// An empty title means no header was passed in, so the loaded page's own title fills
			// the header.
			if(StringUtils.isEmpty(title)){
				tv_title.setText(view.getTitle());
			}
		}
		@Override
		public void onScaleChanged(WebView view, float oldScale, float newScale) {
			super.onScaleChanged(view, oldScale, newScale);
		}
		@SuppressLint("NewApi")
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			// Runs the same check as onPageStarted on each resource request, so a matching address
			// is caught even when it is loaded inside a page rather than navigated to. Returning
			// the super result lets the WebView load the request normally.
			if(url != null && (url.indexOf("app/custripSell/v2/so") >-1 || url.indexOf("app/prod/892815") > -1  || url.indexOf("app/gp/v2/saveGdPay") > -1 || url.indexOf("app/prod/892815") > -1)){
				DialogUtils.showMessageCenter(mContext, "信息提交成功");
				finish();
			}
			return super.shouldInterceptRequest(view, url);
		}
    }
}
