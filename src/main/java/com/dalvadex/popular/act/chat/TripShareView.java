/*
 * Binds one trip-share chat row, drawn as either a left or a right message bubble, inside a group
 * chat list. tripShareFillData sets the date header, parses the message body into a TripShare and,
 * when that works, hands it through showMsg to leftView or rightView. The chosen side shows its
 * bubble and hides the other. It then fills the text with a clickable hashtag and a five-line
 * fold, an image grid or a video thumbnail with play and pause, location and origin lines, a
 * favourite count, share and more buttons, a voice clip and video size and length; showLeftBtnView
 * or showRightBtnView then picks which button bar shows. rightView also shows upload progress and
 * a retry control while the message has a tmpid. Actions call back into the owning GroupChatAct
 * (clickFv, showMoreDialog, playAudio, startUpload and its spanClicked flag) or start other
 * activities, a logging service or local broadcasts; since the holder is reused for other rows,
 * each bind resets the views it touches.
 */
package com.dalvadex.popular.act.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.adapter.TripImageGridAdapter;
import com.dalvadex.popular.act.chat.shareforward.ShareForPullAct;
import com.dalvadex.popular.act.chat.tripshare.TripShareLocationDetailAct;
import com.dalvadex.popular.act.chat.utils.ChatFHeadUtil;
import com.dalvadex.popular.act.chat.video.VideoPlaySurfaceAct;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.picwall.PicWallUtils;
import com.dalvadex.popular.act.tripshare.theme.RecommentThemeAct;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.SyConfigDao;
import com.dalvadex.popular.model.AppConfig;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.OrgTags;
import com.dalvadex.popular.model.msg.TripShare;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.service.LogShareService;
import com.dalvadex.popular.utils.ChatLeftMassageUtil;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.DisplayUtil;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.MyClickableSpan;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyGridView;
import com.dalvadex.popular.view.RectImageView;
import com.dalvadex.popular.view.RoundAngleFImageView;
import com.umeng.analytics.MobclickAgent;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One holder serves both bubble sides; only one of ll_msg_left and ll_msg_right is visible after a
 * bind, and a later bind of another message may flip which one.
 */
public class TripShareView extends RecyclerView.ViewHolder{

	/**
	 * Avatar images for each side, passed with the identity badge views to
	 * ChatFHeadUtil.setUserAvatar.
	 */
	public ImageView iv_head_left;
	public ImageView iv_head_right;
	
	/**
	 * Shared date header above either bubble; it carries the bound GMsg as its tag and is shown or
	 * hidden by the timestamp check in tripShareFillData.
	 */
	public TextView tv_date;
	
	/**
	 * Left-bubble views. The left and right groups mirror each other, so a change to one side's
	 * layout usually needs the same change to the other.
	 */
	public TextView tv_name_left;
	public LinearLayout ll_msg_left;
	public TextView tv_ctn_left;
	public TextView tv_comment_show_all_left;
	public MyGridView gv_photo_left;
	public LinearLayout ll_fv_left;
	public TextView tv_fv_cnt_left;
	public ImageView iv_fv_left;
	public LinearLayout ll_discuss_left;
	public LinearLayout ll_share_left;
	public ImageView iv_more_left;
	public LinearLayout ll_btm_btn_left;
	public RelativeLayout rl_location_left;
	public TextView tv_location_left;
	public TextView tv_from_left;
	public TextView tv_date_left;
	public View v_line_left;
	
	/**
	 * Right-bubble views; the right name label is always emptied and hidden in rightView.
	 */
	public RelativeLayout rl_location_right;
	public TextView tv_location_right;
	public TextView tv_from_right;
	public TextView tv_date_right;
	public View v_line_right;
	public TextView tv_name_right;
	public LinearLayout ll_msg_right;
	public TextView tv_ctn_right;
	public TextView tv_comment_show_all_right;
	public MyGridView gv_photo_right;
	public LinearLayout ll_fv_right;
	public TextView tv_fv_cnt_right;
	public ImageView iv_fv_right;
	public LinearLayout ll_discuss_right;
	public LinearLayout ll_share_right;
	public ImageView iv_more_right;
	public LinearLayout ll_btm_btn_right;
	/**
	 * Upload status row for right messages with a tmpid: iv_roll_right spins while committing and
	 * shows the exception icon when a retry is offered.
	 */
	public LinearLayout ll_loading_right;
	public ImageView iv_roll_right;
	
	/**
	 * Identity badge and avatar background views, filled only by ChatFHeadUtil.setUserAvatar.
	 */
	public ImageView iv_head_bg_left;
    public LinearLayout ll_identy_left;
    public ImageView iv_head_bg_right;
    public LinearLayout ll_identy_right;
    public ImageView iv_identy_left;
    public TextView tv_identy_left;
    public ImageView iv_identy_right;
    public TextView tv_identy_right;
	
	/**
	 * Voice-clip row; shown only when the TripShare has a vc value, with the clip length in
	 * seconds.
	 */
	public LinearLayout ll_left_audio_dis_id;
	public ImageView iv_left_audio_speeker_id;
	public TextView tv_left_audio_time_id;

	public LinearLayout ll_right_audio_dis_id;
	public ImageView iv_right_audio_speeker_id;
	public TextView tv_right_audio_time_id;
	
	/**
	 * Video thumbnail container, thumbnail image and play icon; each rl_*_play is visible only
	 * when the TripShare has a video.
	 */
	public RelativeLayout rl_left_play;
	public RectImageView iv_left_pic;
	public ImageView iv_left_play;
	public RelativeLayout rl_right_play;
	public RectImageView iv_right_pic;
	public ImageView iv_right_play;
	
	/**
	 * Row of up to three tag avatars; rebuilt by addTag on every left-side bind.
	 */
	private LinearLayout ll_tags;
	
	/**
	 * Grid adapter rebuilt on every bind that shows images; it receives pics and picIdexMap.
	 */
	public TripImageGridAdapter tigAdapter;
	/**
	 * Replaced with a new list before each grid bind, so an adapter built for an earlier message
	 * keeps its own list.
	 */
	public List<PicWall> pics = new ArrayList<>();
	/**
	 * Filled together with pics by PicWallUtils.setPicWallFromMsgTripShare and handed to the grid
	 * adapter with it.
	 */
	public Map<String, Integer> picIdexMap = new HashMap<>();

    /**
     * Extra round avatar views, looked up by ids ending in offical and passed to setUserAvatar.
     */
    public RoundAngleFImageView iv_head_left_f;
    public RoundAngleFImageView iv_head_right_f;
    
    /**
     * Bubble bodies whose background becomes a coloured border when the message has a col value.
     */
    private LinearLayout ll_cmt_left;
    private LinearLayout ll_cmt_right;
    /**
     * Bound to R.id.tv_send; shows the sending text, sending with a percent for videos, or the
     * retry text.
     */
    public TextView tv_send_percent;
    
    /**
     * Pause buttons over the video play icon; visible while DownType's spinner runs and hidden
     * again by a pause tap or a rank of 0 or 100.
     */
    public ImageView iv_play_left_pause;
    public ImageView iv_play_right_pause;
    
    /**
     * Video size and duration labels; cleared to an empty string when the TripShare lacks the
     * value.
     */
    public TextView tv_size_left;
    public TextView tv_size_right;
    
    public TextView tv_tm_left;
    public TextView tv_tm_right;
    
    /**
     * Alternate button bars used when the group's otp is BS and the viewer is not isAnthor; see
     * showLeftBtnView and showRightBtnView.
     */
    public LinearLayout ll_bs_btm_btn_right;
    public LinearLayout ll_bs_btm_btn_left;
    
    public LinearLayout ll_bs_share_right;
    public LinearLayout ll_bs_share_left;
    
    /**
     * Time labels inside the BS button bars, filled from the TripShare's olts.
     */
    public TextView tv_bs_time_right;
    public TextView tv_bs_time_left;

