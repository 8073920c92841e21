/*
 * Drives the group chat list: getItemViewType turns each GMsg's tp into a view-type number through
 * MsgType.msgTypeMap, onCreateViewHolder builds the holder for that number, and onBindViewHolder
 * passes the message to that holder's fill method. Every bind also passes the logged-in user's
 * uoid and the previous message's glts, which the shared showDate helper uses to decide whether
 * the row shows a timestamp. One image loader and two option sets are shared by all rows. The
 * inner holders reach GroupChatAct through the adapter, reading its gp, adminIds and forbidden
 * fields for sender placement and avatars and calling it to open screens and dialogs.
 */
package com.dalvadex.popular.act.chat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.chat.emotion.FaceConversionUtil;
import com.dalvadex.popular.act.chat.utils.ChatFHeadUtil;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.constant.MsgType;
import com.dalvadex.popular.model.PushContent;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.SinglePic;
import com.dalvadex.popular.model.msg.SingleText;
import com.dalvadex.popular.utils.ChatLeftMassageUtil;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.RoundAngleFImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

/**
 * 群聊消息列表: 按消息类型 (MsgType.msgTypeMap 的序号) 选行视图并加载它的布局
 */
public class GpChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * View-type numbers as they come out of MsgType.msgTypeMap. A number with no case in
	 * onCreateViewHolder, such as 2, gets the default OtherHolder, just like TYPE_OTHER.
	 */
	private static final int TYPE_OTHER = 0;
	private static final int TYPE_TRIP_SHARE = 1;
	private static final int TYPE_LOCATION = 3;
	private static final int TYPE_RED_PAPER = 6;
	private static final int TYPE_PIC = 7;
	private static final int TYPE_TEXT = 8;
	private static final int TYPE_RED_PAPER_RECVICE = 9;
	private static final int TYPE_PURCH_GO = 12;
	private static final int TYPE_AUDIO = 13;
	private static final int TYPE_NEWS = 14;
	private static final int TYPE_GLOBAL_GOODS = 15;
	private static final int TYPE_CONFIRM_OK = 24;
	private static final int TYPE_VIDEO = 25;

	private MyApp mApp;
	private GroupChatAct act;
	/**
	 * The caller's list is stored by reference, so rows follow whatever the caller puts in it, and
	 * the caller has to notify the adapter after changing it.
	 */
	private List<GMsg> msgs;
	private LoginUser user;
	/**
	 * One loader instance for every row; headOptions is passed wherever an avatar is drawn and
	 * options wherever message content images are drawn, e.g. PicHolder's picture.
	 */
	private ImageLoader mLoader = ImageLoader.getInstance();
	private DisplayImageOptions headOptions = ImageUtil.getHeadOptionsInstance();
	private DisplayImageOptions options = ImageUtil.getImageOptionsInstance();

	public GpChatAdapter(MyApp mApp, GroupChatAct act, List<GMsg> msgs, LoginUser user) {
		this.mApp = mApp;
		this.act = act;
		this.msgs = msgs;
		this.user = user;
	}

	@Override
	public int getItemCount() {
		// A null list counts as zero rows, so the RecyclerView never asks for a position in it.
		return msgs == null ? 0 : msgs.size();
	}

	@Override
	public int getItemViewType(int position) {
		// A tp missing from the map gives null, which becomes TYPE_OTHER (0) and so an OtherHolder
		// row instead of a crash on unboxing.
		Integer type = MsgType.msgTypeMap.get(msgs.get(position).getTp());
		return type == null ? TYPE_OTHER : type;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating with attachToRoot false is required because RecyclerView attaches the item
		// view itself.
		LayoutInflater inflater = LayoutInflater.from(act);
		switch (viewType) {
			case TYPE_TRIP_SHARE:
				return new TripShareView(inflater.inflate(R.layout.item_chat_msg_trip_share, parent, false));
			case TYPE_LOCATION:
				return new LocationView(inflater.inflate(R.layout.item_chat_msg_location, parent, false));
			case TYPE_RED_PAPER:
				return new RedPacketView(inflater.inflate(R.layout.item_chat_msg_red_packet, parent, false));
			case TYPE_PIC:
				return new PicHolder(inflater.inflate(R.layout.item_chat_msg_pic, parent, false));
			case TYPE_TEXT:
				return new TextHolder(inflater.inflate(R.layout.item_chat_msg_text, parent, false));
			case TYPE_RED_PAPER_RECVICE:
				return new RedPacketTypeView(inflater.inflate(R.layout.item_chat_msg_red_packet_type, parent, false));
			case TYPE_PURCH_GO:
				return new GoodsInfoView(inflater.inflate(R.layout.item_chat_msg_goods_info, parent, false));
			case TYPE_AUDIO:
				return new AudioView(inflater.inflate(R.layout.item_chat_msg_audio, parent, false));
			case TYPE_NEWS:
				return new TravelNewsView(inflater.inflate(R.layout.item_chat_msg_news, parent, false));
			case TYPE_GLOBAL_GOODS:
				// GlobalGoodsInfoView builds its own row view; the holder only hosts it
				FrameLayout frame = new FrameLayout(act);
				// The frame is built in code, so it gets full-width RecyclerView layout params
				// with height taken from the row it will host.
				frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				return new FrameHolder(frame);
			case TYPE_CONFIRM_OK:
				return new GlobalGoodsConfirmOkView(inflater.inflate(R.layout.item_chat_msg_global_goods_confirm_ok, parent, false));
			case TYPE_VIDEO:
				return new VideoView(inflater.inflate(R.layout.item_chat_msg_video, parent, false));
			// TYPE_OTHER and every number without its own case share the generic row.
			default:
				return new OtherHolder(inflater.inflate(R.layout.item_chat_msg_other, parent, false));
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		GMsg msg = msgs.get(position);
		// Holders always receive a non-null uoid; with no user, or a user without uoid, it is an
		// empty string.
		String uoid = user != null && user.getUoid() != null ? user.getUoid() : "";
		// The previous row's glts, or -1 for the first row, is what showDate compares against to
		// decide whether to show a timestamp.
		long lastLts = position > 0 ? msgs.get(position - 1).getGlts() : -1;
		// Branch order matters for subclasses: PicHolder extends TextHolder, so it is caught by
		// the TextHolder branch, and its overridden fillData runs through normal virtual dispatch.
		if (holder instanceof TripShareView) {
			((TripShareView) holder).tripShareFillData(act, uoid, mLoader, headOptions, options, msg, position, user, lastLts);
		} else if (holder instanceof LocationView) {
			((LocationView) holder).locationFillData(act, uoid, mLoader, headOptions, options, msg, position, user, lastLts);
		} else if (holder instanceof RedPacketView) {
			((RedPacketView) holder).redPacketFillData(act, uoid, act, mLoader, headOptions, msg, user, lastLts);
		} else if (holder instanceof TextHolder) {
			((TextHolder) holder).fillData(uoid, msg, lastLts);
		} else if (holder instanceof RedPacketTypeView) {
			((RedPacketTypeView) holder).singlePicFillData(act, uoid, msg, lastLts);
		} else if (holder instanceof GoodsInfoView) {
			((GoodsInfoView) holder).filloodsInfoView(act, uoid, mLoader, headOptions, options, msg, position, user, lastLts);
		} else if (holder instanceof AudioView) {
			((AudioView) holder).fillData(act, uoid, mLoader, headOptions, msg, user, lastLts);
		} else if (holder instanceof TravelNewsView) {
			((TravelNewsView) holder).fillData(act, act, uoid, mLoader, headOptions, msg, user, lastLts, position);
		} else if (holder instanceof FrameHolder) {
			FrameLayout frame = (FrameLayout) holder.itemView;
			// The frame only ever holds one child, the row built on an earlier bind, which is
			// handed back to GlobalGoodsInfoView for reuse.
			View old = frame.getChildCount() > 0 ? frame.getChildAt(0) : null;
			View row = GlobalGoodsInfoView.getGlobalGoodsInfoView(act, uoid, mLoader, headOptions, options, old, msg, position, user, lastLts);
			// If the same child comes back, the frame is left untouched; a new row replaces the
			// old one so the frame still holds exactly one child.
			if (row != old) {
				frame.removeAllViews();
				frame.addView(row);
			}
		} else if (holder instanceof GlobalGoodsConfirmOkView) {
			((GlobalGoodsConfirmOkView) holder).paySuccessfulFillData(act, uoid, msg, lastLts);
		} else if (holder instanceof VideoView) {
			((VideoView) holder).videofillData(act, uoid, msg, user, lastLts, position);
		} else if (holder instanceof OtherHolder) {
			((OtherHolder) holder).fillData(msg, lastLts);
		}
	}

	/** 日期: 今天的只显示时分 */
	private static void showDate(TextView tv_date, GMsg msg, long lastLts) {
		// Trace: first row (lastLts -1) with lts > 0 shows the date; a row whose glts equals the
		// previous row's glts hides it; lts of 0 or less always hides it. Both branches set
		// visibility, so a recycled row never keeps the last message's state.
		if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
			tv_date.setVisibility(View.VISIBLE);
			// A message from today shows only the time; older ones use the longer date-and-time
			// format.
			if (DateUtil.isToday(msg.getLts())) {
				tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			} else {
				tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			tv_date.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds no fields of its own; the bound content is the frame's single child.
	 */
	static class FrameHolder extends RecyclerView.ViewHolder {
		FrameHolder(View itemView) {
			super(itemView);
		}
	}

	/** 没有专门行视图的消息: 显示发送人和消息类型; 系统通知 (9999) 只显示通知的文字 */
	class OtherHolder extends RecyclerView.ViewHolder {
		TextView tv_date;
		TextView tv_tip;

		OtherHolder(View itemView) {
			super(itemView);
			tv_date = (TextView) itemView.findViewById(R.id.tv_date);
			tv_tip = (TextView) itemView.findViewById(R.id.tv_tip);
		}

		void fillData(GMsg msg, long lastLts) {
			showDate(tv_date, msg, lastLts);
			// The label is the localized name of the type when msgTypeNameMap has one, otherwise
			// the raw tp string.
			Integer name = MsgType.msgTypeNameMap.get(msg.getTp());
			String label = name != null ? act.getString(name) : msg.getTp();
			// Only a system notice is parsed as PushContent; if that parse gives null, the row
			// falls back to the sender-and-label text.
			PushContent notice = MsgType.MSG_TYPE_SYS_NOTICE.equals(msg.getTp()) ? PushContent.fromJson(msg.getMsg()) : null;
			// Example: nm "Lee" and label "Photo" give "Lee: [Photo]"; an empty nm gives just
			// "[Photo]".
			tv_tip.setText(notice != null ? notice.getContent()
					: (StringUtils.isEmpty(msg.getNm()) ? "" : msg.getNm() + ": ") + "[" + label + "]");
		}
	}

	/** 文字消息 (80): 点开 MsgConViewAct 看全文, 长按出更多菜单 (可复制) */
	class TextHolder extends RecyclerView.ViewHolder {
		TextView tv_date, tv_left_text, tv_right_text, tv_name_left, tv_name_right, tv_identy_left, tv_identy_right;
		LinearLayout ll_left_msg, ll_right_msg, ll_identy_left, ll_identy_right;
		ImageView iv_head_left, iv_head_right, iv_head_bg_left, iv_head_bg_right, iv_identy_left, iv_identy_right;
		RoundAngleFImageView iv_head_left_f, iv_head_right_f;

		TextHolder(View v) {
			// PicHolder runs this same lookup on its own layout, so item_chat_msg_pic has to carry
			// the same ids that showSender uses.
			super(v);
			tv_date = (TextView) v.findViewById(R.id.tv_date);
			ll_left_msg = (LinearLayout) v.findViewById(R.id.ll_left_msg);
			ll_right_msg = (LinearLayout) v.findViewById(R.id.ll_right_msg);
			tv_left_text = (TextView) v.findViewById(R.id.tv_left_text);
			tv_right_text = (TextView) v.findViewById(R.id.tv_right_text);
			tv_name_left = (TextView) v.findViewById(R.id.tv_name_left);
			tv_name_right = (TextView) v.findViewById(R.id.tv_name_right);
			iv_head_left = (ImageView) v.findViewById(R.id.iv_head_left);
			iv_head_right = (ImageView) v.findViewById(R.id.iv_head_right);
			iv_head_bg_left = (ImageView) v.findViewById(R.id.iv_head_bg_left);
			iv_head_bg_right = (ImageView) v.findViewById(R.id.iv_head_bg_right);
			ll_identy_left = (LinearLayout) v.findViewById(R.id.ll_identy_left);
			ll_identy_right = (LinearLayout) v.findViewById(R.id.ll_identy_right);
			iv_identy_left = (ImageView) v.findViewById(R.id.iv_identy_left);
			iv_identy_right = (ImageView) v.findViewById(R.id.iv_identy_right);
			tv_identy_left = (TextView) v.findViewById(R.id.tv_identy_left);
			tv_identy_right = (TextView) v.findViewById(R.id.tv_identy_right);
			iv_head_left_f = (RoundAngleFImageView) v.findViewById(R.id.iv_head_left_offical);
			iv_head_right_f = (RoundAngleFImageView) v.findViewById(R.id.iv_head_right_offical);
		}

		/** 日期, 按发送人放左边或右边并显示头像和名字; 在左边时返回 true */
		boolean showSender(String uoid, GMsg msg, long lastLts) {
			showDate(tv_date, msg, lastLts);
			// ChatLeftMassageUtil decides the side from the group, admin ids, message and current
			// user; both sides' visibility is set on every bind because holders are recycled.
			if (ChatLeftMassageUtil.isLeftMassage(act.gp, act.adminIds, msg, uoid)) {
				ll_left_msg.setVisibility(View.VISIBLE);
				ll_right_msg.setVisibility(View.GONE);
				// The "left" or "right" tag and the matching side's views tell ChatFHeadUtil where
				// to draw the avatar and identity badge.
				ChatFHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "left", iv_head_bg_left,
						ll_identy_left, iv_identy_left, tv_identy_left, iv_head_left, iv_head_left_f, true);
				tv_name_left.setText(msg.getNm());
				return true;
			} else {
				ll_left_msg.setVisibility(View.GONE);
				ll_right_msg.setVisibility(View.VISIBLE);
				ChatFHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "right", iv_head_bg_right,
						ll_identy_right, iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f, true);
				tv_name_right.setText(msg.getNm());
			}
			// The right-hand branch reaches this return, so false means the message is drawn on
			// the right.
			return false;
		}

		void fillData(String uoid, final GMsg msg, long lastLts) {
			SingleText st = SingleText.fromJson(msg.getMsg());
			// A body that fails to parse, or has no text, is shown as an empty string; str is
			// final so both listeners below capture the same text.
			final String str = st != null && st.getText() != null ? st.getText() : "";
			// The return value of showSender picks which side's TextView receives the text and the
			// listeners.
			TextView tv = showSender(uoid, msg, lastLts) ? tv_left_text : tv_right_text;
			// Face tokens in the text become images through FaceConversionUtil before display.
			tv.setText(FaceConversionUtil.getInstace().getExpressionString(act, str));
			// The listeners are replaced on every bind, so a recycled row never opens the previous
			// message's text.
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(act, MsgConViewAct.class);
					intent.putExtra("txt", str);
					act.startActivity(intent);
				}
			});
			tv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					act.showMoreDialog(msg, null, str);
					// Returning true consumes the long press, so the click listener does not also
					// fire afterwards.
					return true;
				}
			});
		}
	}

	/** 单张图片 (110): 显示消息 img 里的图片 (未发出时是本地文件), 左右、头像和名字同文字消息 */
	class PicHolder extends TextHolder {
		ImageView iv_left_pic, iv_right_pic;

		PicHolder(View v) {
			super(v);
			iv_left_pic = (ImageView) v.findViewById(R.id.iv_left_pic);
			iv_right_pic = (ImageView) v.findViewById(R.id.iv_right_pic);
		}

		@Override
		void fillData(String uoid, GMsg msg, long lastLts) {
			SinglePic sp = SinglePic.fromJson(msg.getMsg());
			// A body that fails to parse leaves img null.
			String img = sp != null ? sp.getImg() : null;
			ImageView iv = showSender(uoid, msg, lastLts) ? iv_left_pic : iv_right_pic;
			mLoader.displayImage(StringUtils.isHttp(img) ? img : "file://" + img, iv, options);
		}
	}
}
