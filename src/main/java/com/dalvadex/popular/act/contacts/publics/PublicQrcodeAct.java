/*
 * Shows a public account's avatar, name and a QR code built from its number; the account arrives
 * as the "friend" extra. It can save that code to external storage as an image. The bitmap made in
 * initView is kept in bmpQc and shown in iv_qc_code, and the save button works only once that
 * bitmap exists. The scan link opens RichScanAct, and onDestroy recycles the bitmap.
 */
package com.dalvadex.popular.act.contacts.publics;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.qrc.RichScanAct;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.model.contacts.MyFriend;
import com.dalvadex.popular.utils.BitmapUtil;
import com.dalvadex.popular.utils.CameraUtil;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.circle.CircleImage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 公众号二维码
 *
 */
public class PublicQrcodeAct extends BaseAct {

    private TextView tv_title, tv_right;
    private ImageView iv_left, iv_right;

    private CircleImage tv_head_img;
    private TextView tv_head, tv_gp_name, tv_qc_code;
    private ImageView iv_qc_code;

    MyFriend friend;
    private Bitmap bmpQc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_public_qccode);
        // The cast yields null when the extra is missing. In that case initView only sets the
        // title, the scan link and the static text.
        friend = (MyFriend) getIntent().getSerializableExtra("friend");
        initView();
    }

    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        tv_right = (TextView) findViewById(R.id.tv_right);

        super.initView(getString(R.string.lb_official_qrcode), tv_title, iv_left, null, this);

        iv_right.setVisibility(View.GONE);

        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText(getString(R.string.lb_save));

        tv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 保存二维码到本地
                if(bmpQc != null){
                    saveQc();
                }
            }
        });

        tv_head_img = (CircleImage) findViewById(R.id.tv_head_img);
        tv_head = (TextView) findViewById(R.id.tv_head);
        tv_gp_name = (TextView) findViewById(R.id.tv_gp_name);

        iv_qc_code = (ImageView) findViewById(R.id.iv_qc_code);
        tv_qc_code = (TextView) findViewById(R.id.tv_qc_code);

        // friend 信息
        if (friend != null) {
            // 头像
            if (!TextUtils.isEmpty(friend.getImg())) {
                // A picture URL takes priority. Without one, and with a non-empty name, the avatar
                // falls back to a single letter drawn from the name.
                ImageLoader.getInstance().displayImage(friend.getImg(), tv_head_img,
                        ImageUtil.getHeadOptionsInstance());
                tv_head_img.setVisibility(View.VISIBLE);
            } else if (!StringUtils.isEmpty(friend.getNm())) {
                // Picks the first character that StringUtils.isChinese accepts. If none qualifies,
                // it uses the first character upper-cased, so "abc" gives "A". The name was
                // checked non-empty above, so index 0 exists.
                char[] nameChars = friend.getNm().toCharArray();
                String firstChar = null;
                for (int i = 0; i < nameChars.length; i++) {
                    if (StringUtils.isChinese((nameChars[i]))) {
                        firstChar = String.valueOf(nameChars[i]);
                        break;
                    }
                }

                if (StringUtils.isEmpty(firstChar)) {
                    firstChar = String.valueOf(nameChars[0]).toUpperCase();
                }
                tv_head.setText(firstChar);
                tv_gp_name.setText(friend.getNm());
                tv_head.setVisibility(View.VISIBLE);
            }
            // Sets the name on every avatar path, including the picture one.
            if(!TextUtils.isEmpty(friend.getNm())){
                tv_gp_name.setText(friend.getNm());
            }

            // 设置二维码
            String qc = "";

            // The code text is lb_qc_split filled with the service URL, lb_qc_person and the
            // account number. With no number, qc stays empty, no code is drawn, and saving stays
            // disabled.
            if (!StringUtils.isEmpty(friend.getNo())) {

                // 公众号二维码 给的no造的
                qc = getString(R.string.lb_qc_split,
                        getString(R.string.http_ssl_service_url),
                        getString(R.string.lb_qc_person), friend.getNo());
            }

            if (!StringUtils.isEmpty(qc)) {
                bmpQc = BitmapUtil.createQRCodeByString(qc);
                if (bmpQc != null) {

                    // The drawing cache is enabled here so saveQc can read the rendered view back
                    // with getDrawingCache.
                    iv_qc_code.setDrawingCacheEnabled(true);
                    iv_qc_code.buildDrawingCache();
                    iv_qc_code.setImageBitmap(bmpQc);
                }
            }
        }
        tv_qc_code.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs an analytics event before leaving for the scanner; this screen then
                // finishes.
                MobclickAgent.onEvent(mContext, "SY0177");
                Intent intent = new Intent(mContext, RichScanAct.class);
                startActivity(intent);
                finish();
            }
        });
        SpannableStringBuilder builder = new SpannableStringBuilder(
                getResources().getString(R.string.lb_sy_public_qc));
        ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_f7be81));
        // Colors the characters at indices 1 to 3 of the lb_sy_public_qc text; the end index 4 is
        // exclusive. setSpan throws if that string is shorter than four characters.
        builder.setSpan(redSpan, 1, 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ((TextView) findViewById(R.id.tv_qr_sy_id)).setText(builder);

        SpannableStringBuilder qrNav = new SpannableStringBuilder(
                tv_qc_code.getText());
        // Underlines the whole scan-link text so it reads as a link.
        qrNav.setSpan(new UnderlineSpan(), 0, qrNav.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        tv_qc_code.setText(qrNav);
    }

    File sdcardDir;
    StatFs sf;
    /**
     * Saves only when external storage is mounted and at least 2048 KB is free. Free space is
     * available blocks times block size, divided by 1024; for example, 1000 blocks of 4096 bytes
     * gives 4000 KB, which passes. The media-scanner broadcast then makes the new file visible to
     * gallery apps.
     */
    private void saveQc() {

        if(!android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){
            DialogUtils.showMessage(mContext, getString(R.string.msg_not_enough_space));
        }else{
            sdcardDir =Environment.getExternalStorageDirectory();
            sf =new StatFs(sdcardDir.getPath());
            long BlockSize=sf.getBlockSize();
            long availCount=sf.getAvailableBlocks();
            if((availCount*BlockSize/1024)<2048){
                DialogUtils.showMessage(mContext, getString(R.string.msg_not_enough_space));
            }else{
                // Saves the rendered view from the drawing cache, not bmpQc itself, so the file
                // matches what is on screen.
                Bitmap sBmp = iv_qc_code.getDrawingCache();
                if(PHOTO_DIR!=null&&!PHOTO_DIR.exists())
                {
                    PHOTO_DIR.mkdirs();
                }
                if (sBmp != null) {
                    // The file name comes from StringUtils.getPhotoFileName, inside the directory
                    // created just above if it was missing.
                    File mNewPhotoFile = new File(PHOTO_DIR, com.dalvadex.popular.utils.StringUtils.getPhotoFileName());
                    CameraUtil.saveBitmap(mNewPhotoFile.getAbsolutePath(), sBmp);
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    Uri uri = Uri.fromFile(mNewPhotoFile);
                    intent.setData(uri);
                    sendBroadcast(intent);
                    DialogUtils.showMessageCenter(this, getString(R.string.msg_bmp_saved, mNewPhotoFile.getAbsolutePath()));
                }
            }

        }

    }

    private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the QR bitmap's pixel memory; the isRecycled check avoids recycling it twice.
        if (bmpQc != null && !bmpQc.isRecycled()) {
            bmpQc.recycle();
        }
    }
}
