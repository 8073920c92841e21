/*
 * Builds and binds one chat list row that shows a shared goods item with text, photos, an optional
 * voice clip, a price and buy or introduce actions. getGlobalGoodsInfoView reuses the recycled row
 * when its tag is a GlobalGoodsInfoHolder and otherwise inflates a new row and caches every child
 * view in a fresh holder. goodsInfoFillData then shows or hides the time header and parses the
 * message body into a SyGoods. It passes that to showMsg, which picks the right or left panel and
 * rebinds every view on it. addTag fills up to three tag avatars, and only the left panel calls
 * it.
 */
package com.dalvadex.popular.act.chat;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.adapter.TripImageGridAdapter;
import com.dalvadex.popular.act.chat.goods.CreatePreOrderAct;
import com.dalvadex.popular.act.chat.utils.ChatFHeadUtil;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.picwall.PicWallUtils;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.OrgTags;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyGridView;
import com.dalvadex.popular.view.RoundAngleFImageView;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * Holds only static helpers. All per-row state lives in GlobalGoodsInfoHolder objects stored as
 * the tags of recycled row views.
 */
public class GlobalGoodsInfoView {

    /**
     * Shared default-locale formatter. NumberFormat instances are not synchronized, so any use
     * from more than one thread needs outside locking.
     */
    public static final NumberFormat NBF = NumberFormat.getInstance();

