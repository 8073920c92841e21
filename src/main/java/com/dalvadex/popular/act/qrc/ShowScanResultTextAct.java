/*
 * Shows the text passed in the "text" extra in a single full-screen TextView, with no title bar.
 */
package com.dalvadex.popular.act.qrc;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;

public class ShowScanResultTextAct extends BaseAct {
	private TextView tv_show_scan_text;
	private String text;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView adds content, so it comes first
		// here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_show_scan_text);
		text = getIntent().getStringExtra("text");
		
		tv_show_scan_text = (TextView) findViewById(R.id.tv_show_scan_text);
		tv_show_scan_text.setText(text);
	}
}
