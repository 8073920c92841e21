/*
 * Shows the text passed in the "txt" extra on a full page and closes when the text is
 * double-tapped.
 */
package com.dalvadex.popular.act.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.utils.StringUtils;

public class MsgConViewAct extends BaseAct {
    /**
     * Holds the click counter and the times of the first and second tap; all three reset after
     * each pair of taps.
     */
    private int countClick = 0;
    private long fClick = 0, sClick = 0;
    private String con;
    private TextView tv_con;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_msg_con_view);
        con = getIntent().getStringExtra("txt");
        initView();
    }

    void initView() {
        tv_con = (TextView) findViewById(R.id.tv_con);
        if (!StringUtils.isEmpty(con)) {
            tv_con.setText(con);
        }
        // 双击文本时关闭页面
        tv_con.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countClick++;
                if (countClick == 1) {
                    fClick = System.currentTimeMillis();
                } else if (countClick >= 2) {
                    sClick = System.currentTimeMillis();
                    // Example: taps at 1000 ms and 1150 ms differ by 150, under 200, so the page
                    // closes. Taps at 1000 ms and 1300 ms only reset, and the next tap starts a
                    // new pair.
                    if (sClick - fClick < 200) {
                        finish();
                    }
                    countClick = 0;
                    fClick = 0;
                    sClick = 0;
                }

            }
        });
    }
}
