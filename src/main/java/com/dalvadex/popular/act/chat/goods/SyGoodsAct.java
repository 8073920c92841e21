/*
 * Shows the raw gno, tp and oid intent extras on the plain live layout under the choose-goods
 * title. A missing extra appears as the text "null" through string concatenation.
 */
package com.dalvadex.popular.act.chat.goods;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;

/**
 * 选择要转发到群里的商品: 显示群号 gno, 群类型 tp 和对方 oid
 */
public class SyGoodsAct extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_plain);
        initView(getString(R.string.lb_live_choose_goods), (TextView) findViewById(R.id.tv_title), (ImageView) findViewById(R.id.iv_left), null, this);
        ((TextView) findViewById(R.id.tv_content)).setText("gno: " + getIntent().getStringExtra("gno")
                + "\ntp: " + getIntent().getStringExtra("tp") + "\noid: " + getIntent().getStringExtra("oid"));
    }
}
