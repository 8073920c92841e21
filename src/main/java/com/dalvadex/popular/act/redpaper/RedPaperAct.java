/*
 * Composes and sends a rock-paper-scissors red packet in a group chat. On start it fetches the
 * coin balance and the group's packet config in parallel, and on send it checks the amount, count
 * and chosen gesture before posting to the server. Each HTTP call reports back through its own
 * Handler plus the shared onSuccess/onFail callbacks, and all calls share the fields isLoading,
 * canceable and progressDialog. The config request must have succeeded before a packet can go out,
 * because it supplies the signature, lts value and wallet limit. A successful send saves the
 * message, broadcasts it, starts the group service and closes the screen.
 */
package com.dalvadex.popular.act.redpaper;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseFragmentAct;
import com.dalvadex.popular.act.my.ChangPasswordAct;
import com.dalvadex.popular.act.my.Charge.ChargeAct;
import com.dalvadex.popular.act.my.VerifyPhoneNumAct;
import com.dalvadex.popular.act.pay.PaymentChannelAct;
import com.dalvadex.popular.act.pay.WalletPayCreditFragment;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.pay.Payment;
import com.dalvadex.popular.model.redpaper.RedpaperCoin;
import com.dalvadex.popular.model.redpaper.RedpaperConf;
import com.dalvadex.popular.service.GroupReceiveService;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.SoftKeyboardUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyProgressDialog;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;

/**
 * HttpUtil hands each request's cancelable to getHttp and its outcome to onSuccess or onFail;
 * SoftKeyboardUtil reports keyboard show and hide to onSoftKeyBoardChange.
 */
