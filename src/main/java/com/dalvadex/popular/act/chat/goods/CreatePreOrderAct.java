/*
 * Shows the name and suggested price of the SyGoods passed as "prod" in a TextView built in code,
 * under the buy-now title. With no "prod" extra the screen is empty.
 */
package com.dalvadex.popular.act.chat.goods;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.model.goods.SyGoods;

/**
 * 预下单: 显示要买的商品 ("prod") 和价格; "oid"/"suggestOid" 为卖家或推荐人
 */
public class CreatePreOrderAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lb_buy_now);
        SyGoods goods = (SyGoods) getIntent().getSerializableExtra("prod");
        TextView tv = new TextView(this);
        // setPadding takes pixels, so the margin is 32 px whatever the screen density.
        tv.setPadding(32, 32, 32, 32);
        if (goods != null) {
            // The price line is built by formatting lb_price with the suggested price as text.
            tv.setText(goods.getNm() + "\n" + getString(R.string.lb_price, String.valueOf(goods.getSuggestPrice())));
        }
        setContentView(tv);
    }
}
