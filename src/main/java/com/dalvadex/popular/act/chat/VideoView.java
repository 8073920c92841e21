/*
 * Binds one video message in a group chat list into a RecyclerView row and wires its click
 * handlers. videofillData sets the date header, parses the message body into a VideoMsg, and
 * passes it to showMsg. showMsg picks the right-hand or left-hand layout from the group type,
 * owner and admin ids, then fills the avatar, thumbnail, size, duration and upload or download
 * state for that side. Play clicks open a fullscreen player for http addresses or
 * VideoPlaySurfaceAct for bare local file names, and log the open through LogShareService.
 * Download start, pause and upload retry are passed to other components through local broadcasts,
 * SyConfigDao entries and act.startUpload.
 */
package com.dalvadex.popular.act.chat;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.chat.utils.ChatFHeadUtil;
import com.dalvadex.popular.act.chat.video.VideoPlaySurfaceAct;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.SyConfigDao;
import com.dalvadex.popular.model.AppConfig;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.OrgTags;
import com.dalvadex.popular.model.msg.VideoMsg;
import com.dalvadex.popular.service.LogShareService;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.RoundAngleFImageView;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

/**
 * 聊天列表中的视频消息
 */
public class VideoView extends RecyclerView.ViewHolder {

    /**
     * Each view below is looked up once in the constructor and reused on every bind; showMsg makes
     * exactly one of ll_left_msg and ll_right_msg visible, so each side has its own set of views.
     */
    public TextView tv_date;
    public LinearLayout ll_left_msg;
    public ImageView iv_head_left;
    public ImageView iv_identy_left;
    public TextView tv_identy_left;
    public ImageView iv_left_pic;
    public TextView tv_name_left;
    public ImageView iv_head_bg_left;
    public LinearLayout ll_identy_left;
    public ImageView iv_left_play;
    public LinearLayout ll_right_msg;
    public ImageView iv_head_right;
    public ImageView iv_identy_right;
    public TextView tv_identy_right;
    public ImageView iv_right_pic;
    public TextView tv_name_right;
    public ImageView iv_head_bg_right;
    public LinearLayout ll_identy_right;
    public ImageView iv_right_play;
    /**
     * addTag clears and refills this row with at most three tag avatars, and only on left-side
     * binds.
     */
    private LinearLayout ll_tags;
    public RoundAngleFImageView iv_head_left_f;
    public RoundAngleFImageView iv_head_right_f;
    /**
     * These three views form the upload status overlay, which showMsg shows only for right-side
     * messages that carry a tmpid.
     */
    public ImageView iv_right_video_status_id;
    public RelativeLayout rl_right_video_status_id;
    public TextView tv_send_percent;
    /**
     * The pause buttons become visible when DownType starts a download; tapping one stops it.
     */
    public ImageView iv_play_left_pause, iv_play_right_pause;
    public TextView tv_size_left;
    public TextView tv_size_right;
    public TextView tv_tm_left;
    public TextView tv_tm_right;


