/*
 * Shows the report target as one padded text view. The group name is used when "gp" is present,
 * otherwise the text of "msg", otherwise the "uid" string; the first extra present wins, and all
 * three absent leaves the text empty.
 */
package com.dalvadex.popular.act.report;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.msg.GMsg;

/**
 * 举报: 对象是用户 ("uid"), 群 ("gp") 或一条消息 ("msg")
 */
public class ReportWebAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lb_report);
        SyLR gp = (SyLR) getIntent().getSerializableExtra("gp");
        GMsg msg = (GMsg) getIntent().getSerializableExtra("msg");
        TextView tv = new TextView(this);
        tv.setPadding(32, 32, 32, 32);
        tv.setText(gp != null ? gp.getNm() : msg != null ? msg.getMsg() : getIntent().getStringExtra("uid"));
        setContentView(tv);
    }
}
