/*
 * Dialog-style activity that offers an app update and starts the download. The version and
 * description arrive as the "ver" and "desc" extras and are combined into the message text.
 * Tapping OK first checks storage permission. When it is missing, Android 6.0 and later request it
 * with code 2, and older releases show a dialog pointing to the app's system settings. With
 * permission in place, a non-cancellable progress dialog is shown and handed to
 * DownloadAppService. A denial reported to onRequestPermissionsResult leads to the same settings
 * dialog, while a grant leaves the user to tap OK again.
 */
package com.dalvadex.popular.act;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.albums.MyAlbumAct;
import com.dalvadex.popular.app.DownloadAppService;
import com.dalvadex.popular.utils.StringUtils;

/**
 * <p>
 * 功能：(版本更新)
 * </p>
 *
 **/
public class updateNoticeAct extends Activity {

    public static final String TAG = "updateNoticeAct";
    ProgressDialog pd; // 进度条
    private String ver; // 版本号
    private String desc; // 描述
    private Context mContext; // 上下文对象
    /**
     * Created on first use and reused by later calls to toPermissionSettingDialog.
     */
    private AlertDialog toSettingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_update_notice);
        //传入参数
        ver = getIntent().getStringExtra("ver");
        desc = getIntent().getStringExtra("desc");
        mContext = this;
        //点击不会消失
        setFinishOnTouchOutside(false);
        //设置此dialog显示在屏幕的什么位置 center
        getWindow().setGravity(Gravity.CENTER);
        //设置内容
        StringBuilder sb = new StringBuilder();
        // The version line is added only when ver is non-empty, and the content falls back to a
        // stock description when desc is empty. Example: ver "2.1" and desc "fixes" give the
        // new-version label, "2.1", a blank line, the content label and "fixes".
        if(!StringUtils.isEmpty(ver)) {
            sb.append(getResources().getString(R.string.lb_new_version)).append(ver).append("\n\n"); // 版本信息
        }
        sb.append(getResources().getString(R.string.lb_update_content));// 更新内容
        if(!StringUtils.isEmpty(desc)) {
            sb.append(desc);
        } else {
            sb.append(getResources().getString(R.string.lb_update_experience)); // 修复bug，优化了用户体验
        }
        TextView content = (TextView) findViewById(R.id.umeng_update_content);
        content.setText(sb.toString());

        //点击确定更新
        findViewById(R.id.umeng_update_id_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 版本6.0需要申请权限
                if(!MyAlbumAct.checkReadPermissions(mContext)) {
                    if(Build.VERSION.SDK_INT >= 23) {
                        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
                        // Request code 2 is matched in onRequestPermissionsResult.
                        requestPermissions(permissions, 2);
                    } else {
                        toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
                    }
                } else {
                    // 开启服务'更新'
                    pd = new ProgressDialog(mContext);
                    // Not cancellable, so neither back nor an outside touch can dismiss the dialog
                    // during the download.
                    pd.setCancelable(false);// 必须一直下载完，不能中断
                    pd.setCanceledOnTouchOutside(false);
                    pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    pd.setMessage(getResources().getString(R.string.lb_down_new_apk_ing));
                    // Progress and maximum are shown as KB values through the two %d placeholders.
                    pd.setProgressNumberFormat("%dKB / %dKB");
                    pd.show(); // 显示进度对话框
                    // The dialog goes to DownloadAppService with the version and this context;
                    // execute is called with an empty argument array.
                    DownloadAppService update = new DownloadAppService(ver, mContext, pd);
                    update.execute(new String[0]);
                }
            }
        });
        //取消
        findViewById(R.id.umeng_update_id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 关闭此页面
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;
        // Back bypasses super.onKeyDown and returns false; other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 不做任何处理
            returnValue = false;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    /**
     * param mContext  上下文
     * 权限设置提示
     */
    public void toPermissionSettingDialog(Context mContext, String tip) {
        // A null context returns without showing anything.
        if(mContext == null) {
            return;
        }
        if(toSettingDialog == null) {
            toSettingDialog = new AlertDialog.Builder(mContext).create();
        }
        // show() runs before setContentView so the custom layout replaces the content the
        // AlertDialog installs when shown; the tip text and OK label are then set on that layout.
        toSettingDialog.show();
        toSettingDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);
        toSettingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) toSettingDialog.findViewById(R.id.tv_content)).setText(tip);
        TextView tv_sure = (TextView) toSettingDialog.getWindow().findViewById(R.id.tv_sure);
        tv_sure.setText(mContext.getString(R.string.lb_ts_pull_adialog_ok));
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSettingDialog.dismiss();
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // API 9 and later open the system app details page for this package through a
                // package URI; API 8 and earlier target the older InstalledAppDetails screen with
                // the package name passed as an extra.
                if(Build.VERSION.SDK_INT >= 9){
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
                    startActivity(intent);
                } else if (Build.VERSION.SDK_INT <= 8) {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only code 2 with a non-empty result is handled, and only the first result, the write
        // permission, is checked; a grant takes no action here.
        if(grantResults.length > 0 && requestCode == 2) {
            if(grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
            }
        }
    }
}