    /**
     * findViewById returns null for an id the inflated layout lacks, so each id below must exist
     * in the row layout or the matching field stays null.
     */
    public VideoView(View view) {
        super(view);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        ll_left_msg = (LinearLayout) view.findViewById(R.id.ll_left_msg);
        iv_head_left = (ImageView) view.findViewById(R.id.iv_head_left);
        iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
        tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
        iv_left_pic = (ImageView) view.findViewById(R.id.iv_left_pic);
        tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
        iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
        ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
        iv_left_play = (ImageView) view.findViewById(R.id.iv_left_play);
        ll_right_msg = (LinearLayout) view.findViewById(R.id.ll_right_msg);
        iv_head_right = (ImageView) view.findViewById(R.id.iv_head_right);
        iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
        tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);
        iv_right_pic = (ImageView) view.findViewById(R.id.iv_right_pic);
        tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
        iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
        ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);
        iv_right_play = (ImageView) view.findViewById(R.id.iv_right_play);
        ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
        iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
        iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);
        iv_right_video_status_id = (ImageView) view.findViewById(R.id.iv_right_video_status_id);
        rl_right_video_status_id = (RelativeLayout) view.findViewById(R.id.rl_right_video_status_id);
        tv_send_percent = (TextView) view.findViewById(R.id.tv_send);
        iv_play_left_pause = (ImageView) view.findViewById(R.id.iv_left_play_pause);
        iv_play_right_pause = (ImageView) view.findViewById(R.id.iv_right_play_pause);
        tv_size_left = (TextView) view.findViewById(R.id.tv_size_left);
        tv_size_right = (TextView) view.findViewById(R.id.tv_size_right);
        tv_tm_left = (TextView) view.findViewById(R.id.tv_tm_left);
        tv_tm_right= (TextView) view.findViewById(R.id.tv_tm_right);
    }
    /**
     * 填充视频组
     */
    public void videofillData(final GroupChatAct act, final String uoid, final GMsg msg, final LoginUser sUser,
                         final long lastLts, int position) {
        // The header appears only when the message has a positive lts and lastLts differs from
        // this message's glts, or lastLts is -1; for example the first row, bound with lastLts -1,
        // always gets a header. The test uses glts, but the text is formatted from lts.
        if (msg.getLts() > 0
                && (lastLts != msg.getGlts() || lastLts == -1l)) {
            tv_date.setVisibility(View.VISIBLE);
            // A time from today shows hours and minutes only; any other day shows the full date
            // pattern.
            if (DateUtil.isToday(msg.getLts())) {
                tv_date.setText(FormatUitl.sdf_HHMM.format((new Date(msg
                        .getLts()))));
            } else {
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(),
                        FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            tv_date.setVisibility(View.GONE);
        }
        // vm stays null when the body is empty or cannot be parsed; then showMsg is skipped and
        // only the date header is updated.
        VideoMsg vm = null;
        if (!StringUtils.isEmpty(msg.getMsg())) {
            vm = VideoMsg.fromJson(msg.getMsg());
        }
        if (vm != null) {
            showMsg(act, uoid, msg, sUser, vm, position);
        }
    }

    private void showMsg(final GroupChatAct act, final String uoid,
                         final GMsg msg, final LoginUser sUser, final VideoMsg vm,int position) {

        // Every branch needs act.gp to be non-null, so a null gp always goes left. The right side
        // is used when: (1) the group type is not "25" and uoid sent the message; (2) the type is
        // "25" and uoid is both the owner and the sender; (3) the type is "25" and uoid is an
        // admin and the sender; (4) the type is "25", uoid is neither owner nor admin, there are
        // admins, and the sender is uoid or is neither owner nor admin; (5) as in (4) but with no
        // admins, and the sender is uoid or not the owner.
        if ((act.gp != null && !"25".equals(act.gp.getTp()) && uoid.equals(msg
                .getOid()))
                || (act.gp != null && !StringUtils.isEmpty(act.gp.getOid())
                && "25".equals(act.gp.getTp())
                && uoid.equals(act.gp.getOid()) && uoid
                .equals(msg.getOid()))
                || (act.gp != null && !StringUtils.isEmpty(act.gp.getOid())
                && "25".equals(act.gp.getTp())
                && act.adminIds != null
                && act.adminIds.size() > 0
                && act.adminIds.contains(uoid) && uoid.equals(msg
                .getOid()))
                || (act.gp != null
                && !StringUtils.isEmpty(act.gp.getOid())
                && "25".equals(act.gp.getTp())
                && !uoid.equals(act.gp.getOid())
                && act.adminIds != null
                && act.adminIds.size() > 0
                && !act.adminIds.contains(uoid)
                && (!act.gp.getOid().equals(msg.getOid())
                && act.adminIds != null
                && act.adminIds.size() > 0 && !act.adminIds
                .contains(msg.getOid()) || uoid.equals(msg
                .getOid())))
                || (act.gp != null && !StringUtils.isEmpty(act.gp.getOid())
                && "25".equals(act.gp.getTp())
                && !uoid.equals(act.gp.getOid())
                && (act.adminIds == null || act.adminIds.isEmpty()) && (!act.gp.getOid()
                .equals(msg.getOid()) || uoid.equals(msg
                .getOid()))))
        {// right
            // 头像
            ChatFHeadUtil.setUserAvatar(act, sUser, act.gp, msg,
                    act.forbidden, act.adminIds, "right", iv_head_bg_right,
                    ll_identy_right, iv_identy_right, tv_identy_right,
                    iv_head_right, iv_head_right_f, true);
            // 用户名
            tv_name_right.setText("");
            // The sender's name is always hidden on the right side.
            tv_name_right.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(vm.getPic())) {
                if (StringUtils.isHttp(vm.getPic()))
                    ImageLoader.getInstance().displayImage(vm.getPic(),
                            iv_right_pic, ImageUtil.getHighImageOptionsInstance());
                else
                    ImageLoader.getInstance().displayImage(
                            "file://" + Const.VCR_SAVE_PATH + vm.getPic(),
                            iv_right_pic, ImageUtil.getHighImageOptionsInstance());
            } else {
                iv_right_pic.setImageResource(R.drawable.empty);
            }
            // A long press sends anonymous users to the login screen and shows the message menu to
            // everyone else; returning false leaves the event unconsumed.
            iv_right_pic.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    if (act.token_type != null
                            && "anony".equals(act.token_type)) {
                        act.startActivity(new Intent(act, LoginSpeAct.class));
                    } else {
                        act.showMoreDialog(msg, null, null);
                    }
                    return false;
                }
            });
            ll_right_msg.setVisibility(View.VISIBLE);
            ll_left_msg.setVisibility(View.GONE);
            // The tag holds the video address; the local-file branch of the click handler reads it
            // back from v.getTag().
            iv_right_play.setTag(vm.getVideo());
            iv_right_play.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With no network only an error is shown, but the open is still logged further
                    // down.
                    if (!MyApp.getInstance().isNetworkConnected()) {
                        DialogUtils.showMessage(act,
                                act.getString(R.string.msg_err_1000));
                    } else {
                        String url = vm.getVideo();
                        // Any address starting with "http", which includes https, plays in the
                        // fullscreen JC player, with an empty string and the size passed as the
                        // extra arguments.
                        if (url.startsWith("http")) {
                            JCVideoPlayerStandard.startFullscreen(act,
                                    JCVideoPlayerStandard.class,
                                    vm.getVideo(),
                                    "", vm.getSize());
                        } else {
                            // A non-http value with no "/" is treated as a bare local file name; a
                            // non-http value that contains "/" plays nothing and is only logged.
                            // An empty value also has no "/", so it reaches the broken-file
                            // message and returns before logging.
                            if (url.lastIndexOf("/") < 0) {// 本地文件
                                if (StringUtils.isEmpty(url)) {
                                    DialogUtils.showMessage(act,
                                            act.getString(R.string.lb_file_broke));
                                    return;
                                } else {
                                    // The recording folder is created before VideoPlaySurfaceAct
                                    // starts, so the player's save path exists.
                                    File vrcRoot = new File(
                                            Const.VCR_SAVE_PATH);
                                    // Creates the recording folder if it does not exist yet.
                                    if (!vrcRoot.exists()) {
                                        vrcRoot.mkdirs();
                                    }

                                    // The intent carries the address, the fixed type SMALL_VIDEO
                                    // and the whole GMsg; passing msg to putExtra compiles only if
                                    // GMsg is Serializable or Parcelable.
                                    Intent playIntent = new Intent(
                                            act,
                                            VideoPlaySurfaceAct.class);
                                    playIntent.putExtra(
                                            "url",
                                            v.getTag()
                                                    .toString());
                                    playIntent.putExtra("type",
                                            "SMALL_VIDEO");
                                    playIntent.putExtra("msg", msg);
                                    act.startActivity(playIntent);
                                }
                            }
                        }
                    }
                    // Runs for online and offline taps alike; logShareAction does nothing when mid
                    // is empty.
                    logShareAction(act, msg.getMid(), "open_video");
                }
            });
            // Rank is shown elsewhere as a percentage. Ranks 100 and 0 reset the play icon and
            // hide the pause button; any other rank leaves them as a previous bind or DownType
            // left them, for example still spinning.
            if (msg.getRank() == 100) {
                iv_right_play.setAnimation(null);
                iv_right_play.setImageResource(R.drawable.icon_play_video);
                iv_play_right_pause.setVisibility(View.INVISIBLE);
            }
            // Rank 0 also forces the play icon visible.
            if (msg.getRank() == 0) {
                iv_right_play.setAnimation(null);
                iv_right_play.setVisibility(View.VISIBLE);
                iv_right_play.setImageResource(R.drawable.icon_play_video);
                iv_play_right_pause.setVisibility(View.INVISIBLE);
            }
            // Pausing stops the spinner, broadcasts ACTION_GROUP_VIDEO_DOWN_PAUSE with the
            // message, and stores "N" under "DOWN_VIDEO_PROGRESS" plus gmid. For example, gmid
            // "g7" gives the key "DOWN_VIDEO_PROGRESSg7".
            iv_play_right_pause.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    iv_right_play.setAnimation(null);
                    iv_right_play.setImageResource(R.drawable.icon_play_video);
                    iv_play_right_pause.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(
                            "com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWN_PAUSE");
                    intent.putExtra("msg", msg);
                    LocalBroadcastManager.getInstance(act)
                            .sendBroadcast(intent);
                    if (msg != null
                            && !StringUtils.isEmpty(msg.getGmid())) {
                        AppConfig config = new AppConfig();
                        config.setConfKey("DOWN_VIDEO_PROGRESS"
                                + msg.getGmid());
                        config.setConfVal("N");
                        SyConfigDao.save(GroupChatAct.mApp.db, config);
                    }
                }
            });
            // The overlay and its animation are reset first because the holder is recycled; only a
            // message with a tmpid turns the overlay back on.
            rl_right_video_status_id.setVisibility(View.INVISIBLE);
            iv_right_video_status_id.setAnimation(null);
            if (!StringUtils.isEmpty(msg.getTmpid())) {
                rl_right_video_status_id.setVisibility(View.VISIBLE);
                // While uploading, a sy_minus icon spins at a steady speed (linear interpolator)
                // and the label shows the rank; rank 42 gives the sending text followed by
                // "(42%)...".
                if (msg.isCommitting()) {// 上传中
                    Animation operatingAnim = AnimationUtils.loadAnimation(
                            act, R.anim.tip);
                    LinearInterpolator lin = new LinearInterpolator();
                    operatingAnim.setInterpolator(lin);
                    iv_right_video_status_id
                            .setImageResource(R.drawable.sy_minus);
                    iv_right_video_status_id.setAnimation(operatingAnim);
                    tv_send_percent.setText(act.getString(R.string.lb_sending)
                            + "(" + msg.getRank() + "%)...");
                } else {// 感叹号
                    // A tmpid message that is not committing shows the exception icon and the
                    // retry label, and stores gno in the overlay's tag.
                    rl_right_video_status_id.setTag(msg.getGno());
                    iv_right_video_status_id.setAnimation(null);
                    iv_right_video_status_id
                            .setImageResource(R.drawable.sy_exception);
                    tv_send_percent.setText(act.getString(R.string.lb_retry));
                    // A retry first shows the spinning state, then restarts the upload through
                    // act.startUpload with gno, tmpid and 0 when online. Offline, it goes back to
                    // the exception icon and retry label and shows the network error.
                    rl_right_video_status_id
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Animation operatingAnim = AnimationUtils
                                            .loadAnimation(act, R.anim.tip);
                                    LinearInterpolator lin = new LinearInterpolator();
                                    operatingAnim.setInterpolator(lin);
                                    iv_right_video_status_id
                                            .setImageResource(R.drawable.sy_minus);
                                    iv_right_video_status_id
                                            .setAnimation(operatingAnim);
                                    tv_send_percent
                                            .setText(act
                                                    .getString(R.string.lb_sending)
                                                    + "("
                                                    + msg.getRank()
                                                    + "%)...");
                                    if (MyApp.getInstance().isNetworkConnected()) {
                                        act.startUpload(msg.getGno().toString(),
                                                msg.getTmpid(),0);
                                    } else {
                                        iv_right_video_status_id
                                                .setAnimation(null);
                                        iv_right_video_status_id
                                                .setImageResource(R.drawable.sy_exception);
                                        tv_send_percent
                                                .setText(act
                                                        .getString(R.string.lb_retry));
                                        DialogUtils.showMessage(
                                                act,
                                                act.getString(R.string.msg_err_1000));
                                    }
                                }
                            });
                }
                // When rank reaches 100 the overlay is hidden, overriding the visibility set
                // above, and the single "UPLOAD_VIDEO_PROGRESS" entry is deleted; that key carries
                // no message id.
                if (msg.getRank() == 100) {
                    SyConfigDao.delete(GroupChatAct.mApp.db,
                            "UPLOAD_VIDEO_PROGRESS"
                    );
                    rl_right_video_status_id.setVisibility(View.INVISIBLE);
                }
            } else {
                rl_right_video_status_id.setVisibility(View.INVISIBLE);
            }
            // The size is shown with an "M" suffix, so "3.2" becomes "3.2M".
            if(!StringUtils.isEmpty(vm.getSize())){
                tv_size_right.setText(vm.getSize()+"M");
            }else{
                tv_size_right.setText("");
            }
            if(!StringUtils.isEmpty(vm.getTm())){
                // tm must be numeric text in seconds. It is truncated to a whole number and
                // converted to milliseconds, so "12.7" becomes 12 and then 12000 ms before
                // formatting. The label is set only if the formatted text is not empty.
                String tm= FormatUitl.getTimeFromMillisecond(Double.valueOf(vm.getTm()).longValue()*1000L);
                if(!StringUtils.isEmpty(tm)){
                    tv_tm_right.setText(tm);
                }
            }else{
                tv_tm_right.setText("");
            }
        } else {// left
            // 头像
            ChatFHeadUtil.setUserAvatar(act, sUser, act.gp, msg,
                    act.forbidden, act.adminIds, "left", iv_head_bg_left,
                    ll_identy_left, iv_identy_left, tv_identy_left,
                    iv_head_left, iv_head_left_f, true);
            // Tag avatars are rebuilt only for left-side messages.
            addTag(act, msg);
            // 用户名
            if (!StringUtils.isEmpty(msg.getNm())) {
                tv_name_left.setText(msg.getNm());
            } else {
                tv_name_left.setText("");
            }
            // In a single chat the sender's name is hidden.
            if (act.isSingleChat) {
                tv_name_left.setVisibility(View.GONE);
            }
            // The thumbnail value is stored as the image's tag.
            iv_left_pic.setTag(vm.getPic());
            if (!StringUtils.isEmpty(vm.getPic())) {
                if (StringUtils.isHttp(vm.getPic()))
                    ImageLoader.getInstance().displayImage(vm.getPic(),
                            iv_left_pic, ImageUtil.getHighImageOptionsInstance());
                else
                    ImageLoader.getInstance().displayImage(
                            "file://" + vm.getPic(), iv_left_pic,
                            ImageUtil.getHighImageOptionsInstance());
            } else {
                iv_left_pic.setImageResource(R.drawable.empty);
            }
            // Same long-press rule as the right side: login for anonymous users, the message menu
            // for others.
            iv_left_pic.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    if (act.token_type != null
                            && "anony".equals(act.token_type)) {
                        act.startActivity(new Intent(act, LoginSpeAct.class));
                    } else {
                        act.showMoreDialog(msg, null, null);
                    }
                    return false;
                }
            });
            ll_left_msg.setVisibility(View.VISIBLE);
            ll_right_msg.setVisibility(View.GONE);
            iv_left_play.setTag(vm.getVideo());
            // Same playback rules as the right side, except that the address is read before the
            // network check.
            iv_left_play.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String url = vm.getVideo();
                    if (!MyApp.getInstance().isNetworkConnected()) {
                        DialogUtils.showMessage(act,
                                act.getString(R.string.msg_err_1000));
                    } else {
                        if (url.startsWith("http")) {
                            JCVideoPlayerStandard.startFullscreen(act,
                                    JCVideoPlayerStandard.class,
                                    vm.getVideo(),
                                    "", vm.getSize());
                        } else {
                            if (url.lastIndexOf("/") < 0) {// 本地文件
                                if (StringUtils.isEmpty(url)) {
                                    DialogUtils.showMessage(act,
                                            act.getString(R.string.lb_file_broke));
                                    return;
                                } else {
                                    File vrcRoot = new File(
                                            Const.VCR_SAVE_PATH);
                                    if (!vrcRoot.exists()) {
                                        vrcRoot.mkdirs();
                                    }

                                    Intent playIntent = new Intent(
                                            act,
                                            VideoPlaySurfaceAct.class);
                                    playIntent.putExtra(
                                            "url",
                                            v.getTag()
                                                    .toString());
                                    playIntent.putExtra("type",
                                            "SMALL_VIDEO");
                                    playIntent.putExtra("msg", msg);
                                    act.startActivity(playIntent);
                                }
                            }
                        }
                    }
                    logShareAction(act, msg.getMid(), "open_video");
                }
            });
            // Ranks 100 and 0 reset the left play icon and hide its pause button, matching the
            // right side.
            if (msg.getRank() == 100) {
                iv_left_play.setAnimation(null);
                iv_left_play.setImageResource(R.drawable.icon_play_video);
                iv_play_left_pause.setVisibility(View.INVISIBLE);
            }
            if (msg.getRank() == 0) {
                iv_left_play.setAnimation(null);
                iv_left_play.setVisibility(View.VISIBLE);
                iv_left_play.setImageResource(R.drawable.icon_play_video);
                iv_play_left_pause.setVisibility(View.INVISIBLE);
            }
            // Left-side pause: the same broadcast and "N" progress entry as the right side.
            iv_play_left_pause.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    iv_left_play.setAnimation(null);
                    iv_left_play.setImageResource(R.drawable.icon_play_video);
                    iv_play_left_pause.setVisibility(View.INVISIBLE);
                    Intent intent = new Intent(
                            "com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWN_PAUSE");
                    intent.putExtra("msg", msg);
                    LocalBroadcastManager.getInstance(act)
                            .sendBroadcast(intent);
                    if (msg != null
                            && !StringUtils.isEmpty(msg.getGmid())) {
                        AppConfig config = new AppConfig();
                        config.setConfKey("DOWN_VIDEO_PROGRESS"
                                + msg.getGmid());
                        config.setConfVal("N");
                        SyConfigDao.save(GroupChatAct.mApp.db, config);
                    }
                }
            });
            // The size and duration labels follow the same format as the right side.
            if(!StringUtils.isEmpty(vm.getSize())){
                tv_size_left.setText(vm.getSize()+"M");
            }else{
                tv_size_left.setText("");
            }
            if(!StringUtils.isEmpty(vm.getTm())){
                String tm= FormatUitl.getTimeFromMillisecond(Double.valueOf(vm.getTm()).longValue()*1000L);
                if(!StringUtils.isEmpty(tm)){
                    tv_tm_left.setText(tm);
                }
            }else{
                tv_tm_left.setText("");
            }
        }
    }

    /**
     * 群可见范围图片显示
     *
     */
    private void addTag(GroupChatAct chatAct, GMsg gMsg) {
        // tags starts as an empty list, so an empty tags string produces no avatars; a JSON null
        // parsed by Gson is caught by the null check below.
        ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
        Type t = new TypeToken<ArrayList<OrgTags>>() {
        }.getType();
        if (!StringUtils.isEmpty(gMsg.getTags()))
            tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);

        // Views from an earlier bind are removed before new ones are added, so a recycled row
        // never shows another message's tags.
        ll_tags.removeAllViews();
        if (tags != null && tags.size() > 0) {
            int count = 0;
            // At most three avatars are shown: five tags give 3 avatars, two tags give 2.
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
                // An entry with no image, or a null entry, shows the head_no_f placeholder.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
                    ImageLoader.getInstance().displayImage(orgTags.getImg(),
                            mImg, ImageUtil.getHeadFOptionsInstance());
                } else {
                    mImg.setImageResource(R.drawable.head_no_f);
                }
                // Only an entry with a url is stored as the image tag and left enabled; every
                // other avatar is disabled.
                if (orgTags != null
                        && !StringUtils.isEmpty(orgTags.getUrl())) {
                    mImg.setTag(orgTags);
                    mImg.setEnabled(true);
                    mImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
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
     * Shows a confirm dialog whose text includes the size; confirming starts the download for the
     * given side through DownType.
     */
    private void showDownDialog(final GroupChatAct act, final GMsg msg, String size, String url, final String type) {
        final AlertDialog downDialog = new AlertDialog.Builder(act).create();
        downDialog.show();
        // The custom layout is applied after show(), so it replaces the layout that AlertDialog
        // sets up when it is first shown.
        downDialog.getWindow().setContentView(R.layout.dialog_confirm);
        // A fully transparent background, ARGB 0x00000000, leaves only the layout's own drawing
        // visible.
        downDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(0x00000000));
        TextView tv_content = (TextView) downDialog
                .findViewById(R.id.tv_content);
        TextView tv_cancel = (TextView) downDialog.getWindow().findViewById(
                R.id.tv_cancel);
        TextView tv_sure = (TextView) downDialog.getWindow().findViewById(
                R.id.tv_sure);
        tv_sure.setText(R.string.lb_sure);
        tv_cancel.setText(R.string.lb_cancel);
        tv_content.setText(act.getString(
                R.string.msg_down_vedio_tip, size));
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                downDialog.dismiss();
            }
        });
        // The download starts before the dialog is dismissed.
        tv_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 下载
                DownType(act, msg, type);
                downDialog.dismiss();
            }
        });
    }

    /**
     * The type "left" targets the left play icon; any other value targets the right one. The icon
     * becomes a spinning sy_minus and the pause button appears. showMsg resets both on a rebind
     * only at rank 0 or 100.
     */
    private void DownType(final GroupChatAct act, final GMsg msg, String type) {
        if (type.equals("left")) {
            iv_left_play.setImageResource(R.drawable.sy_minus);
            Animation operatingAnim = AnimationUtils.loadAnimation(act,
                    R.anim.tip);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            iv_left_play.setAnimation(operatingAnim);
            iv_play_left_pause.setVisibility(View.VISIBLE);
        } else {
            iv_right_play.setImageResource(R.drawable.sy_minus);
            Animation operatingAnim = AnimationUtils.loadAnimation(act,
                    R.anim.tip);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            iv_right_play.setAnimation(operatingAnim);
            iv_play_right_pause.setVisibility(View.VISIBLE);
        }
        // The download itself is requested by broadcasting ACTION_GROUP_VIDEO_DOWN with type
        // SMALL_VIDEO and the message; nothing in this class downloads.
        Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWN");
        intent.putExtra("type", "SMALL_VIDEO");
        intent.putExtra("msg", msg);
        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
    }
    /**
     * Starts LogShareService with the message id and the action name, such as "open_video";
     * nothing is sent when mid is empty.
     */
    private void logShareAction(GroupChatAct act, String mid, String tp) {
        if (!StringUtils.isEmpty(mid)) {
            Intent intent = new Intent(act, LogShareService.class);
            intent.putExtra("mid", mid);
            intent.putExtra("tp", tp);
            act.startService(intent);
        }
    }

}
