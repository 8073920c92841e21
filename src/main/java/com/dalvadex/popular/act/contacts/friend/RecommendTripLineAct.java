/*
 * Shows the "oid" extra as plain text, padded 32 px on every side, under the recommended trip line
 * title; a missing extra shows empty text.
 */
package com.dalvadex.popular.act.contacts.friend;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.popular.R;

/**
 * 好友推荐的线路 ("oid", "open")
 */
public class RecommendTripLineAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lb_rec_trip_line);
        TextView tv = new TextView(this);
        tv.setPadding(32, 32, 32, 32);
        tv.setText(getIntent().getStringExtra("oid"));
        setContentView(tv);
    }
}
