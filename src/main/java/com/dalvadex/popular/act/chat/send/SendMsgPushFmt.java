/*
 * Supplies the message input bar and send panel for a group chat hosted by GroupChatAct: text
 * entry with per-group drafts and @-mentions, an emoji pager, hold-to-record voice, a tabbed panel
 * of child send-type fragments, and launchers for pictures, video, votes, red packets and other
 * message kinds. Outgoing text, name cards, shares and custom expressions are posted through
 * HttpUtil. The replies come back to SendRpHandler, which saves the returned GMsg and hands it to
 * act.addNewMsgToList. Other message kinds come back as broadcasts that MyReceive or LocalReceiver
 * turn into sends or list updates. onAttach must set act before onCreateView runs, because
 * initView reads act.gp throughout and registers both receivers, which onDestroy unregisters.
 */
package com.dalvadex.popular.act.chat.send;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.albums.MyAlbumAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.chat.atsomeone.AtSomeOneAct;
import com.dalvadex.popular.act.chat.emotion.FaceAdapter;
import com.dalvadex.popular.act.chat.emotion.FaceConversionUtil;
import com.dalvadex.popular.act.chat.expression.ExpressionAdapter;
import com.dalvadex.popular.act.chat.expression.ExpressionPagerAdapter;
import com.dalvadex.popular.act.chat.goods.SyGoodsAct;
import com.dalvadex.popular.act.chat.location.AmapLocationAct;
import com.dalvadex.popular.act.chat.video.VideoRecordAct;
import com.dalvadex.popular.act.com.contacts.ComContactAct;
import com.dalvadex.popular.act.listener.ActionCallbackListener;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.my.vote.MyCallVoteAct;
import com.dalvadex.popular.act.publish.tripshare.PublishPhotoAct;
import com.dalvadex.popular.act.publish.tripshare.PublishTripShareNewsAct;
import com.dalvadex.popular.act.qrc.RichScanAct;
import com.dalvadex.popular.act.redpaper.RedPaperAct;
import com.dalvadex.popular.act.reward.SendRewardAct;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.db.DraftMsgDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.db.SyConfigDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.fragment.BaseFmt;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.model.group.MsgBtnState;
import com.dalvadex.popular.model.group.MsgBtnStateResp;
import com.dalvadex.popular.model.group.expression.Expression;
import com.dalvadex.popular.model.group.expression.ExpressionEmos;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.AudioMsg;
import com.dalvadex.popular.model.msg.DraftMsg;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.SinglePic;
import com.dalvadex.popular.model.pdu.SharePdu;
import com.dalvadex.popular.model.tanmu.TanMuResp;
import com.dalvadex.popular.service.GroupMsgSinglePicCommitService;
import com.dalvadex.popular.service.GroupReceiveService;
import com.dalvadex.popular.service.MsgBtnStateService;
import com.dalvadex.popular.utils.BitmapUtil;
import com.dalvadex.popular.utils.CameraUtil;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.PermissionUtils;
import com.dalvadex.popular.utils.SoftKeyboardUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.utils.tanmuUtils.TanMuUtils;
import com.dalvadex.popular.view.MyGridView;
import com.dalvadex.popular.view.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.util.FileUtil;
import org.xutils.http.RequestParams;

/**
 * The fragment acts as its own HttpUtil callback, through getHttp, onFail and onSuccess, and as
 * the soft-keyboard observer registered in onCreateView. Almost every handler reads the host's
 * shared fields: gp, gno, isAdmin, forbidden and isMoveLastItem.
 */
