/*
 * Binds one audio message row of a group chat list to its recycled views. fillData decides whether
 * to show a date header, parses the message body into an AudioMsg and hands it to showMsg. showMsg
 * picks the right or left side from the current user id, the group held by the activity and its
 * admin list. It then sets the avatar, the speaker icon, the bubble width, the duration label and
 * the click handlers. Handlers call back into GroupChatAct, MsgDao, DoneAudioDao or
 * GroupMsgSendAudioService.
 */
package com.dalvadex.popular.act.chat;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.chat.utils.ChatFHeadUtil;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.DoneAudioDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.fragment.BaseFmt;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.AudioMsg;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.service.GroupMsgSendAudioService;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.RoundAngleFImageView;

import java.io.File;
import java.util.Date;

/**
 * Row holder for audio messages; holds references to both the left and the right layout, and each
 * binding shows one side and hides the other.
 */
public class AudioView extends RecyclerView.ViewHolder {
	ImageView iv_head_left,iv_head_right;
	TextView tv_date,tv_name_left,tv_name_right;
	public TextView tv_identy_left,tv_identy_right;
	LinearLayout ll_left_msg,ll_right_msg,ll_identy_left,ll_identy_right;
	ImageView iv_head_bg_left,iv_head_bg_right;
	public ImageView iv_identy_left,iv_identy_right;
	public RoundAngleFImageView iv_head_left_f,iv_head_right_f;
	int position;
	LinearLayout ll_left_audio_id, ll_right_audio_id;
	ImageView iv_left_audio_speeker_id, iv_right_audio_speeker_id, iv_left_audio_new, iv_right_audio_new, iv_right_audio_status_id;
	TextView tv_left_time_id, tv_right_time_id;

	/**
	 * Looks up every child view once so binding does no lookups; an id missing from the inflated
	 * layout leaves its field null.
	 */
	public AudioView(View view) {
		super(view);
		iv_head_left = (ImageView) view.findViewById(R.id.iv_head_left);
		iv_head_right = (ImageView) view.findViewById(R.id.iv_head_right);
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		ll_left_msg = (LinearLayout) view.findViewById(R.id.ll_left_msg);
		ll_right_msg = (LinearLayout) view.findViewById(R.id.ll_right_msg);
		tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
		tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);

		iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
		ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
		iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
		ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);

		iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
		tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
		iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
		tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);

		iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
		iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);

		ll_left_audio_id = (LinearLayout) view.findViewById(R.id.ll_left_audio_id);
		iv_left_audio_speeker_id = (ImageView) view.findViewById(R.id.iv_left_audio_speeker_id);
		iv_left_audio_new = (ImageView) view.findViewById(R.id.iv_left_audio_new);
		tv_left_time_id = (TextView) view.findViewById(R.id.tv_left_time_id);

		ll_right_audio_id = (LinearLayout) view.findViewById(R.id.ll_right_audio_id);
		iv_right_audio_speeker_id = (ImageView) view.findViewById(R.id.iv_right_audio_speeker_id);
		iv_right_audio_new = (ImageView) view.findViewById(R.id.iv_right_audio_new);
		tv_right_time_id = (TextView) view.findViewById(R.id.tv_right_time_id);
		iv_right_audio_status_id= (ImageView) view.findViewById(R.id.iv_right_audio_status_id);

	}

	/**
	 * lastLts is the value the caller compares against for the date header, with -1 forcing the
	 * header; the message body is JSON that AudioMsg parses.
	 */
	public void fillData(final GroupChatAct act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options,
						 final GMsg msg, LoginUser user, long lastLts) {
		// The header shows only for a positive lts, and then when lastLts is -1 or differs from
		// this message's glts; otherwise it is hidden so a recycled row drops an old header.
		if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
			tv_date.setVisibility(View.VISIBLE);
			// Today's messages use the sdf_HHMM formatter and older ones the sdf_YYYYMMDD_HHSS
			// formatter.
			if(DateUtil.isToday(msg.getLts()))
				tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			else tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
		} else {
			tv_date.setVisibility(View.GONE);
		}

		// am may be null; every use below sits behind a null check except the retry branch, which
		// checks it itself.
		final AudioMsg am = AudioMsg.fromJson(msg.getMsg());

		showMsg(act, uoid, mLoader, head_options, msg, user, am);

	}

	/**
	 * Renders the row on one side from the message, the parsed audio and the activity's group
	 * state (gp, adminIds, forbidden, token_type).
	 */
	private void showMsg(final GroupChatAct act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, LoginUser user, final AudioMsg am) {
		// Right side when gp is set and: the group type is not "25" and the sender is the user; or
		// the type is "25" and the sender is the user while the user is gp's oid or an admin; or
		// the user is neither, and the sender is the user or is neither gp's oid nor an admin
		// (with no admins, anyone but gp's oid). A null gp always gives the left side.
		if ((act.gp != null && !"25".equals(act.gp.getTp()) && uoid.equals(msg.getOid()))
				|| (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && uoid.equals(act.gp.getOid()) && uoid.equals(msg.getOid()))
				|| (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && act.adminIds != null && act.adminIds.size() > 0 && act.adminIds.contains(uoid) && uoid.equals(msg.getOid()))
				|| (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && !uoid.equals(act.gp.getOid()) && act.adminIds != null && act.adminIds.size() > 0 && !act.adminIds.contains(uoid) && (!act.gp.getOid().equals(msg.getOid()) && act.adminIds != null && act.adminIds.size() > 0 && !act.adminIds.contains(msg.getOid()) || uoid.equals(msg.getOid())))
				|| (act.gp != null && !StringUtils.isEmpty(act.gp.getOid()) && "25".equals(act.gp.getTp()) && !uoid.equals(act.gp.getOid()) && (act.adminIds == null || act.adminIds.isEmpty()) && (!act.gp.getOid().equals(msg.getOid()) || uoid.equals(msg.getOid())))) {
			ChatFHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "right", iv_head_bg_right, ll_identy_right, iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f, true);
			tv_name_right.setVisibility(View.GONE);
			ll_right_msg.setVisibility(View.VISIBLE);
			ll_left_msg.setVisibility(View.GONE);

			// The right side can hold other people's messages in type "25" groups, so only the
			// user's own get the green bubble.
			if(msg.getOid() != null && uoid.equals(msg.getOid())){
				ll_right_audio_id.setBackground(act.getResources().getDrawable(R.drawable.img_chat_wallet_right_text_green));
			}else {
				ll_right_audio_id.setBackground(act.getResources().getDrawable(R.drawable.img_chat_wallet_left_text_white));
			}

			if(msg.getIsPlay() == 1) {
				iv_right_audio_speeker_id.setImageResource(R.drawable.anim_audio_right_speeker);
				// The cast relies on anim_audio_right_speeker being an animation drawable; start()
				// makes the speaker pulse while this message plays.
				AnimationDrawable ad =  (AnimationDrawable) iv_right_audio_speeker_id.getDrawable();
		        ad.start();
			} else{
				iv_right_audio_speeker_id.setImageResource(R.drawable.icon_audiorecord_me);
			}

			// Reset state left by the previous binding of this recycled holder, so an old
			// duration, spinner or listener is not carried over.
			iv_right_audio_new.setVisibility(View.INVISIBLE);
			tv_right_time_id.setVisibility(View.INVISIBLE);
			iv_right_audio_status_id.setVisibility(View.INVISIBLE);
			iv_right_audio_status_id.setAnimation(null);
			ll_right_audio_id.setOnClickListener(null);
			ll_right_audio_id.setOnLongClickListener(null);

			// An empty tmpid marks a message the server already holds; a non-empty one marks a
			// local pending or failed send.
			if (StringUtils.isEmpty(msg.getTmpid())) {
				if(am != null){
					ll_right_audio_id.setTag(am.getAudio());
					ll_right_audio_id.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							act.playAudio(am.getAudio().toString(), msg);
						}
					});

					tv_right_time_id.setVisibility(View.VISIBLE);
					if(am.getSec() > 0){
						tv_right_time_id.setText(String.valueOf(am.getSec())+"''");
						// Bubble width grows with length, e.g. 10 seconds gives 10 * 4 + 145 =
						// 185. For zero or negative seconds the width is that of one second.
						ll_right_audio_id.getLayoutParams().width = am.getSec() * 4 + 145;
					} else {
						tv_right_time_id.setText("1''");
						ll_right_audio_id.getLayoutParams().width = 1 * 4 + 145;
					}
					// Returns false, so no dialog opens and the press is not consumed, only when
					// the token is not "anony" and the message is playing; in every other case
					// showMoreDialog runs and the press is consumed.
					ll_right_audio_id.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							if(act.token_type != null && "anony".equals(act.token_type)){
								act.startActivity(new Intent(act, LoginSpeAct.class));
							} else if (msg.getIsPlay() == 1) {
								return false;
							}
							act.showMoreDialog(msg, null, null);
							return true;
						}
					});
				}
			} else {
				// A pending message gets a duration-based width only for a positive duration and
				// never shows the duration label.
				if(am != null && am.getSec() > 0){
					ll_right_audio_id.getLayoutParams().width = am.getSec() * 4 + 145;
				}
				iv_right_audio_status_id.setVisibility(View.VISIBLE);
				// While committing, sy_minus spins with the tip animation; the linear interpolator
				// keeps the turn speed even.
				if (msg.isCommitting()) {
					Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
					LinearInterpolator lin = new LinearInterpolator();
					operatingAnim.setInterpolator(lin);
					iv_right_audio_status_id.setImageResource(R.drawable.sy_minus);
					iv_right_audio_status_id.setAnimation(operatingAnim);
				} else {
					// The tag carries the gno to the retry click, which reads it back through
					// v.getTag().
					iv_right_audio_status_id.setTag(msg.getGno());
					iv_right_audio_status_id.setAnimation(null);
					iv_right_audio_status_id.setImageResource(R.drawable.sy_exception);
					iv_right_audio_status_id.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The recording is looked up by am.getAudio() under AMR_SAVE_PATH;
							// with no AudioMsg or no file the temp message is deleted by tmpid and
							// the list refreshed, since there is nothing to resend.
							File amrRoot = new File(Const.AMR_SAVE_PATH);
							File amr = am != null ? new File(amrRoot, am.getAudio()) : null;
							if(amr == null || !amr.exists()){
								DialogUtils.showMessage(act, act.getString(R.string.lb_file_broke));
								MsgDao.delTempMsg(BaseFmt.mApp.db, msg.getTmpid());
								act.adapter.notifyDataSetChanged();
							} else{
								Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
								LinearInterpolator lin = new LinearInterpolator();
								operatingAnim.setInterpolator(lin);
								iv_right_audio_status_id.setImageResource(R.drawable.sy_minus);
								iv_right_audio_status_id.setAnimation(operatingAnim);

								// The service is started with the gno; the icon is switched to the
								// spinner first so the retry shows at once.
								Intent sendingIntent = new Intent(act, GroupMsgSendAudioService.class);
								sendingIntent.putExtra("gno", v.getTag().toString());
								act.startService(sendingIntent);
							}
						}
					});
				}
			}

		} else {
			// Messages from others: no send status, a new-badge for unheard audio and the same
			// play and long-press handling.
			ChatFHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "left", iv_head_bg_left, ll_identy_left, iv_identy_left, tv_identy_left, iv_head_left, iv_head_left_f, true);
			tv_name_left.setVisibility(View.GONE);
			ll_left_msg.setVisibility(View.VISIBLE);
			ll_right_msg.setVisibility(View.GONE);

			// Both hidden first so a recycled row only shows them when this message earns them.
			iv_left_audio_new.setVisibility(View.INVISIBLE);
			tv_left_time_id.setVisibility(View.INVISIBLE);

			// A positive count from DoneAudioDao for this gmid means the audio was played before,
			// so no badge.
			Long isRecorder = DoneAudioDao.getRecorder(BaseFmt.mApp.db, msg.getGmid());
			if(isRecorder > 0){
				iv_left_audio_new.setVisibility(View.INVISIBLE);
			} else {
				// unplayed audio younger than a week is marked as new
				if(DateUtil.getSysTimeMillis() - msg.getLts() < 7 * 24 * 3600 * 1000L){
					iv_left_audio_new.setVisibility(View.VISIBLE);
				}
			}

			if(act.gp != null && "25".equals(act.gp.getTp()) && (msg.getOid().equals(act.gp.getOid()) || (act.adminIds != null && act.adminIds.size() > 0 && act.adminIds.contains(msg.getOid())))){
				ll_left_audio_id.setBackground(act.getResources().getDrawable(R.drawable.img_chat_wallet_left_text_white));
			} else {
				ll_left_audio_id.setBackground(act.getResources().getDrawable(R.drawable.img_chat_wallet_left_text_white));
			}

			// Same pulse as the right side, using the left-facing animation drawable.
			if(msg.getIsPlay() == 1) {
				iv_left_audio_speeker_id.setImageResource(R.drawable.anim_audio_left_speeker);
				AnimationDrawable ad =  (AnimationDrawable) iv_left_audio_speeker_id.getDrawable();
		        ad.start();
			} else{
				iv_left_audio_speeker_id.setImageResource(R.drawable.icon_audiorecord_other);
			}

			if(am != null){
				ll_left_audio_id.setTag(am.getAudio());
				ll_left_audio_id.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The play is recorded and the badge hidden before
										// playback, so a rebind during playback does not bring the
										// badge back.
										DoneAudioDao.saveRecorder(BaseFmt.mApp.db, msg.getGmid());
										iv_left_audio_new.setVisibility(View.INVISIBLE);

										act.playAudio(am.getAudio().toString(), msg);
									}
				});

				tv_left_time_id.setVisibility(View.VISIBLE);
				// Width grows by 4 per second on a base of 145, as on the right side; a duration
				// of zero or less is shown and sized as one second.
				if(am.getSec() > 0){
					tv_left_time_id.setText(String.valueOf(am.getSec())+"''");
					ll_left_audio_id.getLayoutParams().width = am.getSec() * 4 + 145;
				} else {
					tv_left_time_id.setText("1''");
					ll_left_audio_id.getLayoutParams().width = 1 * 4 + 145;
				}
				// Same rule as the right bubble: the press goes unconsumed only for a
				// non-anonymous user on a playing message.
				ll_left_audio_id.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						if(act.token_type != null && "anony".equals(act.token_type)){
							act.startActivity(new Intent(act, LoginSpeAct.class));
						} else if (msg.getIsPlay() == 1) {
							return false;
						}
						act.showMoreDialog(msg, null, null);
						return true;
					}
				});
			}
		}
	}

}
