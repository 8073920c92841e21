package com.dalvadex.popular.act.follow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.db.DoneAudioDao;
import com.dalvadex.popular.db.DraftMsgDao;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.RoundRectCornerImageView;

import java.text.ParseException;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * Adapter for the followed-group list. Each bind reads the SyLR row and also queries mApp.db for
 * group, login, contact, draft, message and audio state.
 */
public class FollowGpListAdapter extends BaseAdapter {

	private Context mContext;
	private List<SyLR> list = null;
	private String myOpenId;
	MyApp mApp;
	LoginUser user;

	public FollowGpListAdapter(MyApp mApp, Context mContext, List<SyLR> list, String myOpenId) {
		this.mContext = mContext;
		this.list = list;
		this.myOpenId = myOpenId;
		this.mApp = mApp;
        // The login user is read once here. Its nm drives the "@name" mention check, so a later
        // name change is only seen by a new adapter.
        user = UserProfileDao.getLoginUserInfo(mApp.db);
	}

	@Override
	public int getCount() {
		// A null list shows as empty; getItem and fillData still need a non-null list.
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
	public View getView(final int position, View view, ViewGroup parent) {
		FollowGpViewHolder holder = null;
		// Rows are recycled: the holder is built once per inflated view and reused through the
		// tag, so fillData must reset everything it sets conditionally.
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_group_chat, null);
			holder = new FollowGpViewHolder();
			holder.iv_head_sys = (RoundRectCornerImageView) view.findViewById(R.id.iv_head_sys);
			holder.iv_head = (RoundRectCornerImageView) view.findViewById(R.id.iv_head);
			holder.tv_head = (TextView) view.findViewById(R.id.tv_head);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_date_time = (TextView) view.findViewById(R.id.tv_date_time);
			holder.tv_new_ctx = (TextView) view.findViewById(R.id.tv_new_ctx);
			holder.tv_unread = (ImageView) view.findViewById(R.id.tv_unread);
			holder.view_line = view.findViewById(R.id.view_line);
			holder.tv_at_me = (TextView) view.findViewById(R.id.tv_at_me);
			holder.iv_icon_s = (ImageView) view
					.findViewById(R.id.iv_icon_s);
			holder.ll_gp_info = (LinearLayout) view
					.findViewById(R.id.ll_gp_info);
			view.setTag(holder);
		} else {
			holder = (FollowGpViewHolder) view.getTag();
		}

		fillData(holder, position);

