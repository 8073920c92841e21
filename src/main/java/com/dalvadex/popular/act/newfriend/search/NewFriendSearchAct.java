package com.dalvadex.popular.act.newfriend.search;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.popular.R;

/**
 * 按手机号找朋友
 */
public class NewFriendSearchAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lb_search_friend_by_tel);
        TextView tv = new TextView(this);
        tv.setPadding(32, 32, 32, 32);
        tv.setText(R.string.lb_search_friend_by_tel_tip);
        setContentView(tv);
    }
}
