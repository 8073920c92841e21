/*
 * Splash activity that sets up app-wide state and then routes to the main screen or the login
 * screen. onCreate loads the video compression binary, stores the screen width in Const, and stops
 * push delivery when no user is logged in. Routing runs after a 1.5 s delay on a cold start, or at
 * once when BaseAct.beActive is already true. A logged-in user goes to MainAct with push resumed;
 * a logged-out user goes to MainAct once, while the LOG_GUIDE_APP stamp reads "0", and to
 * LoginSpeAct after that. onResume and onPause start and stop the location service, and onResume
 * can trigger a one-time message pull.
 */
package com.dalvadex.popular.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.login.LoginSpeAct;
import com.dalvadex.popular.act.videocompress.Compressor;
import com.dalvadex.popular.act.videocompress.InitListener;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.AppDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.model.TimeStamp;
import com.dalvadex.popular.service.GroupMsgReceiveService;
import com.dalvadex.popular.service.LocatedFromAmapService;
import com.dalvadex.popular.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * <p>
 * 功能：欢迎页
 * </p>
 *
 **/
public class WelcomeAct extends Activity {
    public Context mContext = this;
    /**
     * Delay in milliseconds before routing on a cold start.
     */
    private final int WELCOME_DISPLAY_LENGHT = 1500;
    private final Handler mHandler = new Handler();
    /**
     * Static, so it is fetched from getApplication() only on the first create in the process and
     * reused afterwards.
     */
    protected static MyApp mApp; // 核心
    /**
     * Key of the stored time stamp that marks whether the one-time entry to MainAct without login
     * has been used.
     */
    String LOG_GUIDE_APP = "LOG_GUIDE_APP";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(mApp==null){
            mApp = (MyApp) getApplication();
        }
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_welcome);
        //加载视频压缩库
        Compressor compressor=new Compressor(this);
        // The load result is only logged; routing below does not depend on it.
        compressor.loadBinary(new InitListener(){
            @Override
            public void onLoadSuccess() {
                Log.v("welcome" ,"load library succeed");
            }
            @Override
            public void onLoadFail(String reason) {
                Log.i("welcome" ,"load library fail:"+reason);
            }
        });
        // 获取屏幕的宽高
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Only the width is kept, in a static field shared through Const.
        Const.screenWidth = mDisplayMetrics.widthPixels;
        //加密
        MobclickAgent.enableEncrypt(true);

        // 未登陆状态下停止推送
        if(!LoginDao.isLogin(mApp.db)) {
            JPushInterface.stopPush(getApplicationContext());//启用了 API 接口后，如果您需要在调用 stopPush 之后调用 resumePush，APP 需要负责在 resumePush 之后自己调用 setAlias/setTags 接口。
        }
        //延时后进入主页
        if(!BaseAct.beActive) {
            // 还未启动过程序
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(!LoginDao.isLogin(mApp.db)){
                        String ts = AppDao.getTimeStamp(mApp.db,LOG_GUIDE_APP);
                        // A "0" stamp sends the user to MainAct without login once; saving the
                        // stamp as "1" makes later launches fall through to LoginSpeAct. Push is
                        // resumed here because it was stopped above for the logged-out state.
                        if("0".equals(ts)) {
                            TimeStamp uts = new TimeStamp();
                            uts.seturl(LOG_GUIDE_APP);
                            uts.setLts(String.valueOf(1));
                            AppDao.saveTimeStamp(mApp.db,uts);
                            BaseAct.beActive = true;
                            JPushInterface.resumePush(MyApp.getContext());
                            Intent intent = new Intent(WelcomeAct.this ,MainAct.class);
                            startActivity(intent);
                            finish();
                            // Returns early because beActive and finish() are already handled in
                            // this branch.
                            return;
                        } else {
                            Intent intent = new Intent(WelcomeAct.this, LoginSpeAct.class);
                            startActivity(intent);
                        }
                    } else {
                        JPushInterface.resumePush(MyApp.getContext());
                        Intent intent = new Intent(WelcomeAct.this ,MainAct.class);
                        startActivity(intent);
                    }
                    BaseAct.beActive = true;
                    finish();
                }
            },WELCOME_DISPLAY_LENGHT);
        } else {
            // Same routing as the delayed runnable, run at once; beActive is already true here,
            // though the guide branch sets it again.
            if(!LoginDao.isLogin(mApp.db)){
                String ts = AppDao.getTimeStamp(mApp.db,LOG_GUIDE_APP);
                if("0".equals(ts)) {
                    TimeStamp uts = new TimeStamp();
                    uts.seturl(LOG_GUIDE_APP);
                    uts.setLts(String.valueOf(1));
                    AppDao.saveTimeStamp(mApp.db,uts);
                    BaseAct.beActive = true;
                    JPushInterface.resumePush(MyApp.getContext());
                    // 进入主页
                    Intent intent = new Intent(WelcomeAct.this, MainAct.class);
                    startActivity(intent);
                    finish();
                    return;
                } else {
                    Intent intent = new Intent(WelcomeAct.this, LoginSpeAct.class);
                    startActivity(intent);
                }
            } else {
                JPushInterface.resumePush(MyApp.getContext());
                Intent intent = new Intent(WelcomeAct.this, MainAct.class);
                startActivity(intent);
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every pending callback keeps the delayed routing from starting activities after
        // the splash is gone, e.g. when it is closed within the 1.5 s.
        mHandler.removeCallbacksAndMessages(null);
        mContext = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        // Back sends the user to the home screen and then ends the whole process with
        // System.exit(0), rather than only finishing this activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent home = new Intent(Intent.ACTION_MAIN);
            home.addCategory(Intent.CATEGORY_HOME);
            startActivity(home);
            System.exit(0);
            returnValue = true;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 判断是否需要重新拉取消息
        String isStopPush = mApp.getCacheString("STOP_PULL");
        // STOP_PULL set to "Y" requests one pull; it is reset to "N" first so later resumes skip
        // it. The pull service starts only when an open id is stored.
        if (isStopPush != null && "Y".equals(isStopPush)) {
            mApp.saveCache("STOP_PULL", "N");
            String openId = LoginDao.getOpenId(mApp.db);
            if(!StringUtils.isEmpty(openId)){
                // 拉取接收消息的服务
                Intent msgIntent = new Intent(mContext ,GroupMsgReceiveService.class);
                msgIntent.putExtra("justLoading", true);
                // The group number is the fixed prefix "F_8888_" followed by the open id, e.g.
                // "F_8888_abc" for id "abc".
                msgIntent.putExtra("gno", "F_8888_".concat(openId));
                startService(msgIntent);
            }
            // Sets the JPush silence window from hour 0 minute 0 to hour 23 minute 59; this runs
            // whenever the flag was "Y", even without an open id.
            JPushInterface.setSilenceTime(getApplicationContext(),0,0,23,59);
        }
        // The location service runs only while this activity is in the foreground: started here,
        // stopped in onPause.
        Intent intent = new Intent(mContext, LocatedFromAmapService.class);
        startService(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Intent intent = new Intent(mContext, LocatedFromAmapService.class);
        stopService(intent);
    }
}
