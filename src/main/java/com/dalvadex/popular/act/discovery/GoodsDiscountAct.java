/*
 * Shows the "discount" extra as padded plain text under the goods discount title; a missing extra
 * leaves the view empty.
 */
package com.dalvadex.popular.act.discovery;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.popular.R;

/**
 * 商品优惠说明 ("prodId", 说明 "discount")
 */
public class GoodsDiscountAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lb_goods_discount);
        TextView tv = new TextView(this);
        tv.setPadding(32, 32, 32, 32);
        tv.setText(getIntent().getStringExtra("discount"));
        setContentView(tv);
    }
}
