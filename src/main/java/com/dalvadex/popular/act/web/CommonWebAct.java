/*
 * Hosts one full-screen WebView with JavaScript enabled and a plain WebViewClient, so followed
 * links stay inside the view, and loads the "url" extra. onBackPressed steps back through the page
 * history before leaving the screen.
 */
package com.dalvadex.popular.act.web;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 通用网页: 在 WebView 里打开 "url" (标题为 "title", 若有); 返回键先在网页历史里后退
 */
public class CommonWebAct extends Activity {
	public WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().getStringExtra("title") != null) {
			setTitle(getIntent().getStringExtra("title"));
		}
		web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		web.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onBackPressed() {
		if (web.canGoBack()) {
			web.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