public class RedPaperAct extends BaseFragmentAct implements HttpUtil.HttpCallBack, SoftKeyboardUtil.OnSoftKeyboardChangeListener {
    public final static String TAG = "RedPaperAct";
    /**
     * Both endpoint paths are appended to the http_service_url string resource.
     */
    private final static String INIT_API = "/god/rPaper/191252";
    private final static String SEND_API = "/god/rPaper/521257";
    public static final Double MAX_COUNT = 200D;
    /**
     * Request code for the charge screen opened from sendRedPaper; onActivityResult reloads the
     * coin balance when that screen returns RESULT_OK.
     */
    public static final int EDIT_CHARGE = 20003;
    private TextView tv_title;
    private ImageView iv_right, iv_left;
    private Context mContext;
    private String gno;
    /**
     * The default is replaced by the intent extra in onCreate. "10" fixes the count at one, "20",
     * "22" and "25" read the count field, and any other value makes sendRedPaper stop without a
     * message.
     */
    private String tp = "20";//tp可以接收的消息类型
    /**
     * Blocks initRedpaper and didRecharge while a request is running; the handlers and the
     * progress dialog's dismiss listener reset it.
     */
    private boolean isLoading = false;
    /**
     * Holds only the latest request's cancelable, so an earlier request can no longer be cancelled
     * once a later one starts.
     */
    private Callback.Cancelable canceable;
    /**
     * Stays null until the init response is parsed; sendRedPaper refuses to send without it.
     */
    private RedpaperConf config = null;
    private EditText et_amount_id, et_rps_count_id, et_rps_note_id;//红包金额 , 个数 ,留言
    private ImageView et_rps_rock_id, et_rps_scissors_id, et_rps_paper_id;//石头、剪刀、布
    /**
     * 0 means no gesture has been picked yet, and sendRedPaper rejects that value.
     */
    private Integer pType = 0;//红包猜拳类型 1 石头 2剪刀 3 布
    private Double rwd = 0D;//红包金额
    private SyLR gp;//群详情
    WalletPayCreditFragment creditFragment = null;
    /**
     * Holds the amount as typed; the coin value sent to the server is this number times 1000.
     */
    private double amountVal = 0.0;//红包金额
    private String note = null;//红包留言
    private Integer mCount = 1;//红包个数
    private TextView tv_rps_tip_id, tv_send_rps_id;
    @BindView(R.id.tv_coin_count) TextView tv_coin_count;
    @BindView(R.id.tv_coin) TextView tv_coin;
    
    
    /**
     * Coin balance from getWelletLeft, truncated to an int. For example, an amount of 2.5 needs
     * 2500 coins, so a balance of 2000 opens the charge screen.
     */
    private int minCoin;
    InputMethodManager imm;
    MyProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rps_red_paper);
        // Without a group number initRedpaper returns early, config stays null, and every send
        // attempt shows the generic error.
        gno = getIntent().getStringExtra("gno");
        tp = getIntent().getStringExtra("tp");
        gp = (SyLR) getIntent().getSerializableExtra("gp");
        mContext = this;
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Registers this activity as the keyboard listener so that onSoftKeyBoardChange can show
        // the coin preview.
        SoftKeyboardUtil.observeSoftKeyboard(this, this);
        ButterKnife.bind(this);
        initView();
        // The coins first: the screen keeps one cancelable, and closing the progress dialog cancels
        // it, so it must be the config request that the dialog waits for.
        getWelletLeft();
        initRedpaper();
    }

    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        findViewById(R.id.ll_bg).setBackgroundColor(getResources().getColor(R.color.color_fa6352));
        super.initView(getResources().getString(R.string.lb_msg_type_red_paper), tv_title, iv_left, iv_right);
        iv_left.setImageResource(R.drawable.title_bar_return_selector_gold);
        tv_title.setTextColor(getResources().getColor(R.color.color_ffe2b1));
        et_amount_id = (EditText) findViewById(R.id.et_amount_id);
        // The count row and its tip appear only for the multi-packet types; for "10" they stay
        // hidden and the count is fixed at one.
        if ("20".equals(tp) || "22".equals(tp) || "25".equals(tp)) {
            findViewById(R.id.rl_rps_count).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_rps_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_rps_count_line_top).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_rps_count_line_bottom).setVisibility(View.VISIBLE);
        }
        et_rps_count_id = (EditText) findViewById(R.id.et_rps_count_id);
        tv_rps_tip_id = (TextView) findViewById(R.id.tv_rps_tip_id);
        et_rps_note_id = (EditText) findViewById(R.id.et_rps_note_id);
        et_rps_rock_id = (ImageView) findViewById(R.id.et_rps_rock_id);
        et_rps_scissors_id = (ImageView) findViewById(R.id.et_rps_scissors_id);
        et_rps_paper_id = (ImageView) findViewById(R.id.et_rps_paper_id);
        tv_send_rps_id = (TextView) findViewById(R.id.tv_send_rps_id);
        // Each gesture button shows its own pressed icon and resets the other two, so only one
        // looks selected; it then records pType and hides the keyboard.
        et_rps_rock_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_rps_rock_id.setImageResource(R.drawable.icon_rps_rock_p);
                et_rps_paper_id.setImageResource(R.drawable.icon_rps_paper);
                et_rps_scissors_id.setImageResource(R.drawable.icon_rps_scissors);
                pType = 1;
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(et_rps_scissors_id.getWindowToken(), 0);
                }
            }
        });
        et_rps_scissors_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_rps_rock_id.setImageResource(R.drawable.icon_rps_rock);
                et_rps_paper_id.setImageResource(R.drawable.icon_rps_paper);
                et_rps_scissors_id.setImageResource(R.drawable.icon_rps_scissors_p);
                pType = 2;
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(et_rps_scissors_id.getWindowToken(), 0);
                }
            }
        });
        et_rps_paper_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_rps_rock_id.setImageResource(R.drawable.icon_rps_rock);
                et_rps_paper_id.setImageResource(R.drawable.icon_rps_paper_p);
                et_rps_scissors_id.setImageResource(R.drawable.icon_rps_scissors);
                pType = 3;
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(et_rps_scissors_id.getWindowToken(), 0);
                }

            }
        });
        findViewById(R.id.rl_rps_amount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didFocusAmountItem();
            }
        });
        findViewById(R.id.rl_rps_count).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                didFocusCountItem();
            }
        });
        tv_send_rps_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled before validation, and every early return in sendRedPaper
                // enables it again. onResume also enables it after the user comes back from the
                // charge screen.
                tv_send_rps_id.setEnabled(false);
                sendRedPaper();
            }
        });
        et_amount_id.addTextChangedListener(watcher);
        payReceiver = new PayReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dalvadex.popular.action.ACTION_FINISH_RECHARGE_PAY");
        // Registered here with the context rather than LocalBroadcastManager, and unregistered in
        // onDestroy.
        registerReceiver(payReceiver, intentFilter);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                // Shows a warning only and leaves the text unchanged; sendRedPaper applies the
                // same limit of 1000 and blocks the send.
                if (Float.parseFloat(s + "") >= 1000) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_max_wallet));
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 猜拳红包INIT
     */
    private void initRedpaper() {
        // Skips the request while another one is running, or when no group number was passed in.
        if (isLoading || gno == null || gno.length() == 0) {
            return;
        }
        RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + INIT_API);
        rParams.addBodyParameter("gno", gno);
        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
        // If the user dismisses the dialog, the listener cancels this request and clears
        // isLoading.
        setProgressDialogDismissListener();
        isLoading = true;
        // The response goes to initHanlder, and the cancelable arrives through getHttp.
        HttpUtil.getInstance().HttpPost(rParams, initHanlder, null, this);
    }


    /**
     * Shows no progress dialog and does not touch isLoading, so it can run alongside initRedpaper.
     * onSuccess leaves the dialog open when this request finishes.
     */
    private void getWelletLeft() {
        RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + "/god/order/v2/gcf");
        HttpUtil.getInstance().HttpPost(rParams, getWelletLeftHanlder, null, this);
    }

    /**
     * Checks run in this order: amount present, amount above 0, amount below 1000, count for the
     * type, gesture, then config. Each failure shows a message and enables the send button again.
     */
    private void sendRedPaper() {
        if (et_amount_id.getText() == null || StringUtils.isEmpty(et_amount_id.getText().toString())) {
            didFocusAmountItem();
            DialogUtils.showMessage(mContext, getString(R.string.lb_please_fill_in_money));
            tv_send_rps_id.setEnabled(true);
            return;
        }
        amountVal = Double.valueOf(et_amount_id.getText().toString());
        if (amountVal <= 0.0) {
            DialogUtils.showMessage(mContext, getString(R.string.lb_please_fill_in_correct));
            didFocusAmountItem();
            tv_send_rps_id.setEnabled(true);
            return;
        }
        if (amountVal >= 1000) {
            DialogUtils.showMessage(mContext, getString(R.string.lb_max_wallet));
            didFocusAmountItem();
            tv_send_rps_id.setEnabled(true);
            return;
        }
        if ("10".equals(tp)) {
            mCount = 1;
        } else if ("20".equals(tp) || "22".equals(tp) || "25".equals(tp)) {
            if (et_rps_count_id == null || StringUtils.isEmpty(et_rps_count_id.getText().toString())) {
                DialogUtils.showMessage(mContext, getString(R.string.lb_max_wallet_count));
                tv_send_rps_id.setEnabled(true);
                return;
            } else {
                // A count of 0 is rejected; any other parsed value is passed to the server
                // unchanged.
                mCount = Integer.valueOf(et_rps_count_id.getText().toString());
                if (mCount == null || mCount == 0) {
                    DialogUtils.showMessage(mContext, getString(R.string.lb_max_wallet_count));
                    tv_send_rps_id.setEnabled(true);
                    return;
                }
            }
        } else {
            tv_send_rps_id.setEnabled(true);
            return;
        }
        if (1 != pType && 2 != pType && 3 != pType) {
            DialogUtils.showMessage(mContext, getString(R.string.lb_red_tip));
            tv_send_rps_id.setEnabled(true);
            return;
        }
        note = et_rps_note_id.getText().toString();
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(et_rps_count_id.getWindowToken(), 0);
        }

        // The sign and lts values needed by sentRed come only from config, so sending cannot go on
        // without it.
        if (config == null) {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            tv_send_rps_id.setEnabled(true);
            return;
        }
        // An amount above the config's wLeft opens the charge screen without a request code, so
        // onActivityResult will not reload the coin balance afterwards.
        if (config != null && amountVal > config.getwLeft()) {
            //去充值
            Intent bindIntent = new Intent(mContext, ChargeAct.class);
            startActivity(bindIntent);
        } else {
            // Compares in coins. For example, an amount of 1.2 needs 1200 coins; a balance of 1500
            // sends the packet, and a balance of 1000 opens the charge screen with EDIT_CHARGE.
            if (minCoin < (amountVal * 1000)) {
                Intent bindIntent = new Intent(mContext, ChargeAct.class);
                startActivityForResult(bindIntent, EDIT_CHARGE);
            } else {
                // The amount is passed as a double, so the rwds parameter is sent as text such as
                // "1200.0".
                sentRed(note, amountVal * 1000, mCount);
            }
        }
    }

    /**
     * Sends the group number, gesture, coin amount, count, note, and the sign and lts values from
     * the loaded config; didSendHanlder handles the reply.
     */
    private void sentRed(String noteText, double amount, Integer count) {
        RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + SEND_API);
        rParams.addBodyParameter("gno", gno);
        rParams.addBodyParameter("ptype", String.valueOf(pType));
        rParams.addBodyParameter("rwds", String.valueOf(amount));//金币
        rParams.addBodyParameter("sign", config.getSign());//签名
        rParams.addBodyParameter("mcnt", String.valueOf(count));//个数
        rParams.addBodyParameter("lts", String.valueOf(config.getLts()));
        rParams.addBodyParameter("nt", noteText);//留言
        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
        setProgressDialogDismissListener();
        isLoading = true;
        HttpUtil.getInstance().HttpPost(rParams, didSendHanlder, null, this);
    }

    /**
     * Sends the MD5 hash of the entered payment password; didCheckCreditByWalletHanlder decides
     * what happens next.
     */
    private void didCheckCreditByWallet(String pwd) {
        RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + "/base/pay/v2/dCkPa");
        rParams.addBodyParameter("pwp", MD5.md5(pwd));
        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
        setProgressDialogDismissListener();
        isLoading = true;
        HttpUtil.getInstance().HttpPost(rParams, didCheckCreditByWalletHanlder, null, this);
    }

    /**
     * Makes the amount field focusable and focused, and toggles the keyboard only when the input
     * method is not already active.
     */
    private void didFocusAmountItem() {
        et_amount_id.setFocusable(true);
        et_amount_id.setFocusableInTouchMode(true);
        et_amount_id.requestFocus();
        if (!imm.isActive()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void didFocusCountItem() {
        et_rps_count_id.setFocusable(true);
        et_rps_count_id.setFocusableInTouchMode(true);
        et_rps_count_id.requestFocus();
        if (!imm.isActive()) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler initHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Closes the tagged progress dialog whatever the outcome, so a failed config load does
            // not leave the screen blocked.
            DialogUtils.disProgress(TAG);
            if (msg.what == 0 && msg.obj != null) {
                config = RedpaperConf.fromJson((String) msg.obj);
                if (config != null && "0".equals(config.getError())) {
                    // Only an error code of "0" fills the tip with the group count from config and
                    // moves focus to the amount field.
                    tv_rps_tip_id.setText(mContext.getString(R.string.lb_paper_group_count, config.getmCount()));
                    didFocusAmountItem();
                }
            }
            isLoading = false;
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler getWelletLeftHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && msg.obj != null) {
                RedpaperCoin rCoin = RedpaperCoin.fromJson((String) msg.obj);
                if (rCoin != null && "0".equals(rCoin.getError()) && !StringUtils.isEmpty(rCoin.getCoin().toString())) {
                    // Parses the coin value as a float and truncates it, so "12.9" becomes 12.
                    minCoin = ((int) Float.parseFloat(rCoin.getCoin()));
                    // The label prefix and the number go into the coin text view, which is bound
                    // by ButterKnife in onCreate.
                    tv_coin_count.setText("\u5f53\u524d\u91d1\u5e01\u6570\uff1a" + minCoin);
                }
            }

        }
    };
    /**
     * 用户支付密码核对钱包回调
     */
    private Handler didCheckCreditByWalletHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cleared at the start, because every branch below ends this request.
            isLoading = false;
            Log.i(TAG, "didCheckCreditByWalletHanlder=" + msg.obj);
            if (msg == null || msg.what != 0 || msg.obj == null) {
                DialogUtils.disProgress(TAG);
                DialogUtils.showMessage(mContext, getString(R.string.lb_pay_test_fail));
                return;
            }
            EntityData response = EntityData.fromJson(msg.obj.toString());
            if ("0".equals(response.getError())) {
                // On success, sends the packet with the note, amount and count saved by
                // sendRedPaper.
                sentRed(note, amountVal, mCount);
            } else if ("-2".equals(response.getError())) {
                DialogUtils.disProgress(TAG);
                //-2没有设置交易密码，-1交易密码校验失败，0成功
                DialogUtils.showMessage(mContext, getString(R.string.lb_please_set_pay_num));
                Intent intent = new Intent(mContext, ChangPasswordAct.class);
                intent.putExtra("pay", "Y");
                startActivity(intent);
            } else if ("-1".equals(response.getError())) {
                DialogUtils.disProgress(TAG);
                DialogUtils.showMessage(mContext, getString(R.string.lb_pay_test_fail));
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler didSendHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply code of "0" completes the send. "-2" opens the charge screen. Any other code
            // enables the button again, closes both progress dialogs and shows the generic error.
            if (msg.what == 0 && msg.obj != null) {
                Log.i(TAG, "\u7ea2\u5305" + msg.obj.toString());
                GMsg rpsMsg = GMsg.fromJson(msg.obj.toString());
                if ("0".equals(rpsMsg.getError())) {
                    didSuccessRedpaper(rpsMsg);
                    //充值
                } else if ("-2".equals(rpsMsg.getError())) {
                    Intent bindIntent = new Intent(mContext, ChargeAct.class);
                    startActivity(bindIntent);

                } else {
                    tv_send_rps_id.setEnabled(true);
                    Log.e(TAG, "\u9519\u8bef");
                    progressDialog.dismiss();
                    progressDialog.clean();
                    DialogUtils.disProgress(TAG);
                    DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                }
            } else {
                // A transport failure or empty body enables the button again and closes the
                // dialog, which also runs the dismiss listener.
                tv_send_rps_id.setEnabled(true);
                progressDialog.dismiss();
            }
            isLoading = false;
        }
    };

    /**
     * 红包发送成功，保存消息并关闭界面
     *
     * @param rpsMsg
     */
    private void didSuccessRedpaper(GMsg rpsMsg) {
        // The message is saved to the database before the broadcast, so listeners can read it when
        // the broadcast arrives.
        MsgDao.saveGmsg(mApp.db, rpsMsg);
        DialogUtils.disProgress(TAG);
        // The action name ends with the group number from the reply, so only receivers for that
        // group react.
        Intent msgIntent = new Intent("com.dalvadex.popular.action.MSG_" + rpsMsg.getGno());
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(mContext);
        lbm.sendBroadcast(msgIntent);
        // Starts GroupReceiveService with this screen's group number, then closes the screen.
        Intent groupIntent = new Intent(mContext, GroupReceiveService.class);
        groupIntent.putExtra("gno", gno);
        mContext.startService(groupIntent);
        finish();
    }

    /**
     * 保存当前请求，以便取消
     *
     * @param canceable
     */
    @Override
    public void getHttp(Callback.Cancelable canceable) {
        // Each new request replaces the stored cancelable; onDestroy and the dismiss listener
        // cancel it.
        Log.i(TAG, "getHttp");
        this.canceable = canceable;
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver, closes the dialogs, cancels the pending request, and drops
        // queued messages on two of the handlers.
        super.onDestroy();
        if (payReceiver != null) unregisterReceiver(payReceiver);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);
        if (canceable != null) {
            canceable.cancel();
            canceable = null;
        }

        initHanlder.removeCallbacksAndMessages(null);
        didSendHanlder.removeCallbacksAndMessages(null);
    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        Log.e(TAG, "onFail");
        // Closing the dialog here runs the dismiss listener, which clears isLoading and the
        // cancelable.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        Log.i(TAG, "onSuccess");
        // The balance request runs at the same time as the config request, so its success must not
        // close the dialog the config request is waiting on.
        if (handler != getWelletLeftHanlder && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Handles the payment password dialog. CLOSE dismisses it, INPUT_FINISH dismisses it and
     * checks the entered password, and RESET opens phone verification in payment mode.
     */
    private class InputCreditActionListener implements WalletPayCreditFragment.IOnClickActionListener {
        @Override
        public void onClick(String action, String value) {
            if ("CLOSE".equals(action)) {
                if (creditFragment != null && creditFragment.isVisible()) {
                    creditFragment.dismiss();
                    creditFragment = null;
                    DialogUtils.disProgress(TAG);
                }
            } else if ("INPUT_FINISH".equals(action)) {
                if (creditFragment != null && creditFragment.isVisible()) {
                    creditFragment.dismiss();
                    creditFragment = null;
                    DialogUtils.disProgress(TAG);
                }
                didCheckCreditByWallet(value);
            } else if ("RESET".equals(action)) {
                Intent intent = new Intent(mContext, VerifyPhoneNumAct.class);
                intent.putExtra("pay", "Y");
                startActivity(intent);
            }
        }
    }

    /**
     * A reply code of "0" opens PaymentChannelAct with the parsed Payment. FLAG_ACTIVITY_NEW_TASK
     * is added to the intent.
     */
    @SuppressLint("HandlerLeak")
    private Handler didRechargeHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0 && msg.obj != null) {
                //隐藏等待框
                DialogUtils.disProgress(TAG);
                Payment pay = Payment.fromJson(msg.obj.toString());
                if ("0".equals(pay.getError())) {
                    Intent payIntent = new Intent(mContext, PaymentChannelAct.class);
                    payIntent.putExtra("payData", pay);
                    payIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(payIntent);
                }
            }
            isLoading = false;
        }
    };

    /**
     * Posts the amount text exactly as typed to the SSL service URL; isLoading blocks repeat taps.
     */
    private void didRecharge() {
        if (isLoading) return;
        RequestParams rParams = new RequestParams(getResources().getString(R.string.http_ssl_service_url) + "/god/order/v2/rchg");
        rParams.addBodyParameter("amt", et_amount_id.getText().toString());
        progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
        setProgressDialogDismissListener();
        isLoading = true;
        HttpUtil.getInstance().HttpPost(rParams, didRechargeHanlder, null, this);
    }

    /**
     * Attached to each new progress dialog, so that closing the dialog cancels the pending request
     * and clears isLoading.
     */
    private void setProgressDialogDismissListener() {
        if (progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    Log.i(TAG, "setOnDismissListener");
                    if (canceable != null && !canceable.isCancelled()) {
                        canceable.cancel();
                        canceable = null;
                    }
                    isLoading = false;
                }
            });
        }
    }

    private PayReceiver payReceiver;

    @Override
    protected void onResume() {
        // Enables the send button again after the user returns, for example from the charge
        // screen.
        super.onResume();
        if (tv_send_rps_id != null) {
            tv_send_rps_id.setEnabled(true);
        }
    }

    /**
     * 充值完成接收广播
     */
    private class PayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.dalvadex.popular.action.ACTION_FINISH_RECHARGE_PAY".equals(intent.getAction())) { //充值完成回调
                // Sets wLeft to the typed amount, so the wallet limit check in sendRedPaper passes
                // on the retry.
                if (config != null) config.setwLeft(Double.valueOf(et_amount_id.getText().toString()));
                // Repeats the whole send flow 2000 ms later on a new Handler, including validation
                // and the coin balance check.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        sendRedPaper();
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
        if (visible) {
            Log.i(TAG, "\u663e\u793a\u952e\u76d8" + softKeybardHeight);
        } else {
            Log.i(TAG, "\u9690\u85cf\u952e\u76d8" + softKeybardHeight);

            // When the keyboard hides, shows a preview of the coins to be sent, parsed as an
            // integer. For example, "3" shows 3000.
            String coin = et_amount_id.getText().toString();
            if (coin.length() > 0) {
                int coinInt = Integer.parseInt(coin) * 1000;
                tv_coin.setText("\u51c6\u5907\u53d1\u51fa " + coinInt + "\u91d1\u5e01");
                tv_coin.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the EDIT_CHARGE request reloads the coin balance; every other
        // result is ignored.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                data.getStringExtra("result");
            }
            switch (requestCode) {
                case EDIT_CHARGE:
                    getWelletLeft();
                    break;
                default:
                    break;
            }
        }
    }
}
