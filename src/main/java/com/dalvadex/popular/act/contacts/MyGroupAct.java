/*
 * Lists the user's groups, read once from local storage when the screen is built, and opens the
 * chosen group's chat. Tapping a row sends a finish-group-chat action over the local broadcast
 * manager, starts GroupChatAct with that group's gno, and closes this screen. The HttpUtil
 * callbacks only log and dismiss the progress dialog when it is showing. getHttp keeps the request
 * handle so onDestroy can cancel it.
 */
package com.dalvadex.popular.act.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class MyGroupAct extends BaseAct implements HttpUtil.HttpCallBack {

    private static final String TAG = "MyGroupAct";
    private TextView tv_title;
    private ImageView iv_left;
    private LinearLayout ll_search_id;
    private ListView lv_my_group;
    private Context mContext;
    private MyGroupAdapter adapter;
    private List<SyLR> showList;
    /**
     * Set by getHttp; cancelled and cleared in onDestroy so a pending request does not outlive the
     * screen.
     */
    private org.xutils.common.Callback.Cancelable canceable;
    MyProgressDialog progressDialog;
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact_my_group);
        mContext = this;
        initView();
    }

    void initView(){
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        super.initView(getString(R.string.lb_group_chat_list),tv_title,iv_left,null,this);

        lv_my_group = (ListView) findViewById(R.id.lv_my_group);
        ll_search_id = (LinearLayout) findViewById(R.id.iv_search_id);
        ll_search_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyGroupAct.this,MyGroupSearchAct.class);
                startActivity(intent);
            }
        });
        showList = new ArrayList<>();
        // The lookup runs again for each check and for the copy. A null or empty result leaves the
        // list empty.
        if(GpDao.findMyGroupInLR(mApp.db) != null && GpDao.findMyGroupInLR(mApp.db).size() > 0){
            showList.addAll(GpDao.findMyGroupInLR(mApp.db));
        }
        adapter = new MyGroupAdapter(mContext,showList,new MyGroupListener());
        lv_my_group.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(canceable != null){
            canceable.cancel();
            canceable =null;
        }
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);
    }

    @Override
    public void onFail(RequestParams requestParams, Handler handler, RespData respData) {
        Log.e(TAG,"onFail");
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(RequestParams requestParams, Handler handler, RespData respData) {
        Log.i(TAG,"onSuccess");
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable cancelable) {
        Log.i(TAG,"getHttp");
        this.canceable = cancelable;
    }

    class MyGroupListener implements MyGroupAdapter.IMyGroupListener{

        @Override
        public void onItemClick(int position, String action) {
            // Ignores positions past the end of the list, so a stale click cannot read an index
            // that no longer exists.
            if(showList != null && showList.size() > 0 && showList.size() > position){
                SyLR gp = showList.get(position);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_FINSH_GROUPCHAT"));
                Intent intent = new Intent(mContext,GroupChatAct.class);
                intent.putExtra("gno",gp.getGno());
                mContext.startActivity(intent);
                // Closing this screen means leaving the chat does not come back to the group list.
                finish();
            }
        }
    }
}
