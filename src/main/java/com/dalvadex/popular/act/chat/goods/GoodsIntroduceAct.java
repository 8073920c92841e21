/*
 * Shows the content of the SyGoods passed as "prod" on the plain live layout, adding a price line
 * only when the suggested price is positive. Three public methods let callers act on shared
 * messages: entering a room, sending a like for a message id, and broadcasting an audio-play
 * request. playAudio sends the same action and "gmid"/"amrUri" extras as the voice button in
 * SyGoodsAdpater, so one receiver serves both.
 */
package com.dalvadex.popular.act.chat.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.TripShare;
import com.dalvadex.popular.utils.HttpUtil;

import org.xutils.http.RequestParams;

/**
 * 商品介绍: 显示传入的商品 (extra "prod", 商品群号 "gno")
 */
public class GoodsIntroduceAct extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_plain);
        // initView from BaseAct sets the title text and the left button of the layout.
        initView(getString(R.string.lb_live_goods_introduce), (TextView) findViewById(R.id.tv_title), (ImageView) findViewById(R.id.iv_left), null, this);
        SyGoods goods = (SyGoods) getIntent().getSerializableExtra("prod");
        if (goods != null) {
            String text = goods.getCon();
            // A price of 0 or less adds no price line.
            if (goods.getSuggestPrice() > 0) {
                text += "\n" + getString(R.string.lb_rmb, String.valueOf(goods.getSuggestPrice()));
            }
            ((TextView) findViewById(R.id.tv_content)).setText(text);
        }
    }

    /** 进入分享里的群 */
    public void enterRoom(String gno) {
        // Passes the group number with the fixed flag "N" to the base class.
        enterLRoom(gno, "N");
    }

    /** 点赞 */
    public void clickFv(GMsg gm, int position) {
        RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/fvr/172229");
        // Only the message's mid is sent; no handler is given, so no reply is processed here.
        params.addBodyParameter("mid", gm.getMid());
        HttpUtil.getInstance().HttpPost(params, null, null, null);
    }

    /** 播放分享里的语音 */
    public void playAudio(TripShare ts, GMsg msg) {
        Intent player = new Intent("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_PLAY");
        // The player gets the message's gmid and the share's vc audio reference as amrUri.
        player.putExtra("gmid", msg.getGmid());
        player.putExtra("amrUri", ts.getVc());
        LocalBroadcastManager.getInstance(this).sendBroadcast(player);
    }
}
