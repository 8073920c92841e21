/*
 * Binds a chat message that carries a goods card into a RecyclerView row that has both a left and
 * a right bubble. filloodsInfoView supplies default image options and passes on to
 * goodsInfoFillData, which sets the date header and parses the message body into SyGoods. showMsg
 * then picks a side from the group type, the viewer id and the sender id, and rightView or
 * leftView shows one bubble, hides the other and fills in the images, texts and prices. Each side
 * attaches two click handlers: the order strip opens the pre-order screen after stock, login and
 * goods checks, and the bubble opens the goods detail screen through toINtro.
 */
package com.dalvadex.popular.act.chat;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.chat.goods.CreatePreOrderAct;
import com.dalvadex.popular.act.chat.goods.GoodsIntroduceAct;
import com.dalvadex.popular.act.chat.utils.ChatFHeadUtil;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.fragment.BaseFmt;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.goods.SyGoods;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.OrgTags;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.RoundAngleFImageView;

import java.lang.reflect.Type;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

/**
 * All widget references are looked up once in the constructor and reused on every bind, so each
 * fill method must set or reset every widget it touches, or the row shows data left over from the
 * message previously bound to this holder.
 */
public class GoodsInfoView extends RecyclerView.ViewHolder {
	public static final NumberFormat NBF = NumberFormat.getInstance();
	public Map<String, Integer> picIdexMap;

