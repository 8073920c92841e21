/*
 * Shows a tap-through sequence of hint images, chosen by the "type" string extra of the launching
 * intent. onCreate must set the layout before initView looks up the three image views. For each of
 * the three known types, the welcome image shows first. Tapping it swaps to the second hint image,
 * and tapping that closes the activity. Any other type attaches no click handlers, so the welcome
 * image stays shown.
 */
package com.dalvadex.popular.act.follow;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;

public class HintImageAct extends BaseAct {
	/**
	 * These constants are the values that initView compares with the "type" extra.
	 */
	public  static final String HINT_LIVEROOM = "HINT_LIVEROOM";
	public  static final String HINT_TOURPDUACT = "HINT_TOURPDUACT";
	public  static final String HINT_TRIPSHAREACT = "HINT_TRIPSHAREACT";
	
	private String type;
	private ImageView iv_welcome,iv_hint_add_friend,iv_hint_create_group;

	@Override
	protected void onCreate(
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_hint_image);
		type = getIntent().getStringExtra("type");
		initView();
	}
	
	void initView(){
		iv_welcome = (ImageView) findViewById(R.id.iv_welcome);
		iv_hint_add_friend = (ImageView) findViewById(R.id.iv_hint_add_friend);
		iv_hint_create_group = (ImageView) findViewById(R.id.iv_hint_create_group);
		iv_welcome.setVisibility(View.VISIBLE);
		if (type.equals(HINT_LIVEROOM)) {
			// For the live room, the create-group hint is hidden, so the sequence has two images.
			iv_hint_create_group.setVisibility(View.GONE);
			iv_welcome.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					iv_welcome.setVisibility(View.GONE);
					iv_hint_add_friend.setVisibility(View.VISIBLE);
				}
			});
			iv_hint_add_friend.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					iv_hint_add_friend.setVisibility(View.GONE);
					iv_hint_create_group.setVisibility(View.GONE);
					// Finishing here is the only exit this path offers from the hint screen.
					finish();
				}
			});
		}else if (type.equals(HINT_TOURPDUACT)) {
			iv_welcome.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					iv_welcome.setVisibility(View.GONE);
					iv_hint_add_friend.setVisibility(View.VISIBLE);
				}
			});
			iv_hint_add_friend.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					iv_hint_add_friend.setVisibility(View.GONE);
					finish();
				}
			});
		}else if(type.equals(HINT_TRIPSHAREACT)) {
			// The second view gets a different drawable before it becomes visible, so this type
			// reuses the same two-step flow.
			iv_hint_add_friend.setImageResource(R.drawable.pdu_broadcast_hint);
			iv_welcome.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					iv_welcome.setVisibility(View.GONE);
					iv_hint_add_friend.setVisibility(View.VISIBLE);
				}
			});
			iv_hint_add_friend.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					iv_hint_add_friend.setVisibility(View.GONE);
					finish();
				}
			});
		}
	}
}
