/*
 * Hosts a two-tab screen whose tabs swap GoodsSecKillFmt and SecKillFmt in one container by hiding
 * and showing them, and runs the seckill request that a confirmed dialog starts. showSecKillDialog
 * leads to goodsSeckill, which posts the message id with this activity as HttpCallBack and
 * GetSecKillHandler as result handler. isLoading, the progress dialog keyed by TAG and the stored
 * Cancelable are shared across these steps. The busy flag blocks a second request until onFail,
 * the handler, the progress dismiss listener or the finish dialog's buttons clear it. A result
 * code of "0" opens the group chat, "-5" offers to contact the other side, and other codes show a
 * message.
 */
package com.dalvadex.popular.act.seckill;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseFragmentAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.act.seckill.area.SecKillAreaAct;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.view.MyProgressDialog;

import java.lang.ref.WeakReference;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;

/**
 * immed buy
 *
 */
public class MainSecKillAct extends BaseFragmentAct implements HttpUtil.HttpCallBack{
    public static final String TAG = MainSecKillAct.class.getName();

    /**
     * Values held in currentNum; showFragment and setTabState branch on them, and any other value
     * shows no fragment and highlights no tab.
     */
    private static final int TAB_GOODSSECKILL = 0;
    private static final int TAB_SECKILL = 1;
    
    private TextView tv_phq,tv_seckill,tv_title;
    public TextView tv_right;
    private LinearLayout ll_right;
    private ImageView iv_left,iv_right;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Starts at TAB_GOODSSECKILL, so the screen opens on the goods tab.
     */
    private int currentNum = 0;
    GoodsSecKillFmt pHqFmt;
    SecKillFmt seckillFmt;
    TabOnClickListener tabOnClickListener;
    
    AlertDialog myDialog;
    
    RequestParams params;
    MyProgressDialog progressDialog;
    Cancelable canceable;
    
    /**
     * Set when a seckill request is posted and cleared by one of the reset paths; while it is set,
     * goodsSeckill refuses with msg_err_600.
     */
    private boolean isLoading = false;
    private String http_url;
    
