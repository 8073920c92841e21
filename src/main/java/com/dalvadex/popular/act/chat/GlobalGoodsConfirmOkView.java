/*
 * RecyclerView holder for a "payment successful" chat message that shows a time header and the
 * order code. paySuccessfulFillData uses the same header rule as the video row, then parses the
 * message body into SyGoodsPaySuccessful. Tapping the order code opens MyWebAct on the confirm
 * URL. getUrlsplitToken adds the stored access token only when that URL is on the app's own
 * service host.
 */
package com.dalvadex.popular.act.chat;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.my.MyWebAct;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.model.goods.SyGoodsPaySuccessful;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.utils.DateUtil;
import com.dalvadex.popular.utils.FormatUitl;
import com.dalvadex.popular.utils.StringUtils;

import java.util.Date;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * 支付成功
 */
public class GlobalGoodsConfirmOkView extends RecyclerView.ViewHolder {

    public TextView tv_date;
    public TextView tv_id;


    public GlobalGoodsConfirmOkView(View itemView) {
        super(itemView);

        tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        tv_id = (TextView) itemView.findViewById(R.id.tv_id);
    }

    /**
     * Call on every bind. Each path sets or clears the text, tag and click listener, so a recycled
     * holder never keeps a previous order.
     */
    public void paySuccessfulFillData(final GroupChatAct act, String uoid, final GMsg msg, long lastLts) {
        if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
            tv_date.setVisibility(View.VISIBLE);
            if (DateUtil.isToday(msg.getLts())) {
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            tv_date.setVisibility(View.GONE);
        }

        // A failed parse and an empty order code both clear the field and remove its click target.
        SyGoodsPaySuccessful pm = SyGoodsPaySuccessful.fromJson(msg.getMsg());
        if (pm != null) {
            if (!StringUtils.isEmpty(pm.getOrderCode())) {
                tv_id.setTag(pm);
                tv_id.setText(pm.getOrderCode());
                tv_id.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The payload is read back from the view tag set during this bind, so the
                        // click opens the order currently shown.
                        SyGoodsPaySuccessful xgps = (SyGoodsPaySuccessful) v.getTag();
                        Intent intent = new Intent(act, MyWebAct.class);
                        intent.putExtra("url", getUrlsplitToken(xgps.getConfirmUrl()));
                        intent.putExtra("title", act.getString(R.string.lb_order_details));
                        act.startActivity(intent);
                    }
                });

            } else {
                tv_id.setText("");
                tv_id.setTag(null);
                tv_id.setOnClickListener(null);
            }
        } else {
            tv_id.setText("");
            tv_id.setTag(null);
            tv_id.setOnClickListener(null);
        }
    }

    /**
     * 设置跳转URL: 自己服务器的地址带上登录令牌, 别的主机原样打开
     *
     * @param url
     */
    private String getUrlsplitToken(String url) {
        // A URL on any other host is returned unchanged, so the token is only appended for the
        // app's service host.
        if (!StringUtils.isSameHost(url, MyApp.getContext().getString(R.string.http_service_url))) {
            return url;
        }
        StringBuilder sb = new StringBuilder(url);
        DbManager db = x.getDb(MyApp.daoConfig);
        if (url.indexOf("?") > -1) {
            sb.append("&access_token=").append(LoginDao.getToken(db));
        } else {
            sb.append("?access_token=").append(LoginDao.getToken(db));
        }
        return sb.toString();
    }
}
