/*
 * Guide verification page; it only loads the plain live layout and sets the title and back button
 * through initView.
 */
package com.dalvadex.popular.act.my.valida;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;

/**
 * 导游认证
 */
public class LeaderValidateAct extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_plain);
        initView(getString(R.string.lb_live_leader_validate), (TextView) findViewById(R.id.tv_title), (ImageView) findViewById(R.id.iv_left), null, this);
    }
}
