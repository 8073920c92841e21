/*
 * Shows the "name" extra as plain text under the all-lives title.
 */
package com.dalvadex.popular.act.contacts.friend;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.popular.R;

/**
 * 好友的全部直播间 ("oid", 名字 "name")
 */
public class FriendAllLivesAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lb_all_lives);
        TextView tv = new TextView(this);
        // Padding is in raw pixels, 32 on every side, not dp.
        tv.setPadding(32, 32, 32, 32);
        tv.setText(getIntent().getStringExtra("name"));
        setContentView(tv);
    }
}