	/**
	 * Looks up every child view once. The casts must match the layout's view types, or
	 * construction throws ClassCastException.
	 */
	public TripShareView(View view) {
		super(view);
		iv_head_left = (ImageView) view.findViewById(R.id.iv_head_left);
		iv_head_right = (ImageView) view.findViewById(R.id.iv_head_right);
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
		ll_msg_left = (LinearLayout) view.findViewById(R.id.ll_msg_left);
		tv_ctn_left = (TextView) view.findViewById(R.id.tv_ctn_left);
		tv_comment_show_all_left = (TextView) view.findViewById(R.id.tv_comment_show_all_left);
		gv_photo_left = (MyGridView) view.findViewById(R.id.gv_photo_left);
		ll_fv_left = (LinearLayout) view.findViewById(R.id.ll_fv_left);
		tv_fv_cnt_left = (TextView) view.findViewById(R.id.tv_fv_cnt_left);
		iv_fv_left = (ImageView) view.findViewById(R.id.iv_fv_left);
		ll_discuss_left = (LinearLayout) view.findViewById(R.id.ll_discuss_left);
		ll_share_left = (LinearLayout) view.findViewById(R.id.ll_share_left);
		iv_more_left = (ImageView) view.findViewById(R.id.iv_more_left);
		ll_btm_btn_left = (LinearLayout) view.findViewById(R.id.ll_btm_btn_left);
		rl_location_left = (RelativeLayout) view.findViewById(R.id.rl_location_left);
		tv_location_left = (TextView) view.findViewById(R.id.tv_location_left);
		tv_from_left = (TextView) view.findViewById(R.id.tv_from_left);
		tv_date_left = (TextView) view.findViewById(R.id.tv_date_left);
		v_line_left = view.findViewById(R.id.v_line_left);
		
		rl_location_right = (RelativeLayout) view.findViewById(R.id.rl_location_right);
		tv_location_right = (TextView) view.findViewById(R.id.tv_location_right);
		tv_from_right = (TextView) view.findViewById(R.id.tv_from_right);
		tv_date_right = (TextView) view.findViewById(R.id.tv_date_right);
		v_line_right = view.findViewById(R.id.v_line_right);
		tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
		ll_msg_right = (LinearLayout) view.findViewById(R.id.ll_msg_right);
		tv_ctn_right = (TextView) view.findViewById(R.id.tv_ctn_right);
		tv_comment_show_all_right = (TextView) view.findViewById(R.id.tv_comment_show_all_right);
		gv_photo_right = (MyGridView) view.findViewById(R.id.gv_photo_right);
		ll_fv_right = (LinearLayout) view.findViewById(R.id.ll_fv_right);
		tv_fv_cnt_right = (TextView) view.findViewById(R.id.tv_fv_cnt_right);
		iv_fv_right = (ImageView) view.findViewById(R.id.iv_fv_right);
		ll_discuss_right = (LinearLayout) view.findViewById(R.id.ll_discuss_right);
		ll_share_right = (LinearLayout) view.findViewById(R.id.ll_share_right);
		iv_more_right = (ImageView) view.findViewById(R.id.iv_more_right);
		ll_btm_btn_right = (LinearLayout) view.findViewById(R.id.ll_btm_btn_right);
		ll_loading_right = (LinearLayout) view.findViewById(R.id.ll_loading_right);
		iv_roll_right = (ImageView) view.findViewById(R.id.iv_roll_right);
		
		iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
        ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
        iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
        ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);
        iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
        tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
        iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
        tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);

		ll_left_audio_dis_id = (LinearLayout) view.findViewById(R.id.ll_left_audio_dis_id);
		iv_left_audio_speeker_id = (ImageView) view.findViewById(R.id.iv_left_audio_speeker_id);
		tv_left_audio_time_id = (TextView) view.findViewById(R.id.tv_left_audio_time_id);
		
		ll_right_audio_dis_id = (LinearLayout) view.findViewById(R.id.ll_right_audio_dis_id);
		iv_right_audio_speeker_id = (ImageView) view.findViewById(R.id.iv_right_audio_speeker_id);
		tv_right_audio_time_id = (TextView) view.findViewById(R.id.tv_right_audio_time_id);
		
		rl_left_play = (RelativeLayout)view.findViewById(R.id.rl_left_play);
		iv_left_pic = (RectImageView)view.findViewById(R.id.iv_left_pic);
		iv_left_play = (ImageView)view.findViewById(R.id.iv_left_play);
		rl_right_play = (RelativeLayout)view.findViewById(R.id.rl_right_play);
		iv_right_pic = (RectImageView)view.findViewById(R.id.iv_right_pic);
		iv_right_play = (ImageView)view.findViewById(R.id.iv_right_play);
		
		ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
        iv_head_left_f=(RoundAngleFImageView)view.findViewById(R.id.iv_head_left_offical);
        iv_head_right_f=(RoundAngleFImageView)view.findViewById(R.id.iv_head_right_offical);
        
        ll_cmt_left=(LinearLayout)view.findViewById(R.id.ll_cmt_left);
        ll_cmt_right=(LinearLayout)view.findViewById(R.id.ll_cmt_right);
        
        // The field name differs from its layout id; the view holds upload status text.
        tv_send_percent=(TextView)view.findViewById(R.id.tv_send);
        
        iv_play_left_pause=(ImageView)view.findViewById(R.id.iv_left_play_pause);
        iv_play_right_pause=(ImageView)view.findViewById(R.id.iv_right_play_pause);
        
        tv_size_left=(TextView)view.findViewById(R.id.tv_size_left);
        tv_size_right=(TextView)view.findViewById(R.id.tv_size_right);
        
        tv_tm_left=(TextView)view.findViewById(R.id.tv_tm_left);
        tv_tm_right=(TextView)view.findViewById(R.id.tv_tm_right);
        
        ll_bs_btm_btn_right = (LinearLayout) view.findViewById(R.id.ll_bs_btm_btn_right);
        ll_bs_btm_btn_left = (LinearLayout) view.findViewById(R.id.ll_bs_btm_btn_left);
        
        ll_bs_share_right=(LinearLayout)view.findViewById(R.id.ll_bs_share_right);
        ll_bs_share_left=(LinearLayout)view.findViewById(R.id.ll_bs_share_left);
        
        tv_bs_time_right=(TextView)view.findViewById(R.id.tv_bs_time_right);
        tv_bs_time_left=(TextView)view.findViewById(R.id.tv_bs_time_left);

	}

	/**
	 * Entry point per bind. lastLts is compared with msg.getGlts() to decide on the date header,
	 * and -1 forces the header. head_options is not passed on; options is passed twice, once as
	 * showMsg's head_options.
	 */
	public void tripShareFillData(final GroupChatAct act, final String uoid, ImageLoader mLoader, DisplayImageOptions head_options, DisplayImageOptions options, final GMsg msg, final int position, final LoginUser user, long lastLts) {
		// The header carries the message as its tag, so code holding only the view can reach the
		// row's GMsg.
		tv_date.setTag(msg);
		// Shown when lts is positive and lastLts either differs from glts or is -1. Example:
		// lastLts 500 and glts 500 hides it, lastLts 400 shows it, and an lts of 0 always hides
		// it.
		if(msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)){
			
			tv_date.setVisibility(View.VISIBLE);
  		  // Today's messages show only hours and minutes; older ones show date and time through
  		  // sdf_YYYYMMDD_HHSS.
  		  if(DateUtil.isToday(msg.getLts())){
                 tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
             }else{
                 tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
             }
		}else{
			tv_date.setVisibility(View.GONE);
		}
		
		// Stays null for an empty body; in that case, or when fromJson yields null, nothing past
		// the date header is bound for this row.
		TripShare ts = null;
		if(!StringUtils.isEmpty(msg.getMsg())){
			ts = TripShare.fromJson(msg.getMsg());
		}
		
		if(ts != null){
			showMsg(act, uoid, msg, user, ts, mLoader, options, position, options);
			// A non-empty col becomes a 2dp border of that colour with 5dp rounded corners on a
			// white fill; otherwise both bubbles get the stock drawable.
			if(!StringUtils.isEmpty(msg.getCol())){
				int ww = DisplayUtil.dip2px(act, 2);//设置外框线的宽度  
				int radius = DisplayUtil.dip2px(act, 5);//设置框四个角的弧度  
				// col is prefixed with #, so it must be 6 or 8 hex digits; for example ff8800
				// yields orange, while any other form makes Color.parseColor throw
				// IllegalArgumentException.
				int strokeColorID = Color.parseColor("#"+msg.getCol());
				int fillColorID = Color.parseColor("#ffffff");
				
				// One drawable instance is set as the background of both bubble bodies.
				GradientDrawable gd = new GradientDrawable();  
				gd.setColor(fillColorID);
				gd.setCornerRadius(radius);
				gd.setStroke(ww, strokeColorID);  
		        
				ll_cmt_left.setBackground(gd);
				ll_cmt_right.setBackground(gd);
				
			}else{
				
				// Padding is read first because setBackgroundResource applies the new drawable's
				// own padding and would replace the layout's padding.
				int bottom = ll_cmt_left.getPaddingBottom();
				int top = ll_cmt_left.getPaddingTop();
				int right = ll_cmt_left.getPaddingRight();
				int left = ll_cmt_left.getPaddingLeft();
				
				int rbottom = ll_cmt_right.getPaddingBottom();
				int rtop = ll_cmt_right.getPaddingTop();
				int rright = ll_cmt_right.getPaddingRight();
				int rleft = ll_cmt_right.getPaddingLeft();
				
				ll_cmt_left.setBackgroundResource(R.drawable.img_chat_wallet_left_text_white);
				ll_cmt_right.setBackgroundResource(R.drawable.img_chat_wallet_left_text_white);
				
				// Puts back the padding saved above, so switching between border and stock
				// background keeps the text inset unchanged.
				ll_cmt_left.setPadding(left, top, right, bottom);
				ll_cmt_right.setPadding(rleft, rtop, rright, rbottom);
				
			}
		}
	}
	/**
	 * Chooses the side from ChatLeftMassageUtil.isLeftMassage, given the group, admin ids, message
	 * and uoid; true selects leftView.
	 */
	private void showMsg(final GroupChatAct act, final String uoid, final GMsg msg, final LoginUser user, final TripShare ts, final ImageLoader mLoader, final DisplayImageOptions head_options, final int position, DisplayImageOptions options) {
		
		if(ChatLeftMassageUtil.isLeftMassage(act.gp,act.adminIds,msg,uoid)){
			leftView(act, uoid, msg, user, ts, mLoader, head_options, position, options);	
		}else{
			rightView(act, uoid, msg, user, ts, mLoader, head_options, position, options);
		}
	}
	
	 /**
	  * Binds the left bubble for a message drawn on the left. Its sections mirror rightView, but
	  * it also fills tags and the sender name, hides the origin row for buyers and always ends in
	  * showLeftBtnView.
	  */
	 private void leftView(final GroupChatAct act, final String uoid,
			final GMsg msg, final LoginUser user, final TripShare ts,
			final ImageLoader mLoader, final DisplayImageOptions head_options, 
			final int position, DisplayImageOptions options) {
	        // Only one bubble is visible per row; the opposite one is hidden explicitly because
	        // the holder may last have shown it.
	        ll_msg_left.setVisibility(View.VISIBLE);
	        ll_msg_right.setVisibility(View.GONE);
	        
	        // The "left" argument and the left-side views tell the helper which avatar, badge and
	        // background to fill.
	        ChatFHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "left", iv_head_bg_left, ll_identy_left, iv_identy_left, tv_identy_left, iv_head_left, iv_head_left_f, true);

			// Tag avatars are rebuilt here on each left bind, before the name is set.
			addTag(act, msg);
            // Name precedence: the stored nickname for the sender oid, then the message's nm, then
            // an empty string so no stale name remains.
            String nkm = ChatFHeadUtil.getUserNickName(msg.getOid());

			if(!StringUtils.isEmpty(nkm)){
				tv_name_left.setText(nkm);
			}else{
				if(!StringUtils.isEmpty(msg.getNm())){
					tv_name_left.setText(msg.getNm());
				}else{
					tv_name_left.setText("");
				}
			}
			
			// In single chats the name is hidden after being set; it is not re-shown here for
			// group chats.
			if(act.isSingleChat){
	        	tv_name_left.setVisibility(View.GONE);
	        }
			
			//	正文
			if(!StringUtils.isEmpty(ts.getCon())){
				// Only the first #...# run is linked, since find() is called once. Example: in "Go
				// #Lake Trip# now" the span covers indexes 3 to 14, and a later "#b#" stays plain.
				final SpannableString s = new SpannableString(ts.getCon());
			    Pattern p = Pattern.compile("#[^#]+#");
			    final Matcher m = p.matcher(s);
			    if(m.find()){
			        int start = m.start();
			        int end = m.end();
			          
			        // The span opens the theme screen with the group number and the matched text,
			        // hash marks included, as its title.
			        MyClickableSpan clickableSpan = new MyClickableSpan() {
	  					public void onClick(View widget) {
	  						if(!act.spanClicked){
	  							Intent intent = new Intent(act, RecommentThemeAct.class);
	  						if(!StringUtils.isEmpty(msg.getGno())){
	  							intent.putExtra("gno", msg.getGno());
	  						}
	  						intent.putExtra("title", m.group());
	  						act.startActivity(intent);
	  						// Set after opening the theme screen; the content and span click
	  						// handlers both check it and do nothing while it is true, so one tap
	  						// does not open two screens.
	  						act.spanClicked = true;
	  						}
	  					}
	  				};
	  				// The clickable span and the colour span cover the same range; the colour span
	  				// marks the link, since the clickable span here is an anonymous
	  				// MyClickableSpan.
	  				s.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	  			    s.setSpan(new ForegroundColorSpan(act.getResources().getColor(R.color.color_3f7ecc)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			    }
			    
			    // Tapping the text body outside the span opens the full text in MsgConViewAct,
			    // unless spanClicked is set.
			    tv_ctn_left.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						String con = ((TextView)v).getText().toString();
						if(!StringUtils.isEmpty(con) && !act.spanClicked){
							Intent intent = new Intent(act, MsgConViewAct.class);
							intent.putExtra("txt", con);
							act.startActivity(intent);
						}
					}
					
				});
			    tv_ctn_left.setVisibility(View.VISIBLE);
				tv_ctn_left.setText(s);
				// LinkMovementMethod is needed for taps on the span to reach its onClick.
				tv_ctn_left.setMovementMethod(LinkMovementMethod.getInstance());
				
				// The line limit is lifted before measuring, so a reused holder does not keep a
				// five-line cap from a previous message and the line count reflects the full text.
				tv_ctn_left.setMaxLines(Integer.MAX_VALUE);
				// A state of 0 means this message has never been measured, so the fold is decided
				// after layout.
				if(msg != null && msg.getShowAllState() == 0){
    				// Line count is only known once the text is laid out, so the check runs just
    				// before the next draw.
    				tv_ctn_left.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
    					
    					@Override
    					public boolean onPreDraw() {
    						// The listener removes itself on first call, so it measures once per
    						// bind and does not fire on every later frame.
    						tv_ctn_left.getViewTreeObserver().removeOnPreDrawListener(this);
    						// Texts longer than five lines are cut to five and get the show-all
    						// label; the result is stored on the message so later binds skip
    						// measuring.
    						if(tv_ctn_left.getLineCount() > 5){
    							
    							tv_ctn_left.setMaxLines(5); 
    							tv_comment_show_all_left.setVisibility(View.VISIBLE);
    							tv_comment_show_all_left.setText("全文");
    							msg.setShowAllState(Const.TS_TEXT_SHOWALL);
    						}else{
    							tv_comment_show_all_left.setVisibility(View.GONE);
    							msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
    						}
    						return true;
    					}

    				});
    			}else{
    				// Known states reuse the stored result: case 1 folds to five lines and shows
    				// the label, case 2 hides it; any other value measures again like state 0.
    				switch(msg.getShowAllState()){
    					case 1:
    						tv_ctn_left.setMaxLines(5); 
							tv_comment_show_all_left.setVisibility(View.VISIBLE);
							tv_comment_show_all_left.setText("全文");
    						break;
    					case 2:
    						tv_comment_show_all_left.setVisibility(View.GONE);
    						break;
    					default:
    						tv_ctn_left.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
    							
    							@Override
    							public boolean onPreDraw() {
    								tv_ctn_left.getViewTreeObserver().removeOnPreDrawListener(this);
    								if(tv_ctn_left.getLineCount() > 5){
    									
    									tv_ctn_left.setMaxLines(5); 
    									tv_comment_show_all_left.setVisibility(View.VISIBLE);
    									tv_comment_show_all_left.setText("全文");
    									msg.setShowAllState(Const.TS_TEXT_SHOWALL);
    								}else{
    									tv_comment_show_all_left.setVisibility(View.GONE);
    									msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
    								}
    								return true;
    							}

    						});
    						break;
    				}
    			}
				
				// The full text rides on the label's tag, so the click opens the whole body even
				// while the view shows five lines.
				tv_comment_show_all_left.setTag(ts.getCon());
				tv_comment_show_all_left.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						String con = v.getTag().toString();
						if(!StringUtils.isEmpty(con)){
							Intent intent = new Intent(act, MsgConViewAct.class);
							intent.putExtra("txt", con);
							act.startActivity(intent);
						}
					}
					
				});
				
			}else{
				// Empty body: text, label and click handler are all cleared so a reused holder
				// shows nothing from a previous row.
				tv_ctn_left.setText("");
				tv_comment_show_all_left.setVisibility(View.GONE);
				tv_ctn_left.setOnClickListener(null);
				tv_ctn_left.setVisibility(View.GONE);
			}
			
			//图片
			//视频
			if(StringUtils.isEmpty(ts.getVideo())){
				// Without a video the images go to the grid; a single image uses two columns and
				// more images use three.
				if(ts.getImgs() != null && ts.getImgs().size() > 0){
					
					int size = ts.getImgs().size();
					
					if(size == 1){
						gv_photo_left.setNumColumns(2);
					}else{
						gv_photo_left.setNumColumns(3);
					}	
					// Fresh collections are built per bind and filled from the message before the
					// adapter is created.
					pics = new ArrayList<PicWall>();						
					picIdexMap = new HashMap<String, Integer>();
					
					PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);
					
					// A copy is taken so the TripShare's own list is not changed. With four images
					// a blank entry is put at index 2: [a, b, "", c, d] in three columns puts a
					// and b in the first row and c and d in the second.
					List<String> tempImgs = new ArrayList<>(ts.getImgs());
                    if(tempImgs.size() == 4){
                        tempImgs.add(2, "");
                    }
					tigAdapter = new TripImageGridAdapter(act, msg, tempImgs, options, pics, picIdexMap, "TYPE_SHARE");
					gv_photo_left.setAdapter(tigAdapter);
					gv_photo_left.setVisibility(View.VISIBLE);
				}else{
					gv_photo_left.setVisibility(View.GONE);
				}
				// Without a video the player area and its pause button are hidden.
				rl_left_play.setVisibility(View.GONE);
				iv_play_left_pause.setVisibility(View.INVISIBLE);
				
				
			}else{
				
				// With a video the first image, if any, serves as its thumbnail.
				if(ts.getImgs() != null && ts.getImgs().size() > 0){

					String url = ts.getImgs().get(0);
					
					if(StringUtils.isHttp(url)){
						
						final String thumbUrl = StringUtils.getThumbBmpUrl(url);
						mLoader.displayImage(thumbUrl, iv_left_pic, ImageUtil.getHighImageOptionsInstance());
					}else{
						if(new File(url).exists()){
							
							mLoader.displayImage("file://" + url, iv_left_pic, ImageUtil.getHighImageOptionsInstance());
						}else{
							//图片不存在
							iv_left_pic.setImageResource(R.drawable.empty);
						}
					}
					
				}else{
					//没有图片
					iv_left_pic.setImageResource(R.drawable.empty);
				}
				
				// The play icon's tag holds the video value; the local-player branch reads the
				// path back from it.
				iv_left_play.setTag(ts.getVideo());
				iv_left_play.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Without a network a message is shown and nothing plays, but the
						// open_video log below still runs.
						if(!MyApp.getInstance().isNetworkConnected()){
							DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
						}
						else{

							String url = ts.getVideo();
							// http values play full screen with the size as an extra argument.
							// Other values reach the local player only when they contain no slash;
							// one containing a slash starts nothing in this listener.
							if (url.startsWith("http")) {
								JCVideoPlayerStandard.startFullscreen(act, JCVideoPlayerStandard.class, ts.getVideo(), "",ts.getSize());
						 	}
							else{
		 					    if(url.lastIndexOf("/") < 0){
		 					    	// An empty value shows the broken-file message and returns
		 					    	// before the open_video log.
		 					    	if(StringUtils.isEmpty(url)){
		 					    		DialogUtils.showMessage(act, act.getString(R.string.lb_file_broke));
		 					    		return;
		 					    	}
		 					    	 // Creates the save directory if needed.
		 					    	 File vrcRoot = new File(Const.VCR_SAVE_PATH);
		 					         // The save folder is created before VideoPlaySurfaceAct
		 					         // starts, since mkdirs does nothing when it already exists.
		 					         if(!vrcRoot.exists()){
		 					        	vrcRoot.mkdirs();
		 					         }
		 					        
		 					         Intent playIntent = new Intent(act, VideoPlaySurfaceAct.class);
		 					         playIntent.putExtra("url", v.getTag().toString());
		 					         playIntent.putExtra("type", "TYPE_SHARE_VIDEO");
		 					         playIntent.putExtra("msg", msg);
		 					         act.startActivity(playIntent);
		 					     }
							}
							 
						}	
						// Opens are logged only for messages with a mid whose isBs is not "Y".
						if(msg != null && msg.getMid() != null && !"Y".equals(msg.getIsBs())){
							logShareAction(act, msg.getMid(), "open_video");
						}
					}
				});
				
				// A rank of 100 or 0 resets the play icon and hides pause; a rank of 0 also makes
				// the icon visible. Other ranks leave the icon as the previous bind set it.
				if(msg.getRank() == 100){
					 iv_left_play.setAnimation(null);
					 iv_left_play.setImageResource(R.drawable.icon_play_video);
	            	 iv_play_left_pause.setVisibility(View.INVISIBLE);
	            }
				if(msg.getRank() == 0) {
	            	 iv_left_play.setAnimation(null);
	            	 iv_left_play.setVisibility(View.VISIBLE);
	            	 iv_left_play.setImageResource(R.drawable.icon_play_video);
	            	 iv_play_left_pause.setVisibility(View.INVISIBLE);
	             }
				// Pausing resets the icon, broadcasts the pause action locally with the message,
				// and stores "N" under DOWN_VIDEO_PROGRESS plus the gmid when a gmid exists.
				iv_play_left_pause.setOnClickListener(new OnClickListener() {
					@Override
	            	 public void onClick(View v) {
	            		 iv_left_play.setAnimation(null);
	            		 iv_left_play.setImageResource(R.drawable.icon_play_video);
	            		 iv_play_left_pause.setVisibility(View.INVISIBLE);
	            		 Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWN_PAUSE");
	  	            	 intent.putExtra("msg", msg);
	  	            	 LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
	  	            	 if(msg != null && !StringUtils.isEmpty(msg.getGmid())){
	 	            		AppConfig appConfig = new AppConfig();
	 	            		appConfig.setConfKey("DOWN_VIDEO_PROGRESS" + msg.getGmid());
	 	            		appConfig.setConfVal("N");
	 	            		SyConfigDao.save(GroupChatAct.mApp.db, appConfig);
	 	            	}
	 				}
				});
				
				// The video path hides the image grid so one media area shows at a time.
				gv_photo_left.setVisibility(View.GONE);
				rl_left_play.setVisibility(View.VISIBLE);
				
			}
			
			//位置信息 
			if(!StringUtils.isEmpty(ts.getSta())){
				// The location text shows only when sta is non-empty, but its click handler is set
				// either way.
				tv_location_left.setText(ts.getSta());
				tv_location_left.setVisibility(View.VISIBLE);
			}else{
				tv_location_left.setVisibility(View.GONE);
			}
			
			// The whole TripShare rides on the tag and is passed as the "ts" extra along with the
			// group name and type.
			tv_location_left.setTag(ts);
			tv_location_left.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A token_type of "anony" is sent to LoginSpeAct instead of the detail screen;
					// the more button below uses the same check.
					if (act.token_type != null && "anony".equals(act.token_type)) {
	    				Intent intent = new Intent(act, LoginSpeAct.class);
	    				act.startActivity(intent);
					}else{
						TripShare tripShare = (TripShare) v.getTag();
						
						Intent intent = new Intent(act, TripShareLocationDetailAct.class);
						intent.putExtra("ts", tripShare);
						intent.putExtra("name", act.gp.getNm());
						intent.putExtra("gpType", act.gp.getTp());
						act.startActivity(intent);
					}
				}
			});
			
			// Buyers never see the origin row or its divider line.
			if(act.isBuyer){
				rl_location_left.setVisibility(View.GONE);
				v_line_left.setVisibility(View.GONE);
			}else{
				if(!StringUtils.isEmpty(ts.getOname())){
					// The white-on-grey style covers characters 0 to 2, the two-letter label that starts lb_from.
					final SpannableString s = new SpannableString(act.getString(R.string.lb_from, ts.getOname()));
					// Both spans cover indexes 0 to 2 of the formatted string, so a change in the
					// lb_from text changes what gets highlighted.
					s.setSpan(new ForegroundColorSpan(act.getResources().getColor(R.color.color_ffffff)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
					s.setSpan(new BackgroundColorSpan(act.getResources().getColor(R.color.color_A9A9A9)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					tv_from_left.setText(s);
					rl_location_left.setVisibility(View.VISIBLE);
					v_line_left.setVisibility(View.VISIBLE);
					
					// The origin oid is the tag; a null tag makes the click do nothing, else
					// FriendInfoAct opens for that oid.
					tv_from_left.setTag(ts.getOid());
					tv_from_left.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							Object o = v.getTag();
							if(o != null){
								Intent intent = new Intent(act, FriendInfoAct.class);
								intent.putExtra("oid", o.toString());
								act.startActivity(intent);
							}
						}
						
					});
				}else{
					rl_location_left.setVisibility(View.GONE);
					v_line_left.setVisibility(View.GONE);
				}
			}
			
			
			//meta时间
			tv_date_left.setText("");
			// Cleared first, so a zero olts or a ParseException leaves the date empty rather than
			// stale.
			if(ts.getOlts() > 0){
				try{
					tv_date_left.setText(FormatUitl.getDate_MM_DD_z(new Date(ts.getOlts())));
				}catch(ParseException e){}
			}
			
			//分享和讨论
			ll_share_left.setTag(msg);
			// Sharing needs a non-empty mid. The "isAdmin" extra is "Y" only when the viewer is
			// admin and the forbidden settings' changeSelected is "Y".
			ll_share_left.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg) v.getTag();
					if(!StringUtils.isEmpty(gm.getMid())){
						MobclickAgent.onEvent(act, "SY0241");
						Intent intent = new Intent(act, ShareForPullAct.class);
						if(act.isAdmin && act.forbidden != null && "Y".equals(act.forbidden.getChangeSelected())){
							intent.putExtra("isAdmin", "Y");
						}
						intent.putExtra("pType", "TripShareView");
						intent.putExtra("msg", gm);
						act.startActivity(intent);
					}
				}
				
			});

			// Counts under 10000 show as numbers; larger ones are divided by 10000 with
			// truncation, so 25000 gives 2 and 19999 gives 1, inserted into lb_start_more_million.
			if(msg.getFvr() < 10000){
				tv_fv_cnt_left.setText(String.valueOf(msg.getFvr()));
			}else{
				long fvCnt = msg.getFvr() / 10000;
				tv_fv_cnt_left.setText(act.getString(R.string.lb_start_more_million,fvCnt));
			}
			
			// A bf of "Y" shows the active icon and also stops the click below from calling
			// clickFv again.
			if("Y".equals(msg.getBf())){
				iv_fv_left.setImageResource(R.drawable.icon_chat_fv_active);
			}else{
				iv_fv_left.setImageResource(R.drawable.icon_chat_fv);
			}
			
			ll_fv_left.setTag(msg);
			// Favouriting goes through act.clickFv with the row position, so the activity can
			// update the message at that position.
			ll_fv_left.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg) v.getTag();
					if(!"Y".equals(gm.getBf())){
						act.clickFv(gm, position);
					}
				}
			});
			
			//更多 
			iv_more_left.setTag(msg);
			// The more button passes the tagged message to act.showMoreDialog with two null extra
			// arguments.
			iv_more_left.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if (act.token_type != null && "anony".equals(act.token_type)) {
	    				Intent intent = new Intent(act, LoginSpeAct.class);
	    				act.startActivity(intent);
					}else{
						GMsg gm = (GMsg) v.getTag();
						act.showMoreDialog(gm, null, null);
					}
				}
			});
			
			
			/*语音 ts.getVc()*/
			
			ll_left_audio_dis_id.setVisibility(View.GONE);
			
			// The voice row is hidden first and shown only for a non-empty vc, so rows without
			// audio never keep an older clip.
			if(!TextUtils.isEmpty(ts.getVc())){
			  ll_left_audio_dis_id.setVisibility(View.VISIBLE);
			  // isPlay of 1 starts the frame animation; this relies on anim_audio_share_speeker
			  // being an AnimationDrawable, or the cast throws.
			  if(1 == msg.getIsPlay()){
				  iv_left_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
                  AnimationDrawable ad = (AnimationDrawable) iv_left_audio_speeker_id.getDrawable();
                  ad.start();
              }else{
	              	iv_left_audio_speeker_id.setAnimation(null);
	              	iv_left_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
              }
              // sec is followed by two apostrophes, so 8 shows as 8''.
              tv_left_audio_time_id.setText(ts.getSec() + "''");
			  // Playback is delegated to act.playAudio; the open_voice log follows the same mid
			  // and isBs rule as video.
			  ll_left_audio_dis_id.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					act.playAudio(ts.getVc().toString(), msg);
					if(msg != null && msg.getMid() != null && !"Y".equals(msg.getIsBs())){
						logShareAction(act, msg.getMid(), "open_voice");
					}
				}
			  });
			}
			
			//视频大小
			if(!StringUtils.isEmpty(ts.getSize())){
				// size is shown with an M suffix, so "12.5" becomes "12.5M".
				tv_size_left.setText(ts.getSize() + "M");
			}else{
				tv_size_left.setText("");
			}
			//视频时间
			if(!StringUtils.isEmpty(ts.getTm())){
                // tm is seconds as text: "90.5" becomes 90 after longValue and 90000 ms after the
                // multiply. A non-numeric value makes Double.valueOf throw NumberFormatException,
                // and an empty result keeps the previous label.
                String tm = 	FormatUitl.getTimeFromMillisecond(Double.valueOf(ts.getTm()).longValue() * 1000L);
                if(!StringUtils.isEmpty(tm)){
                    tv_tm_left.setText(tm);
                }
			}else{
				tv_tm_left.setText("");
			}
			// The button bar choice comes last, after all content views are set.
			showLeftBtnView(act, ts, msg);

		}
	
	/**
	 * Binds the right bubble. It mirrors leftView but takes images from imgs or else paths, has no
	 * tags, name or buyer rule, and adds the upload status row when the message has a tmpid.
	 */
	private void rightView(final GroupChatAct act, final String uoid,
			final GMsg msg, final LoginUser user, final TripShare ts,
			final ImageLoader mLoader, final DisplayImageOptions head_options, 
			final int position, DisplayImageOptions options) {
        
        	// Same visibility swap as leftView, reversed.
        	ll_msg_left.setVisibility(View.GONE);
        	ll_msg_right.setVisibility(View.VISIBLE);
        	
        	ChatFHeadUtil.setUserAvatar(act, user, act.gp, msg, act.forbidden, act.adminIds, "right",iv_head_bg_right, ll_identy_right, iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f, true);

			// The right bubble never shows a sender name.
			tv_name_right.setText("");
			tv_name_right.setVisibility(View.GONE);
			
			// Hashtag, click and five-line fold logic here matches leftView, using the right-side
			// views.
			if(!StringUtils.isEmpty(ts.getCon())){
				final SpannableString s = new SpannableString(ts.getCon());
				Pattern p = Pattern.compile("#[^#]+#");
				final Matcher m = p.matcher(s);
				if(m.find()){
					int start = m.start();
					int end = m.end();
					
					MyClickableSpan clickableSpan = new MyClickableSpan() {
	  					public void onClick(View widget) {
	  						if(!act.spanClicked){
	  							Intent intent = new Intent(act, RecommentThemeAct.class);
	  						if(!StringUtils.isEmpty(msg.getGno())){
	  							intent.putExtra("gno", msg.getGno());
	  						}
	  						intent.putExtra("title", m.group());
	  						act.startActivity(intent);
	  						act.spanClicked = true;
	  						}
	  					}
	  				};
	  				s.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
	  			    s.setSpan(new ForegroundColorSpan(act.getResources().getColor(R.color.color_3f7ecc)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				tv_ctn_right.setVisibility(View.VISIBLE);
				tv_ctn_right.setText(s);
				tv_ctn_right.setMovementMethod(LinkMovementMethod.getInstance());
				
				tv_ctn_right.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						String con = ((TextView)v).getText().toString();
						if(!StringUtils.isEmpty(con) && !act.spanClicked){
							Intent intent = new Intent(act, MsgConViewAct.class);
							intent.putExtra("txt", con);
							act.startActivity(intent);
						}
					}
					
				});
				
				tv_ctn_right.setMaxLines(Integer.MAX_VALUE);
				if(msg != null && msg.getShowAllState() == 0){
    				tv_ctn_right.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
						
						@Override
						public boolean onPreDraw() {
							tv_ctn_right.getViewTreeObserver().removeOnPreDrawListener(this);
							if(tv_ctn_right.getLineCount() > 5){
								
								tv_ctn_right.setMaxLines(5); 
								tv_comment_show_all_right.setVisibility(View.VISIBLE);
								tv_comment_show_all_right.setText("全文");
								msg.setShowAllState(Const.TS_TEXT_SHOWALL);
							}else{
								tv_comment_show_all_right.setVisibility(View.GONE);
								msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
							}
							return true;
						}
							
					    });
    			}else{
    				switch(msg.getShowAllState()){
    					case 1:
    						tv_ctn_right.setMaxLines(5); 
							tv_comment_show_all_right.setVisibility(View.VISIBLE);
							tv_comment_show_all_right.setText("全文");
    						break;
    					case 2:
    						tv_comment_show_all_right.setVisibility(View.GONE);
    						break;
    					default:
    						tv_ctn_right.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
								
								@Override
								public boolean onPreDraw() {
									tv_ctn_right.getViewTreeObserver().removeOnPreDrawListener(this);
									if(tv_ctn_right.getLineCount() > 5){
										
										tv_ctn_right.setMaxLines(5); 
										tv_comment_show_all_right.setVisibility(View.VISIBLE);
										tv_comment_show_all_right.setText("全文");
										msg.setShowAllState(Const.TS_TEXT_SHOWALL);
									}else{
										tv_comment_show_all_right.setVisibility(View.GONE);
										msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
									}
									return true;
								}
							
    						});
    						break;
    				}
    			}
				
				tv_comment_show_all_right.setTag(ts.getCon());
				tv_comment_show_all_right.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						String con = v.getTag().toString();
						if(!StringUtils.isEmpty(con)){
							Intent intent = new Intent(act, MsgConViewAct.class);
							intent.putExtra("txt", con);
							act.startActivity(intent);
						}
					}
					
				});
			}else{
				tv_ctn_right.setText("");
				tv_comment_show_all_right.setVisibility(View.GONE);
				tv_ctn_right.setOnClickListener(null);
				tv_ctn_right.setVisibility(View.GONE);
			}
			
			// imgs wins when non-empty; paths is used only when imgs is null or empty. The list is
			// always built, so the later null checks are always true.
			List<String> tempUrl = new ArrayList<>();
			if(ts.getImgs() != null && ts.getImgs().size() > 0){
				tempUrl.addAll(ts.getImgs());
			}else if(ts.getPaths() != null && ts.getPaths().size() > 0){
				tempUrl.addAll(ts.getPaths());
			}
			
			if(StringUtils.isEmpty(ts.getVideo())){
				if(tempUrl != null && tempUrl.size() > 0){
					
					int size = tempUrl.size();
					
					if(size == 1){
						gv_photo_right.setNumColumns(2);
					}else{
						gv_photo_right.setNumColumns(3);
					}
					pics = new ArrayList<PicWall>();						
					picIdexMap = new HashMap<String, Integer>();
					
					PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);
					
					List<String> tempImgs = new ArrayList<>(tempUrl);
                    if(tempImgs.size() == 4){
                        tempImgs.add(2, "");
                    }
					tigAdapter = new TripImageGridAdapter(act, msg, tempImgs, options, pics, picIdexMap, "TYPE_SHARE");
					gv_photo_right.setAdapter(tigAdapter);
					gv_photo_right.setVisibility(View.VISIBLE);
				}else{
					gv_photo_right.setVisibility(View.GONE);
				}
				// Unlike leftView, this branch leaves iv_play_right_pause untouched.
				rl_right_play.setVisibility(View.GONE);
			}else{
				
				// Thumbnail rules match leftView: remote through getThumbBmpUrl, local only if the
				// file exists, else the empty placeholder.
				if(tempUrl != null && tempUrl.size() > 0){

					String url = tempUrl.get(0);
					
					if(StringUtils.isHttp(url)){
						
						final String thumbUrl = StringUtils.getThumbBmpUrl(url);
						mLoader.displayImage(thumbUrl, iv_right_pic, ImageUtil.getHighImageOptionsInstance());
					}else{
						if(new File(url).exists()){
							
							mLoader.displayImage("file://" + url, iv_right_pic, ImageUtil.getHighImageOptionsInstance());
						}else{
							//图片不存在
							iv_right_pic.setImageResource(R.drawable.empty);
						}
					}
					
				}else{
					//没有图片
					iv_right_pic.setImageResource(R.drawable.empty);
				}
				
				iv_right_play.setTag(ts.getVideo());
				// Click handling matches leftView's play icon: network check, full screen for
				// http, local player only for values without a slash.
				iv_right_play.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(!MyApp.getInstance().isNetworkConnected()){
							DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
						}
						else{

							String url = ts.getVideo();
							if (url.startsWith("http")) {
								JCVideoPlayerStandard.startFullscreen(act, JCVideoPlayerStandard.class, ts.getVideo(), "",ts.getSize());
						 	}
							else{
		 					    if(url.lastIndexOf("/") < 0){
		 					    	if(StringUtils.isEmpty(url)){
		 					    		DialogUtils.showMessage(act, act.getString(R.string.lb_file_broke));
		 					    		return;
		 					    	}
		 					    	 File vrcRoot = new File(Const.VCR_SAVE_PATH);
		 					         if(!vrcRoot.exists()){
		 					        	vrcRoot.mkdirs();
		 					         }
		 					        
		 					         Intent playIntent = new Intent(act, VideoPlaySurfaceAct.class);
		 					         playIntent.putExtra("url", v.getTag().toString());
		 					         playIntent.putExtra("type", "TYPE_SHARE_VIDEO");
		 					         playIntent.putExtra("msg", msg);
		 					         act.startActivity(playIntent);
		 					     }
							}
							 
						}	
						if(msg != null && msg.getMid() != null && !"Y".equals(msg.getIsBs())){
							logShareAction(act, msg.getMid(), "open_video");
						}
					}
				});
				
				if(msg.getRank() == 100){
					 iv_right_play.setAnimation(null);
					 iv_right_play.setImageResource(R.drawable.icon_play_video);
					 iv_play_right_pause.setVisibility(View.INVISIBLE);
	             }
				
				// A rank of 0 makes the whole player container visible rather than only the icon.
				if(msg.getRank() == 0) {
					iv_right_play.setAnimation(null);
					rl_right_play.setVisibility(View.VISIBLE);
					iv_right_play.setImageResource(R.drawable.icon_play_video);
					iv_play_right_pause.setVisibility(View.INVISIBLE);
	             }
				// Same pause behaviour as the left side: reset icon, local broadcast, and "N"
				// stored under the gmid key.
				iv_play_right_pause.setOnClickListener(new OnClickListener() {
					@Override
	            	 public void onClick(View v) {
						 iv_right_play.setAnimation(null);
	            		 iv_right_play.setImageResource(R.drawable.icon_play_video);
	            		 iv_play_right_pause.setVisibility(View.INVISIBLE);
	            		 Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWN_PAUSE");
	  	            	 intent.putExtra("msg", msg);
	  	            	 LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
	  	            	 if(msg != null && !StringUtils.isEmpty(msg.getGmid())){
	 	            		AppConfig appConfig = new AppConfig();
	 	            		appConfig.setConfKey("DOWN_VIDEO_PROGRESS" + msg.getGmid());
	 	            		appConfig.setConfVal("N");
	 	            		SyConfigDao.save(GroupChatAct.mApp.db, appConfig);
	 	            	}
	 				}
				});
				
				gv_photo_right.setVisibility(View.GONE);
				rl_right_play.setVisibility(View.VISIBLE);
				
			}
			
			//位置信息 
			if(!StringUtils.isEmpty(ts.getSta())){
				tv_location_right.setText(ts.getSta());
				tv_location_right.setVisibility(View.VISIBLE);
			}else{
				tv_location_right.setVisibility(View.GONE);
			}
			
			tv_location_right.setTag(ts);
			tv_location_right.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (act.token_type != null && "anony".equals(act.token_type)) {
	    				Intent intent = new Intent(act, LoginSpeAct.class);
	    				act.startActivity(intent);
					}else{
						TripShare tripShare = (TripShare) v.getTag();
						
						Intent intent = new Intent(act, TripShareLocationDetailAct.class);
						intent.putExtra("ts", tripShare);
						intent.putExtra("name", act.gp.getNm());
						intent.putExtra("gpType", act.gp.getTp());
						act.startActivity(intent);
					}
				}
			});
			
			// No buyer check here, so the origin row shows whenever oname is non-empty.
			if(!StringUtils.isEmpty(ts.getOname())){
				SpannableString s = new SpannableString(act.getString(R.string.lb_from, ts.getOname()));
				s.setSpan(new ForegroundColorSpan(act.getResources().getColor(R.color.color_ffffff)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			    s.setSpan(new BackgroundColorSpan(act.getResources().getColor(R.color.color_A9A9A9)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_from_right.setText(s);
				rl_location_right.setVisibility(View.VISIBLE);
				v_line_right.setVisibility(View.VISIBLE);
				
				tv_from_right.setTag(ts.getOid());
				tv_from_right.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						Object o = v.getTag();
						if(o != null){
							Intent intent = new Intent(act, FriendInfoAct.class);
							intent.putExtra("oid", o.toString());
							act.startActivity(intent);
						}
					}
					
				});
			}else{
				rl_location_right.setVisibility(View.GONE);
				v_line_right.setVisibility(View.GONE);
			}
			
			//meta时间
			tv_date_right.setText("");
			if(ts.getOlts() > 0){
				try{
					tv_date_right.setText(FormatUitl.getDate_MM_DD_z(new Date(ts.getOlts())));
				}catch(ParseException e){}
			}
			
			//分享和讨论
			ll_share_right.setTag(msg);
			ll_share_right.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg) v.getTag();
					if(!StringUtils.isEmpty(gm.getMid())){
						MobclickAgent.onEvent(act, "SY0241");
						Intent intent = new Intent(act, ShareForPullAct.class);
						if(act.isAdmin && act.forbidden != null && "Y".equals(act.forbidden.getChangeSelected())){
							intent.putExtra("isAdmin", "Y");
						}
						intent.putExtra("pType", "TripShareView");
						intent.putExtra("msg", gm);
						act.startActivity(intent);
					}
				}
				
			});

			if(msg.getFvr() < 10000){
				tv_fv_cnt_right.setText(String.valueOf(msg.getFvr()));
			}else{
				long fvCnt = msg.getFvr() / 10000;
				tv_fv_cnt_right.setText(act.getString(R.string.lb_start_more_million,fvCnt));
			}
			
			if("Y".equals(msg.getBf())){
				iv_fv_right.setImageResource(R.drawable.icon_chat_fv_active);
			}else{
				iv_fv_right.setImageResource(R.drawable.icon_chat_fv);
			}
			
			ll_fv_right.setTag(msg);
			ll_fv_right.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg) v.getTag();
					if(!"Y".equals(gm.getBf())){
						act.clickFv(gm, position);
					}
				}
			});
			
			// A non-empty tmpid selects the upload status path; without one the normal button bar
			// is chosen at once.
			if(!StringUtils.isEmpty(msg.getTmpid())){
			   // The spin animation is loaded once per bind and attached only while the message is
			   // committing.
			   Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);		 
			   LinearInterpolator lin = new LinearInterpolator();
			   operatingAnim.setInterpolator(lin);
               // Non-video uploads hide the button bar outright and show plain sending text; this
               // path never calls showRightBtnView.
               if(StringUtils.isEmpty(ts.getVideo())){
				ll_btm_btn_right.setVisibility(View.GONE);
				ll_loading_right.setVisibility(View.VISIBLE);
				if(msg.isCommitting()){
					iv_roll_right.setImageResource(R.drawable.sy_minus);
					iv_roll_right.setAnimation(operatingAnim);
					tv_send_percent.setText(act.getString(R.string.lb_sending));
				}else{
					  // The retry row carries the message as its tag; the click reads it back to
					  // restart the upload with its gno and tmpid.
					  ll_loading_right.setTag(msg);
					  iv_roll_right.setAnimation(null);
					  iv_roll_right.setImageResource(R.drawable.sy_exception);
					  tv_send_percent.setText(act.getString(R.string.lb_retry));
					  // Retry shows the spinner first, then either calls startUpload with the flag
					  // 1 or, when offline, returns to the retry state and shows the network
					  // error.
					  ll_loading_right.setOnClickListener(new OnClickListener(){
	  						@Override
	  						public void onClick(View v) {
	  							final Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);		 
								LinearInterpolator lin = new LinearInterpolator();
								operatingAnim.setInterpolator(lin);
	  							iv_roll_right.setImageResource(R.drawable.sy_minus);
	  							iv_roll_right.setAnimation(operatingAnim);
	  							tv_send_percent.setText(act.getString(R.string.lb_sending));
	  							final GMsg msg = (GMsg)v.getTag();
	  							if(MyApp.getInstance().isNetworkConnected()){
	  								act.startUpload(msg.getGno().toString(), msg.getTmpid(), 1);
	  							}
	  							else{
	  								iv_roll_right.setAnimation(null);
	  								iv_roll_right.setImageResource(R.drawable.sy_exception);
	  								tv_send_percent.setText(act.getString(R.string.lb_retry));
	  								DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
	  							}
	  						}
	  				   });
				}
	  		    iv_play_right_pause.setVisibility(View.INVISIBLE);
		  	}else{
		  	    // Video uploads keep the button bar INVISIBLE so it still takes space, and the
		  	    // sending text adds the rank as a percent, for example "(40%)...".
		  	    ll_loading_right.setVisibility(View.VISIBLE);
				ll_btm_btn_right.setVisibility(View.INVISIBLE);
				if(msg.isCommitting()){
					iv_roll_right.setImageResource(R.drawable.sy_minus);
					iv_roll_right.setAnimation(operatingAnim);
					tv_send_percent.setText(act.getString(R.string.lb_sending) + "(" + msg.getRank() + "%)...");
				}else{
					ll_loading_right.setTag(msg);
					iv_roll_right.setAnimation(null);
					iv_roll_right.setImageResource(R.drawable.sy_exception);
					tv_send_percent.setText(act.getString(R.string.lb_retry));
					// Same retry flow as the non-video path, but the text includes the rank
					// percent.
					ll_loading_right.setOnClickListener(new OnClickListener(){
						  @Override
						  public void onClick(View v) {
								final Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);		 
								LinearInterpolator lin = new LinearInterpolator();
								operatingAnim.setInterpolator(lin);
								iv_roll_right.setImageResource(R.drawable.sy_minus);
								iv_roll_right.setAnimation(operatingAnim);
								tv_send_percent.setText(act.getString(R.string.lb_sending) + "(" + msg.getRank() + "%)...");
								final GMsg msg1 = (GMsg)v.getTag();
								if(MyApp.getInstance().isNetworkConnected()){
									act.startUpload(msg1.getGno().toString(), msg1.getTmpid(), 1);
								}
								else{
									iv_roll_right.setAnimation(null);
									iv_roll_right.setImageResource(R.drawable.sy_exception);
									tv_send_percent.setText(act.getString(R.string.lb_retry));
									
									DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
								}
							}
						});
					}
					// At rank 100 the stored UPLOAD_TRIP_VIDEO_PROGRESS entry is deleted and the
					// normal button bars are chosen, which also hides the loading row.
					if(msg.getRank() == 100){
						SyConfigDao.delete(GroupChatAct.mApp.db, "UPLOAD_TRIP_VIDEO_PROGRESS");
						showRightBtnView(act, ts, msg);
				  }
		  	  }
			}else{
				showRightBtnView(act, ts, msg);
			}
			
			//更多 
			iv_more_right.setTag(msg);
			iv_more_right.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					if (act.token_type != null && "anony".equals(act.token_type)) {
	    				Intent intent = new Intent(act, LoginSpeAct.class);
	    				act.startActivity(intent);
					}else{
						GMsg gm = (GMsg) v.getTag();
						act.showMoreDialog(gm, null, null);
					}
				}
			});
			
			// Voice clip handling matches leftView, using the right-side views.
			ll_right_audio_dis_id.setVisibility(View.GONE);
			if(!TextUtils.isEmpty(ts.getVc())){
				ll_right_audio_dis_id.setVisibility(View.VISIBLE);
				if(1 == msg.getIsPlay()){
					iv_right_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
					AnimationDrawable ad = (AnimationDrawable) iv_right_audio_speeker_id.getDrawable();
					ad.start();
				}else{
					iv_right_audio_speeker_id.setAnimation(null);
					iv_right_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
				}
                tv_right_audio_time_id.setText(ts.getSec() + "''");
				ll_right_audio_dis_id.setOnClickListener(new OnClickListener() {
		            @Override
		            public void onClick(View v) {
		            	act.playAudio(ts.getVc().toString() ,msg);
		            	if(msg != null && msg.getMid() != null && !"Y".equals(msg.getIsBs())){
		            		logShareAction(act, msg.getMid(), "open_voice");
		            	}
		            }
				});
			}
			
			//视频大小
			if(!StringUtils.isEmpty(ts.getSize())){
				tv_size_right.setText(ts.getSize() + "M");
			}else{
				tv_size_right.setText("");
			}
			//视频时间
			if(!StringUtils.isEmpty(ts.getTm())){
                // Same seconds-to-milliseconds conversion as the left side; empty input clears the
                // label.
                String tm = 	FormatUitl.getTimeFromMillisecond(Double.valueOf(ts.getTm()).longValue() * 1000L);
                if(!StringUtils.isEmpty(tm)){
                    tv_tm_right.setText(tm);
                }
			}else{
				tv_tm_right.setText("");
			}
			
		
	}
	
	/**
	 * Parses the message's tags JSON into OrgTags and shows at most three of them as small avatars
	 * in ll_tags.
	 */
	private void addTag(final GroupChatAct chatAct, GMsg gMsg) {
        ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
        // The TypeToken keeps the ArrayList<OrgTags> element type, which a plain class literal
        // would lose.
        Type t = new TypeToken<ArrayList<OrgTags>>() {} .getType();
        if(!StringUtils.isEmpty(gMsg.getTags())){
             tags = (ArrayList<OrgTags>) DataGson.getInstance().fromJson(gMsg.getTags(), t);
        }
        // Old avatars are removed before the empty check, so a message without tags leaves the row
        // empty rather than showing a previous row's tags.
        ll_tags.removeAllViews();
        if ((tags == null||tags.size() == 0)){
            return;
        }else {
            final LayoutInflater lInflater = LayoutInflater.from(chatAct);
            int count;
            // The count is capped at 3: five tags show the first three, two tags show both.
            if (tags.size() >= 3) {
                count = 3;
            } else {
                count = tags.size();
            }
            for (int i = 0; i < count; i++) {
                final OrgTags orgTags = tags.get(i);
                // Inflated with the parent for layout parameters but not attached, since addView
                // below attaches each avatar once.
                View btn = lInflater.inflate(R.layout.item_tags_msg_avatar, ll_tags, false);
                final ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
                // A null tag or empty img gets the default head image instead of a load.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
                    ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
                } else {
                    // set default 设置默认头像图片
                    mImg.setImageResource(R.drawable.head_no_f);
                }
                // Only tags with a non-empty url are enabled and carry the tag object.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())){
                    mImg.setTag(orgTags);
                    mImg.setEnabled(true);
                    mImg.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }else{
                    mImg.setEnabled(false);
                }
                // Avatars are added in list order, so the first parsed tags appear first.
                ll_tags.addView(btn);
            }
        }
    }

	 /**
	  * Chooses the right-side button bar. For a group whose otp is "BS" with isAnthor false it
	  * shows the BS bar with the olts time and a share button; otherwise it shows the regular bar.
	  * Both paths hide the loading row.
	  */
	 private void showRightBtnView(final GroupChatAct act, final TripShare ts, final GMsg msg){
		   if(act.gp.getOtp() != null && "BS".equals(act.gp.getOtp()) && !act.isAnthor){
			   ll_loading_right.setVisibility(View.GONE);
               ll_bs_btm_btn_right.setVisibility(View.VISIBLE);
			   ll_btm_btn_right.setVisibility(View.GONE);
			   try{
					// The olts value is formatted even when zero, so the label shows whatever
					// getDate_MM_DD_z makes of that time.
					tv_bs_time_right.setText(FormatUitl.getDate_MM_DD_z(new Date(ts.getOlts())));
				}catch(ParseException e){
                    e.printStackTrace();
                }
               ll_bs_share_right.setTag(msg);
               // BS sharing sends only pType and the message; unlike the regular share button it
               // adds no isAdmin extra and logs no analytics event.
               ll_bs_share_right.setOnClickListener(new OnClickListener(){
   				  @Override
   				    public void onClick(View view) {
   					  GMsg gm = (GMsg) view.getTag();
   					  if(!StringUtils.isEmpty(gm.getMid())){
   						  Intent intent = new Intent(act, ShareForPullAct.class);
   						  intent.putExtra("pType", "TripShareView");
   						  intent.putExtra("msg", gm);
   						  act.startActivity(intent);
   					  }
   			      }
   			    });
		   }else{
			   ll_loading_right.setVisibility(View.GONE);
		       ll_btm_btn_right.setVisibility(View.VISIBLE);
		       ll_bs_btm_btn_right.setVisibility(View.GONE);
		   }
	   }
	   
	   /**
	    * Left-side counterpart of showRightBtnView with the same BS rule; there is no loading row
	    * on the left to hide.
	    */
	   private void showLeftBtnView(final GroupChatAct act, final TripShare ts, final GMsg msg){
		   if(act.gp.getOtp() != null && "BS".equals(act.gp.getOtp()) && !act.isAnthor){
			   ll_bs_btm_btn_left.setVisibility(View.VISIBLE);
			   ll_btm_btn_left.setVisibility(View.GONE);
			   try{
					tv_bs_time_left.setText(FormatUitl.getDate_MM_DD_z(new Date(ts.getOlts())));
				}catch(ParseException e){
                    e.printStackTrace();
                }
               ll_bs_share_left.setTag(msg);
               ll_bs_share_left.setOnClickListener(new OnClickListener(){
   				  @Override
   				    public void onClick(View view) {
   					  GMsg gm = (GMsg) view.getTag();
   					  if(!StringUtils.isEmpty(gm.getMid())){
                          Intent intent = new Intent(act, ShareForPullAct.class);
                          intent.putExtra("pType", "TripShareView");
                          intent.putExtra("msg", gm);
                          act.startActivity(intent);
   					  }
   			      }
   			    });
		   }else{
		       ll_btm_btn_left.setVisibility(View.VISIBLE);
		       ll_bs_btm_btn_left.setVisibility(View.GONE);
		   }
	   }
	   
		/**
		 * Builds a confirm dialog asking whether to download a video of the given size; confirming
		 * calls DownType with the given type and then dismisses.
		 */
		private void showDownDialog(final GroupChatAct act, final GMsg msg,String size,final String url,final String type) {
	        final AlertDialog downDialog = new AlertDialog.Builder(act).create();
	        // show() runs before setContentView because an AlertDialog installs its own layout
	        // when first shown, which would replace content set earlier.
	        downDialog.show();
	        downDialog.getWindow().setContentView(R.layout.dialog_confirm);
	        // The transparent window background lets the dialog_confirm layout supply the visible
	        // frame.
	        downDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	        TextView tv_content = (TextView) downDialog.findViewById(R.id.tv_content);
	        TextView tv_cancel = (TextView) downDialog.getWindow().findViewById(R.id.tv_cancel);
	        TextView tv_sure = (TextView) downDialog.getWindow().findViewById(R.id.tv_sure);
	        
	        tv_sure.setText(R.string.lb_sure);
	        tv_cancel.setText(R.string.lb_cancel);
	        
	        // The size string is inserted into msg_down_vedio_tip.
	        tv_content.setText(act.getString(R.string.msg_down_vedio_tip, size));
	        
	        tv_cancel.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                downDialog.dismiss();
	            }
	        });
	        tv_sure.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	               	DownType(act, msg,type);
	               	downDialog.dismiss();
	            }
	        });
	    }
	 /**
	  * Starts a video download for one side: type "left" drives the left play icon and pause
	  * button, and any other value drives the right ones. A null type throws on equals.
	  */
	 private void DownType(final GroupChatAct act, final GMsg msg,final String type){
		 // The play icon switches to a spinning minus image and the pause button appears, which
		 // the pause handlers later undo.
		 if(type.equals("left")){
			 iv_left_play.setImageResource(R.drawable.sy_minus);
		   	 final Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);		 
		     LinearInterpolator lin = new LinearInterpolator();
			 operatingAnim.setInterpolator(lin);
			 iv_left_play.setAnimation(operatingAnim);
			 iv_play_left_pause.setVisibility(View.VISIBLE);
		 }else{
			 iv_right_play.setImageResource(R.drawable.sy_minus);
		   	 final Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);		 
		     LinearInterpolator lin = new LinearInterpolator();
			 operatingAnim.setInterpolator(lin);
			 iv_right_play.setAnimation(operatingAnim);
			 iv_play_right_pause.setVisibility(View.VISIBLE);
		 }
		 // The download request goes out as a local broadcast with TYPE_SHARE_VIDEO and the
		 // message.
		 Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWN");
     	 intent.putExtra("type", "TYPE_SHARE_VIDEO");
     	 intent.putExtra("msg", msg);
		 LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
	 }
	   
	   /**
	    * Starts LogShareService with the message id and an action name such as open_video or
	    * open_voice.
	    */
	   private void logShareAction(GroupChatAct act, String mid, String tp){
		   // An empty mid starts nothing; callers also skip messages whose isBs is "Y".
		   if(!StringUtils.isEmpty(mid)){
               Intent intent = new Intent(act, LogShareService.class);
               intent.putExtra("mid", mid);
               intent.putExtra("tp", tp);
               act.startService(intent);
           }
	   }
	
}