    /**
     * Built as a field initializer, before onCreate; it holds the activity only through a weak
     * reference.
     */
    GetSecKillHandler getSeckillHandler = new GetSecKillHandler(this);
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_seckill);

        // Base URL that goodsSeckill prefixes to the request path.
        http_url = getString(R.string.http_service_url);
        initView();
    }
    void initView(){
        iv_left = (ImageView)findViewById(R.id.iv_left);
        iv_right = (ImageView)findViewById(R.id.iv_right);
        tv_seckill= (TextView)findViewById(R.id.tv_seckill);
        tv_phq= (TextView)findViewById(R.id.tv_phq);
        ll_right = (LinearLayout)findViewById(R.id.ll_right);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_right = (TextView)findViewById(R.id.tv_right);
        
        tv_title.setText(R.string.lb_seckill);
        ll_right.setVisibility(View.VISIBLE);
        iv_left.setImageResource(R.drawable.sy_top_arrow_left);
        tv_right.setText(R.string.lb_all);
        // The right-hand area opens SecKillAreaAct with a bcType extra naming the all-areas
        // action.
        ll_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext,SecKillAreaAct.class);
                intent.putExtra("bcType", "com.dalvadex.popular.action.ACTION_SECKILL_AREA_ALL");
                startActivity(intent);
            }
        });
        fragmentManager = getSupportFragmentManager();
        tabOnClickListener = new TabOnClickListener();
        iv_left.setOnClickListener(tabOnClickListener);
        tv_seckill.setOnClickListener(tabOnClickListener);
        tv_phq.setOnClickListener(tabOnClickListener);
        
        // Called last because showFragment needs fragmentManager, and setTabState needs the tab
        // views found above.
        showFragment();
    }
    /*
     * 显示fragment
     */
    public void showFragment(){
        // A new transaction per call; hideFragment adds its hide steps to this same transaction,
        // so the hide and show steps are committed together.
        transaction = fragmentManager.beginTransaction();
        hideFragment();
        switch (currentNum) {
        case TAB_GOODSSECKILL:
            setTabState();
            // Each fragment is created and added once, on its first selection; later selections
            // only show the existing instance, keeping its state. Example: tapping tv_seckill adds
            // SecKillFmt and hides the goods fragment, then tapping tv_phq shows the goods
            // fragment and hides SecKillFmt.
            if(pHqFmt==null){
            	pHqFmt = new GoodsSecKillFmt();
                transaction.add(R.id.ll_main_content, pHqFmt);
            }else{
                transaction.show(pHqFmt);
            }
            break;
        case TAB_SECKILL://秒杀
            setTabState();
            if(seckillFmt==null){
            	seckillFmt = new SecKillFmt();
                transaction.add(R.id.ll_main_content, seckillFmt);
            }else{
                transaction.show(seckillFmt);
            }
            break;
        default:
            break;
        }
        
        // commitAllowingStateLoss lets a tab switch commit even after the activity's state has
        // been saved, instead of throwing.
        transaction.commitAllowingStateLoss();
    }
    
    /**
     * 隐藏当前未选中的fragment
     */
    private void hideFragment(){
        // Only fragments already created can be hidden; the one matching currentNum is left alone
        // so showFragment can show it.
        if(pHqFmt!=null&&currentNum!=TAB_GOODSSECKILL){
            transaction.hide(pHqFmt);
        }
        if(seckillFmt!=null&&currentNum!=TAB_SECKILL){
            transaction.hide(seckillFmt);
        }
    }
    
    
    /**
     * Handles the back arrow and both tab labels; tab clicks set currentNum before calling
     * showFragment, which reads it.
     */
    class TabOnClickListener implements View.OnClickListener{
	     @Override
	    public void onClick(View v) {
	         switch (v.getId()) {
	         case R.id.iv_left:
	             finish();
	             break;
	         case R.id.tv_seckill:
	             currentNum = TAB_SECKILL;
	             showFragment();
	             break;
	         case R.id.tv_phq:
	             currentNum = TAB_GOODSSECKILL;
	             showFragment();
	             break;
	         default:
	             break;
	         }
	    }
    }
    /**
     * 设置状态
     */
    private void setTabState(){
        // Both tabs are first reset to the unselected look, then only the current one is restyled,
        // so a switch never leaves two tabs highlighted.
        tv_seckill.setBackgroundResource(R.drawable.bc_ffffff_transparent_left);
        tv_seckill.setTextColor(getResources().getColor(R.color.color_ffffff));
        tv_phq.setBackgroundResource(R.drawable.bc_ffffff_transparent_right);
        tv_phq.setTextColor(getResources().getColor(R.color.color_ffffff));
        
        switch (currentNum) {
        case TAB_GOODSSECKILL:
            tv_phq.setBackgroundResource(R.drawable.bc_ffffff_ffffff_right);
            tv_phq.setTextColor(getResources().getColor(R.color.color_d9381c));
            break;
        case TAB_SECKILL:
            tv_seckill.setBackgroundResource(R.drawable.bc_ffffff_ffffff_left);
            tv_seckill.setTextColor(getResources().getColor(R.color.color_d9381c));
            break;
        default:
            break;
        }
    }
    
    /**
     * Public so other code can ask for confirmation; confirming calls goodsSeckill with the same
     * msg, then closes the dialog.
     */
    public void showSecKillDialog(final GMsg msg){
    	// Each call replaces myDialog, so onDestroy dismisses only the most recent dialog.
    	myDialog = new AlertDialog.Builder(mContext).create();
		// show() comes before setContentView because the custom layout is meant to replace the
		// window content the AlertDialog sets up when shown.
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_confirm);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		TextView tv_content = (TextView)myDialog.findViewById(R.id.tv_content);
		tv_content.setText(R.string.lb_sure_seckill);
		
		TextView tv_cancel = (TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
		TextView tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	goodsSeckill(msg);
                myDialog.dismiss();
            }
        });
    }
    
    /*
     * 秒杀已结束提示，可选择联系对方并进入群聊
     */
    private void showSecKillFinishDialog(final SyLR gp){
    	// Reached only from the "-5" result, which leaves isLoading set and the TAG progress
    	// dialog open, so both buttons clear them.
    	myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.dialog_confirm);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		TextView tv_content = (TextView)myDialog.findViewById(R.id.tv_content);
		tv_content.setText(R.string.lb_seckill_finished_tips);
		
		TextView tv_cancel = (TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
		TextView tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
		tv_cancel.setText(R.string.lb_ignore);
		tv_sure.setText(R.string.lb_contact_him);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                isLoading = false;
                DialogUtils.disProgress(TAG);
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(gp!=null){
                    // The group from the response is saved and announced with ACTION_GROUP_UPDATE
                    // only when it is not already in the database, so a repeat contact does not
                    // store it twice.
                    boolean isExistGp = GpDao.isExistGp(mApp.db, gp.getGno());
                    if(!isExistGp){
                    	GpDao.saveSyGp(mApp.db, gp);
                    	Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
                    	intent.putExtra("gno", gp.getGno());
                    	LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
            		
                    // Same order as the "0" success path in GetSecKillHandler: the
                    // finish-group-chat broadcast goes out before GroupChatAct is started for this
                    // gno.
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_FINSH_GROUPCHAT"));
                    Intent intent = new Intent(mContext,GroupChatAct.class);
                    intent.putExtra("gno", gp.getGno());
            		mContext.startActivity(intent);
            	}
                myDialog.dismiss();
                isLoading = false;
                DialogUtils.disProgress(TAG);
            }
        });
    }
    
    /**
     * 秒杀
     */
    private void goodsSeckill(GMsg msg){
		// A null msg does nothing and shows no message; when offline or busy, an error message is
		// shown and nothing is posted.
		if(null!=msg){
			if(mApp.isNetworkConnected()){
				if(!isLoading){
					isLoading = true;
					params = new RequestParams(http_url+"/god/sell/v2/sresp");
					// The request body carries only reqid, taken from the message's gmid.
					params.addBodyParameter("reqid", msg.getGmid());
					
					// The progress dialog is registered under TAG, the key every
					// DialogUtils.disProgress(TAG) call in this class passes.
					progressDialog = DialogUtils.showProgress(TAG,mContext, "", false);
					setProgressDialogDismissListen();
					// Passing this as the HttpCallBack lets getHttp store the Cancelable; the
					// response goes to getSeckillHandler.
					HttpUtil.getInstance().HttpPost(params, getSeckillHandler, null, this);
				}else{
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
				}
			}else{
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			}
		}
    	
    }
    
    private void setProgressDialogDismissListen(){
		if(progressDialog!=null){
			// Whenever the progress dialog goes away, the pending request is cancelled and the
			// busy flag cleared, so closing it does not leave goodsSeckill locked.
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if(canceable!=null){
						canceable.cancel();
						canceable=null;
					}
					isLoading = false;
				}
			});
		}
    }

    @Override
    public void onFail(RequestParams params, Handler handler, RespData data) {
    	// Clears the busy flag and the progress dialog before showing the generic server error.
    	isLoading = false;
    	DialogUtils.disProgress(TAG);
    	DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
    }
    
    /**
     * 获取秒杀单结果
     *
     */
    private static class GetSecKillHandler extends Handler{
    	 /**
    	  * Static class with a weak reference, so queued messages do not keep a finished activity
    	  * alive; once the activity is gone or msg.obj is null, the message is ignored.
    	  */
    	 WeakReference<MainSecKillAct> mActReference;

         GetSecKillHandler(MainSecKillAct act) {
             this.mActReference = new WeakReference<MainSecKillAct>(act);
         }
         
         @Override
        public void handleMessage(Message msg) {
             final MainSecKillAct act = mActReference.get();
            if(act!=null&&msg.obj!=null){
            	// msg.what selects the branch: 0 is parsed as a SyLR seckill result, 1 is passed
            	// to act.handleSyMessage, and any other value only clears the busy state.
            	switch (msg.what) {
				case 0:
					SyLR gp = SyLR.fromJson(msg.obj.toString());
					if(gp!=null){
						// The response's error string picks the outcome: "0" saves the group if it
						// is new and opens its chat, "-5" shows the finish dialog, "-2" shows
						// lb_seckill_finished, and other codes or an unparsable body show
						// msg_err_server.
						if("0".equals(gp.getError())){
							if(gp!=null){
	                        	boolean isExistGp = GpDao.isExistGp(mApp.db, gp.getGno());
	                        	if(!isExistGp){
			                        GpDao.saveSyGp(mApp.db, gp);
			                        Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
			                        intent.putExtra("gno", gp.getGno());
			                        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
	                        	}
	                        	
		                	    DialogUtils.disProgress(TAG);
		                	    LocalBroadcastManager.getInstance(act).sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_FINSH_GROUPCHAT"));
	                            Intent intent = new Intent(act,GroupChatAct.class);
	                            intent.putExtra("gno", gp.getGno());
	                    		act.startActivity(intent);
	                        }
						}else{
							// "-5" skips the resets below because the finish dialog's buttons do
							// them after the user answers.
							if("-5".equals(gp.getError())){
								act.showSecKillFinishDialog(gp);
							}else{
								if("-2".equals(gp.getError())){
									DialogUtils.showMessage(act, act.getString(R.string.lb_seckill_finished));
								}else{
									DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
								}
								act.isLoading = false;
								DialogUtils.disProgress(TAG);
							}
						}
					}else{
						DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
						act.isLoading = false;
						DialogUtils.disProgress(TAG);
					}
					break;
				case 1:
					act.handleSyMessage(msg.obj);
					act.isLoading = false;
					DialogUtils.disProgress(TAG);
					break;
				default:
					act.isLoading = false;
					DialogUtils.disProgress(TAG);
					break;
				}
            }
        }
    }
    /**
     * 重新发起同一请求
     */
    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData data) {
		// Posts the same params again with the same handler and this callback, so the next outcome
		// takes the same path.
		HttpUtil.getInstance().HttpPost(params, handler, null, this);
    }
    @Override
    public void getHttp(Cancelable cancelable) {
    	// Kept so the progress dialog's dismiss listener can cancel the request in flight.
    	this.canceable = cancelable;
    	
    }
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Closes both dialogs and the TAG progress so none outlives the destroyed activity's
    	// window.
    	if(progressDialog!=null)progressDialog.dismiss();
    	if(myDialog!=null)myDialog.dismiss();
		DialogUtils.disProgress(TAG);
    }
    
}
