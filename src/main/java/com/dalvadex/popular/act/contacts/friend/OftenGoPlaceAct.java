/*
 * Lists the "areas" string-list extra one entry per line in a padded TextView under the
 * often-visited title.
 */
package com.dalvadex.popular.act.contacts.friend;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.dalvadex.popular.R;

/**
 * 好友常去的地区 ("oid", "open", 地区列表 "areas")
 */
public class OftenGoPlaceAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lb_area_always_go);
        TextView tv = new TextView(this);
        tv.setPadding(32, 32, 32, 32);
        // A missing "areas" extra shows empty text; the null check keeps TextUtils.join from
        // receiving null.
        tv.setText(getIntent().getStringArrayListExtra("areas") == null ? "" : TextUtils.join("\n", getIntent().getStringArrayListExtra("areas")));
        setContentView(tv);
    }
}