    /**
     * Returns the row view to show for msg. It is convertView when that can be reused, otherwise a
     * newly inflated layout. lastLts is compared with the message's glts to decide on the time
     * header, and -1 forces the header to show. The other arguments are passed on unchanged to the
     * fill step.
     */
    public static View getGlobalGoodsInfoView(final GroupChatAct act, final String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final DisplayImageOptions options, View convertView, final GMsg msg, int position, final LoginUser user, final long lastLts) {
        GlobalGoodsInfoHolder holder = null;
        // A null convertView means the list has no recycled row, so the layout is inflated and
        // every child view is looked up once here.
        if (convertView == null) {
            holder = new GlobalGoodsInfoHolder();
            // Inflating with a null parent means the root's layout_ attributes are not resolved
            // against the list. The list applies its own layout params when it adds the row.
            convertView = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_global_goods_info, null);
            holder.iv_head_left = (ImageView) convertView.findViewById(R.id.iv_head_left);
            holder.iv_head_right = (ImageView) convertView.findViewById(R.id.iv_head_right);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_name_left = (TextView) convertView.findViewById(R.id.tv_name_left);
            holder.ll_msg_left = (LinearLayout) convertView.findViewById(R.id.ll_msg_left);
            holder.tv_ctn_left = (TextView) convertView.findViewById(R.id.tv_ctn_left);
            holder.gv_photo_left = (MyGridView) convertView.findViewById(R.id.gv_photo_left);
            holder.tv_name_right = (TextView) convertView.findViewById(R.id.tv_name_right);
            holder.ll_msg_right = (LinearLayout) convertView.findViewById(R.id.ll_msg_right);
            holder.tv_ctn_right = (TextView) convertView.findViewById(R.id.tv_ctn_right);
            holder.gv_photo_right = (MyGridView) convertView.findViewById(R.id.gv_photo_right);

            holder.iv_head_bg_left = (ImageView) convertView.findViewById(R.id.iv_head_bg_left);
            holder.ll_identy_left = (LinearLayout) convertView.findViewById(R.id.ll_identy_left);
            holder.iv_head_bg_right = (ImageView) convertView.findViewById(R.id.iv_head_bg_right);
            holder.ll_identy_right = (LinearLayout) convertView.findViewById(R.id.ll_identy_right);

            holder.iv_identy_left = (ImageView) convertView.findViewById(R.id.iv_identy_left);
            holder.tv_identy_left = (TextView) convertView.findViewById(R.id.tv_identy_left);
            holder.iv_identy_right = (ImageView) convertView.findViewById(R.id.iv_identy_right);
            holder.tv_identy_right = (TextView) convertView.findViewById(R.id.tv_identy_right);

            holder.ll_left_audio_dis_id = (LinearLayout) convertView.findViewById(R.id.ll_left_audio_dis_id);
            holder.iv_left_audio_speeker_id = (ImageView) convertView.findViewById(R.id.iv_left_audio_speeker_id);
            holder.tv_left_audio_time_id = (TextView) convertView.findViewById(R.id.tv_left_audio_time_id);
            holder.ll_right_audio_dis_id = (LinearLayout) convertView.findViewById(R.id.ll_right_audio_dis_id);
            holder.iv_right_audio_speeker_id = (ImageView) convertView.findViewById(R.id.iv_right_audio_speeker_id);
            holder.tv_right_audio_time_id = (TextView) convertView.findViewById(R.id.tv_right_audio_time_id);

            holder.tv_s_price_right = (TextView) convertView.findViewById(R.id.tv_s_price_right);
            holder.tv_s_price_left = (TextView) convertView.findViewById(R.id.tv_s_price_left);
            holder.ll_tags= (LinearLayout) convertView.findViewById(R.id.ll_tags);

            holder.iv_head_left_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_left_offical);
            holder.iv_head_right_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_right_offical);

            holder.ll_introduce_id_left = (LinearLayout) convertView.findViewById(R.id.ll_introduce_id_left);
            holder.ll_introduce_id_right = (LinearLayout) convertView.findViewById(R.id.ll_introduce_id_right);
            holder.ll_order_id_left = (LinearLayout) convertView.findViewById(R.id.ll_order_id_left);
            holder.ll_order_id_right = (LinearLayout) convertView.findViewById(R.id.ll_order_id_right);

            holder.tv_buy_type_left= (TextView) convertView.findViewById(R.id.tv_buy_type_left);
            holder.tv_buy_type_right= (TextView) convertView.findViewById(R.id.tv_buy_type_right);

            // The picture list and index map start empty. They are replaced with new instances
            // each time a bubble with images is bound.
            holder.pics = new ArrayList<PicWall>();
            holder.picIdexMap = new HashMap<String, Integer>();

            // Keeps the holder on the row so a recycled view skips every findViewById call above.
            convertView.setTag(holder);
        } else {
            // A recycled row can come from another message type in the same list, with a different
            // tag object. Only a GlobalGoodsInfoHolder tag shows that the row has this layout.
            if(convertView.getTag() instanceof GlobalGoodsInfoHolder){

                holder = (GlobalGoodsInfoHolder) convertView.getTag();
            }else{
                holder = new GlobalGoodsInfoHolder();
                // The unusable recycled view is dropped. Because the newly inflated one is
                // assigned to convertView, it is what the method returns.
                convertView = LayoutInflater.from(act).inflate(R.layout.item_chat_msg_global_goods_info, null);
                holder.iv_head_left = (ImageView) convertView.findViewById(R.id.iv_head_left);
                holder.iv_head_right = (ImageView) convertView.findViewById(R.id.iv_head_right);
                holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                holder.tv_name_left = (TextView) convertView.findViewById(R.id.tv_name_left);
                holder.ll_msg_left = (LinearLayout) convertView.findViewById(R.id.ll_msg_left);
                holder.tv_ctn_left = (TextView) convertView.findViewById(R.id.tv_ctn_left);
                holder.gv_photo_left = (MyGridView) convertView.findViewById(R.id.gv_photo_left);
                holder.tv_name_right = (TextView) convertView.findViewById(R.id.tv_name_right);
                holder.ll_msg_right = (LinearLayout) convertView.findViewById(R.id.ll_msg_right);
                holder.tv_ctn_right = (TextView) convertView.findViewById(R.id.tv_ctn_right);
                holder.gv_photo_right = (MyGridView) convertView.findViewById(R.id.gv_photo_right);


                holder.iv_head_bg_left = (ImageView) convertView.findViewById(R.id.iv_head_bg_left);
                holder.ll_identy_left = (LinearLayout) convertView.findViewById(R.id.ll_identy_left);
                holder.iv_head_bg_right = (ImageView) convertView.findViewById(R.id.iv_head_bg_right);
                holder.ll_identy_right = (LinearLayout) convertView.findViewById(R.id.ll_identy_right);

                holder.iv_identy_left = (ImageView) convertView.findViewById(R.id.iv_identy_left);
                holder.tv_identy_left = (TextView) convertView.findViewById(R.id.tv_identy_left);
                holder.iv_identy_right = (ImageView) convertView.findViewById(R.id.iv_identy_right);
                holder.tv_identy_right = (TextView) convertView.findViewById(R.id.tv_identy_right);

                holder.ll_left_audio_dis_id = (LinearLayout) convertView.findViewById(R.id.ll_left_audio_dis_id);
                holder.iv_left_audio_speeker_id = (ImageView) convertView.findViewById(R.id.iv_left_audio_speeker_id);
                holder.tv_left_audio_time_id = (TextView) convertView.findViewById(R.id.tv_left_audio_time_id);
                holder.ll_right_audio_dis_id = (LinearLayout) convertView.findViewById(R.id.ll_right_audio_dis_id);
                holder.iv_right_audio_speeker_id = (ImageView) convertView.findViewById(R.id.iv_right_audio_speeker_id);
                holder.tv_right_audio_time_id = (TextView) convertView.findViewById(R.id.tv_right_audio_time_id);

                holder.ll_tags= (LinearLayout) convertView.findViewById(R.id.ll_tags);

                holder.pics = new ArrayList<PicWall>();
                holder.picIdexMap = new HashMap<String, Integer>();
                holder.tv_s_price_right = (TextView) convertView.findViewById(R.id.tv_s_price_right);
                holder.tv_s_price_left = (TextView) convertView.findViewById(R.id.tv_s_price_left);

                holder.iv_head_left_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_left_offical);
                holder.iv_head_right_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_right_offical);

                holder.ll_introduce_id_left = (LinearLayout) convertView.findViewById(R.id.ll_introduce_id_left);
                holder.ll_introduce_id_right = (LinearLayout) convertView.findViewById(R.id.ll_introduce_id_right);
                holder.ll_order_id_left = (LinearLayout) convertView.findViewById(R.id.ll_order_id_left);
                holder.ll_order_id_right = (LinearLayout) convertView.findViewById(R.id.ll_order_id_right);

                holder.tv_buy_type_left= (TextView) convertView.findViewById(R.id.tv_buy_type_left);
                holder.tv_buy_type_right= (TextView) convertView.findViewById(R.id.tv_buy_type_right);
                convertView.setTag(holder);
            }
        }
        // Runs for fresh and reused rows alike. Any view state the fill path leaves alone
        // therefore carries over from whatever message the recycled row showed before.
        goodsInfoFillData(act, uoid, mLoader, head_options, options, holder, msg, position, user, lastLts);
        return convertView;
    }

    /**
     * 填充数据
     **/
    private static void goodsInfoFillData(final GroupChatAct act, final String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final DisplayImageOptions options, final GlobalGoodsInfoHolder holder, final GMsg msg, final int position, final LoginUser user, final long lastLts) {
        // Tags the date view with the message being bound.
        holder.tv_date.setTag(msg);
        SyGoods ts = null;
        // The header shows only for a positive lts, and then only when lastLts is -1 or differs
        // from this message's glts. Example: lastLts 5000 and glts 5000 hides it, while glts 6000
        // shows it. The -1 test keeps the first row's header even if its glts is also -1.
        if ((msg.getLts() > 0)&&((lastLts != msg.getGlts())||(lastLts==-1))) {
            holder.tv_date.setVisibility(View.VISIBLE);
            // Messages from today show only hour and minute through sdf_HHMM. Older ones use
            // sdf_YYYYMMDD_HHSS through FormatUitl.
            if (DateUtil.isToday(msg.getLts())) {
                holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            holder.tv_date.setVisibility(View.GONE);
        }
        // With an empty body, or if fromJson returns null, ts stays null and showMsg is skipped.
        // The bubble views then keep what they showed before.
        if (!StringUtils.isEmpty(msg.getMsg())) {
            ts = SyGoods.fromJson(msg.getMsg());
        }
        if (ts != null) {
            showMsg(act, uoid, mLoader, head_options, options, holder, msg, user, ts);
        }
    }




    /**
     * Puts the goods bubble on the right or the left and binds it. The right side is chosen when
     * one of these holds, and only if act.gp is non-null. First, the group type is not "25" and
     * the sender is uoid. Second, the type is "25", the owner is uoid and the sender is uoid.
     * Third, the type is "25", uoid is in a non-empty adminIds and the sender is uoid. Fourth, the
     * type is "25", uoid is neither the owner nor in a non-empty adminIds, and the sender is uoid
     * or is neither the owner nor an admin. Fifth, the type is "25", uoid is not the owner,
     * adminIds is null or empty, and the sender is uoid or anyone but the owner. Every other case,
     * including a null act.gp, goes left. uoid must be non-null whenever act.gp is set, since
     * equals is called on it.
     */
    private static void showMsg(final GroupChatAct act, final String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final DisplayImageOptions options, final GlobalGoodsInfoHolder holder, final GMsg msg, final LoginUser user, final SyGoods ts) {
        // 决定消息显示在右侧还是左侧
        if (((act.gp != null)
                && (!"25".equals(act.gp.getTp())) && (uoid.equals(msg.getOid())))

                || ((act.gp != null)
                && (!StringUtils.isEmpty(act.gp.getOid()))
                && ("25".equals(act.gp.getTp())) && (uoid.equals(act.gp.getOid())) && (uoid.equals(msg.getOid())))

                || ((act.gp != null)
                && (!StringUtils.isEmpty(act.gp.getOid()))
                && ("25".equals(act.gp.getTp())) && (act.adminIds != null && act.adminIds.size() > 0) && (act.adminIds.contains(uoid)) && (uoid.equals(msg.getOid())))

                || ((act.gp != null)
                && (!StringUtils.isEmpty(act.gp.getOid()))
                && ("25".equals(act.gp.getTp())) && (!uoid.equals(act.gp.getOid())) && (act.adminIds != null && act.adminIds.size() > 0) && (!act.adminIds.contains(uoid)) &&
                ((!act.gp.getOid().equals(msg.getOid()) && act.adminIds != null && act.adminIds.size() > 0 && !act.adminIds.contains(msg.getOid())) || (uoid.equals(msg.getOid()))))
                || ((act.gp != null)
                && (!StringUtils.isEmpty(act.gp.getOid()))
                && ("25".equals(act.gp.getTp())) && (!uoid.equals(act.gp.getOid())) && (act.adminIds == null || act.adminIds.isEmpty()) &&
                ((!act.gp.getOid().equals(msg.getOid())) || (uoid.equals(msg.getOid())))))
        {
            // Right panel: the left panel is hidden so a recycled row shows only one bubble.
            holder.ll_msg_left.setVisibility(View.GONE);
            holder.ll_msg_right.setVisibility(View.VISIBLE);
            // Passes the group, forbidden state and admin list so the avatar helper can draw the
            // head and identity badge for the right side.
            ChatFHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden,act.adminIds, "right", holder.iv_head_bg_right, holder.ll_identy_right, holder.iv_identy_right, holder.tv_identy_right, holder.iv_head_right,holder.iv_head_right_f,true);
            // The right bubble never shows a sender name, so the text is cleared as well as
            // hidden.
            holder.tv_name_right.setText("");
            holder.tv_name_right.setVisibility(View.GONE);
            holder.tv_buy_type_right.setText(act.getString(R.string.lb_buy_now));
            // Tapping the content opens MsgConViewAct with the full text under "txt". The text is
            // read from the view at click time, so it always matches what is on screen.
            if (!StringUtils.isEmpty(ts.getCon())) {
                holder.tv_ctn_right.setText(ts.getCon());
                holder.tv_ctn_right.setVisibility(View.VISIBLE);
                holder.tv_ctn_right.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String con = ((TextView) v).getText().toString();
                        if (!StringUtils.isEmpty(con)) {
                            Intent intent = new Intent(act, MsgConViewAct.class);
                            intent.putExtra("txt", con);
                            act.startActivity(intent);
                        }

                    }
                });
            } else {
                // The listener is removed on empty content so a recycled row cannot open text from
                // an earlier message.
                holder.tv_ctn_right.setText("");
                holder.tv_ctn_right.setOnClickListener(null);
                holder.tv_ctn_right.setVisibility(View.GONE);
            }
            //图片
            List<String> tempUrl = new ArrayList<String>();
            if (ts.getImgs() != null && ts.getImgs().size() > 0) {
                tempUrl.addAll(ts.getImgs());
            }
            if (tempUrl != null && tempUrl.size() > 0) {
                int size = tempUrl.size();
                // One image uses a 2-column grid and two or more use 3 columns.
                if (size == 1) {
                    holder.gv_photo_right.setNumColumns(2);
                } else {
                    holder.gv_photo_right.setNumColumns(3);
                }
                // New list and map on every bind, filled by PicWallUtils from msg. An adapter
                // built for an earlier message keeps its own instances and is not changed.
                holder.pics = new ArrayList<PicWall>();
                holder.picIdexMap = new HashMap<String, Integer>();
                PicWallUtils.setPicWallFromMsgTripShare(msg, holder.pics, holder.picIdexMap);

                // Copied so the placeholder inserted below does not change the list held by ts.
                List<String> tempImgs = new ArrayList<String>(tempUrl);
                // With four images an empty entry goes in at index 2. [a,b,c,d] becomes
                // [a,b,"",c,d], which in 3 columns lays out as a b blank, then c d.
                if (tempImgs.size() == 4) {
                    tempImgs.add(2, "");
                }
                // The adapter gets the padded URL list together with the message's picture list
                // and index map. The holder keeps only this latest adapter.
                holder.tigAdapter = new TripImageGridAdapter(act, msg, tempImgs, options, holder.pics, holder.picIdexMap, null);
                holder.gv_photo_right.setAdapter(holder.tigAdapter);
                holder.gv_photo_right.setVisibility(View.VISIBLE);
            } else {
                holder.gv_photo_right.setVisibility(View.GONE);
            }

            //语音
            holder.ll_right_audio_dis_id.setVisibility(View.GONE);
            // The voice block was hidden just above and is shown again only when the goods carry a
            // voice clip, which resets recycled rows.
            if (!TextUtils.isEmpty(ts.getVc())) {
                holder.ll_right_audio_dis_id.setVisibility(View.VISIBLE);
                // An isPlay of 1 shows the animated speaker and starts it. The cast holds only
                // while anim_audio_share_speeker inflates to an AnimationDrawable. Otherwise any
                // view animation is cleared and the static icon is set.
                if (1 == msg.getIsPlay()) {
                    holder.iv_right_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
                    AnimationDrawable dd = (AnimationDrawable) holder.iv_right_audio_speeker_id.getDrawable();
                    dd.start();
                } else {
                    holder.iv_right_audio_speeker_id.setAnimation(null);
                    holder.iv_right_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
                }
                // Shows the clip length in seconds followed by two single quotes, for example
                // 12''.
                holder.tv_right_audio_time_id.setText(ts.getSec() + "''");
                // Sends the clip location as "amrUri" and the message id as "gmid" in a local
                // broadcast. Only receivers registered with LocalBroadcastManager in this process
                // get it.
                holder.ll_right_audio_dis_id.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent player = new Intent("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_PLAY");
                        player.putExtra("amrUri", ts.getVc());
                        player.putExtra("gmid", msg.getGmid());
                        LocalBroadcastManager.getInstance(act).sendBroadcast(player);
                    }
                });
            }

            //价格
            if (ts.getSuggestPrice() > 0) {
                // The price is truncated to an int, not rounded: 12.9 shows as 12 inside
                // lb_paper_amount_rmb_2. A non-empty unit is appended after a slash, so unit "box"
                // gives the formatted amount followed by "/box".
                StringBuilder sb=new StringBuilder(act.getString(R.string.lb_paper_amount_rmb_2, String.valueOf(Double.valueOf(ts.getSuggestPrice()).intValue())));
                if(!StringUtils.isEmpty(ts.getProdUnit())){
                    sb.append("/" ).append(ts.getProdUnit());
                }
                holder.tv_s_price_right.setText(sb.toString());


            } else {
                // A zero or negative price clears the text so a recycled row shows no old price.
                holder.tv_s_price_right.setText("");

            }
            // Returning true consumes the long press, so the content click listener does not
            // fire when the finger lifts.
            holder.tv_ctn_right.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    // Opens the message's more-actions dialog. The two extra arguments are null
                    // for goods messages.
                    act.showMoreDialog(msg, null, null);
                    return true;
                }
            });

            //介绍
            holder.ll_introduce_id_right.setTag(ts);
            // The goods are read back from the view tag set just above. The handler finds or
            // creates the local SyLR record keyed by prodId. After 500 ms it finishes this chat
            // and opens a new GroupChatAct with "gno" set to the prodId and "prod" set to the
            // goods.
            holder.ll_introduce_id_right.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SyGoods goods = (SyGoods) v.getTag();
                    // Looks up an existing record in the local database configured by
                    // MyApp.daoConfig.
                    SyLR syLR =GpDao.getSyGp(x.getDb(MyApp.daoConfig), goods.getProdId());
                    // When no record exists, one is created with fixed field values and saved, so
                    // a later tap finds it.
                    if (syLR == null) {
                        syLR = new SyLR();
                        syLR.setGno(goods.getProdId());
                        syLR.setEp("Y");
                        syLR.setNm(goods.getCon());
                        syLR.setSt("N");
                        syLR.setTp("20");
                        syLR.setOtp("BS");
                        GpDao.saveSyGp(x.getDb(MyApp.daoConfig), syLR);
                    }
                    // Applies to both the found and the new record. It changes only the in-memory
                    // object, since no save follows.
                    syLR.setOtp("BS");
                    // Handler() binds to the current thread's looper, which is the main thread
                    // inside a click callback. The restart therefore runs on the UI thread.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            // The current chat finishes before the new one starts, so the back
                            // stack does not keep both chats.
                            act.finish();
                            Intent intent=new Intent(act, GroupChatAct.class);
                            intent.putExtra("gno", goods.getProdId());
                            intent.putExtra("prod",goods);
                            act.startActivity(intent);
                        }
                    }, 500);
                }
            });
            holder.ll_order_id_right.setTag(ts);
            // Anonymous sessions (token_type "anony") go to the login screen first. Goods that
            // goodsIsEmpty rejects show the lb_goods_un_buy message. Otherwise the pre-order
            // screen opens with the goods.
            holder.ll_order_id_right.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SyGoods goods = (SyGoods) v.getTag();
                    if(act.token_type!=null&&"anony".equals(act.token_type)){
                        act.startActivity(new Intent(act, LoginSpeAct.class));
                    }  else if(SyGoods.goodsIsEmpty(goods)){
                        DialogUtils.showMessage(act,act.getResources().getString(R.string.lb_goods_un_buy));
                    }else {
                        Intent orderIntent=new Intent(act, CreatePreOrderAct.class);
                        // In a single chat the sender's oid is passed as "suggestOid" when it is
                        // non-empty. Group chats never pass it.
                        if(act.isSingleChat&&!StringUtils.isEmpty(msg.getOid())){
                            orderIntent.putExtra("suggestOid", msg.getOid());
                        }
                        orderIntent.putExtra("prod",goods);
                        act.startActivity(orderIntent);
                    }
                }
            });
        } else {
            // Left panel: the mirror of the right branch, plus a sender name and tag avatars.
            holder.ll_msg_left.setVisibility(View.VISIBLE);
            holder.ll_msg_right.setVisibility(View.GONE);
            ChatFHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden,act.adminIds, "left", holder.iv_head_bg_left, holder.ll_identy_left, holder.iv_identy_left, holder.tv_identy_left, holder.iv_head_left,holder.iv_head_left_f,true);
            // Only left bubbles get tag avatars. addTag clears the tag row before filling it.
            addTag(act,msg,holder);
            holder.tv_buy_type_left.setText(act.getString(R.string.lb_buy_now));
            // The local nickname for the sender wins. msg.getNm() is the fallback, and when both
            // are empty the text is cleared without changing visibility.
            String nkm = ChatFHeadUtil.getUserNickName(msg.getOid());
            if (!StringUtils.isEmpty(nkm)) {
                holder.tv_name_left.setText(nkm);
                holder.tv_name_left.setVisibility(View.VISIBLE);
            } else if (!StringUtils.isEmpty(msg.getNm())) {
                holder.tv_name_left.setText(msg.getNm());
                holder.tv_name_left.setVisibility(View.VISIBLE);
            } else {
                holder.tv_name_left.setText("");
            }

            // Single chats hide the name even when one was found above.
            if (act.isSingleChat) {
                holder.tv_name_left.setVisibility(View.GONE);
            }
            // Same behaviour as the right side: tapping opens the full text and long press opens
            // the more dialog.
            if (!StringUtils.isEmpty(ts.getCon())) {
                holder.tv_ctn_left.setText(ts.getCon());

                holder.tv_ctn_left.setVisibility(View.VISIBLE);
                holder.tv_ctn_left.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String con = ((TextView) v).getText().toString();
                        if (!StringUtils.isEmpty(con)) {
                            Intent intent = new Intent(act, MsgConViewAct.class);
                            intent.putExtra("txt", con);
                            act.startActivity(intent);
                        }

                    }
                });
            } else {
                holder.tv_ctn_left.setText("");
                holder.tv_ctn_left.setOnClickListener(null);
                holder.tv_ctn_left.setVisibility(View.GONE);
            }
            //图片
            if (ts.getImgs() != null && ts.getImgs().size() > 0) {
                // Reads the size from ts directly. Unlike the right branch, no intermediate copy
                // is made before the check.
                int size = ts.getImgs().size();
                if (size == 1) {
                    holder.gv_photo_left.setNumColumns(2);
                } else {
                    holder.gv_photo_left.setNumColumns(3);
                }
                holder.pics = new ArrayList<PicWall>();
                holder.picIdexMap = new HashMap<String, Integer>();
                PicWallUtils.setPicWallFromMsgTripShare(msg, holder.pics, holder.picIdexMap);
                // Copied so the empty entry inserted for four images does not change ts's own
                // list.
                List<String> tempImgs = new ArrayList<String>(ts.getImgs());
                if (tempImgs.size() == 4) {
                    tempImgs.add(2, "");
                }
                holder.tigAdapter = new TripImageGridAdapter(act, msg, tempImgs, options, holder.pics, holder.picIdexMap, null);
                holder.gv_photo_left.setAdapter(holder.tigAdapter);
                holder.gv_photo_left.setVisibility(View.VISIBLE);
            } else {
                holder.gv_photo_left.setVisibility(View.GONE);
            }
            //语音
            holder.ll_left_audio_dis_id.setVisibility(View.GONE);
            // The block was hidden just above and is reshown only when a voice clip is present.
            if (!TextUtils.isEmpty(ts.getVc())) {
                holder.ll_left_audio_dis_id.setVisibility(View.VISIBLE);
                if (1 == msg.getIsPlay()) {
                    holder.iv_left_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
                    AnimationDrawable dd = (AnimationDrawable) holder.iv_left_audio_speeker_id.getDrawable();
                    dd.start();
                } else {
                    holder.iv_left_audio_speeker_id.setAnimation(null);
                    holder.iv_left_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
                }
                // Clip length in seconds followed by two single quotes.
                holder.tv_left_audio_time_id.setText(ts.getSec() + "''");
                holder.ll_left_audio_dis_id.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        Intent player = new Intent("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_PLAY");
                        player.putExtra("amrUri", ts.getVc());
                        player.putExtra("gmid", msg.getGmid());
                        LocalBroadcastManager.getInstance(act).sendBroadcast(player);
                    }
                });
            }

            //价格
            if (ts.getSuggestPrice() > 0) {
                // Truncates the price to an int and appends the unit after a slash, exactly as on
                // the right side.
                StringBuilder sb=new StringBuilder( act.getString(R.string.lb_paper_amount_rmb_2, String.valueOf(Double.valueOf(ts.getSuggestPrice()).intValue())));
                if(!StringUtils.isEmpty(ts.getProdUnit())){
                    sb.append("/" ).append(ts.getProdUnit());
                }
                holder.tv_s_price_left.setText(sb.toString());
            } else {
                holder.tv_s_price_left.setText("");

            }

            // Returning true consumes the long press, so the content click does not also fire.
            holder.tv_ctn_left.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View arg0) {
                    act.showMoreDialog(msg, null, null);
                    return true;
                }
            });

            //介绍
            holder.ll_introduce_id_left.setTag(ts);
            // The left side checks goodsIsEmpty before anything else and shows lb_goods_un_scan
            // instead of touching the database. Otherwise it follows the same find-or-create and
            // delayed restart path as the right side.
            holder.ll_introduce_id_left.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SyGoods goods = (SyGoods) v.getTag();
                    if(SyGoods.goodsIsEmpty(goods)){
                        DialogUtils.showMessage(act,act.getResources().getString(R.string.lb_goods_un_scan));
                    }else {
                        SyLR syLR =GpDao.getSyGp(x.getDb(MyApp.daoConfig), goods.getProdId());
                        if (syLR == null) {
                            syLR = new SyLR();
                            syLR.setGno(goods.getProdId());
                            syLR.setEp("Y");
                            syLR.setNm(goods.getCon());
                            syLR.setSt("N");
                            syLR.setTp("20");
                            syLR.setOtp("BS");
                            GpDao.saveSyGp(x.getDb(MyApp.daoConfig), syLR);
                        }
                        // Set on the in-memory record whether it was found or newly saved.
                        syLR.setOtp("BS");
                        // The 500 ms delay runs on the main looper, after which this chat finishes
                        // and a new GroupChatAct opens with the goods.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                act.finish();
                                Intent intent=new Intent(act, GroupChatAct.class);
                                intent.putExtra("gno", goods.getProdId());
                                intent.putExtra("prod",goods);
                                act.startActivity(intent);
                            }
                        }, 500);
                    }

                }
            });
            holder.ll_order_id_left.setTag(ts);
            // Same gating as the right side: anonymous sessions log in, empty goods show
            // lb_goods_un_buy, and otherwise the pre-order screen opens.
            holder.ll_order_id_left.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    SyGoods goods = (SyGoods) v.getTag();
                    if(act.token_type!=null&&"anony".equals(act.token_type)){
                        act.startActivity(new Intent(act, LoginSpeAct.class));
                    } else  if(SyGoods.goodsIsEmpty(goods)){
                            DialogUtils.showMessage(act,act.getResources().getString(R.string.lb_goods_un_buy));
                        }else {
                        Intent orderIntent=new Intent(act, CreatePreOrderAct.class);
                        // suggestOid is sent only in a single chat with a non-empty sender oid.
                        if(act.isSingleChat&&!StringUtils.isEmpty(msg.getOid())){
                            orderIntent.putExtra("suggestOid", msg.getOid());
                        }
                        orderIntent.putExtra("prod",goods);
                        act.startActivity(orderIntent);
                    }
                }
            });
        }
    }

    /**
     * Parses the message's tags JSON into OrgTags and adds up to three avatar views to the tag
     * row. An entry gets a click listener only when it has a URL.
     */
    private static void addTag(GroupChatAct chatAct,GMsg gMsg,GlobalGoodsInfoHolder holder) {
        ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds OrgTags
        // objects instead of maps.
        Type t = new TypeToken<ArrayList<OrgTags>>() {
        }.getType();
        if (!StringUtils.isEmpty(gMsg.getTags())) {
            // Gson returns null for the JSON literal null, which is why the size check below also
            // tests for null.
            tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
        }
        // Cleared first so a recycled row does not add avatars on top of those from an earlier
        // message.
        holder.ll_tags.removeAllViews();
        if (tags != null && tags.size() > 0) {
            int count = 0;
            // count is the smaller of the list size and 3. Five tags show 3, and two tags show 2.
            if (tags.size() >= 3) {
                count = 3;
            } else {
                count = tags.size();
            }
             for (int i = 0; i < count; i++)
             {
                 OrgTags orgTags=tags.get(i);

                 // Inflated against ll_tags so its layout params resolve, but not attached until
                 // addView below.
                 View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar,holder.ll_tags,false);
                 ImageView mImg= (ImageView) btn.findViewById(R.id.iv_head_offical);
                 // A null entry or an empty image URL falls back to the head_no_f drawable.
                 if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())){
                     ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
                 }else {
                     mImg.setImageResource(R.drawable.head_no_f);
                 }
                 // Only tags with a non-empty URL get the OrgTags as their view tag and are
                 // enabled. The rest are disabled and ignore taps.
                 if(orgTags!=null && !StringUtils.isEmpty(orgTags.getUrl())){
                      mImg.setTag(orgTags);
                      mImg.setEnabled(true);
                      mImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                 }else {
                     mImg.setEnabled(false);
                 }
                 // Views are added in list order, so the first three tags in the JSON are the ones
                 // shown.
                 holder.ll_tags.addView(btn);
             }

        }
    }


    /**
     * Caches the row's child views and the current image data for one recycled row. Both panels'
     * views live here because each bind shows one panel and hides the other. The outer class can
     * reach the private fields because this is a nested class.
     */
    final static class GlobalGoodsInfoHolder {
        public TextView tv_date;
        public ImageView iv_head_left, iv_head_right;
        public TextView tv_name_left;

        public LinearLayout ll_msg_left;
        public TextView tv_ctn_left;
        public MyGridView gv_photo_left;


        public TextView tv_name_right;

        public LinearLayout ll_msg_right;
        public TextView tv_ctn_right;
        public MyGridView gv_photo_right;

        public ImageView iv_head_bg_left, iv_head_bg_right;
        public LinearLayout ll_identy_left, ll_identy_right;
        public ImageView iv_identy_left, iv_identy_right;
        public TextView tv_identy_left, tv_identy_right;

        public LinearLayout ll_left_audio_dis_id;
        public ImageView iv_left_audio_speeker_id;
        public TextView tv_left_audio_time_id;

        public LinearLayout ll_right_audio_dis_id;
        public ImageView iv_right_audio_speeker_id;
        public TextView tv_right_audio_time_id;
        public TextView tv_s_price_right, tv_s_price_left;

        public RoundAngleFImageView iv_head_left_f, iv_head_right_f;

        /**
         * Left and right grids share this one field, so it holds whichever adapter was built last.
         */
        public TripImageGridAdapter tigAdapter;
       private LinearLayout ll_introduce_id_left,ll_introduce_id_right;
        /**
         * Replaced with a new list on each bind that has images, and filled from the message by
         * PicWallUtils.
         */
        public List<PicWall> pics;
        /**
         * Filled alongside pics on every bind and handed to the grid adapter with it.
         */
        public Map<String, Integer> picIdexMap;
        private LinearLayout ll_order_id_left,ll_order_id_right;
        private TextView tv_buy_type_left,tv_buy_type_right;

        /**
         * Holds only the tag avatars that addTag adds for left-side bubbles.
         */
        private LinearLayout ll_tags;
    }
}