public class SendMsgPushFmt extends BaseFmt implements HttpUtil.HttpCallBack,
        SoftKeyboardUtil.OnSoftKeyboardChangeListener {
    /**
     * Besides log output, TAG is the key passed to DialogUtils.disProgress in onFail and
     * onDestroy.
     */
    public static final String TAG = "SendMsgPushFmt";
    /**
     * Cache key under which setTabSelection stores the selected tab as one of the strings "0" to
     * "3". initView reads it back with Integer.parseInt, so only those numeric strings may be
     * saved under it.
     */
    public static final String LAST_SELECT_TAG = "LAST_SELECT_TAG";
    /**
     * Target folder for the resized or copied pictures written by dealWithBmp.
     */
    private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);
    /**
     * With the 4-column grid that initAdapter uses for custom expressions, a full page of 8 fills
     * two rows.
     */
    private static final int PAGE_MAX_BTN = 8; // 一页显示最大按钮数
    /**
     * Duration in milliseconds that initView gives to both slide animations below.
     */
    private int aminDuration = 300;
    /**
     * Slides a view up from one own-height below its place (Y fraction 1.0) to its place (0.0).
     */
    private Animation bShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F,
            Animation.RELATIVE_TO_SELF, 0.0F);
    /**
     * Slides a view down from 14% of its height below its place to a full height below.
     */
    private Animation bHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0F,
            Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.14F,
            Animation.RELATIVE_TO_SELF, 1.0F);
    private ImageView iv_hidden;
    private LinearLayout ll_title;
    private LinearLayout ll_push;
    private TextView et_content_audio_id;//语音按钮
    private EditText et_content_b;
    private View view_hide;
    private EditText et_content;
    private ImageView iv_more_type;
    private TextView tv_send_text;
    private LinearLayout ll_common;
    private ImageView iv_common;
    private TextView tv_common;
    private LinearLayout ll_pdu;
    private ImageView iv_pdu;
    private TextView tv_pdu;
    private LinearLayout ll_disport;
    private LinearLayout ll_express_type;
    private ImageView iv_disport;
    private TextView tv_disport;
    private LinearLayout ll_ent_cmt;
    private ImageView iv_ent_cmt;
    private TextView tv_ent_cmt;
    private SendMsgTypeAllFmt allFmt;
    private SendMsgTypePduFmt pduFmt;
    private SendMsgTypeDisPortFmt disportFmt;
    private SendMsgTypeEntCmtFmt entCmtFmt;
    private View view_site;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Host activity, cast and assigned in onAttach. Nearly every method dereferences it, and
     * act.gp, without a check.
     */
    GroupChatAct act;
    RequestParams params;
    RespData respData;
    /**
     * Holds only a weak reference to this fragment, so a reply that arrives late does not keep a
     * destroyed fragment alive.
     */
    SendRpHandler sendRpHandler = new SendRpHandler(this);
    View mView;
    View pdView;
    /**
     * Copied from act.isAdmin in onAttach. The mention flow forces it to true when act.isAnthor is
     * set, before it is passed as "isAdmin" to AtSomeOneAct.
     */
    private boolean isadmin;
    private String http_url;
    MyReceive myReceiver;
    private LocalReceiver localReceiver;
    /**
     * Selected tab of the send panel: 0 common, 1 pdu, 2 disport, 3 enterprise. It is read by
     * setTabSelection, hideFragments and setTabState, and written by initView, initBtnState,
     * pageSelectListen and the PANEL_2 broadcast.
     */
    private int index = 0;
    MyProgressDialog progressDialog;
    /**
     * Set by sendTextMsg before posting and cleared by SendRpHandler. While it is true, a second
     * text send shows the "sending" message instead of posting.
     */
    private boolean isLoading = false;
    /**
     * Request handle received in getHttp. If setProgressDialogDismissListen has been applied,
     * dismissing the progress dialog cancels this request.
     */
    org.xutils.common.Callback.Cancelable canceable;
    // 录音相关
    private PopupWindow pWin;
    /**
     * True from the moment a press starts recording until it is released, cancelled or finished by
     * the service. Both countdown timers and the release branch check it.
     */
    private boolean isActiveRecorder = false;
    private View vPop;
    /**
     * Set while the finger is dragged past the cancel threshold. On release it decides whether the
     * cancel or the finish broadcast is sent.
     */
    private boolean isCancel = false;
    /**
     * Tracks whether the finger is physically on the record button, even if no recording started.
     * AudioCountDown only updates its text while this is true, and the service finish branch uses
     * it to chain a new recording.
     */
    private boolean isPressRecorder = false;
    private RecorderCountDown recorderCountDown;
    private AudioCountDown audioCountDown;

    InputMethodManager inputMethodManager;
    private Contact contact;
    private ImageView iv_face;
    private LinearLayout mExpressionContainer;
    /**
     * Set when the more-type panel opens for a tp "25" group. The next keyboard-collapse event in
     * onSoftKeyBoardChange then only clears it instead of switching bars.
     */
    private boolean selectMoreType = false;
    /**
     * Set when a mention arrives from the member list. The next keyboard collapse then keeps the
     * full input bar and clears the flag.
     */
    private boolean atPeopleBack = false;
    private ViewPager mViewPager;
    private String expression_cahe = null;
    private ArrayList<View> gViews;// 每个表情界面对应的数据列表
    /**
     * 表情集合
     */
    private List<ExpressionEmos> emos;
    /**
     * Raised on every text change and cleared once the @ picker has been launched, so one typed
     * "@" opens the picker only once.
     */
    private boolean beCall = false;
    private String name;
    /**
     * Number of characters about to be replaced, recorded in beforeTextChanged and compared in
     * onTextChanged.
     */
    private int beforeCount = 0;
    private boolean addedChar = false;
    View lastView = null;
    /**
     * Current emoji page. It survives switching expression sets, and initAdapter reopens the pager
     * at this index.
     */
    private int curIndex = 0;
    private int typePage = 1;//最大总页数
    private LinearLayout ll_dot;//点
    List<ImageView> dotViews;//点集合
    ImageView dotImg;
    View dotView;
    LayoutInflater inflater;
    private ImageView iv_audio_switch_id;
    private ImageView iv_sent_images;
    private ImageView iv_sent_video;
    private ImageView iv_sent_good;
    private ImageView iv_sent_shopping;
    private ImageView iv_sent_show_all;
    /**
     * Tapping this view expands the compact bar into the full input bar; see its click listener.
     */
    private View vw_fore_bg;
    private LinearLayout sent_msg_temp;
    private LinearLayout ll_push_nomal_temp;
    private LinearLayout ll_push_content;
    private LinearLayout ll_chat_board;
    /**
     * Token type of the stored login. When it equals "anony", most buttons here open LoginSpeAct
     * instead of acting.
     */
    private String token_type = null;
    /**
     * One-shot flags consumed by onSoftKeyBoardChange. When the keyboard closes because the user
     * switched to voice input or opened the emoji panel, the full input bar stays instead of
     * collapsing to the compact one.
     */
    private boolean clickAudioBtn = false;
    private boolean clickFaceBtn = false;
    /**
     * Keeps the draft and the send/more button in step with the input. For some group types it
     * also opens the @-member picker when an "@" has just been typed.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            beCall = true;
            Log.i(TAG, "=======" + s);
            // count is the number of characters just inserted and beforeCount the number replaced.
            // Typing "@" gives 1 > 0, so addedChar is true; pressing delete gives 0, which is not
            // greater, so it is false.
            if (count > beforeCount) {
                addedChar = true;
            } else
                addedChar = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.i(TAG, "=====" + s);
            beforeCount = count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text swaps the more-type button for the send button and saves the
            // draft.
            if (!StringUtils.isEmpty(s.toString())) {
                iv_more_type.setVisibility(View.GONE);
                tv_send_text.setVisibility(View.VISIBLE);
                // The mention picker is only offered for tp "25" and tp "20" groups.
                if (act.gp.getTp().equals("25") || act.gp.getTp().equals("20")) {
                    // Fires only when the text ends in "@" right after an insertion. For "hi@",
                    // lastIndexOf is 2 and length - 1 is 2, so it matches; deleting back to "hi@"
                    // does not, because addedChar is false.
                    if (s.toString().lastIndexOf("@") == (s.toString().length() - 1)
                            && beCall && addedChar) {
                        beCall = false;
                        hideSoftKeyBoard();
                        if (act.isAnthor) {
                            isadmin = true;
                        }
                        // The picker opens 200 ms after the keyboard hide is requested, rather
                        // than at once.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(act, AtSomeOneAct.class);
                                intent.putExtra("gp", act.gp);
                                intent.putExtra("isAdmin", isadmin);
                                act.startActivity(intent);
                            }
                        }, 200);
                    }
                }

                // The draft is rewritten on every edit, keyed by the group number. The broadcast
                // lets other screens refresh it; listeners must match the action string exactly,
                // including its trailing space.
                DraftMsg draft = new DraftMsg();
                draft.setGno(act.gp.getGno());
                draft.setTxt(s.toString());
                DraftMsgDao.save(mApp.db, draft);
                Intent groupIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE_DRAFT ");
                groupIntent.putExtra("gno", act.gno);
                LocalBroadcastManager.getInstance(act.mContext).sendBroadcast(
                        groupIntent);
            } else {
                // Empty input brings back the more-type button and deletes the stored draft,
                // announcing the change with the same broadcast.
                iv_more_type.setVisibility(View.VISIBLE);
                tv_send_text.setVisibility(View.GONE);

                DraftMsgDao.deleteDraft(mApp.db, act.gp.getGno());
                Intent groupIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE_DRAFT ");
                groupIntent.putExtra("gno", act.gno);
                LocalBroadcastManager.getInstance(act.mContext).sendBroadcast(
                        groupIntent);
            }
        }
    };
    /**
     * Created on first use by showPermissionDialog and reused afterwards.
     */
    private AlertDialog permissionDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        mView = inflater.inflate(R.layout.fmt_group_chat_send_msg_push, null);
        http_url = getString(R.string.http_service_url);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        SoftKeyboardUtil.observeSoftKeyboard(getActivity(), this);
        // Window token source for every hideSoftInputFromWindow call in this class.
        pdView = getActivity().getWindow().peekDecorView();
        mark = "GroupMark";
        ent_text = getString(R.string.lb_enterprise_customized);
        // When no login is stored or its token type is empty, token_type stays null and the
        // "anony" redirects never trigger.
        LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
        if (loginResponse != null) {
            if (!StringUtils.isEmpty(loginResponse.getToken_type())) {
                token_type = loginResponse.getToken_type();
            }
        }
        // initView reads act.gp, so it depends on onAttach having run first.
        initView();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (act != null) {
            if (act.gp != null) {
                String draft = DraftMsgDao.getDraft(mApp.db, act.gp.getGno());
                if (!StringUtils.isEmpty(draft)) {
                    popupSoftKeyBoard();
                }
            }
        }
        // Removing before adding keeps exactly one watcher attached across repeated resumes.
        et_content.removeTextChangedListener(textWatcher);
        et_content.addTextChangedListener(textWatcher);
    }

    @Override
    public void onStart() {
        super.onStart();
        initDragView();
    }

    /**
     * Restores this group's draft into the input and shows the full input bar. onStart runs before
     * onResume attaches the watcher, so on the first start this setText does not save the draft
     * again.
     */
    void initDragView() {
        if (act != null) {
            if (act.gp != null) {
                String draft = DraftMsgDao.getDraft(mApp.db, act.gp.getGno());
                if (!StringUtils.isEmpty(draft)) {
                    popupSoftKeyBoard();
                    et_content.setText(draft);
                    sent_msg_temp.setVisibility(View.GONE);
                    ll_push_nomal_temp.setVisibility(View.VISIBLE);
                    iv_more_type.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Binds all views, sets each bar's initial visibility by group type, wires every listener,
     * loads cached expressions, registers both receivers, restores the last tab and builds the
     * button state. Each click handler that acts first checks for the "anony" token type and opens
     * LoginSpeAct instead.
     */
    void initView() {
        iv_hidden = (ImageView) mView.findViewById(R.id.iv_hidden);
        ll_push_content = (LinearLayout) mView.findViewById(R.id.ll_push_content);
        ll_title = (LinearLayout) mView.findViewById(R.id.ll_title);
        ll_push = (LinearLayout) mView.findViewById(R.id.ll_push);
        view_hide = mView.findViewById(R.id.view_hide);
        et_content = (EditText) mView.findViewById(R.id.et_content);
        iv_more_type = (ImageView) mView.findViewById(R.id.iv_more_type);
        tv_send_text = (TextView) mView.findViewById(R.id.tv_send_text);
        iv_face = (ImageView) mView.findViewById(R.id.iv_face);
        iv_face.setVisibility(View.GONE);

        ll_common = (LinearLayout) mView.findViewById(R.id.ll_common);
        iv_common = (ImageView) mView.findViewById(R.id.iv_common);
        tv_common = (TextView) mView.findViewById(R.id.tv_common);

        ll_pdu = (LinearLayout) mView.findViewById(R.id.ll_pdu);
        iv_pdu = (ImageView) mView.findViewById(R.id.iv_pdu);
        tv_pdu = (TextView) mView.findViewById(R.id.tv_pdu);

        ll_disport = (LinearLayout) mView.findViewById(R.id.ll_disport);
        iv_disport = (ImageView) mView.findViewById(R.id.iv_disport);
        tv_disport = (TextView) mView.findViewById(R.id.tv_disport);

        ll_ent_cmt = (LinearLayout) mView.findViewById(R.id.ll_ent_cmt);
        iv_ent_cmt = (ImageView) mView.findViewById(R.id.iv_ent_cmt);
        tv_ent_cmt = (TextView) mView.findViewById(R.id.tv_ent_cmt);

        // The bar starts collapsed: the arrow shows the "open" icon, and the overlay and spacer
        // are hidden.
        iv_hidden.setImageResource(R.drawable.ic_open_msg_send);
        view_hide.setVisibility(View.INVISIBLE);
        view_site = mView.findViewById(R.id.view_site);
        view_site.setVisibility(View.GONE);

        ll_chat_board = (LinearLayout) mView.findViewById(R.id.ll_chat_board);

        iv_audio_switch_id = (ImageView) mView.findViewById(R.id.iv_audio_switch_id);
        et_content_audio_id = (TextView) mView.findViewById(R.id.et_content_audio_id);
        // 表情集合
        mExpressionContainer = (LinearLayout) mView.findViewById(R.id.ll_face_container);
        mViewPager = (ViewPager) mView.findViewById(R.id.vPager);// 表情的容器
        ll_express_type = (LinearLayout) mView.findViewById(R.id.ll_expressions);
        ll_dot = (LinearLayout) mView.findViewById(R.id.ll_dot);
        // 以上是表情集合
        et_content_b = (EditText) mView.findViewById(R.id.et_content_b);
        iv_sent_images = (ImageView) mView.findViewById(R.id.iv_sent_images);
        iv_sent_video = (ImageView) mView.findViewById(R.id.iv_sent_video);
        iv_sent_good = (ImageView) mView.findViewById(R.id.iv_sent_good);
        iv_sent_shopping = (ImageView) mView.findViewById(R.id.iv_sent_shopping);
        iv_sent_show_all = (ImageView) mView.findViewById(R.id.iv_sent_show_all);
        vw_fore_bg = mView.findViewById(R.id.vw_fore_bg);
        sent_msg_temp = (LinearLayout) mView.findViewById(R.id.sent_msg_temp);
        ll_push_nomal_temp = (LinearLayout) mView.findViewById(R.id.ll_push_nomal_temp);
        // tp "25" groups start with the compact bar (sent_msg_temp); every other type starts with
        // the normal input bar and no send button.
        if ("25".equals(act.gp.getTp())) {
            ll_push_nomal_temp.setVisibility(View.GONE);
            sent_msg_temp.setVisibility(View.VISIBLE);
        } else {
            tv_send_text.setVisibility(View.GONE);
            sent_msg_temp.setVisibility(View.GONE);
            ll_push_nomal_temp.setVisibility(View.VISIBLE);
        }
        // Expands the compact bar into the input bar with the keyboard raised, showing the
        // more-type button until text is typed.
        vw_fore_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    startActivity(new Intent(getActivity(), LoginSpeAct.class));
                } else {
                    popupSoftKeyBoard();
                    sent_msg_temp.setVisibility(View.GONE);
                    ll_push_nomal_temp.setVisibility(View.VISIBLE);
                    tv_send_text.setVisibility(View.GONE);
                    iv_more_type.setVisibility(View.VISIBLE);
                }
            }
        });
        // Opens the multi-photo publisher for up to 9 images. Its result is sent under the
        // ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG action with this group's gp attached.
        iv_sent_images.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    startActivity(new Intent(getActivity(), LoginSpeAct.class));
                } else {
                    Intent intent = new Intent(act, PublishPhotoAct.class);
                    intent.putExtra("bcType", "com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG");
                    intent.putExtra("gp", act.gp);
                    intent.putExtra("maxImg", 9);
                    startActivity(intent);
                    act.isMoveLastItem = true;
                }
            }
        });
        // The camera permission is checked first. On API 23 and later a missing grant is requested
        // with code 321, and onRequestPermissionsResult opens the recorder once it is granted.
        // Older versions can only be sent to the settings dialog.
        iv_sent_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    startActivity(new Intent(getActivity(), LoginSpeAct.class));
                } else {
                   boolean isGranted = PermissionUtils.hasCanRecordVideo(act);
                    if (!isGranted) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            String[] permissions = {Manifest.permission.CAMERA};
                            requestPermissions(permissions, 321);
                        } else {
                            toPermissionSettingDialog(act, getString(R.string.lb_canmra_permmision));
                        }
                    }else {
                        toVideoRecordAct();
                    }
                }
            }
        });
        iv_sent_good.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    startActivity(new Intent(getActivity(), LoginSpeAct.class));
                } else {
                    act.entoBest();
                }
            }
        });
        iv_sent_shopping.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    startActivity(new Intent(getActivity(), LoginSpeAct.class));
                } else {
                    act.entoGoods();
                }
            }
        });
        // Toggles the type panel directly from the compact bar. When it opens, voice mode is reset
        // to text mode so the text field is the visible input.
        iv_sent_show_all.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    startActivity(new Intent(getActivity(), LoginSpeAct.class));
                } else {
                    sent_msg_temp.setVisibility(View.GONE);
                    ll_push_nomal_temp.setVisibility(View.GONE);
                    if (ll_push.getVisibility() == View.GONE) {
                        showPush();
                        iv_audio_switch_id.setTag("0");
                        iv_audio_switch_id.setImageResource(R.drawable.icon_audiorecord_btn);
                        et_content_audio_id.setVisibility(View.GONE);
                        et_content.setVisibility(View.VISIBLE);
                    } else {
                        hidePush();
                    }
                }
            }
        });

        // 以下为表情
        emos = new ArrayList<ExpressionEmos>();
        if (SyConfigDao.getData(mApp.db, "GROUP_EXPRESSION") != null) {
            expression_cahe = SyConfigDao.getData(mApp.db, "GROUP_EXPRESSION");
        }
        Type t = new TypeToken<ArrayList<ExpressionEmos>>() {
        }.getType();
        if (!StringUtils.isEmpty(expression_cahe)) {
            emos = (List<ExpressionEmos>) DataGson.getInstance().fromJson(expression_cahe, t);
        }

        // 以上为表情
        addExpressType(emos, ll_express_type);
        // 以下为录音模块
        if (vPop == null) {
            vPop = LayoutInflater.from(getActivity()).inflate(
                    R.layout.pop_group_msg_recorder_status, null);
        }
        // The tag records the input mode: "0" is keyboard text, "1" is hold-to-talk voice.
        iv_audio_switch_id.setTag("0");
        // Toggles between voice and text input. Going to voice hides the type panel and keyboard
        // and sets clickAudioBtn so the keyboard collapse keeps the input bar. Going back to text
        // refocuses the field and raises the keyboard.
        iv_audio_switch_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    startActivity(new Intent(getActivity(), LoginSpeAct.class));
                } else {
                    String tag = v.getTag().toString();
                    if ("0".equals(tag)) {
                        clickAudioBtn = true;
                        v.setTag("1");
                        iv_audio_switch_id.setImageResource(R.drawable.icon_keyboard_btn);
                        et_content_audio_id.setVisibility(View.VISIBLE);
                        et_content.setVisibility(View.GONE);
                        hidePush();
                        hideSoftKeyBoard();
                    } else {
                        v.setTag("0");
                        iv_audio_switch_id.setImageResource(R.drawable.icon_audiorecord_btn);
                        et_content_audio_id.setVisibility(View.GONE);
                        et_content.setVisibility(View.VISIBLE);
                        et_content.setFocusable(true);
                        et_content.setFocusableInTouchMode(true);
                        popupSoftKeyBoard();
                    }
                }
                // For tp "25" the full input bar is shown after the toggle, and this runs even on
                // the "anony" path.
                if ("25".equals(act.gp.getTp())) {
                    sent_msg_temp.setVisibility(View.GONE);
                    ll_push_nomal_temp.setVisibility(View.VISIBLE);
                }
            }
        });
        // Hold-to-talk handling. DOWN starts recording, MOVE toggles cancel mode, and UP sends the
        // finish or cancel broadcast. It returns true only for events that changed recorder state.
        et_content_audio_id.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isHandle = false;
                if (v != null) {
                    TextView av = (TextView) v;
                    if ((event.getAction() == MotionEvent.ACTION_DOWN)) {// 录音
                        // 录音状态异常时检查录音权限
                        if (PermissionUtils.getRecordState() == -2) {
                            boolean isGranted = PermissionUtils.hasCanRecordAudio(getActivity());
                            if (!isGranted) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    String[] permissions = {Manifest.permission.RECORD_AUDIO};
                                    requestPermissions(permissions, 8);
                                } else {
                                    toPermissionSettingDialog(getActivity(), getString(R.string.lb_permission_record_audio));
                                }
                            }
                        }else {
                            // Recording also requires storage read permission; it is requested
                            // with code 2 and handled in onRequestPermissionsResult.
                            if (!MyAlbumAct.checkReadPermissions(getActivity())) {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            Manifest.permission.READ_EXTERNAL_STORAGE};
                                    requestPermissions(permissions, 2);
                                } else {
                                    toPermissionSettingDialog(getActivity(), getString(R.string.lb_permission_read_external_storage));
                                }
                            } else {
                                // The press flag is set even if a recording is already active, so
                                // AudioCountDown keeps updating its text.
                                isPressRecorder = true;
                                // Starting a recording keeps the screen on, shows the popup,
                                // pauses any playing audio, asks for recording to start, and
                                // restarts the elapsed-time timer. The pause broadcast is sent
                                // before the record broadcast.
                                if (!isActiveRecorder) {
                                    getActivity().getWindow().addFlags(
                                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                    isActiveRecorder = true;
                                    av.setText(getString(R.string.lb_move_end));
                                    av.setBackgroundResource(R.drawable.btn_record_audio_selector_active);
                                    didRecorderProgressing();
                                    Intent stopIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_PAUSE");
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                                            stopIntent);
                                    Intent player = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_RECORD");
                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                                            player);
                                    if (audioCountDown != null) {
                                        audioCountDown.cancel();
                                        audioCountDown = null;
                                    }
                                    // Runs 60 s with a tick every second, which AudioCountDown
                                    // turns into elapsed "00:ss" text.
                                    audioCountDown = new AudioCountDown(60 * 1000, 1000);
                                    audioCountDown.start();
                                    isHandle = true;
                                }
                            }
                        }

                    } else if (MotionEvent.ACTION_UP == event.getAction()) {
                        // Release always clears the press flag, but does nothing else unless a
                        // recording was active.
                        isPressRecorder = false;
                        if (isActiveRecorder) {
                            getActivity().getWindow().clearFlags(
                                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                            didRecorderFinish();
                            // Choose cancel or finish based on the last drag state. Then restore
                            // the idle button and stop any 10-second countdown.
                            if (isCancel) {
                                Intent player = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_CANCEL");
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                                        player);
                            } else {
                                Intent player = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_FINISH");
                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(
                                        player);
                            }
                            av.setBackgroundResource(R.drawable.btn_record_audio_selector);
                            av.setText(getString(R.string.lb_clicking_talk));
                            isActiveRecorder = false;
                            if (recorderCountDown != null) {
                                recorderCountDown.cancel();
                                recorderCountDown = null;
                            }
                            isHandle = true;
                        }
                    } else if (MotionEvent.ACTION_MOVE == event.getAction()) {// 录音时
                        // 上移
                        if (isActiveRecorder) {
                            // Cancel mode is entered when the view's Y position minus the touch Y
                            // (relative to the view) exceeds 90 pixels.
                            float mY = event.getY();
                            if (v.getY() - mY > 90) {
                                isCancel = true;
                                didRecorderCancel();
                                isHandle = true;
                            } else {
                                // Moving back within the threshold restores the recording popup,
                                // but only if cancel mode was showing.
                                if (isCancel) {
                                    didRecorderProgressing();
                                }
                                isCancel = false;
                                isHandle = true;
                            }
                        }
                    }
                }
                return isHandle;
            }
        });
        // The empty listener makes the container clickable so that it absorbs taps itself.
        ll_push_content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Toggles the type panel. For tp "25" the compact bar is shown afterwards.
        iv_hidden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ll_push.getVisibility() == View.GONE) {
                    showPush();
                } else {
                    hidePush();
                }
                if ("25".equals(act.gp.getTp())) {
                    ll_push_nomal_temp.setVisibility(View.GONE);
                    sent_msg_temp.setVisibility(View.VISIBLE);
                }
            }
        });
        // Opens the type panel only after the keyboard is told to hide, with a 500 ms delay before
        // the panel appears. Voice mode is reset immediately so the text field is what shows
        // behind the panel.
        iv_more_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    startActivity(new Intent(getActivity(), LoginSpeAct.class));
                } else {
                    if (ll_push.getVisibility() == View.GONE) {
                        et_content.clearFocus();
                        inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setTabSelection();
                                iv_hidden.setImageResource(R.drawable.icon_gray_down_arrow);
                                ll_push.setVisibility(View.VISIBLE);
                                ll_title.setVisibility(View.VISIBLE);
                                view_hide.setVisibility(View.VISIBLE);
                                iv_hidden.setVisibility(View.VISIBLE);
                                mExpressionContainer.setVisibility(View.GONE);
                                // For tp "25" both bars are hidden while the panel is open, and
                                // selectMoreType suppresses the next keyboard-collapse handling.
                                if ("25".equals(act.gp.getTp())) {
                                    ll_push_nomal_temp.setVisibility(View.GONE);
                                    sent_msg_temp.setVisibility(View.GONE);
                                    selectMoreType = true;
                                }
                            }
                        }, 500);
                        iv_audio_switch_id.setTag("0");
                        iv_audio_switch_id.setImageResource(R.drawable.icon_audiorecord_btn);
                        et_content_audio_id.setVisibility(View.GONE);
                        et_content.setVisibility(View.VISIBLE);
                    } else {
                        hidePush();
                    }
                }
            }
        });
        // Opens the emoji pager in text mode and sets clickFaceBtn so the keyboard collapse keeps
        // the input bar. Otherwise it closes the pager.
        iv_face.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    startActivity(new Intent(getActivity(), LoginSpeAct.class));
                } else {
                    if (mExpressionContainer.getVisibility() == View.GONE) {
                        clickFaceBtn = true;
                        showEmojiPush();
                        iv_audio_switch_id.setTag("0");
                        iv_audio_switch_id.setImageResource(R.drawable.icon_audiorecord_btn);
                        et_content_audio_id.setVisibility(View.GONE);
                        et_content.setVisibility(View.VISIBLE);
                        sent_msg_temp.setVisibility(View.GONE);
                    } else {
                        hideEmojiPush();
                    }
                }
            }
        });
        view_hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePush();
            }
        });
        et_content.setFocusable(true);
        et_content.setFocusableInTouchMode(true);
        // Any focus change closes the emoji panel. Focus taken while the token type is "anony" is
        // dropped and login is opened. For groups other than tp "25", gaining focus closes the
        // type panel.
        et_content.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                hideEmojiPush();
                if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
                    startActivity(new Intent(getActivity(), LoginSpeAct.class));
                    et_content.clearFocus();
                } else {
                    if (!"25".equals(act.gp.getTp())) {
                        if (hasFocus) {
                            hidePush();
                        }
                    }
                }
            }
        });
        // Sends the trimmed text. When act.forbidden has creator-only set to "Y", non-admins send
        // it through the tan mu path instead of the normal message request; empty text only shows
        // a prompt.
        tv_send_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_content.getText().toString().trim() != null) {
                    String text = et_content.getText().toString().trim();
                    if (text.length() > 0) {
                       
                        if(act.forbidden != null && act.forbidden.getCreatorOnly() != null && "Y".equals(act.forbidden.getCreatorOnly())){
                        	if(act.isAdmin) {
                        		sendTextMsg(text);
                        	}else {
                        		sentTanMuTextMsg(text);
                        	}
                        }else {
                        	sendTextMsg(text);
                        }
                    } else {
                        DialogUtils.showMessage(act, "请输入文本");
                    }
                }
            }
        });
        bShowAction.setDuration(aminDuration);
        bHiddenAction.setDuration(aminDuration);
        // A global receiver for send requests. The picture and text actions carry this group's gno
        // as a suffix, so only the fragment for the matching group reacts.
        myReceiver = new MyReceive();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalvadex.popular.action.ACTION_SEND_MSG_PERSON_NAME_CARD");
        filter.addAction("com.dalvadex.popular.action.ACTION_SEND_MSG_SHARE_PDU");
        filter.addAction("com.dalvadex.popular.action.ACTION_SEND_MSG_SINGLE_PIC_" + act.gp.getGno());
        filter.addAction("com.dalvadex.popular.action.ACTION_SEND_MSG_SINGLE_TEXT_" + act.gp.getGno());
        filter.setPriority(Integer.MAX_VALUE);
        // 只收本应用 (持有自定义权限) 发来的发送请求
        getActivity().registerReceiver(myReceiver, filter, com.dalvadex.popular.Manifest.permission.JPUSH_MESSAGE, null);
        // In-app broadcasts for recorder UI, button-state refresh, mentions, location, votes and
        // permission notices.
        localReceiver = new LocalReceiver();
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_UI_FINISH");
        localFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_UI_START");
        localFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_UI_COUNTDOWN");
        localFilter.addAction("com.dalvadex.popular.action.ACTION_SEND_MSG_VOTE_TO_PERSON_OR_GROPU");
        localFilter.addAction("com.dalvadex.popular.action.ACTION_UPDATE_SENDMSG_BTN_STATE");
        localFilter.addAction("com.dalvadex.popular.action.ACTION_SENDMSG_BTN_PANEL_2");
        localFilter.addAction("com.dalvadex.popular.action.ACTION_CHAT_CHANCE_MEMNER");// 用于长按列表图像@某人
        localFilter.addAction("com.dalvadex.popular.action.ACTION_CHAT_LONG_LISTENNER");//用于长按列表昵称@某人
        localFilter.addAction("com.dalvadex.popular.action.ACTION_LOCATION_SEND");
        localFilter.addAction("com.dalvadex.popular.action.ACTION_NO_PERMISSION");
        localFilter.addAction("com.dalvadex.popular.action.ACTION_GAG");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(localReceiver, localFilter);
        // Child fragments for the four tabs live in this fragment's own manager and are placed in
        // fl_main_content.
        fragmentManager = getChildFragmentManager();
        index = 0;
        // The remembered tab is restored only for groups whose isPublic is not "Y". initBtnState
        // may still override it.
        if (!StringUtils.isEmpty(mApp.getCacheString(LAST_SELECT_TAG))
                && !"Y".equals(act.gp.getIsPublic())) {
            index = Integer.parseInt(mApp.getCacheString(LAST_SELECT_TAG));
        }
        // With cached button state the tabs are built now. Otherwise MsgBtnStateService is
        // started, and the ACTION_UPDATE_SENDMSG_BTN_STATE branch of LocalReceiver rebuilds them
        // when that broadcast arrives.
        btnStateCache = mApp.getCacheString("MsgBtnState_TAG");
        Log.i(TAG, "" + btnStateCache);
        // Const.msgBtnState is a static map shared with other code. It is replaced here and again
        // in initBtnState.
        Const.msgBtnState = new ArrayMap<String, MsgBtnState>();
        Log.i("DATA", "btnStateCache=>" + btnStateCache);
        if (!StringUtils.isEmpty(btnStateCache)) {
            initBtnState();
        } else {
            act.startService(new Intent(act, MsgBtnStateService.class));
        }
    }

    /**
     * Hides the whole bottom board. For tp "25" both bars are hidden as well; other types fall
     * back to the normal bar.
     */
    public void gagLRActionFromNoti() {
        if ("25".equals(act.gp.getTp())) {
            ll_push_nomal_temp.setVisibility(View.GONE);
            sent_msg_temp.setVisibility(View.GONE);
        } else {
            sent_msg_temp.setVisibility(View.GONE);
            ll_push_nomal_temp.setVisibility(View.VISIBLE);
        }
        hideBottomBoard();
    }

    /**
     * Reverses gagLRActionFromNoti: it restores the bar that matches the group type and shows the
     * board.
     */
    public void openLRFromNoti() {
        if ("25".equals(act.gp.getTp())) {
            ll_push_nomal_temp.setVisibility(View.GONE);
            sent_msg_temp.setVisibility(View.VISIBLE);
        } else {
            sent_msg_temp.setVisibility(View.GONE);
            ll_push_nomal_temp.setVisibility(View.VISIBLE);
        }
        showBottomBoard();
    }

    /**
     * Builds one selector tab per expression set, each tagged with its set. Tab 0 is highlighted
     * and loaded immediately. A set whose img is null is treated as small emoji (mode 0); any
     * other set is shown as custom expressions (mode 1).
     */
    private void addExpressType(List<ExpressionEmos> expressionEmos, LinearLayout ll_express) {
        if (expressionEmos != null) {
            ll_express.removeAllViews();
            for (int i = 0; i < expressionEmos.size(); i++) {
                final ExpressionEmos expressionEmos2 = expressionEmos.get(i);
                final View view = LayoutInflater.from(getActivity()).inflate(
                        R.layout.activity_group_expression_type, ll_express, false);
                ImageView mImg = (ImageView) view.findViewById(R.id.img_type);
                // A set without an icon URL shows the local emoji_1 drawable as its tab icon.
                if (expressionEmos2 != null && !StringUtils.isEmpty(expressionEmos2.getImg())) {
                    ImageLoader.getInstance().displayImage(
                            StringUtils.getThumbBmpUrl(expressionEmos2.getImg()), mImg,
                            ImageUtil.getAdOptionsInstance());
                } else {
                    mImg.setImageResource(R.drawable.emoji_1);
                }
                ll_express.addView(view);
                if (i == 0) {
                    view.setBackgroundResource(R.color.color_e2e2e2);
                    lastView = view;
                }
                if (i == 0 && expressionEmos.get(i).getImg() == null) {
                    initAdapter(0, expressionEmos.get(0).getEmos());
                } else if (i == 0) {
                    initAdapter(1, expressionEmos.get(0).getEmos());
                }
                view.setTag(expressionEmos2);
                // Tapping a tab reloads the pager with that set and moves the highlight from
                // lastView to this tab.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ExpressionEmos emos_ = (ExpressionEmos) v.getTag();
                        if (emos_.getImg() == null) {
                            initAdapter(0, emos_.getEmos());
                        } else {
                            initAdapter(1, emos_.getEmos());
                        }
                        if (lastView != null) {
                            lastView.setBackgroundResource(R.color.color_f5f5f5);
                        }
                        view.setBackgroundResource(R.color.color_e2e2e2);
                        lastView = view;
                    }
                });
            }
        }
    }

    // position 为0时显示小表情(每页21个)，否则显示自定义表情
    private void initAdapter(int position, List<Expression> emos) {
        if (emos != null) {
            if (emos != null && emos.size() == 0) {
                return;
            }
            // Each call rebuilds the page views, dots, adapter and page listener from scratch.
            gViews = new ArrayList<View>();
            int btnSize = emos.size();
            int page_count;
            if (position == 0) {
                page_count = 21;
            } else {
                page_count = PAGE_MAX_BTN;
            }

            if (btnSize > page_count) {
                typePage = btnSize / page_count;
                if (btnSize % page_count > 0) {
                    typePage++;
                }
            } else {
                typePage = 1;
            }
            // Dot views are only recreated when there is more than one page, and dots are only
            // added in that case.
            if (typePage > 1) {
                dotViews = new ArrayList<ImageView>();
            }
            List<Expression> pageBtn = null;
            ll_dot.removeAllViews();// 清空
            View gView;
            for (int i = 0; i < typePage; i++) {
                MyGridView gv;
                if (position == 0) {
                    gView = inflater.inflate(R.layout.fmt_chat_expression2, null);
                    gv = (MyGridView) gView.findViewById(R.id.gridview);
                } else {
                    gView = inflater.inflate(R.layout.fmt_chat_expression, null);
                    gv = (MyGridView) gView.findViewById(R.id.gridview);
                }
                if (position == 0) {
                    gv.setNumColumns(7);
                } else {
                    gv.setNumColumns(4);
                }
                // The last page takes the remainder, for example subList(42, 45). Earlier pages
                // take full slices of page_count.
                if (i == typePage - 1) {
                    pageBtn = new ArrayList<Expression>(emos.subList(i * page_count, btnSize));
                } else if (i * page_count < emos.size() && (i + 1) * page_count < emos.size()) {
                    pageBtn = new ArrayList<Expression>(emos.subList(i * page_count, (i + 1)
                            * page_count));
                }
                // Short pages are padded with null entries up to 5 cells. A 3-item page therefore
                // gets 2 nulls, and the adapters receive those nulls.
                if (pageBtn.size() < 5) {
                    int lest = 5 - pageBtn.size();
                    for (int j = 0; j < lest; j++) {
                        pageBtn.add(null);
                    }
                }
                // Small emojis go to FaceAdapter in 7 columns and custom expressions to
                // ExpressionAdapter in 4 columns. Both adapters are given this fragment.
                if (position == 0) {
                    FaceAdapter faceAdapter = new FaceAdapter(pageBtn, this);
                    gv.setAdapter(faceAdapter);
                } else {
                    ExpressionAdapter expressionAdapter = new ExpressionAdapter(pageBtn, this);
                    gv.setAdapter(expressionAdapter);
                }

                if (dotViews != null) {// 表情按钮总页数大于1，添加原点动画
                    if (typePage > 1) {
                        dotView = inflater.inflate(R.layout.item_dot, null);
                        dotImg = (ImageView) dotView.findViewById(R.id.iv_dot);
                        if (i == curIndex) {
                            dotImg.setBackgroundResource(R.drawable.dot_b5b5b5);
                        } else {
                            dotImg.setBackgroundResource(R.drawable.dot_gray);
                        }
                        dotViews.add(dotImg);
                        ll_dot.addView(dotView);// 新增信息
                    }
                }
                gViews.add(gView);
            }

            if (dotViews != null && typePage > 1) {
                setDot(curIndex);// 默认第一个点
                ll_dot.setVisibility(View.VISIBLE);
            } else {// 总页数为1(不加点)
                ll_dot.setVisibility(View.INVISIBLE);
            }
            // The pager reopens at curIndex, which is the page last selected in any expression
            // set.
            mViewPager.setAdapter(new ExpressionPagerAdapter(gViews));
            mViewPager.setOnPageChangeListener(new PageChangeListener());
            mViewPager.setCurrentItem(curIndex);
        }
    }

    // 把选中的表情插入到输入框
    public void sendGenerExpression(Expression expression) {
        SpannableStringBuilder spannableString = FaceConversionUtil.getInstace().addFace(
                getActivity(), expression.getId(), expression.getCharacter());
        et_content.setTag(expression);
        et_content.append(spannableString);

    }

    // 每页对应的点的效果(当前页传过来)
    private void setDot(int curIndex) {
        int size = dotViews.size();
        for (int i = 0; i < size; i++) {
            if (i == curIndex) {
                dotViews.get(i).setBackgroundResource(R.drawable.dot_b5b5b5);
            } else {
                dotViews.get(i).setBackgroundResource(R.drawable.dot_gray);
            }
        }
    }

    // 记录切换的页码
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if (gViews != null && dotViews != null) {
                setDot(position);
            }
            curIndex = position;
        }
    }

    // SendMsgTypeEntCmtFmt 初始化底部按钮数据
    public MsgBtnStateResp btnBizResp;
    public String btnStateBizCache;
    private String btnStateCache;
    /**
     * Set to "GroupMark" in onCreateView; it is public for the child fragments to read.
     */
    public String mark;
    private String ent_text;
    private String ent_icon_click;
    private String ent_icon_unclick;

    /**
     * Fills Const.msgBtnState from the cached JSON, keyed by each state's tp, and loads the
     * enterprise tab's label and icons. It then decides which tabs are visible and clickable and
     * what index to start on, and finally commits the tab selection.
     */
    void initBtnState() {
        Const.msgBtnState = new ArrayMap<String, MsgBtnState>();
        btnBizResp = MsgBtnStateResp.fromJson(btnStateCache);
        if (btnBizResp != null) {
            if (btnBizResp.getGmts() != null) {
                List<MsgBtnState> gmts = btnBizResp.getGmts();
                if (gmts != null && gmts.size() > 0) {
                    for (MsgBtnState mbs : gmts) {
                        Const.msgBtnState.put(mbs.getTp(), mbs);
                    }
                }
            }
        }
        initEntBtnData();
        if (!"25".equals(act.gp.getTp())) {
            // Public groups open straight on the enterprise tab (index 3). The other three tabs
            // are hidden and lose their click listeners, and the spacer view takes their place.
            if ("Y".equals(act.gp.getIsPublic())) {
                index = 3;
                ll_common.setVisibility(View.GONE);
                ll_pdu.setVisibility(View.GONE);
                ll_disport.setVisibility(View.GONE);
                view_site.setVisibility(View.VISIBLE);
                ll_common.setOnClickListener(null);
                ll_pdu.setOnClickListener(null);
                ll_disport.setOnClickListener(null);
            } else {
                // Groups with otp "BS" are forced to the common tab, and the other tabs are made
                // invisible.
                if ("BS".equals(act.gp.getOtp())) {
                    index = 0;
                    ll_pdu.setVisibility(View.INVISIBLE);
                    ll_disport.setVisibility(View.INVISIBLE);
                    ll_ent_cmt.setVisibility(View.INVISIBLE);
                } else {
                    ll_common.setOnClickListener(pageSelectListen);
                    ll_pdu.setOnClickListener(pageSelectListen);
                    ll_disport.setOnClickListener(pageSelectListen);
                    ll_common.setVisibility(View.VISIBLE);
                    ll_pdu.setVisibility(View.INVISIBLE);
                    ll_disport.setVisibility(View.INVISIBLE);
                    view_site.setVisibility(View.GONE);
                }
            }
            // Every group type other than tp "25" gets a clickable enterprise tab, whether or not
            // it is visible.
            ll_ent_cmt.setOnClickListener(pageSelectListen);
        } else {// user or anthor
            ll_common.setOnClickListener(pageSelectListen);
            // In tp "25" groups only the owner, whose uoid equals the group's oid, gets the extra
            // tab listeners and a visible enterprise tab. Everyone else is fixed to the common
            // tab.
            if (act.user != null && act.gp != null && !StringUtils.isEmpty(act.user.getUoid())
                    && !StringUtils.isEmpty(act.gp.getOid())
                    && act.user.getUoid().equals(act.gp.getOid())) {
                ll_pdu.setOnClickListener(pageSelectListen);
                ll_disport.setOnClickListener(pageSelectListen);
                ll_ent_cmt.setOnClickListener(pageSelectListen);
                ll_pdu.setVisibility(View.INVISIBLE);
                ll_disport.setVisibility(View.INVISIBLE);
                ll_ent_cmt.setVisibility(View.VISIBLE);
            } else {
                index = 0;
                ll_pdu.setVisibility(View.INVISIBLE);
                ll_disport.setVisibility(View.INVISIBLE);
                ll_ent_cmt.setVisibility(View.INVISIBLE);
            }
        }
        setTabSelection();
    }

    /**
     * Public groups read button config cached per target oid ("PCA_MsgBtnState_TAG_" plus
     * targetOid); others read the shared "BIZ_MsgBtnState_TAG". Only non-empty fields replace the
     * default label and icons.
     */
    void initEntBtnData() {
        if ("Y".equals(act.gp.getIsPublic())) {
            String cacheKey;
            cacheKey = "PCA_MsgBtnState_TAG_" + act.gp.getTargetOid();
            btnStateBizCache = mApp.getCacheString(cacheKey);
        } else {
            btnStateBizCache = mApp.getCacheString("BIZ_MsgBtnState_TAG");
        }
        if (!StringUtils.isEmpty(btnStateBizCache)) {
            MsgBtnStateResp resp = MsgBtnStateResp.fromJson(btnStateBizCache);
            if (resp != null) {
                if (!StringUtils.isEmpty(resp.getGcname())) {
                    ent_text = resp.getGcname();
                }
                if (!StringUtils.isEmpty(resp.getIc())) {
                    ent_icon_unclick = resp.getIc();
                }
                if (!StringUtils.isEmpty(resp.getCic())) {
                    ent_icon_click = resp.getCic();
                }
            }
        }
    }

    // 当按住语音录制键时显示正在录制音频
    private void didRecorderProgressing() {
        if (pWin == null) {
            pWin = new PopupWindow(vPop, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
        }
        vPop.findViewById(R.id.fl_recording_bg_id).setVisibility(View.VISIBLE);
        ((FrameLayout) vPop.findViewById(R.id.fl_recording_bg_id))
                .setBackgroundResource(R.drawable.icon_mic_icon);
        vPop.findViewById(R.id.fl_recording_countTime_id).setVisibility(View.INVISIBLE);
        vPop.findViewById(R.id.tv_recording_count_down).setVisibility(View.VISIBLE);
        ((TextView) vPop.findViewById(R.id.tv_recording_count_down)).setTextColor(getActivity()
                .getResources().getColor(R.color.color_ffffff));
        vPop.findViewById(R.id.fl_recording_progress_id).setVisibility(View.VISIBLE);
        vPop.findViewById(R.id.iv_recording_progress_id).setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.recorder_status);
        LinearInterpolator lnInter = new LinearInterpolator();
        anim.setInterpolator(lnInter);
        vPop.findViewById(R.id.iv_recording_progress_id).setAnimation(anim);
        vPop.findViewById(R.id.tv_recording_note_id).setVisibility(View.VISIBLE);
        ((TextView) vPop.findViewById(R.id.tv_recording_note_id))
                .setText(getString(R.string.lb_scroll_to_cancel));
        ((TextView) vPop.findViewById(R.id.tv_recording_note_id)).setTextColor(getActivity()
                .getResources().getColor(R.color.color_ffffff));

        if (!pWin.isShowing()) {
            pWin.showAtLocation(mView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Dismisses the popup if it is showing; the popup is kept for reuse.
     */
    private void didRecorderFinish() {
        if (pWin != null && pWin.isShowing()) {
            pWin.dismiss();
        }
    }

    // 当手指上移时显示取消录制音频
    private void didRecorderCancel() {
        if (pWin == null) {
            pWin = new PopupWindow(vPop, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            pWin.setOutsideTouchable(true);
        }
        vPop.findViewById(R.id.fl_recording_bg_id).setVisibility(View.VISIBLE);
        ((FrameLayout) vPop.findViewById(R.id.fl_recording_bg_id))
                .setBackgroundResource(R.drawable.icon_recordcancel_icon);
        vPop.findViewById(R.id.fl_recording_countTime_id).setVisibility(View.INVISIBLE);
        vPop.findViewById(R.id.fl_recording_progress_id).setVisibility(View.INVISIBLE);
        vPop.findViewById(R.id.iv_recording_progress_id).setVisibility(View.INVISIBLE);
        vPop.findViewById(R.id.iv_recording_progress_id).setAnimation(null);
        vPop.findViewById(R.id.tv_recording_note_id).setVisibility(View.VISIBLE);
        ((TextView) vPop.findViewById(R.id.tv_recording_note_id))
                .setText(getString(R.string.lb_move_hands_cancel));
        ((TextView) vPop.findViewById(R.id.tv_recording_note_id)).setTextColor(getActivity()
                .getResources().getColor(R.color.color_ff0000));

        if (!pWin.isShowing()) {
            pWin.showAtLocation(mView, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Starts a transaction, hides every tab fragment except the one at index, then adds the
     * selected fragment the first time or shows it if it is hidden. setTabState only restyles the
     * tab buttons when the visible fragment changes. commitAllowingStateLoss lets this run after
     * the activity has saved its state without throwing.
     */
    public void setTabSelection() {
        if (fragmentManager != null) {
            transaction = fragmentManager.beginTransaction();
        }
        hideFragments();
        switch (index) {
            case 0:
                mApp.saveCache(LAST_SELECT_TAG, "0");
                if (allFmt == null) {
                    setTabState();
                    allFmt = new SendMsgTypeAllFmt(this);
                    transaction.add(R.id.fl_main_content, allFmt);
                } else {
                    if (allFmt.isHidden()) {
                        setTabState();
                        transaction.show(allFmt);
                    }
                }
                break;
            case 1:
                mApp.saveCache(LAST_SELECT_TAG, "1");
                if (pduFmt == null) {
                    setTabState();
                    pduFmt = new SendMsgTypePduFmt(this);
                    transaction.add(R.id.fl_main_content, pduFmt);
                } else {
                    if (pduFmt.isHidden()) {
                        setTabState();
                        transaction.show(pduFmt);
                    }
                }
                break;
            case 2:
                mApp.saveCache(LAST_SELECT_TAG, "2");
                if (disportFmt == null) {
                    setTabState();
                    disportFmt = new SendMsgTypeDisPortFmt(this);
                    transaction.add(R.id.fl_main_content, disportFmt);
                } else {
                    if (disportFmt.isHidden()) {
                        setTabState();
                        transaction.show(disportFmt);
                    }
                }
                break;
            case 3:
                // The public-group tab 3 is not remembered, so a private group never restores into
                // it from that visit.
                if (!"Y".equals(act.gp.getIsPublic())) {// apublic 不保存tag
                    mApp.saveCache(LAST_SELECT_TAG, "3");
                }
                if (entCmtFmt == null) {
                    setTabState();
                    entCmtFmt = new SendMsgTypeEntCmtFmt(this);
                    transaction.add(R.id.fl_main_content, entCmtFmt);
                } else {
                    if (entCmtFmt.isHidden()) {
                        setTabState();
                        transaction.show(entCmtFmt);
                    }
                }
                MobclickAgent.onEvent(getActivity(), "SY0239");
                break;
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Queues hide operations on the current transaction, so it must run after beginTransaction.
     */
    private void hideFragments() {
        if (allFmt != null && index != 0) {
            transaction.hide(allFmt);
        }
        if (pduFmt != null && index != 1) {
            transaction.hide(pduFmt);
        }
        if (disportFmt != null && index != 2) {
            transaction.hide(disportFmt);
        }
        if (entCmtFmt != null && index != 3) {
            transaction.hide(entCmtFmt);
        }
    }

    /**
     * Opens the type panel at once, clearing focus and hiding the keyboard, and hides the emoji
     * pager.
     */
    public void showPush() {
        setTabSelection();
        et_content.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);
        iv_hidden.setImageResource(R.drawable.icon_gray_down_arrow);
        ll_push.setVisibility(View.VISIBLE);
        ll_title.setVisibility(View.VISIBLE);
        view_hide.setVisibility(View.VISIBLE);
        iv_hidden.setVisibility(View.VISIBLE);
        mExpressionContainer.setVisibility(View.GONE);
    }

    /**
     * Hides the keyboard, then shows the emoji pager 500 ms later with the type panel hidden.
     */
    public void showEmojiPush() {
        et_content.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_push.setVisibility(View.GONE);
                ll_title.setVisibility(View.GONE);
                view_hide.setVisibility(View.VISIBLE);
                mExpressionContainer.setVisibility(View.VISIBLE);
            }
        }, 500);
    }

    public void hideEmojiPush() {
        ll_push.setVisibility(View.GONE);
        ll_title.setVisibility(View.GONE);
        view_hide.setVisibility(View.INVISIBLE);
        mExpressionContainer.setVisibility(View.GONE);
    }

    /**
     * Closes the panel and emoji pager. For tp "25" it returns to the compact bar. It also calls
     * setTabSelection, which saves the current tab again.
     */
    public void hidePush() {
        if ("25".equals(act.gp.getTp())) {
            ll_push_nomal_temp.setVisibility(View.GONE);
            sent_msg_temp.setVisibility(View.VISIBLE);
        }
        setTabSelection();
        ll_push.setVisibility(View.GONE);
        ll_title.setVisibility(View.GONE);
        view_hide.setVisibility(View.INVISIBLE);
        iv_hidden.setVisibility(View.INVISIBLE);
        iv_hidden.setImageResource(R.drawable.ic_open_msg_send);
        mExpressionContainer.setVisibility(View.GONE);
    }

    /**
     * Reduces the bar to a single text field and send button with the tan mu hint; voice, emoji
     * and more-type controls are hidden.
     */
    public void showTanMuView() {
        if (ll_chat_board != null)
            ll_chat_board.setVisibility(View.VISIBLE);
        sent_msg_temp.setVisibility(View.GONE);
        ll_push_nomal_temp.setVisibility(View.VISIBLE);
        et_content_audio_id.setVisibility(View.GONE);
        iv_face.setVisibility(View.GONE);
        iv_more_type.setVisibility(View.GONE);
        iv_audio_switch_id.setVisibility(View.GONE);
        tv_send_text.setVisibility(View.VISIBLE);
        et_content.setVisibility(View.VISIBLE);
        et_content.setHint(R.string.lb_tanmu_hint);
    }

    /**
     * Restores the compact bar and voice switch and sets the default hint.
     */
    public void showNomalGroupView() {
        if (ll_chat_board != null)
            ll_chat_board.setVisibility(View.VISIBLE);
        sent_msg_temp.setVisibility(View.VISIBLE);
        ll_push_nomal_temp.setVisibility(View.GONE);
        iv_audio_switch_id.setVisibility(View.VISIBLE);
        et_content.setHint("说点什么");
    }

    public void hideBottomBoard() {
        if (ll_chat_board != null)
            ll_chat_board.setVisibility(View.GONE);
    }

    public void showBottomBoard() {
        if (ll_chat_board != null)
            ll_chat_board.setVisibility(View.VISIBLE);
    }

    /**
     * Maps each tab view id to its index and applies it. Ids that are not listed leave index
     * unchanged.
     */
    View.OnClickListener pageSelectListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_common:
                    index = 0;
                    break;
                case R.id.ll_pdu:
                    index = 1;
                    break;
                case R.id.ll_disport:
                    index = 2;
                    break;
                case R.id.ll_ent_cmt:
                    index = 3;
                    break;
            }
            setTabSelection();
        }
    };

    /**
     * 设置tab上按钮状态
     */
    private void setTabState() {
        // 重置按钮
        iv_common.setImageResource(R.drawable.ic_msg_top_all);
        tv_common.setTextColor(getResources().getColor(R.color.color_7a7e83));
        iv_pdu.setImageResource(R.drawable.ic_msg_type_pdu_unclick);
        tv_pdu.setTextColor(getResources().getColor(R.color.color_7a7e83));
        tv_disport.setTextColor(getResources().getColor(R.color.color_7a7e83));
        if (!StringUtils.isEmpty(ent_icon_unclick)) {
            ImageLoader.getInstance().displayImage(ent_icon_unclick, iv_ent_cmt,
                    ImageUtil.getSendMsgBtnTabBizUnclickOptionsInstance());
        } else {
            iv_ent_cmt.setImageResource(R.drawable.ic_top_orther);
        }
        tv_ent_cmt.setTextColor(getResources().getColor(R.color.color_7a7e83));
        tv_ent_cmt.setText(ent_text);
        // 根据index设置按钮状态
        switch (index) {
            case 0:
                iv_common.setImageResource(R.drawable.ic_msg_top_all_select);
                tv_common.setTextColor(getResources().getColor(R.color.color_theme));
                break;
            case 1:
                iv_pdu.setImageResource(R.drawable.ic_msg_type_pdu_click);
                tv_pdu.setTextColor(getResources().getColor(R.color.color_theme));
                break;
            case 2:
                tv_disport.setTextColor(getResources().getColor(R.color.color_theme));
                break;
            case 3:
                if (!StringUtils.isEmpty(ent_icon_click)) {
                    ImageLoader.getInstance().displayImage(ent_icon_click, iv_ent_cmt,
                            ImageUtil.getSendMsgBtnTabBizClickOptionsInstance());
                } else {
                    iv_ent_cmt.setImageResource(R.drawable.ic_top_orther_select);
                }
                tv_ent_cmt.setTextColor(getResources().getColor(R.color.color_theme));
                break;
        }
    }

    /**
     * 重写onAttach获取act
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        act = (GroupChatAct) activity;
        isadmin = act.isAdmin;
    }

    /**
     * Links the progress dialog to the pending request, so closing the dialog cancels the request.
     */
    private void setProgressDialogDismissListen() {
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (canceable != null) {
                        canceable.cancel();
                        canceable = null;
                    }
                }
            });
        }
    }

    /**
     * Opens the red packet screen only for tp "10", "20", "22" or "25" groups; other types do
     * nothing. Offline use shows the network error instead.
     */
    public void sendRedPacket(GMsg rp) {
        if (mApp.isNetworkConnected()) {
            if (act != null && act.gp != null && ("10".equals(act.gp.getTp()) || "20".equals(act.gp.getTp()) || "22".equals(act.gp.getTp()) || "25".equals(act.gp.getTp()))) {
                Intent redPaperIntent = new Intent(act, RedPaperAct.class);
                redPaperIntent.putExtra("gno", act.gp.getGno());
                redPaperIntent.putExtra("gp", act.gp);
                redPaperIntent.putExtra("tp", act.gp.getTp());
                startActivity(redPaperIntent);
            }
        } else {
            DialogUtils.showMessage(getActivity(), getString(R.string.msg_err_1000));
        }
    }
    /**
     * Opens the reward screen for the same four group types. The recipient oid is the group's
     * target oid. For a tp "10" group without one, the oid comes from the contact stored for this
     * gno, and the method returns silently if that contact or its oid is missing. tp "25" also
     * passes the group owner as "goid".
     */
    public void sendReward() {
        if (mApp.isNetworkConnected() && act != null && act.gp != null) {
            if ("10".equals(act.gp.getTp()) || "20".equals(act.gp.getTp()) || "22".equals(act.gp.getTp()) || "25".equals(act.gp.getTp())) {
                Intent sendRewardIntent = new Intent(act, SendRewardAct.class);
                sendRewardIntent.putExtra("gno", act.gp.getGno());
                sendRewardIntent.putExtra("tp", act.gp.getTp());
                if("25".equals(act.gp.getTp())){
                	if (!StringUtils.isEmpty(act.gp.getOid())) {
                		sendRewardIntent.putExtra("goid", act.gp.getOid());
                	}
                }
                if ("10".equals(act.gp.getTp()) && StringUtils.isEmpty(act.gp.getTargetOid())) {
                    Contact cc = ContactDao.getContactByGno(mApp.db, act.gp.getGno());
                    if (cc != null) {
                        if (!StringUtils.isEmpty(cc.getOid())) {
                            sendRewardIntent.putExtra("oid", cc.getOid());
                           
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    sendRewardIntent.putExtra("oid", act.gp.getTargetOid());
                }
                startActivity(sendRewardIntent);
            }
        } else {
            DialogUtils.showMessage(getActivity(), getString(R.string.msg_err_1000));
        }
    }
    /**
     * 保存http请求句柄，用于取消请求
     */
    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
        this.canceable = canceable;
    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        DialogUtils.showMessage(act, getString(R.string.msg_err_server));
        DialogUtils.disProgress(TAG);
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        if (params != null) {
            if (!StringUtils.isEmpty(params.getUri())) {
                if (params.getUri().indexOf("/god/groupMsg/766871") > -1) {
                    HttpUtil.getInstance().HttpPost(params, handler, respData, this);
                } else if (params.getUri().indexOf("/god/groupMsg/555993") > -1) {
                    HttpUtil.getInstance().HttpPost(params, handler, respData, this);
                }
            }
        }
    }

    //发送名片,自己通讯里
    public void getUserSelectPersonNameCard() {
        Intent intent = new Intent(getActivity(), ComContactAct.class);
        intent.putExtra("bcType", "com.dalvadex.popular.action.ACTION_SEND_MSG_PERSON_NAME_CARD");
        getActivity().startActivity(intent);
    }

    /**
     * Nothing opens unless the group has a non-empty gno.
     */
    public void sendNewsToGroup() {
        if (act.gp != null && !StringUtils.isEmpty(act.gp.getGno())) {
            Intent intent = new Intent(getActivity(), PublishTripShareNewsAct.class);
            intent.putExtra("bcType", "com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_NEWS");
            intent.putExtra("gno", act.gp.getGno());
            getActivity().startActivity(intent);
        }
    }

    /**
     * Posts gno and the chosen contact's oid. The reply is handled by SendRpHandler like a text
     * send, but this path does not check or set isLoading.
     */
    private void sendPersonNameCard(Contact cnt) {
        if (mApp.isNetworkConnected()) {
            params = new RequestParams(http_url + "/god/groupMsg/555993");
            params.addBodyParameter("gno", act.gno);
            params.addBodyParameter("oid", cnt.getOid());
            respData = new RespData();
            HttpUtil.getInstance().HttpPost(params, sendRpHandler, respData, this);
            act.isMoveLastItem = true;
        } else {
            DialogUtils.showMessage(act, getString(R.string.msg_err_1000));
        }
    }

    //发布
    public void makeTripShare() {
        Intent intent = new Intent(act, PublishPhotoAct.class);
        intent.putExtra("bcType", "com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG");
        intent.putExtra("gp", act.gp);
        intent.putExtra("maxImg", 9);//默认9张
        act.startActivity(intent);
        act.isMoveLastItem = true;
    }

    //发送单张图片
    public void selectPic() {
        Intent intent = new Intent(act, PublishPhotoAct.class);
        intent.putExtra("bcType", "com.dalvadex.popular.action.ACTION_SEND_MSG_SINGLE_PIC_" + act.gp.getGno());
        intent.putExtra("gp", act.gp);
        intent.putExtra("maxImg", 1);
        act.startActivity(intent);
    }

    /**
     * 发送自定义表情
     */
    public void sendExpression(Expression expression) {
        if (mApp.isNetworkConnected()) {
            params = new RequestParams(http_url + "/god/groupMsg/328516");
            params.addBodyParameter("gno", act.gno);
            if (expression != null && !StringUtils.isEmpty(expression.getEmoId())) {
                params.addBodyParameter("emoId", expression.getEmoId());
                respData = new RespData();
                HttpUtil.getInstance().HttpPost(params, sendRpHandler, respData, this);
                act.isMoveLastItem = true; 
            }
        } else {
            DialogUtils.showMessage(act, getString(R.string.msg_err_1000));
        }
    }

    /**
     * Posts the share's tid to the v2 endpoint; shares without a tid are silently skipped.
     */
    private void sendPduSahre(SharePdu sp) {
        if (mApp.isNetworkConnected()) {
            params = new RequestParams(http_url + "/god/groupMsg/v2/snc");
            params.addBodyParameter("gno", act.gno);
            if (sp != null && !StringUtils.isEmpty(sp.getTid())) {
                params.addBodyParameter("tid", sp.getTid());
                respData = new RespData();
                HttpUtil.getInstance().HttpPost(params, sendRpHandler, respData, this);
                act.isMoveLastItem = true;
            }
        } else {
            DialogUtils.showMessage(act, getString(R.string.msg_err_1000));
        }
    }

    // type =3054(拍照) //type =3056(相册)
    private void sendSinglePic(final List<String> urls, final int type, final boolean dealImg) {
        HttpUtil.getInstance().getExecutorService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String img;
                    if (dealImg) {
                        img = dealWithBmp(urls.get(0), type);
                    } else {
                        img = urls.get(0);
                    }
                    if (!StringUtils.isEmpty(img)) {
                        GMsg msg = createSinglePicMsg(img);
                        MsgDao.saveTempGmsg(mApp.db, msg);
                        Intent intent = new Intent("com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG");
                        intent.putExtra("msg", msg);
                        act.sendBroadcast(intent);
                        // 启动上传
                        Intent intent2 = new Intent(act, GroupMsgSinglePicCommitService.class);
                        intent2.putExtra("gno", act.gp.getGno());
                        act.startService(intent2);
                    }
                } catch (Exception e) {
                    Log.e("DATA", e.getMessage(), e);
                }
            }
        });
    }

    /**
     * Holds the resized bitmap only during dealWithBmp, which recycles it and sets it to null
     * before returning.
     */
    public Bitmap pickupBitmap;

    /**
     * Files over 100 KB (102400 bytes) are resized with BitmapUtil and saved to a new file in
     * PHOTO_DIR; type 3054 also triggers a media scan of that file. Smaller type 3056 files are
     * copied into PHOTO_DIR, and smaller 3054 files keep their original path. For example, a 250
     * KB 3056 photo returns the new compressed path, while an 80 KB 3054 photo returns the input
     * path. A missing file is logged and its path returned unchanged.
     */
    public String dealWithBmp(String url, int picType) throws Exception {
        File mCurrentPhotoFile = new File(url);
        if (mCurrentPhotoFile.exists()) {
            if (mCurrentPhotoFile.length() > 100 * 1024) {
                pickupBitmap = BitmapUtil.resizeAndRotateImage(url, 600);
                if (3054 == picType) {
                    // 保存到手机相册
                    File newFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());
                    CameraUtil.saveBitmap(newFile.getAbsolutePath(), pickupBitmap);
                    mCurrentPhotoFile = newFile;
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(mCurrentPhotoFile);
                    intent.setData(uri);
                    act.sendBroadcast(intent);
                } else if (3056 == picType) {
                    // 保存压缩后的副本
                    File newFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());
                    CameraUtil.saveBitmap(newFile.getAbsolutePath(), pickupBitmap);
                    mCurrentPhotoFile = newFile;
                }
            } else {
                if (3054 != picType) {
                    if (3056 == picType) {
                        // 复制进行处理
                        File newFile = new File(PHOTO_DIR, StringUtils.getPhotoFileName());
                        FileUtil.copy(mCurrentPhotoFile.getAbsolutePath(),
                                newFile.getAbsolutePath());
                        mCurrentPhotoFile = newFile;
                    }
                }

            }
        } else {
            Log.e(TAG, "not found=" + url);
        }
        if (pickupBitmap != null && !pickupBitmap.isRecycled()) {
            pickupBitmap.recycle();
            pickupBitmap = null;
        }
        return mCurrentPhotoFile.getAbsolutePath();
    }

    /**
     * Builds the local placeholder for a picture message: tp "110", a generated tmpid, st "Y", the
     * current timestamp, the SinglePic JSON, and the sender name, oid and avatar from the stored
     * login profile.
     */
    private GMsg createSinglePicMsg(String img) {
        GMsg msg = new GMsg();
        if (act.gp != null) {
            msg.setGno(act.gp.getGno());
        }
        SinglePic sp = new SinglePic();
        sp.setImg(img);
        msg.setTp("110");
        msg.setBf("N");
        msg.setFvr(0L);
        msg.createTmpid();
        msg.setSt("Y");
        msg.setLts(new Date().getTime());
        msg.setMsg(SinglePic.toJson(sp));
        LoginUser login = UserProfileDao.getLoginUserInfo(mApp.db);
        if (login != null) {
            msg.setNm(login.getNm());
            msg.setOid(login.getUoid());
            msg.setImg(login.getImg());
        }
        return msg;
    }

    /**
     * Opens the goods screen using the same group-type filter and recipient-oid resolution as
     * sendReward, including the silent return when no contact oid exists for a tp "10" group.
     */
    public void didForwardGlobalGoods(){
        if (mApp.isNetworkConnected() && act != null && act.gp != null) {
            if ("10".equals(act.gp.getTp()) || "20".equals(act.gp.getTp()) || "22".equals(act.gp.getTp()) || "25".equals(act.gp.getTp())) {
                Intent sendRewardIntent = new Intent(act, SyGoodsAct.class);
                sendRewardIntent.putExtra("gno", act.gp.getGno());
                sendRewardIntent.putExtra("tp", act.gp.getTp());
                if ("10".equals(act.gp.getTp()) && StringUtils.isEmpty(act.gp.getTargetOid())) {
                    Contact cc = ContactDao.getContactByGno(mApp.db, act.gp.getGno());
                    if (cc != null) {
                        if (!StringUtils.isEmpty(cc.getOid())) {
                            sendRewardIntent.putExtra("oid", cc.getOid());
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                } else {
                    sendRewardIntent.putExtra("oid", act.gp.getTargetOid());
                }
                startActivity(sendRewardIntent);
            }
        } else {
            DialogUtils.showMessage(getActivity(), getString(R.string.msg_err_1000));
        }
    }

    /**
     * Posts gno and text, plus "aoid" when a member was picked through the mention broadcast.
     * SendRpHandler clears isLoading, and on a what == 0 reply it also clears contact.
     */
    private void sendTextMsg(String text) {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                params = new RequestParams(http_url + "/god/groupMsg/133865");
                params.addBodyParameter("gno", act.gno);
                params.addBodyParameter("text", text);
                if (contact != null && contact.getOid() != null) {
                    params.addBodyParameter("aoid", contact.getOid());
                }
                respData = new RespData();
                HttpUtil.getInstance().HttpPost(params, sendRpHandler, respData, this);
                act.isMoveLastItem = true;
            } else {
                DialogUtils.showMessage(act, getString(R.string.lb_sending));
            }
        } else {
            DialogUtils.showMessage(act, getString(R.string.msg_err_1000));
        }
    }
    /**
     * Clears the input and hides the keyboard at once, then sends through TanMuUtils 600 ms later.
     * A successful send reloads the group's tan mu content; failures are ignored.
     */
    public void sentTanMuTextMsg(final String text){
    	et_content.setText("");
        iv_more_type.setVisibility(View.GONE);
        tv_send_text.setVisibility(View.VISIBLE);
        hideSoftKeyBoard();
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                TanMuUtils.sentTanMuTextMsg(mApp, act.mContext,act.gp.getGno(),text,
                        new ActionCallbackListener<TanMuResp>() {

                			@Override
                			public void onSuccess(TanMuResp data) {
                				act.getTanMuContent(act.gp.getGno());
                			}

                			@Override
                			public void onFailure(String errorEvent, String message) {

                			}
                		});
            }
        }, 600);

    }

    /**
     * Undoes the registrations made in initView and dismisses the recorder popup and any progress
     * dialogs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(myReceiver);
        if(pWin!=null&&pWin.isShowing()){
            pWin.dismiss();
        }
        if(localReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(localReceiver);
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);
    }

    // 弹出软键盘
    public void popupSoftKeyBoard() {
        et_content.requestFocus();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                inputMethodManager.showSoftInput(et_content, InputMethodManager.SHOW_FORCED);
                if (et_content != null&& et_content.getText()!=null) {
                    if (et_content.getText().length() > 0) {
                        iv_more_type.setVisibility(View.GONE);
                        tv_send_text.setVisibility(View.VISIBLE);
                    }
                    et_content.setSelection(et_content.getText().toString().length());
                }
            }
        }, 200);
    }

    // 隐藏软键盘
    public void hideSoftKeyBoard() {
        if (act.forbidden == null || act.forbidden.getCreatorOnly() == null || !"Y".equals(act.forbidden.getCreatorOnly()) || act.isAdmin == true) {
            if (act.gp != null && "25".equals(act.gp.getTp())) {
                ll_push_nomal_temp.setVisibility(View.GONE);
                sent_msg_temp.setVisibility(View.VISIBLE);
            }
        }
        et_content.clearFocus();
        inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);
    }

    /**
     * Caps the duration at 60 s (for example, 63 becomes 60). Builds a tp "190" GMsg with the
     * AudioMsg JSON and sender details and saves it as a temporary message before returning it.
     */
    private GMsg createAudioMsg(String uri, int time) {
        if (time > 60) {
            time = 60;// record at most 60s
        }
        GMsg msg = new GMsg();
        if (act.gp != null) {
            msg.setGno(act.gp.getGno());
        }
        AudioMsg audio = new AudioMsg();
        audio.setAudio(uri);
        audio.setSec(time);
        msg.setTp("190");
        msg.setBf("N");
        msg.setFvr(0L);
        msg.createTmpid();
        msg.setSt("Y");
        msg.setLts(new Date().getTime());
        msg.setMsg(AudioMsg.toJson(audio));
        LoginUser login = UserProfileDao.getLoginUserInfo(mApp.db);
        if (login != null) {
            msg.setNm(login.getNm());
            msg.setOid(login.getUoid());
            msg.setImg(login.getImg());
        }
        MsgDao.saveTempGmsg(mApp.db, msg);
        return msg;
    }

    public boolean isActiveRecorder() {
        return isActiveRecorder;
    }

    public void setActiveRecorder(boolean isActiveRecorder) {
        this.isActiveRecorder = isActiveRecorder;
    }

    /**
     * Ends an active recording from outside the touch handler. It dismisses the popup, sends the
     * cancel or finish broadcast according to isCancel, and restores the idle button.
     */
    public void finishRecorder() {
        if (isActiveRecorder) {
            didRecorderFinish();
            if (isCancel) {
                Intent player = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_CANCEL");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(player);
            } else {
                Intent player = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_FINISH");
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(player);
            }
            et_content_audio_id.setBackgroundResource(R.drawable.btn_record_audio_selector);
            et_content_audio_id.setText(getString(R.string.lb_clicking_talk));
            isActiveRecorder = false;
        }
    }

    /**
     * The vote screen reports back through ACTION_SEND_MSG_VOTE_TO_PERSON_OR_GROPU, handled in
     * LocalReceiver.
     */
    public void publishVote() {
        Intent intent = new Intent(getActivity(), MyCallVoteAct.class);
        intent.putExtra("bcType", "com.dalvadex.popular.action.ACTION_SEND_MSG_VOTE_TO_PERSON_OR_GROPU");
        intent.putExtra("gno", act.gno);
        getActivity().startActivity(intent);
    }

    /**
     * Same permission flow as the video button: code 321 on API 23 and later, the settings dialog
     * below that.
     */
    public void selectVideo() {
        //检查拍照录像权限
        boolean isGranted = PermissionUtils.hasCanRecordVideo(act);
        if (!isGranted) {
            if (Build.VERSION.SDK_INT >= 23) {
                String[] permissions = {Manifest.permission.CAMERA};
                requestPermissions(permissions, 321);
            } else {
                toPermissionSettingDialog(act, getString(R.string.lb_canmra_permmision));
            }
        }else{
            toVideoRecordAct();
        }
    }
    private void toVideoRecordAct(){
        Intent intent = new Intent(getActivity(), VideoRecordAct.class);
        intent.putExtra("gp", act.gp);
        intent.putExtra("bc", "takeVideo");
        intent.putExtra("bcType", "com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG");
        getActivity().startActivity(intent);
    }
    /**
     * Location messages reach the list through the ACTION_LOCATION_SEND branch of LocalReceiver.
     */
    public void selectLocation() {
        Intent intent = new Intent(getActivity(), AmapLocationAct.class);
        intent.putExtra("gno", act.gp.getGno());
        getActivity().startActivity(intent);
    }

    /**
     * Handles the in-app broadcasts registered in initView, one branch per action.
     */
    protected class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_UI_START".equals(intent.getAction())) {

            } else if ("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_UI_FINISH".equals(intent.getAction())) {
                Log.i(TAG, "服务通知UI结束录音");
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if (isActiveRecorder) {
                    didRecorderFinish();
                    isActiveRecorder = false;
                }
                String uri = intent.getStringExtra("amrUri");
                int time = intent.getIntExtra("amrTime", 0);
                if (time <= 1) {
                    DialogUtils.showMessage(getActivity(),
                            getString(R.string.lb_short_time));// 禁止发送小于1秒的音频
                } else {
                    GMsg mm = createAudioMsg(uri, time);
                    Intent audioIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENDING_AUDIO");
                    audioIntent.putExtra("msg", mm);
                    act.sendBroadcast(audioIntent);
                }
                // A recording that reaches exactly 60 s while the finger is still down starts a
                // new recording at once, with the same steps as the touch DOWN branch.
                if (isPressRecorder && time == 60) {// 一分钟后按钮仍然是按下状态
                    isActiveRecorder = true;
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    et_content_audio_id.setText(getString(R.string.lb_move_end));
                    et_content_audio_id
                            .setBackgroundResource(R.drawable.btn_record_audio_selector_active);
                    didRecorderProgressing();
                    Intent stopIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_PAUSE");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(stopIntent);
                    Intent player = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_RECORD");
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(player);
                    if (audioCountDown != null) {
                        audioCountDown.cancel();
                        audioCountDown = null;
                    }
                    audioCountDown = new AudioCountDown(60 * 1000, 1000);
                    audioCountDown.start();
                }
            } else if ("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_UI_COUNTDOWN".equals(intent.getAction())) {
                if (recorderCountDown != null) {
                    recorderCountDown.cancel();
                    recorderCountDown = null;
                }
                recorderCountDown = new RecorderCountDown(10 * 1000, 1000);
                recorderCountDown.start();
            } else if ("com.dalvadex.popular.action.ACTION_UPDATE_SENDMSG_BTN_STATE".equals(intent.getAction())) {
                btnStateCache = mApp.getCacheString("MsgBtnState_TAG");
                initBtnState();
            } else if ("com.dalvadex.popular.action.ACTION_SENDMSG_BTN_PANEL_2".equals(intent.getAction())) {
                if (allFmt != null || pduFmt != null || disportFmt != null) {
                    index = 1;
                    setTabSelection();
                }
            }
            else if ("com.dalvadex.popular.action.ACTION_CHAT_CHANCE_MEMNER".equals(intent.getAction())) {
                contact = (Contact) intent.getSerializableExtra("contact");
                if (contact != null) {
                    atPeopleBack = true;
                    popupSoftKeyBoard();
                    String oldString = et_content.getText().toString().trim();
                    if (!StringUtils.isEmpty(oldString)) {
                        et_content.setText(oldString + contact.getNm() + " ");
                    } else {
                        et_content.setText(contact.getNm() + " ");
                    }
                }
                et_content.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            et_content.getText().clear();
                            et_content.setOnKeyListener(null);
                        }
                        return false;
                    }
                });

                if ("25".equals(act.gp.getTp())) {
                    ll_push_nomal_temp.setVisibility(View.VISIBLE);
                    sent_msg_temp.setVisibility(View.GONE);
                }
            }
            else if ("com.dalvadex.popular.action.ACTION_CHAT_LONG_LISTENNER".equals(intent.getAction())) {//通过群员昵称长按返回@
                name = (String) intent.getSerializableExtra("nm");
                et_content.setText("@" + name + " ");
                popupSoftKeyBoard();
                if ("25".equals(act.gp.getTp())) {
                    ll_push_nomal_temp.setVisibility(View.VISIBLE);
                    sent_msg_temp.setVisibility(View.GONE);
                }
                et_content.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_DEL) {
                            et_content.getText().clear();
                            et_content.setOnKeyListener(null);
                        }
                        return false;
                    }
                });
            } else if ("com.dalvadex.popular.action.ACTION_LOCATION_SEND".equals(intent.getAction()) ) {
                GMsg msg = (GMsg) intent.getSerializableExtra("msg");
                if (msg != null) {
                    MsgDao.saveGmsg(mApp.db, msg);
                    List<GMsg> msgs = new ArrayList<>();
                    msgs.add(msg);
                    act.isMoveLastItem = true;
                    act.addNewMsgToList(msgs);
                }
            } else if ("com.dalvadex.popular.action.ACTION_NO_PERMISSION".equals(intent.getAction())) {
                int pms = intent.getIntExtra("pms", 0);
                PermissionUtils.showPermissionMsg(getActivity(), pms);
            } else if ("com.dalvadex.popular.action.ACTION_SEND_MSG_VOTE_TO_PERSON_OR_GROPU".equals(intent.getAction())) {
                GMsg msg = (GMsg) intent.getSerializableExtra("msg");
                MsgDao.saveGmsg(mApp.db, msg);
                List<GMsg> msgs = new ArrayList<>();
                msgs.add(msg);
                act.isMoveLastItem = true;
                act.addNewMsgToList(msgs);
                Intent msgIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE_DRAFT ");
                LocalBroadcastManager.getInstance(act).sendBroadcast(msgIntent);
                Intent groupIntent = new Intent(act, GroupReceiveService.class);
                groupIntent.putExtra("gno", act.gno);
                act.startService(groupIntent);
            }else if("com.dalvadex.popular.action.ACTION_GAG".equals(intent.getAction())){
            }
        }
    }

    /**
     * Handles send requests from the pickers: name cards, shares, and this group's single pictures
     * and text.
     */
    protected class MyReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalvadex.popular.action.ACTION_SEND_MSG_PERSON_NAME_CARD".equals(intent.getAction())) {
                Contact cnt = (Contact) intent.getSerializableExtra("cnt");
                sendPersonNameCard(cnt);
            } else if ("com.dalvadex.popular.action.ACTION_SEND_MSG_SHARE_PDU".equals(intent.getAction())) {
                SharePdu sp = (SharePdu) intent.getSerializableExtra("sp");
                sendPduSahre(sp);
            } else if (("com.dalvadex.popular.action.ACTION_SEND_MSG_SINGLE_PIC_" + act.gp.getGno()).equals(intent.getAction())) {
                List<String> urls = intent.getStringArrayListExtra("urls");
                int type = intent.getIntExtra("picType", 3054);
                boolean dealImg = intent.getBooleanExtra("dealImg", true);
                if (urls != null) {
                    sendSinglePic(urls, type, dealImg);
                }
            } else if (("com.dalvadex.popular.action.ACTION_SEND_MSG_SINGLE_TEXT_" + act.gp.getGno()).equals(intent.getAction())) {
                String text = intent.getStringExtra("text");
                sendTextMsg(text);
            }
        }
    }

    // 处理发送消息的请求结果
    private static class SendRpHandler extends Handler {
        WeakReference<SendMsgPushFmt> mFmtReference;

        SendRpHandler(SendMsgPushFmt fmt) {
            mFmtReference = new WeakReference<>(fmt);
        }

        @Override
        public void handleMessage(Message msg) {
            SendMsgPushFmt fmt = mFmtReference.get();
            if (fmt != null && msg.obj != null) {
                Log.i("DATA", "sendRpHandler=>" + fmt.respData.getResultJson());
                fmt.respData = (RespData) msg.obj;
                switch (msg.what) {
                    case 0:
                        GMsg rpMsg = GMsg.fromJson(fmt.respData.getResultJson());
                        if (rpMsg != null) {
                            if ("0".equals(rpMsg.getError())) {
                                if (!StringUtils.isEmpty(fmt.respData.getReqId())) {
                                    rpMsg.setTmpid(fmt.respData.getReqId());
                                }
                                fmt.et_content.setText("");
                                fmt.et_content_b.setText("");
                                DraftMsgDao.deleteDraft(mApp.db, fmt.act.gno);
                                Intent groupIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE_DRAFT ");
                                groupIntent.putExtra("gno", fmt.act.gno);
                                LocalBroadcastManager.getInstance(fmt.act.mContext).sendBroadcast(
                                        groupIntent);
                                if (StringUtils.isEmpty(rpMsg.getGno())) {
                                    rpMsg.setGno(fmt.act.gno);
                                }
                                MsgDao.saveGmsg(mApp.db, rpMsg);
                                List<GMsg> msgs = new ArrayList<>();
                                msgs.add(rpMsg);
                                fmt.act.isMoveLastItem = true;
                                fmt.act.addNewMsgToList(msgs);
                            } else if ("-1".equals(rpMsg.getError())) {
                                DialogUtils.showMessage(fmt.getActivity(), fmt.getString(R.string.msg_err_server));
                                if (!StringUtils.isEmpty(rpMsg.getError_description())) {
                                    Log.e("DATA", "sendRpHandler=Error=>" + rpMsg.getError_description());
                                }
                            } else {
                                DialogUtils.showMessage(fmt.getActivity(), fmt.getString(R.string.msg_err_server));
                            }
                        } else {
                            DialogUtils.showMessage(fmt.getActivity(), fmt.getString(R.string.msg_err_server));
                        }
                        // The mention target is dropped after every what 0 reply, whether the send
                        // succeeded or not.
                        fmt.contact = null;
                        break;
                    case 1:
                        DialogUtils.showMessage(fmt.getActivity(), fmt.getString(R.string.msg_err_server));
                        break;
                }
            }
            if (fmt != null) {
                fmt.isLoading = false;
            }
        }
    }

    /**
     * Shows elapsed recording time while the finger is down. Elapsed seconds are 60 minus
     * remaining/1000: 52,300 ms left gives 8, shown as "00:08", and 45,000 ms left gives 15, shown
     * as "00:15".
     */
    private class AudioCountDown extends CountDownTimer {

        public AudioCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (isPressRecorder) {
                long count = 60 - millisUntilFinished / 1000;
                if (count < 10) {
                    ((TextView) vPop.findViewById(R.id.tv_recording_count_down)).setText("00:0"
                            + String.valueOf(count));
                } else {
                    ((TextView) vPop.findViewById(R.id.tv_recording_count_down)).setText("00:"
                            + String.valueOf(count));
                }
            }
        }
    }

    /**
     * Shows the whole seconds remaining in the final countdown while recording; for example, 7,400
     * ms left shows "7".
     */
    private class RecorderCountDown extends CountDownTimer {

        public RecorderCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (isActiveRecorder) {
                vPop.findViewById(R.id.fl_recording_countTime_id).setVisibility(View.VISIBLE);
                ((TextView) vPop.findViewById(R.id.fl_recording_countTime_id))
                        .setText(String.valueOf(millisUntilFinished / 1000));
            }
        }
    }

    /**
     * Records keyboard visibility on the host, shows the tan mu view when creator-only is "Y", and
     * scrolls the message list to its last item when the keyboard opens.
     */
    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
        if (visible) {
            Log.i(TAG, "显示键盘" + softKeybardHeight);
            act.popSoftKey = true;
            if(act.forbidden != null && act.forbidden.getCreatorOnly() != null && "Y".equals(act.forbidden.getCreatorOnly()) && act.ry_tanmu != null){
            	act.ry_tanmu.setVisibility(View.VISIBLE);
            }
        } else {
            Log.i(TAG, "隐藏键盘" + softKeybardHeight);
            act.popSoftKey = false;
        }
        if (visible) {
            if (act.msgs.size() > 0) {
                act.lv_group.scrollToPosition(act.msgs.size()-1);
            }
        }
        // A height drop from the previous event counts as a collapse, for example 800 to 0. For tp
        // "25", non-admins under creator-only get the tan mu input. Otherwise the one-shot flags
        // decide whether the full input bar stays or the compact bar returns.
        if (tempSoftKeybardHeight > softKeybardHeight && "25".equals(act.gp.getTp())) {// 此为收
            if(act.forbidden != null && act.forbidden.getCreatorOnly() != null && "Y".equals(act.forbidden.getCreatorOnly()) && act.isAdmin != true){
            	sent_msg_temp.setVisibility(View.GONE);
                ll_push_nomal_temp.setVisibility(View.VISIBLE);
        		showTanMuView();
        	}else {
        		if (!selectMoreType && !atPeopleBack) {
        			//切换到录音后键盘收起，保持输入栏布局
        			if(clickAudioBtn){
        				clickAudioBtn = false;
        				ll_push_nomal_temp.setVisibility(View.VISIBLE);
        				sent_msg_temp.setVisibility(View.GONE);
        				//点击表情后键盘收起，延时保持输入栏布局
        			}else if(clickFaceBtn){
        				new Handler().postDelayed(new Runnable() {
        					@Override
        					public void run() {
        						ll_push_nomal_temp.setVisibility(View.VISIBLE);
        						sent_msg_temp.setVisibility(View.GONE);
        					}
        				}, 500);
        				clickFaceBtn = false;
        			}else{
        				ll_push_nomal_temp.setVisibility(View.GONE);
        				sent_msg_temp.setVisibility(View.VISIBLE);
        			}

        			// The compact bar previews at most the first 4 characters of the trimmed
        			// input: "hello world" shows "hell".
        			String a = et_content.getText().toString().trim();
        			if (a.length() > 4) {
        				String b = a.substring(0, 4);
        				et_content_b.setText(b);
        			} else {
        				et_content_b.setText(a);
        			}
        		} else if (atPeopleBack) {
        			ll_push_nomal_temp.setVisibility(View.VISIBLE);
        			sent_msg_temp.setVisibility(View.GONE);
        			atPeopleBack = false;
        		} else {
        			selectMoreType = false;
        		}
        	}
        }

        // Saved so the next event can compare heights.
        tempSoftKeybardHeight = softKeybardHeight;
    }
    private float tempSoftKeybardHeight;

    /**
     * 显示权限对话框
     *
     * @param tip
     */
    @Override
    public void showPermissionDialog(final Context mContext, String tip) {
        if (mContext == null) {
            return;
        }
        if (permissionDialog == null) {
            permissionDialog = new AlertDialog.Builder(mContext).create();
        }
        permissionDialog.show();

        permissionDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);
        permissionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        ((TextView) permissionDialog.findViewById(R.id.tv_content))
                .setText(tip);
        TextView tv_sure = (TextView) permissionDialog.getWindow()
                .findViewById(R.id.tv_sure);
        tv_sure.setText(mContext.getString(R.string.lb_ts_pull_adialog_ok));
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                MobclickAgent.onEvent(mContext, "SY0177");
                Intent intent = new Intent(mContext, RichScanAct.class);
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * 权限请求结果回调，未授权时提示去设置
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0) {
            if (requestCode == 321) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toPermissionSettingDialog(getActivity(), getString(R.string.lb_canmra_permmision));
                }else{
                    toVideoRecordAct();
                }
            } else if (requestCode == 2) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toPermissionSettingDialog(getActivity(), getString(R.string.lb_permission_read_external_storage));
                }
            } else if (requestCode == 6) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toPermissionSettingDialog(getActivity(), getString(R.string.lb_permission_record_audio_new));
                }
            } else if (requestCode == 8) {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    toPermissionSettingDialog(getActivity(), getString(R.string.lb_permission_record_audio));
                }
            }
        }
    }
}
