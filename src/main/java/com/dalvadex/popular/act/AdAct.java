/*
 * Shows an advertisement image full screen and closes itself after about three seconds. The AdData
 * arrives as the serializable extra "ad" and is read before init() loads its image and wires the
 * two click targets. A DismissCountDown started at the end of onCreate finishes the activity with
 * no exit animation, unless the close button or destruction comes first; onDestroy cancels it.
 */
package com.dalvadex.popular.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.web.CommonWebAct;
import com.dalvadex.popular.model.ad.AdData;
import com.dalvadex.popular.utils.ImageUtil;

/**
 * <p>
 * 功能：广告展示
 * </p>
 *
 **/
public class AdAct  extends Activity {

    public Context mContext=this;
    private ImageView iv_ad_id;
    private AdData ad;
    /**
     * Timer that ends the ad; set to null after onDestroy cancels it.
     */
    private DismissCountDown dismissCountDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.act_welcome_ad);
        //获取值
        ad = (AdData) getIntent().getSerializableExtra("ad");
        init();
        //开始计时
        dismissCountDown = new DismissCountDown(3000, 1000);
        dismissCountDown.start();
    }

    private void init() {
        //点击不会消失
        setFinishOnTouchOutside(false);
        //设置此dialog显示在屏幕的什么位置 Top
        getWindow().setGravity(Gravity.TOP);
        //拿到图片资源 修改大小  设置监听
        iv_ad_id = (ImageView) findViewById(R.id.iv_ad_id);
        ImageLoader.getInstance().displayImage(ad.getImg(), iv_ad_id, ImageUtil.getAdOptionsInstance());
        //关闭图片
        findViewById(R.id.tv_ad_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭,一切照旧
                finish();
            }
        });
        //图片点击超链接
        findViewById(R.id.rl_tv_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both "PRO" and "URL" open CommonWebAct with the ad's url under the "url" extra;
                // any other click value, or a null ad, makes the tap do nothing and leaves the
                // timer running.
                if(ad!=null){
                    if("PRO".equals(ad.getClick())){
                        //内页
                        Intent proIntent = new Intent(mContext, CommonWebAct.class);
                        proIntent.putExtra("url", ad.getUrl());
                        startActivity(proIntent);
                    } else if("URL".equals(ad.getClick())) {
                        //外链
                        Intent proIntent = new Intent(mContext, CommonWebAct.class);
                        proIntent.putExtra("url", ad.getUrl());
                        startActivity(proIntent);
                    }
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops a pending onFinish from calling finish() on an activity that is already
        // destroyed.
        if (dismissCountDown != null) {
            dismissCountDown.cancel();
        }
        dismissCountDown = null;
    }

    /**
     * Counts down only to close the ad; tick callbacks are ignored.
     */
    private class DismissCountDown extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public DismissCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            finish();
            // Passing 0,0 right after finish() suppresses the exit transition animation.
            overridePendingTransition(0,0);
        }
        @Override
        public void onTick(long millisUntilFinished) {
        }
    }
}
