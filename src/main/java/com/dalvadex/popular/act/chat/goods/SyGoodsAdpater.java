/*
 * Builds one row per SyGoods from item_sy_goods and leaves every tap decision to the
 * IClickGoodsListListener, except audio. Each bind creates Click objects carrying the row position
 * and a fixed type string, so taps always report the goods now in that row. Images come from imgs,
 * or from the pics JSON when imgs is absent, and at most three are shown. The voice button
 * broadcasts ACTION_SHARE_AUDIO_PLAY locally, the same action and extras
 * GoodsIntroduceAct.playAudio uses, with the goods' prodId in place of a message id.
 */
package com.dalvadex.popular.act.chat.goods;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.liveroom.ImgGridAdapter;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyGridView;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商品列表: 点行看介绍 (INTRO), "分享" (SHARE), "购买" (ORDER) 交给 IClickGoodsListListener; 有语音的商品可播放
 */
public class SyGoodsAdpater extends BaseAdapter {

    public interface IClickGoodsListListener {
        /**
         * position indexes the list given to this adapter; type is "INTRO", "SHARE" or "ORDER".
         */
        void onItemClick(int position, String type);
    }

    private List<SyGoods> list;
    private Context mContext;
    private IClickGoodsListListener listener;
    private LoginUser loginUser;
    public List<PicWall> pics = new ArrayList<PicWall>();
    public Map<String, Integer> picIdexMap = new HashMap<String, Integer>();

    public SyGoodsAdpater(List<SyGoods> list, Context context, IClickGoodsListListener listener, LoginUser loginUser) {
        this.list = list;
        this.mContext = context;
        this.listener = listener;
        this.loginUser = loginUser;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A reused row keeps its old contents, so every view below is set again on each call,
            // visibility and listeners included.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sy_goods, parent, false);
        }
        final SyGoods goods = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(goods.getCon());
        TextView tv_price = (TextView) convertView.findViewById(R.id.tv_price);
        // Example: a suggested price of 0 clears the price, a positive one is shown through the
        // lb_rmb format.
        tv_price.setText(goods.getSuggestPrice() > 0 ? mContext.getString(R.string.lb_rmb, String.valueOf(goods.getSuggestPrice())) : "");
        // 从本地库读出的商品只有 pics (图片列表的 JSON)
        List<String> imgs = goods.getImgs();
        // imgs wins when present; the pics JSON is parsed only when imgs is null and pics is
        // non-empty.
        if (imgs == null && !StringUtils.isEmpty(goods.getPics())) {
            imgs = DataGson.getInstance().fromJson(goods.getPics(), new TypeToken<List<String>>() {}.getType());
        }
        List<String> shown = new ArrayList<String>();
        if (imgs != null) {
            // Example: five images show the first three, two show both; the elements are copied
            // into shown, so the grid does not see later changes to imgs.
            shown.addAll(imgs.subList(0, Math.min(3, imgs.size())));
        }
        MyGridView gv_photo = (MyGridView) convertView.findViewById(R.id.gv_photo);
        // A new ImgGridAdapter per bind; an empty list hides the grid.
        gv_photo.setAdapter(new ImgGridAdapter(shown, mContext));
        gv_photo.setVisibility(shown.isEmpty() ? View.GONE : View.VISIBLE);

        TextView tv_voice = (TextView) convertView.findViewById(R.id.tv_voice);
        if (!StringUtils.isEmpty(goods.getVc())) {
            // 语音介绍: 由 AudioMsgPlayerService 播放, 它回报的 gmid 即 prodId
            tv_voice.setText(goods.getIsPlay() == 1 ? R.string.lb_live_voice_stop : R.string.lb_live_voice);
            tv_voice.setVisibility(View.VISIBLE);
            tv_voice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent player = new Intent("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_PLAY");
                    player.putExtra("gmid", goods.getProdId());
                    player.putExtra("amrUri", goods.getVc());
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
                }
            });
        } else {
            // Without vc the button is hidden; an old listener may stay on it but a hidden view
            // gets no taps.
            tv_voice.setVisibility(View.GONE);
        }
        // Fresh listeners each bind keep the reported position in step with the goods now shown.
        convertView.findViewById(R.id.tv_share).setOnClickListener(new Click(position, "SHARE"));
        convertView.findViewById(R.id.tv_order_now).setOnClickListener(new Click(position, "ORDER"));
        convertView.setOnClickListener(new Click(position, "INTRO"));
        return convertView;
    }

    /**
     * Carries a row's position and tap type to the listener.
     */
    private class Click implements View.OnClickListener {
        private final int position;
        private final String type;

        Click(int position, String type) {
            this.position = position;
            this.type = type;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps do nothing.
            if (listener != null) {
                listener.onItemClick(position, type);
            }
        }
    }
}
