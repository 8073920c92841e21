/*
 * Shows the bcType and maxImg extras it was started with in a plain text view under the kill-goods
 * title. maxImg prints as 0 when the extra is absent, and a missing bcType prints as "null".
 */
package com.dalvadex.popular.act.seckill.publish;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;

/**
 * 发布秒杀商品: 显示发布完成后要发的广播 bcType 和最多可选的图片数 maxImg
 */
public class PublishKillGoodsAct extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_plain);
        initView(getString(R.string.lb_live_publish_kill_goods), (TextView) findViewById(R.id.tv_title), (ImageView) findViewById(R.id.iv_left), null, this);
        ((TextView) findViewById(R.id.tv_content)).setText("bcType: " + getIntent().getStringExtra("bcType")
                + "\nmaxImg: " + getIntent().getIntExtra("maxImg", 0));
    }
}
