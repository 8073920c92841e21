/*
 * Builds a centered name-and-QR-code layout in code and fills it from the stored login user.
 */
package com.dalvadex.popular.act.add.friend;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.utils.BitmapUtil;

/**
 * 我的二维码: 当前用户的名字和他的名片二维码 (与公众号名片同样的格式, 扫码后打开他的资料)
 */
public class MyCodeAct extends BaseAct {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.lb_show_my_code);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		TextView tv_name = new TextView(this);
		ImageView iv_code = new ImageView(this);
		root.addView(tv_name);
		root.addView(iv_code);
		setContentView(root);

		// With no stored user, the name and code stay empty and nothing else is shown.
		LoginUser login = UserProfileDao.getLoginUserInfo(mApp.db);
		if (login != null) {
			tv_name.setText(login.getNm());
			// The QR text is the lb_qc_split format string filled with the SSL service URL, the
			// person marker string and the user's no, in that order; any code that reads the scan
			// must expect the same format.
			iv_code.setImageBitmap(BitmapUtil.createQRCodeByString(getString(R.string.lb_qc_split,
					getString(R.string.http_ssl_service_url), getString(R.string.lb_qc_person), login.getNo())));
		}
	}
}
