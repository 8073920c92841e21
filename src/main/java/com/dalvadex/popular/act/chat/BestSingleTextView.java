/*
 * Builds and binds the list row for one text message in a group chat. getSingleTextView reuses or
 * inflates the row and its holder. singlePicFillData then sets the date header and pulls the text
 * out of the message JSON. showMsg picks the left or right side from the group type, owner id and
 * admin list held on the activity, fills that side and hides the other. Text containing "http"
 * gets an underlined, colored, tappable link that opens a web screen; other text goes through
 * expression conversion and opens a full-text screen on tap.
 */
package com.dalvadex.popular.act.chat;

import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.chat.emotion.FaceConversionUtil;
import com.dalvadex.popular.act.chat.utils.ChatFHeadUtil;
import com.dalvadex.popular.act.web.CommonWebAct;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.SingleText;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.RoundAngleFImageView;

import java.util.Date;

public class BestSingleTextView {

	/**
	 * Returns the row for the adapter. The caller's con_view is reused only when its tag is a
	 * SingleTextViewHolder, because a row inflated for another message layout carries another tag,
	 * or none, and lacks these ids. lastLts is passed straight through to the date-header check.
	 */
	public static View getSingleTextView(final BestGroupChatAct act,
			final String uoid,
			ImageLoader mLoader,
			DisplayImageOptions head_options, View con_view,
			final GMsg msg, LoginUser user, long lastLts) {
		SingleTextViewHolder holder = null;
		// A null con_view means there is no row to recycle, so a fresh one is inflated and wired
		// up.
		if (con_view == null) {
			holder = new SingleTextViewHolder();
			// Inflating with a null parent means the root element's XML layout params are not
			// applied at inflation time.
			con_view = LayoutInflater.from(act).inflate(
					R.layout.item_chat_msg_text, null);
			holder.iv_head_left = (ImageView) con_view
					.findViewById(R.id.iv_head_left);
			holder.iv_head_right = (ImageView) con_view
					.findViewById(R.id.iv_head_right);
			holder.tv_date = (TextView) con_view.findViewById(R.id.tv_date);
			holder.ll_left_msg = (LinearLayout) con_view
					.findViewById(R.id.ll_left_msg);
			holder.ll_right_msg = (LinearLayout) con_view
					.findViewById(R.id.ll_right_msg);
			holder.tv_left_text = (TextView) con_view
					.findViewById(R.id.tv_left_text);
			holder.tv_right_text = (TextView) con_view
					.findViewById(R.id.tv_right_text);
			holder.tv_name_left = (TextView) con_view
					.findViewById(R.id.tv_name_left);
			holder.tv_name_right = (TextView) con_view
					.findViewById(R.id.tv_name_right);
			holder.iv_head_bg_left = (ImageView) con_view
					.findViewById(R.id.iv_head_bg_left);
			holder.ll_identy_left = (LinearLayout) con_view
					.findViewById(R.id.ll_identy_left);
			holder.iv_head_bg_right = (ImageView) con_view
					.findViewById(R.id.iv_head_bg_right);
			holder.ll_identy_right = (LinearLayout) con_view
					.findViewById(R.id.ll_identy_right);
			holder.iv_head_left_f = (RoundAngleFImageView) con_view
					.findViewById(R.id.iv_head_left_offical);
			holder.iv_head_right_f = (RoundAngleFImageView) con_view
					.findViewById(R.id.iv_head_right_offical);
			holder.iv_identy_left = (ImageView) con_view.findViewById(R.id.iv_identy_left);
			holder.tv_identy_left = (TextView) con_view.findViewById(R.id.tv_identy_left);
			holder.iv_identy_right = (ImageView) con_view.findViewById(R.id.iv_identy_right);
			holder.tv_identy_right = (TextView) con_view.findViewById(R.id.tv_identy_right);
			// Storing the holder as the tag is what lets the instanceof check find it when this
			// row comes back for reuse.
			con_view.setTag(holder);
		} else if (con_view.getTag() instanceof SingleTextViewHolder) {
			holder = (SingleTextViewHolder) con_view.getTag();
		} else {
			// This repeats the null-view branch line for line, so an id added to one branch must
			// be added to the other, or fresh and recycled rows will differ.
			holder = new SingleTextViewHolder();
			con_view = LayoutInflater.from(act).inflate(
					R.layout.item_chat_msg_text, null);
			holder.iv_head_left = (ImageView) con_view
					.findViewById(R.id.iv_head_left);
			holder.iv_head_right = (ImageView) con_view
					.findViewById(R.id.iv_head_right);
			holder.tv_date = (TextView) con_view.findViewById(R.id.tv_date);
			holder.ll_left_msg = (LinearLayout) con_view
					.findViewById(R.id.ll_left_msg);
			holder.ll_right_msg = (LinearLayout) con_view
					.findViewById(R.id.ll_right_msg);
			holder.tv_left_text = (TextView) con_view
					.findViewById(R.id.tv_left_text);
			holder.tv_right_text = (TextView) con_view
					.findViewById(R.id.tv_right_text);
			holder.tv_name_left = (TextView) con_view
					.findViewById(R.id.tv_name_left);
			holder.tv_name_right = (TextView) con_view
					.findViewById(R.id.tv_name_right);
			holder.iv_head_bg_left = (ImageView) con_view
					.findViewById(R.id.iv_head_bg_left);
			holder.ll_identy_left = (LinearLayout) con_view
					.findViewById(R.id.ll_identy_left);
			holder.iv_head_bg_right = (ImageView) con_view
					.findViewById(R.id.iv_head_bg_right);
			holder.ll_identy_right = (LinearLayout) con_view
					.findViewById(R.id.ll_identy_right);
			holder.iv_head_left_f = (RoundAngleFImageView) con_view
					.findViewById(R.id.iv_head_left_offical);
			holder.iv_head_right_f = (RoundAngleFImageView) con_view
					.findViewById(R.id.iv_head_right_offical);
			holder.iv_identy_left = (ImageView) con_view.findViewById(R.id.iv_identy_left);
			holder.tv_identy_left = (TextView) con_view.findViewById(R.id.tv_identy_left);
			holder.iv_identy_right = (ImageView) con_view.findViewById(R.id.iv_identy_right);
			holder.tv_identy_right = (TextView) con_view.findViewById(R.id.tv_identy_right);
			con_view.setTag(holder);
		}
		singlePicFillData(act, uoid, mLoader,head_options, holder, msg, user,
				lastLts);
		return con_view;
	}