		return view;
	}

	private void fillData(FollowGpViewHolder holder, final int position) {
		SyLR gp = list.get(position);

		// Hidden first; it is shown again only for rows with unRead > 0.
		holder.tv_unread.setVisibility(View.GONE);
		holder.gno = gp.getGno();
		
		SyLR syLR = GpDao.getSyGp(mApp.db, holder.gno);
		// The background is touched only when a login exists whose token type is not "anony". Rows
		// with isTop "Y" or beMineLive 1 get the flat color, others the selector.
		if (LoginDao.getLoginInfo(mApp.db) != null && LoginDao.getLoginInfo(mApp.db).getToken_type()!=null && !"anony".equals(LoginDao.getLoginInfo(mApp.db).getToken_type())) {
			if(syLR != null && ("Y".equals(syLR.getIsTop())||1==syLR.getBeMineLive())){
				holder.ll_gp_info.setBackgroundColor(mContext.getResources().getColor(R.color.color_efeff4));
			}else{
				holder.ll_gp_info.setBackground(mContext.getResources().getDrawable(R.drawable.item_group_chat_selector));
			}
		}

		// set ico
		if (!StringUtils.isEmpty(gp.getIco())) {

			// For tp 10, 22 and 25, public or official groups load into iv_head_sys and the rest
			// into iv_head; every other tp uses iv_head_sys. The visibility block below uses the
			// same split.
			if ("10".equals(gp.getTp())
					|| "22".equals(gp.getTp())
					|| "25".equals(gp.getTp())) {
				if ("Y".equals(gp.getIsPublic())) {
					ImageLoader.getInstance().displayImage(
							gp.getIco(),
							holder.iv_head_sys,
							ImageUtil.getHeadOptionsInstance());
				}else if("Y".equals(gp.getIsOffical())){
					ImageLoader.getInstance().displayImage(
							gp.getIco(),
							holder.iv_head_sys,
							ImageUtil.getHeadOptionsInstance());
				}else{
					ImageLoader.getInstance().displayImage(gp.getIco(),
							holder.iv_head, ImageUtil.getHeadOptionsInstance());

				}
			} else {
				ImageLoader.getInstance().displayImage(gp.getIco(),
						holder.iv_head_sys, ImageUtil.getHeadOptionsInstance());
			}

		} else {
			if ("10".equals(gp.getTp()) || "22".equals(gp.getTp())|| "25".equals(gp.getTp())) {
				if("Y".equals(gp.getIsOffical())){
					holder.iv_head_sys
							.setImageResource(R.drawable.head_no_f);
				}else{
					holder.iv_head
							.setImageResource(R.drawable.head_no);

				}
			} else {
				holder.iv_head_sys
						.setImageResource(R.drawable.head_no_f);
			}
		}
		
		// Only tp 25 shows the small badge, and isOffical picks its image.
		if("25".equals(gp.getTp())){
		    if(!StringUtils.isEmpty(gp.getIsOffical()) && gp.getIsOffical().equals("Y")){
	            holder.iv_icon_s.setImageResource(R.drawable.group_purple_logo);
	        }else{
	            holder.iv_icon_s.setImageResource(R.drawable.icon_group_iden);
	        }
			holder.iv_icon_s.setVisibility(View.VISIBLE);
		}else{
			holder.iv_icon_s.setVisibility(View.GONE);
		}

		if(StringUtils.isEmpty(gp.getNm())){
			// Writes the fallback into the model, so later reads of getNm() are never empty; the
			// letter avatar below relies on this for chars[0].
			gp.setNm("未知");
		}
		holder.tv_name.setText(gp.getNm());
		//如果是好友tp.equals("10"),则显示好友的备注
		if(gp!=null && gp.getTp()!=null && gp.getTp().equals("10")){
		    // The comment names tp 10 as a friend. A non-empty contact note replaces only the
		    // shown name, and the model keeps nm.
		    Contact cc = ContactDao.getContactByGno(mApp.db, gp.getGno());
			if(cc!=null && !StringUtils.isEmpty(cc.getNote())){
				holder.tv_name.setText(cc.getNote());
			}
		}

		// tp 20 shows a text avatar: the first Chinese char of the name, else the first char
		// upper-cased. Example: "ab中" gives "中", "abc" gives "A".
		if ("20".equals(gp.getTp())) {
			char[] chars = gp.getNm().toCharArray();
			String ft = null;
			for (int i = 0; i < chars.length; i++) {
				if (StringUtils.isChinese(chars[i])) {
					ft = String.valueOf(chars[i]);
					break;
				}
			}
			if (StringUtils.isEmpty(ft)) {
				ft = String.valueOf(chars[0]).toUpperCase();
			}
			holder.tv_head.setText(ft);

			Random random = new Random();
			// A new random color is picked on every bind, so a row's avatar color can change when
			// it redraws. gpTxColor is read with the same index, so it needs at least as many
			// entries as gpNmColor.
			int nextInt = random.nextInt(Const.gpNmColor.size());
			if (nextInt >= Const.gpNmColor.size()) {
				nextInt = 0;
			}
			holder.tv_head.setTextColor(mContext.getResources().getColor(
					Const.gpTxColor.get(nextInt)));
			holder.tv_head.setBackgroundResource(Const.gpNmColor.get(nextInt));

			holder.iv_head.setVisibility(View.GONE);
			holder.iv_head_sys.setVisibility(View.GONE);
			holder.tv_head.setVisibility(View.VISIBLE);
		} else {

			if (!"10".equals(gp.getTp())
					&& !"22".equals(gp.getTp())
					&& !"25".equals(gp.getTp())) {
				holder.iv_head.setVisibility(View.GONE);
				holder.iv_head_sys.setVisibility(View.VISIBLE);
			} else {
				if ("Y".equals(gp.getIsPublic()) || "Y".equals(gp.getIsOffical())) {
					holder.iv_head.setVisibility(View.GONE);
					holder.iv_head_sys.setVisibility(View.VISIBLE);
				} else {
					holder.iv_head.setVisibility(View.VISIBLE);
					holder.iv_head_sys.setVisibility(View.GONE);
				}
			}
			holder.tv_head.setVisibility(View.GONE);
		}

		// Cleared first so a recycled row shows no old time when lt is 0.
		holder.tv_date_time.setText(null);
		if (gp.getLt() > 0) {
			try {
				holder.tv_date_time.setVisibility(View.VISIBLE);

				// tp 99 always shows the "today" label, whatever lt holds.
				if ("99".equals(gp.getTp())) {
					holder.tv_date_time.setText(mContext.getResources

							().getString(R.string.lb_today));
				} else {
					long now = DateUtil.getSysTimeMillis();
					long lt = now - gp.getLt();
					int sysDay = DateUtil.getTimeDay(now);
					int msDay = DateUtil.getTimeDay(gp.getLt());
					int sysCurMonth = DateUtil.getCurMontn();
					int msCurMonth = DateUtil.getTimeMonth(gp.getLt());
					Date smD = new Date(gp.getLt());
					// Checks run in order: same day gives HH:MM, one day apart gives "yesterday",
					// same month and 2 to 7 days apart gives the weekday, and anything else gives
					// the full date. Days are compared as day numbers from DateUtil.getTimeDay.
					if (lt < 24 * 60 * 60 * 1000L && sysDay == msDay) {
						holder.tv_date_time
								.setText(FormatUitl.getTime_HHMM(smD));
					} else if (lt < 2 * 24 * 3600 * 1000L
							&& (Math.abs(sysDay - msDay) == 1)) {
						holder.tv_date_time.setText(mContext.getResources()
								.getString(R.string.lb_yesterday));
					} else if (lt > 24 * 3600 * 1000L
							&& sysCurMonth == msCurMonth
							&& (Math.abs(sysDay - msDay) > 1)
							&& (Math.abs(sysDay - msDay) <= 7)) {// 该时间值属于最近一周内（周几）
						holder.tv_date_time
								.setText(FormatUitl.getDate_EE(smD));
					} else {
						holder.tv_date_time.setText(FormatUitl
								.getDate_YY_MM_DD(smD));
					}
				}

			} catch (ParseException e) {
			}
		}

		if (gp.getUnRead() > 0) {
			holder.tv_name.getPaint().setFakeBoldText(false);

			holder.tv_name.setTextColor(Color.BLACK);
			holder.tv_unread.setVisibility(View.VISIBLE);
			holder.tv_at_me.setVisibility(View.GONE);

			// Sent on every bind of an unread row, so receivers get it again on each scroll or
			// refresh and must accept repeats for the same gno.
			Intent intent = new Intent("com.dalvadex.popular.action.ACTION_MAIN_GP_NEW_MSG_RP_ADD");
			intent.putExtra("gno", gp.getGno());
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);

			// The "@me" tag shows only when the last message contains "@" followed by the login
			// user's nm. With no user or an empty name it stays hidden.
			if (!StringUtils.isEmpty(gp.getLtMsg())
					&& gp.getLtMsg().contains("@")) {

                String mNm = null;

                if (user != null && !StringUtils.isEmpty(user.getNm())) {
                    mNm = "@" + user.getNm();
                }

				if (gp != null && gp.getLtMsg()!=null && mNm != null && gp.getLtMsg().contains(mNm)) {
					holder.tv_at_me.setVisibility(View.VISIBLE);
				}
			}

		} else {
			// Resets the read look, since a recycled view may come from an unread row.
			holder.tv_name.setTextColor(Color.parseColor("#494949"));
			holder.tv_at_me.setVisibility(View.GONE);
			holder.tv_name.getPaint().setFakeBoldText(false);
			holder.tv_unread.setVisibility(View.GONE);
		}

		if (!StringUtils.isEmpty(gp.getLtMsg())) {

			// A saved draft takes precedence over the last message.
			String draft = DraftMsgDao.getDraft(mApp.db, gp.getGno());
			if (!StringUtils.isEmpty(draft)) {
				draft = mContext.getResources().getString(R.string.lb_draft)
						+ draft;
				SpannableStringBuilder ssbDraft = new SpannableStringBuilder(
						draft);
				// Colors chars 0 to 4, which expects the lb_draft label to be 4 chars long; the
				// combined string must be at least 4 chars.
				ssbDraft.setSpan(
						new ForegroundColorSpan(mContext.getResources()
								.getColor(R.color.color_b71414)), 0, 4,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.tv_new_ctx.setText(ssbDraft);
			} else {
				GMsg m = MsgDao.getLastestMsg(mApp.db, gp.getGno());
				if(m!=null){
					// 5、音频消息 &语音播放了，不需要标红
					boolean isRecorderTxt = false;
					// A stored value above 0 means the audio was played, so the row is not marked
					// red.
					long recTxt = DoneAudioDao.getRecorder(mApp.db, m.getGmid());
					if (recTxt > 0) {// 语音播放了
						isRecorderTxt = true;
					}
					
					// Red only for unplayed audio whose lts is within 7 days, in milliseconds. The
					// latest message must also contain the lb_audio text.
					if (!isRecorderTxt && (DateUtil.getSysTimeMillis() - m.getLts()) < 7 * 24 * 3600 * 1000L
							&& gp.getLtMsg().indexOf(mContext.getResources().getString(R.string.lb_audio)) >= 0) {
		
						// Only messages sent by someone else are marked; the user's own stay
						// plain.
						if (myOpenId != null
								&& gp.getMsgOpenId() != null
								&& !myOpenId.equals(gp.getMsgOpenId())) {
							// 1 最后条消息为音频消息
							SpannableStringBuilder ssb = new SpannableStringBuilder(gp.getLtMsg());
							// Colors the last 4 chars of ltMsg, so ltMsg must be at least 4 chars
							// long here.
							ssb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_b71414)),
									gp.getLtMsg().length() - 4, gp.getLtMsg().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
							holder.tv_new_ctx.setText(ssb);
						} else {
							holder.tv_new_ctx.setText(gp.getLtMsg());
						}
		
					} else {
						holder.tv_new_ctx.setText(gp.getLtMsg());
					}
				}else {
					//如果创建人是其他人，没有关联过；如果这条消息的创建人不是自己，则若为未读则谈未读消息；
					if(1 == gp.getUnRead()  && gp.getLtMsg().indexOf(mContext.getResources().getString(R.string.lb_audio)) >= 0
							&& myOpenId!=null && gp.getMsgOpenId()!=null && !myOpenId.equals(gp.getMsgOpenId())){
						// 1 最后条消息为音频消息
						SpannableStringBuilder ssb = new SpannableStringBuilder(gp.getLtMsg());
						// With no stored message, only unRead of exactly 1 combined with audio
						// from another sender gets the red tail, under the same 4-char rule.
						ssb.setSpan(new ForegroundColorSpan(mContext.getResources()
								.getColor(R.color.color_b71414)),
								gp.getLtMsg().length()-4, gp.getLtMsg().length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						holder.tv_new_ctx.setText(ssb);
					}else{
						holder.tv_new_ctx.setText(gp.getLtMsg());
					}
				}
					
			}
		} else {
			// Clears text left over from a recycled row.
			holder.tv_new_ctx.setText(null);
		}

		// These fixed gno values override the subtitle set above, so this block must stay after
		// it. For S1000010 the unread dot is hidden too, but the broadcast above has already gone
		// out.
		if ("S1000010".equals(gp.getGno())){
			holder.tv_new_ctx.setText(R.string.lb_liveroom_sub_title);
			holder.tv_unread.setVisibility(View.GONE);
		}else if("S1000001".equals(gp.getGno())){
			holder.tv_new_ctx.setText(mContext.getString(R.string.lb_trip_share_hite));
		}

		holder.view_line.setVisibility(View.VISIBLE);
	}

	class FollowGpViewHolder {
		private String gno;

		public View btDelete;

		public RoundRectCornerImageView iv_head, iv_head_sys;

		public TextView tv_head;

		public TextView tv_name;

		public TextView tv_date_time;

		public TextView tv_new_ctx;

		public TextView tv_at_me;

		public View view_line;

		public LinearLayout ll_gp_info;

		public ImageView iv_icon_s;

		public ImageView tv_unread;

	}

}
