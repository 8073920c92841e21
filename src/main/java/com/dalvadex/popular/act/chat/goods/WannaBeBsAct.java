/*
 * Sets the act_live_plain layout and passes the lb_live_wanna_be_bs title string, the title
 * TextView, the left ImageView, null and this activity to BaseAct.initView; it does nothing else.
 */
package com.dalvadex.popular.act.chat.goods;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;

/**
 * 申请成为商家
 */
public class WannaBeBsAct extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_plain);
        initView(getString(R.string.lb_live_wanna_be_bs), (TextView) findViewById(R.id.tv_title), (ImageView) findViewById(R.id.iv_left), null, this);
    }
}