	/**
	 * Despite the name, this binds text messages. It sets or hides the date header, then reduces
	 * the message payload to a plain string for showMsg.
	 */
	private static void singlePicFillData(final BestGroupChatAct act,
			final String uoid,
			ImageLoader mLoader,
			DisplayImageOptions head_options, SingleTextViewHolder holder,
			final GMsg msg, LoginUser user, long lastLts) {

		// The header shows when lts is positive and lastLts is -1 or differs from the message's
		// glts. For example, lastLts 1000 with glts 1000 hides it, while lastLts -1 shows it for
		// any lts above 0. The comparison uses glts while the displayed time comes from lts.
		if (msg.getLts() > 0
				&& (!(lastLts == msg.getGlts()) || lastLts == -1)) {
			holder.tv_date.setVisibility(View.VISIBLE);
			// Messages from today are formatted with sdf_HHMM alone. Older ones go through
			// getTimeToS_DateByLong with sdf_YYYYMMDD_HHSS.
			if (DateUtil.isToday(msg.getLts())) {
				holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg
						.getLts())));
			} else {
				holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(
						msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			// Set to GONE explicitly so a recycled row does not keep the previous message's date.
			holder.tv_date.setVisibility(View.GONE);
		}

		// A payload that parses to null, or a parsed text that is empty, leaves str as "". showMsg
		// then hides the bubble.
		SingleText rp = SingleText.fromJson(msg.getMsg());
		String str = "";
		if (rp != null) {
			if (!TextUtils.isEmpty(rp.getText())) {
				str = rp.getText();
			}
		}

		showMsg(act, uoid, mLoader,head_options,holder,msg,user,str);

	}

	/**
	 * Fills the recycled row for one text message. The row goes right when the group type is not
	 * "25" and the current user sent it; or, in a type "25" group, the user is the owner or an
	 * admin and sent it; or the user is neither owner nor admin and the sender is not the owner or
	 * an admin, or is the user; or adminIds is null or empty, the user is not the owner, and the
	 * sender is not the owner or is the user. A null act.gp always gives left. uoid must be
	 * non-null.
	 */
	private static void showMsg(final BestGroupChatAct act,final String uoid,ImageLoader mLoader, DisplayImageOptions head_options, SingleTextViewHolder holder, final GMsg msg, LoginUser user, String str){
		// decides whether the message is shown on the right side; everything else goes left
		if(act.gp != null && !"25".equals(act.gp.getTp()) && uoid.equals(msg.getOid())
				|| act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp())
				&& uoid.equals(act.gp.getOid()) && uoid.equals(msg.getOid())
				|| act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp())
				&& act.adminIds != null && act.adminIds.size() > 0 && act.adminIds.contains(uoid) && uoid.equals(msg.getOid())
				|| act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp())
				&& !uoid.equals(act.gp.getOid())
				&& (act.adminIds != null && act.adminIds.size() > 0) && (!act.adminIds.contains(uoid))
				&& ((!act.gp.getOid().equals(msg.getOid()) && act.adminIds != null && act.adminIds.size() > 0
				&& !act.adminIds.contains(msg.getOid())) || uoid.equals(msg.getOid()))
				|| act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp())
				&& !uoid.equals(act.gp.getOid())
				&& (act.adminIds == null || act.adminIds.isEmpty())
				&& ((!act.gp.getOid().equals(msg.getOid())) || uoid.equals(msg.getOid()))){
			// Draws the avatar into the right-hand views, passing the muted list and admin ids so
			// the helper can decorate the head.
			ChatFHeadUtil.setBestUserAvatar(act,
					user,
					act.gp,
					msg,
					act.forbidden,
					act.adminIds,
					"right",
					holder.iv_head_bg_right,
					holder.ll_identy_right,
					holder.iv_identy_right,
					holder.tv_identy_right,
					holder.iv_head_right,
					holder.iv_head_right_f,
					true);
			// These lines run after setBestUserAvatar, so they override whatever visibility it set
			// for the name and identity badge on this side.
			holder.tv_name_right.setText("");
			holder.tv_name_right.setVisibility(View.GONE);
			holder.ll_identy_right.setVisibility(View.GONE);
			// In a type "25" group the right side can also hold other people's messages. For
			// example, an ordinary member sees another ordinary member's message on the right in a
			// white bubble, so green is kept for the user's own messages.
			if(msg.getOid() != null && uoid.equals(msg.getOid())){
				holder.tv_right_text.setBackground(act.getResources().getDrawable(R.drawable.img_chat_wallet_right_text_green));
			}else{
				holder.tv_right_text.setBackground(act.getResources().getDrawable(R.drawable.img_chat_wallet_left_text_white));
			}
			if(!StringUtils.isEmpty(str)){
				// Only the first "http" is linked, wherever it appears, even mid-word. Later links
				// stay plain.
				int pos_left = str.indexOf("http");
				if(pos_left>=0){
					SpannableStringBuilder style=new SpannableStringBuilder(str);
					ForegroundColorSpan span = new ForegroundColorSpan(act.getResources().getColor(R.color.color_576b95));
					// the link runs up to the next space
					int linkEnd=pos_left;
					while(linkEnd<str.length() && !" ".equals(str.charAt(linkEnd)+"")){
						linkEnd++;
					}
					style.setSpan(new UnderlineSpan(),pos_left,linkEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					style.setSpan(span,pos_left,linkEnd,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					holder.tv_right_text.setText(style);
					// The listener reads the tag at click time rather than capturing str. A
					// recycled row therefore opens whatever was bound last. The tag holds
					// the underlined link, from "http" up to the next space.
					holder.tv_right_text.setTag(str.substring(pos_left, linkEnd));
					// A new listener is set on every bind and replaces the earlier one. A row that
					// switches between link and plain text therefore opens the right screen.
					holder.tv_right_text.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(act,CommonWebAct.class);
							intent.putExtra("url",v.getTag().toString());
							act.startActivity(intent);
						}
					});
				}else{
					// Without a link, the displayed text is expression-converted while the tag
					// keeps the raw string. The full-text screen therefore receives the
					// unconverted text.
					holder.tv_right_text
							.setText(FaceConversionUtil.getInstace()
									.getExpressionString(act, str));
					holder.tv_right_text.setTag(str);
					holder.tv_right_text.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(act,MsgConViewAct.class);
							intent.putExtra("txt",v.getTag().toString());
							act.startActivity(intent);
						}
					});
				}
				holder.tv_right_text.setVisibility(View.VISIBLE);
			}else{
				// An empty message hides the bubble. The tag and listener from an earlier bind
				// remain but cannot be tapped while the view is gone.
				holder.tv_right_text.setVisibility(View.GONE);
			}
			// Both containers are set on every bind, so a recycled row never shows both sides.
			holder.ll_right_msg.setVisibility(View.VISIBLE);
			holder.ll_left_msg.setVisibility(View.GONE);
		}else{
			// Same avatar helper as the right side, but pointed at the left-hand views with
			// "left".
			ChatFHeadUtil.setBestUserAvatar(act,
					user,
					act.gp,
					msg,
					act.forbidden,
					act.adminIds,
					"left",
					holder.iv_head_bg_left,
					holder.ll_identy_left,
					holder.iv_identy_left,
					holder.tv_identy_left,
					holder.iv_head_left,
					holder.iv_head_left_f,
					true);
			// Unlike the right side, the name's old text is not cleared here, only hidden.
			holder.tv_name_left.setVisibility(View.GONE);
			holder.ll_identy_left.setVisibility(View.GONE);
			// A blue bubble marks messages from the group owner or a listed admin in a type "25"
			// group. Every other left-side message gets the white bubble.
			if(act.gp != null && "25".equals(act.gp.getTp())
					&& (msg.getOid().equals(act.gp.getOid())
					|| (act.adminIds != null && act.adminIds.size() > 0 && act.adminIds.contains(msg.getOid())))){
				holder.tv_left_text.setBackground((act.getResources().getDrawable(R.drawable.img_chat_wallet_right_text_blue)));
			}else{
				holder.tv_left_text.setBackground(act.getResources().getDrawable(R.drawable.img_chat_wallet_left_text_white));
			}
			if(!StringUtils.isEmpty(str)){
				// The link rules match the right side: first "http" only, ending at the next space
				// or the end of the string.
				int pos = str.indexOf("http");
				if(pos>=0){
					SpannableStringBuilder style=new SpannableStringBuilder(str);
					// the link runs up to the next space
					int linkEnd = pos;
					while(linkEnd<str.length() && !" ".equals(str.charAt(linkEnd)+"")){
						linkEnd++;
					}
					style.setSpan(new UnderlineSpan(), pos, linkEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					ForegroundColorSpan span = new ForegroundColorSpan(act.getResources().getColor(R.color.color_576b95));
					style.setSpan(span, pos, linkEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					holder.tv_left_text.setText(style);
					holder.tv_left_text.setTag(str.substring(pos, linkEnd));
					holder.tv_left_text.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(act,CommonWebAct.class);
							intent.putExtra("url",v.getTag().toString());
							act.startActivity(intent);
						}
					});
				}else{
					holder.tv_left_text
							.setText(FaceConversionUtil.getInstace()
									.getExpressionString(act, str));
					// As on the right, the raw string goes into the tag for the full-text screen.
					holder.tv_left_text.setTag(str);
					holder.tv_left_text.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(act,MsgConViewAct.class);
							intent.putExtra("txt",v.getTag().toString());
							act.startActivity(intent);
						}
					});
				}
				holder.tv_left_text.setVisibility(View.VISIBLE);
			}else{
				holder.tv_left_text.setVisibility(View.GONE);
			}
			// Showing left and hiding right together keeps a recycled right-side row from showing
			// through.
			holder.ll_left_msg.setVisibility(View.VISIBLE);
			holder.ll_right_msg.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches each row's findViewById results so a recycled row is rebound without new lookups. The
	 * _f fields hold the views with the _offical ids, cast to RoundAngleFImageView, and are passed
	 * to the avatar helper beside the plain head ImageViews.
	 */
	final static class SingleTextViewHolder {
		public ImageView iv_head_left;
		public ImageView iv_head_right;
		public TextView tv_date;
		public LinearLayout ll_left_msg;
		public LinearLayout ll_right_msg;
		public TextView tv_left_text;
		public TextView tv_right_text;
		public TextView tv_name_left;
		public TextView tv_name_right;
		public ImageView iv_head_bg_left;
		public LinearLayout ll_identy_left;
		public ImageView iv_head_bg_right;
		public LinearLayout ll_identy_right;
		public RoundAngleFImageView iv_head_left_f;
		public RoundAngleFImageView iv_head_right_f;
		public ImageView iv_identy_left;
		public TextView tv_identy_left;
		public ImageView iv_identy_right;
		public TextView tv_identy_right;
	}

}