	/**
	 * Looks up the widgets for both sides; goods-card ids without a suffix belong to the left card
	 * and ids ending in 1 to the right card, and the left and right fields mirror each other.
	 */
	public GoodsInfoView(View convertView) {
		super(convertView);
		iv_head_left = (ImageView) convertView.findViewById(R.id.iv_head_left);
		iv_head_right = (ImageView) convertView.findViewById(R.id.iv_head_right);
		tv_date = (TextView) convertView.findViewById(R.id.tv_date);

		tv_name_left = (TextView) convertView.findViewById(R.id.tv_name_left);
		tv_ctn_left = (TextView) convertView.findViewById(R.id.tv_ctn_left);
		ll_msg_left = ((LinearLayout) convertView.findViewById(R.id.ll_msg_left));
		// 领衔人头像背景
		iv_head_bg_left = (ImageView) convertView.findViewById(R.id.iv_head_bg_left);
		// 群认证组织身份认证
		ll_identy_left = (LinearLayout) convertView.findViewById(R.id.ll_identy_left);
		// 领衔人头像背景
		iv_head_bg_right = (ImageView) convertView.findViewById(R.id.iv_head_bg_right);
		// 群认证组织身份认证
		ll_identy_right = (LinearLayout) convertView.findViewById(R.id.ll_identy_right);

		iv_identy_left = (ImageView) convertView.findViewById(R.id.iv_identy_left);
		tv_identy_left = (TextView) convertView.findViewById(R.id.tv_identy_left);
		iv_identy_right = (ImageView) convertView.findViewById(R.id.iv_identy_right);
		tv_identy_right = (TextView) convertView.findViewById(R.id.tv_identy_right);

		tv_name_right = (TextView) convertView.findViewById(R.id.tv_name_right);
		ll_msg_right = ((LinearLayout) convertView.findViewById(R.id.ll_msg_right));

		//文字内容的标签集合
		ll_tags = (LinearLayout) convertView.findViewById(R.id.ll_tags);

		// 左侧可能是商品情况
		iv_head_left_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_left_offical);
		iv_head_right_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_right_offical);
		iv_goods_left = (ImageView) convertView.findViewById(R.id.iv_id_goods);
		iv_id_like_left = (ImageView) convertView.findViewById(R.id.iv_id_like);
		tv_tag_title_left = (TextView) convertView.findViewById(R.id.tv_id_tag_title);
		tv_id_from_left = (TextView) convertView.findViewById(R.id.tv_id_tag_from);
		tv_con_left = (TextView) convertView.findViewById(R.id.tv_con);
		lb_price_left = (TextView) convertView.findViewById(R.id.tv_id_price);
		tv_sugest_price_id_left = (TextView) convertView.findViewById(R.id.tv_sugest_price_id);
		ll_order_id_left = (LinearLayout) convertView.findViewById(R.id.ll_order_id);

		// 右侧可能是商品情况
		iv_goods_right = (ImageView) convertView.findViewById(R.id.iv_id_goods1);
		iv_id_like_right = (ImageView) convertView.findViewById(R.id.iv_id_like1);
		tv_tag_title_right = (TextView) convertView.findViewById(R.id.tv_id_tag_title1);
		tv_id_from_right = (TextView) convertView.findViewById(R.id.tv_id_tag_from1);
		tv_con_right = (TextView) convertView.findViewById(R.id.tv_con1);
		lb_price_right = (TextView) convertView.findViewById(R.id.tv_id_price1);
		tv_sugest_price_id_right = (TextView) convertView.findViewById(R.id.tv_sugest_price_id1);
		ll_order_id_right = (LinearLayout) convertView.findViewById(R.id.ll_order_id1);
	}

	public ImageView iv_head_left;
	public ImageView iv_head_right;
	public TextView tv_date;

	// 左侧
	public TextView tv_name_left;
	public TextView tv_ctn_left;
	public LinearLayout ll_msg_left;
	public ImageView iv_head_bg_left;
	public LinearLayout ll_identy_left;
	// 右侧
	public ImageView iv_head_bg_right;
	public LinearLayout ll_identy_right;
	public ImageView iv_identy_left;

	public TextView tv_identy_left;
	public ImageView iv_identy_right;

	public TextView tv_identy_right;
	public TextView tv_ctn_right;
	public TextView tv_name_right;
	public LinearLayout ll_msg_right;

	//增加的自定义标签
	private LinearLayout ll_tags;
	// 左侧
	public RoundAngleFImageView iv_head_left_f;
	public RoundAngleFImageView iv_head_right_f;
	public ImageView iv_goods_left;
	public ImageView iv_id_like_left;
	public TextView tv_tag_title_left;
	public TextView tv_id_from_left;
	public TextView tv_con_left;
	TextView lb_price_left, tv_sugest_price_id_left;
	LinearLayout ll_order_id_left;
	public TextView tv_s_price_right;

	// 右侧
	public ImageView iv_goods_right;
	public ImageView iv_id_like_right;
	public TextView tv_tag_title_right;
	public TextView tv_id_from_right;
	public TextView tv_con_right;
	public TextView lb_price_right, tv_sugest_price_id_right;
	public LinearLayout ll_order_id_right;

	/**
	 * Entry point for binding. A null options falls back to ImageUtil's shared instance, so every
	 * image load below has options. lastLts is the value the date header is compared against, and
	 * -1 forces the header to show.
	 */
	public void filloodsInfoView(final GroupChatAct act, final String uoid,
			ImageLoader mLoader, DisplayImageOptions head_options,
			DisplayImageOptions options, GMsg msg, int idx, LoginUser log_user,
			long lastLts) {
		if (options == null) {
			options = ImageUtil.getImageOptionsInstance();
		}
		goodsInfoFillData(act, uoid, mLoader, head_options, options, msg, idx,
				log_user, lastLts);

	}

	/***
	 * 商品的UI
	 */
	private void goodsInfoFillData(GroupChatAct act, String uoid,
			ImageLoader mLoader, DisplayImageOptions head_options,
			DisplayImageOptions options, GMsg msg, int idx, LoginUser log_user,
			long lastLts) {
		tv_date.setTag(msg);
		// The header shows only when lts is positive and either lastLts differs from this
		// message's glts or lastLts is -1; for example, lastLts equal to glts hides it.
		if (msg.getLts() > 0
				&& (lastLts != msg.getGlts() || lastLts == -1)) {
			tv_date.setVisibility(View.VISIBLE);
			// Messages from today are formatted with sdf_HHMM, and older ones go through
			// getTimeToS_DateByLong with sdf_YYYYMMDD_HHSS.
			if (DateUtil.isToday(msg.getLts())) {
				tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg
						.getLts())));
			} else {
				tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(),
						FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			tv_date.setVisibility(View.GONE);
		}
		// If the body is empty or SyGoods.fromJson yields null, no bubble binding happens, and
		// both bubbles keep whatever the previous bind set on them.
		SyGoods ts = null;
		if (!StringUtils.isEmpty(msg.getMsg())) {
			ts = SyGoods.fromJson(msg.getMsg());
		}
		if (ts != null) {
			showMsg(act, uoid, mLoader, head_options, options, msg,
					log_user, ts);
		}
	}

	private void showMsg(final GroupChatAct act, String uoid, ImageLoader mLoader,
						 DisplayImageOptions head_options, DisplayImageOptions options,
						 GMsg msg, LoginUser log_user, SyGoods goods) {
		// 群类型 25：群主和管理员的消息显示在左侧
		if (act.gp!=null&&"25".equals(act.gp.getTp())) {
			// The viewer is the owner or an admin: their own messages go right and everyone else's
			// go left.
			if (uoid.equals(act.gp.getOid()) || (act.adminIds != null && act.adminIds.size() > 0 && act.adminIds.contains(uoid))) {
				if (uoid.equals(msg.getOid())) {
					rightView(act, uoid, mLoader, head_options, options, msg, log_user, goods);
				} else {
					leftView(act, uoid, mLoader, head_options, options, msg, log_user, goods);
				}
			} else {
				// The viewer is an ordinary member: owner and admin messages go left, and all
				// others, including the viewer's own and other members', go right.
				if (act.gp.getOid().equals(msg.getOid()) || (act.adminIds != null && act.adminIds.size() > 0 && act.adminIds.contains(msg.getOid()))) {
					leftView(act, uoid, mLoader, head_options, options, msg, log_user, goods);
				} else {
					rightView(act, uoid, mLoader, head_options, options, msg, log_user, goods);
				}
			}
		} else {
			// For any other group type, or no group, the viewer's own messages go right and the
			// rest go left.
			if (uoid.equals(msg.getOid())) {
				rightView(act, uoid, mLoader, head_options, options, msg, log_user, goods);
			} else {
				leftView(act, uoid, mLoader, head_options, options, msg, log_user, goods);
			}
		}
	}


	private void rightView(final GroupChatAct act, String uoid, ImageLoader mLoader,
						   DisplayImageOptions head_options, DisplayImageOptions options,
						   final GMsg msg, LoginUser log_user, final SyGoods goods) {
		// Both visibilities are set explicitly because a recycled holder may have shown the left
		// bubble for its last message.
		ll_msg_left.setVisibility(View.GONE);
		ll_msg_right.setVisibility(View.VISIBLE);
		ChatFHeadUtil.setUserAvatar(act, log_user, act.gp, msg, act.forbidden,
				act.adminIds, "right", iv_head_bg_right, ll_identy_right,
				iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f,
				true);
		tv_name_right.setText("");
		tv_name_right.setVisibility(View.GONE);
		// Only the first image is shown, as the thumbnail URL from StringUtils.getThumbBmpUrl; an
		// empty URL shows the empty_ad drawable instead.
		String imageUrl = goods.getImgs().get(0);
		if (!StringUtils.isEmpty(imageUrl)) {
			mLoader.displayImage(
					StringUtils.getThumbBmpUrl(imageUrl),
					iv_goods_right, options);
		} else {
			iv_goods_right.setImageResource(R.drawable.empty_ad);
		}

		if (!StringUtils.isEmpty(goods.getRateImg())) {
			mLoader.displayImage(
					StringUtils.getThumbBmpUrl(goods.getRateImg()),
					iv_id_like_right, options);
		} else {
			// Cancelling first stops a load still pending from an earlier bind of this recycled
			// view from landing after the image is cleared.
			mLoader.cancelDisplayTask(iv_id_like_right);
			iv_id_like_right.setImageDrawable(null);
		}

		if (!StringUtils.isEmpty(goods.getExt())) {
			tv_tag_title_right.setText(goods.getExt());
		} else {
			tv_tag_title_right.setText("");
		}
		if (!StringUtils.isEmpty(goods.getNm())) {
			tv_id_from_right.setVisibility(View.VISIBLE);
			tv_id_from_right.setText(goods.getNm());
		} else {
			tv_id_from_right.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmpty(goods.getCon())) {
			tv_con_right.setText(goods.getCon());
		} else {
			tv_con_right.setText("");
		}

		SpannableString ss;
		// Prices are truncated by intValue, not rounded, so a suggestPrice of 59.9 shows 59. The
		// lb_rmb text set here is replaced by the spanned lb_price text once ss is built.
		if (goods.getSuggestPrice() > 0) {
			lb_price_right.setText(act.getResources().getString(R.string.lb_rmb, String.valueOf(Double.valueOf(goods.getSuggestPrice()).intValue())));
			// The span starts at the digit count of the truncated price: 128.6 gives "128", so the
			// 0.7 size starts at index 3; with no positive price the text is built from 0 and the
			// start is 1.
			ss = new SpannableString(act.getResources().getString(R.string.lb_price, String.valueOf(Double.valueOf(goods.getSuggestPrice()).intValue())));
		} else {
			lb_price_right.setText("");
			ss = new SpannableString(act.getResources().getString(R.string.lb_price, 0));
		}
		// The 0.7 span covers the unit after the whole-number price.
		ss.setSpan(new RelativeSizeSpan(0.7f), String.valueOf(Double.valueOf(goods.getSuggestPrice()).intValue()).length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		lb_price_right.setText(ss);
		// The struck-through figure is costPrice, truncated to an int in the same way.
		tv_sugest_price_id_right.setText(String.valueOf(Double.valueOf(goods.getCostPrice()).intValue()));
		tv_sugest_price_id_right.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// setFlags replaces all paint flags, so this call leaves the paint with anti-aliasing plus
		// strike-through.
		tv_sugest_price_id_right.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
		ChatFHeadUtil.setUserAvatar(act, log_user, act.gp, msg, act.forbidden,
				act.adminIds, "right", iv_head_bg_right, ll_identy_right,
				iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f,
				true);
		tv_name_right.setText("");
		tv_name_right.setVisibility(View.GONE);

		// The stock check reads the goods captured by this bind, while the order reads the view
		// tag; both are set on every bind, so they refer to the same goods.
		ll_order_id_right.setTag(goods);
		ll_order_id_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Zero or negative stock shows the lb_goods_un_buy message and returns before the
				// login and goods checks.
				final int storeCnt = goods.getStoreCnt();
				if (storeCnt <= 0) {
					DialogUtils.showMessage(act, act.getResources().getString(R.string.lb_goods_un_buy));
					return;
				}
				final SyGoods ob = (SyGoods) v.getTag();
				// A token type of "anony" sends the user to the login screen instead of ordering.
				if (act.token_type != null && "anony".equals(act.token_type)) {// 匿名
					act.startActivity(new Intent(act, LoginSpeAct.class));
				} else {
					if (SyGoods.goodsIsEmpty(ob)) {
						DialogUtils.showMessage(act, act.getResources().getString(R.string.lb_goods_un_buy));
					} else {
						// 创建一个默认订单
						Intent orderIntent = new Intent(act, CreatePreOrderAct.class);
						// In a one-to-one chat the sender's oid is passed as suggestOid; otherwise
						// only the goods is passed, under "prod".
						if (act.isSingleChat && !StringUtils.isEmpty(msg.getOid())) {
							orderIntent.putExtra("suggestOid", msg.getOid());
						}
						orderIntent.putExtra("prod", ob);
						act.startActivity(orderIntent);
					}
				}
			}
		});
		ll_msg_right.setTag(goods);
		// Tapping the bubble itself opens the goods detail screen for the goods tagged on this
		// bind.
		ll_msg_right.setOnClickListener((new OnClickListener() {
			@Override
			public void onClick(View v) {
				final SyGoods goods = (SyGoods) v.getTag();
				toINtro(act, goods);
			}
		}));
	}


	private void leftView(final GroupChatAct act, final String uoid, ImageLoader mLoader,
						  DisplayImageOptions head_options, DisplayImageOptions options,
						  final GMsg msg, LoginUser log_user, final SyGoods goods) {
		// Mirrors rightView for the left bubble and also builds the tag row and sender name, which
		// the right side hides.
		ll_msg_left.setVisibility(View.VISIBLE);
		ll_msg_right.setVisibility(View.GONE);
		ChatFHeadUtil.setUserAvatar(act, log_user, act.gp, msg, act.forbidden,
				act.adminIds, "left", iv_head_bg_left, ll_identy_left,
				iv_identy_left, tv_identy_left, iv_head_left, iv_head_left_f,
				true);

		// 文字信息后面添加的自定义标签的ui
		addTag(act, msg);
		// The name comes from ChatFHeadUtil's nickname for the sender's oid first, and falls back
		// to the name carried on the message.
		String nkm = ChatFHeadUtil.getUserNickName(msg.getOid());
		if (!StringUtils.isEmpty(nkm)) {
			tv_name_left.setText(nkm);
			tv_name_left.setVisibility(View.VISIBLE);
		} else {
			if (!StringUtils.isEmpty(msg.getNm())) {
				tv_name_left.setText(msg.getNm());
				tv_name_left.setVisibility(View.VISIBLE);
			} else {
				// When both names are empty the text is cleared, but visibility stays as the last
				// bind left it.
				tv_name_left.setText("");
			}
		}
		// One-to-one chats never show the sender name, whatever was found above.
		if (act.isSingleChat) {
			tv_name_left.setVisibility(View.GONE);
		}
		// Same image rule as the right card: first image as a thumbnail, empty_ad when the URL is
		// empty.
		String imageUrl = goods.getImgs().get(0);
		if (!StringUtils.isEmpty(imageUrl)) {
			mLoader.displayImage(
					StringUtils.getThumbBmpUrl(imageUrl),
					iv_goods_left, options);
		} else {
			iv_goods_left.setImageResource(R.drawable.empty_ad);
		}

		if (!StringUtils.isEmpty(goods.getRateImg())) {
			mLoader.displayImage(
					StringUtils.getThumbBmpUrl(goods.getRateImg()),
					iv_id_like_left, options);
		} else {
			// Cancelling the pending load keeps a stale rating image from an earlier bind out of
			// this recycled view.
			mLoader.cancelDisplayTask(iv_id_like_left);
			iv_id_like_left.setImageDrawable(null);
		}

		if (!StringUtils.isEmpty(goods.getExt())) {
			tv_tag_title_left.setText(goods.getExt());
		} else {
			tv_tag_title_left.setText("");
		}
		if (!StringUtils.isEmpty(goods.getNm())) {
			tv_id_from_left.setVisibility(View.VISIBLE);
			tv_id_from_left.setText(goods.getNm());
		} else {
			tv_id_from_left.setVisibility(View.GONE);
		}
		if (!StringUtils.isEmpty(goods.getCon())) {
			tv_con_left.setText(goods.getCon());
		} else {
			tv_con_left.setText("");
		}

		SpannableString ss;
		if (goods.getSuggestPrice() > 0) {
			// The left card uses lb_coin_pay here rather than lb_rmb, but the spanned lb_price
			// text set below replaces it as well.
			lb_price_left.setText(act.getResources().getString(R.string.lb_coin_pay, String.valueOf(Double.valueOf(goods.getSuggestPrice()).intValue())));
			ss = new SpannableString(act.getResources().getString(R.string.lb_price, String.valueOf(Double.valueOf(goods.getSuggestPrice()).intValue())));
		} else {
			lb_price_left.setText("");
			ss = new SpannableString(act.getResources().getString(R.string.lb_price, 0));
		}
		// As in the right bubble, the 0.7 span covers the unit after the whole-number price.
		ss.setSpan(new RelativeSizeSpan(0.7f), String.valueOf(Double.valueOf(goods.getSuggestPrice()).intValue()).length(), ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		lb_price_left.setText(ss);
		tv_sugest_price_id_left.setText(String.valueOf(Double.valueOf(goods.getCostPrice()).intValue()));
		tv_sugest_price_id_left.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tv_sugest_price_id_left.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG | Paint.STRIKE_THRU_TEXT_FLAG);
		ChatFHeadUtil.setUserAvatar(act, log_user, act.gp, msg, act.forbidden,
				act.adminIds, "right", iv_head_bg_right, ll_identy_right,
				iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f,
				true);
		tv_name_right.setText("");
		tv_name_right.setVisibility(View.GONE);

		// The order strip uses the same rules as on the right: stock first, then anonymous login,
		// then goodsIsEmpty, then the pre-order screen.
		ll_order_id_left.setTag(goods);
		ll_order_id_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final int storeCnt = goods.getStoreCnt();
				if (storeCnt <= 0) {
					DialogUtils.showMessage(act, act.getResources().getString(R.string.lb_goods_un_buy));
					return;
				}
				final SyGoods ob = (SyGoods) v.getTag();
				if (act.token_type != null && "anony".equals(act.token_type)) {// 匿名
					act.startActivity(new Intent(act, LoginSpeAct.class));
				} else {
					if (SyGoods.goodsIsEmpty(ob)) {
						DialogUtils.showMessage(act, act.getResources().getString(R.string.lb_goods_un_buy));
					} else {
						// 创建一个默认订单
						Intent orderIntent = new Intent(act, CreatePreOrderAct.class);
						if (act.isSingleChat && !StringUtils.isEmpty(msg.getOid())) {
							orderIntent.putExtra("suggestOid", msg.getOid());
						}
						orderIntent.putExtra("prod", ob);
						act.startActivity(orderIntent);
					}
				}
			}
		});

		// The bubble click opens the goods detail screen for the goods tagged on this bind.
		ll_msg_left.setTag(goods);
		ll_msg_left.setOnClickListener((new OnClickListener() {
			@Override
			public void onClick(View v) {
				final SyGoods goods = (SyGoods) v.getTag();
				toINtro(act, goods);
			}
		}));
	}


	/**
	 * Rebuilds the row of tag avatars for a left message from the JSON in gMsg.getTags(), parsed
	 * through a TypeToken so the elements come back as OrgTags.
	 */
	private void addTag(GroupChatAct chatAct, GMsg gMsg) {
		ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
		Type t = new TypeToken<ArrayList<OrgTags>>() {
		}.getType();
		if (!StringUtils.isEmpty(gMsg.getTags())) {
			tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
		}

		// Old views are removed on every bind, including when there are no tags, so a recycled row
		// never keeps avatars from another message.
		ll_tags.removeAllViews();
		// The null check also covers the parser returning null instead of a list.
		if (tags != null && tags.size() > 0) {

			int count = 0;
			// At most three avatars are shown: five tags give 3 and two tags give 2.
			if (tags.size() >= 3) {
				count = 3;
			} else {
				count = tags.size();
			}

			for (int i = 0; i < count; i++) {
				final OrgTags orgTags = tags.get(i);
				View btn = LayoutInflater.from(chatAct).inflate(
						R.layout.item_tags_msg_avatar, ll_tags, false);
				ImageView mImg = (ImageView) btn
						.findViewById(R.id.iv_head_offical);
				// A null entry or one without an image gets the head_no_f placeholder.
				if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
					ImageLoader.getInstance().displayImage(orgTags.getImg(),
							mImg, ImageUtil.getHeadFOptionsInstance());
				} else {
					mImg.setImageResource(R.drawable.head_no_f);
				}

				// An avatar is tagged and enabled only when its tag has a URL; otherwise it is
				// disabled.
				if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())) {
					mImg.setTag(orgTags);
					mImg.setEnabled(true);
					mImg.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
				} else {
					mImg.setEnabled(false);
				}
				ll_tags.addView(btn);
			}
		}
	}

	/**
	 * Finds the local group record keyed by the goods' prodId. If none exists, it creates one with
	 * gno set to prodId, nm to the goods con, tp 20, otp BS, ep Y and st N, and saves it.
	 */
	private static void toINtro(final GroupChatAct chatAct, final SyGoods goods) {
		SyLR gp = GpDao.getSyGp(BaseFmt.mApp.db, goods.getProdId());// 查询某个群
		if (gp == null) {
			gp = new SyLR();
			gp.setGno(goods.getProdId());
			gp.setEp("Y");
			gp.setNm(goods.getCon());
			gp.setSt("N");
			gp.setTp("20");
			gp.setOtp("BS");// 商品
			GpDao.saveSyGp(BaseFmt.mApp.db, gp);
		}
		// otp is set to BS again so a record already found in the database carries it too; this
		// change is only on the in-memory object and is not saved here.
		gp.setOtp("BS");// 商品
		// The Handler is bound to the calling thread's Looper, and the detail screen opens 500 ms
		// later with the prodId as "gno" and the goods as "prod".
		Handler delayHandler = new Handler();
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(chatAct,
						GoodsIntroduceAct.class);
				intent.putExtra("gno", goods.getProdId()); // 进入商品的详情页面。
				intent.putExtra("prod", goods);
				chatAct.startActivity(intent);
			}
		}, 500);
	}
}
