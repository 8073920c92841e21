/*
 * Shows a news page in a WebView with JavaScript on, loading the "url" extra. The title comes from
 * the "msg" extra parsed as NewsMsg; a missing message or a null parse leaves the title null. Back
 * steps through the WebView history first and leaves the activity only when there is nothing to go
 * back to.
 */
package com.dalvadex.popular.act.news;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.news.NewsMsg;

/**
 * 新闻消息的网页: 加载 "url", 标题取自消息 "msg" 的新闻标题
 */
public class TourNewsWebActivity extends BaseAct {

	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_web_help);
		String title = null;
		GMsg msg = (GMsg) getIntent().getSerializableExtra("msg");
		if (msg != null) {
			NewsMsg nm = NewsMsg.fromJson(msg.getMsg());
			if (nm != null) {
				title = nm.getTitle();
			}
		}
		ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setVisibility(View.VISIBLE);
		initView(title, (TextView) findViewById(R.id.tv_title), iv_left, null, this);
		web = (WebView) findViewById(R.id.web_help);
		web.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
		// another app.
		web.setWebViewClient(new WebViewClient());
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
