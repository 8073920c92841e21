/*
 * Offers the "all" area and, when the latest location fix has a city, that city as a second
 * choice. Tapping a row sends a local broadcast whose action is the caller's "bcType" extra, with
 * the chosen SecKillArea under "area", then closes. The caller has to listen on
 * LocalBroadcastManager to receive the choice.
 */
package com.dalvadex.popular.act.seckill.area;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.db.LocationDataDao;
import com.dalvadex.popular.model.location.LocationData;
import com.dalvadex.popular.model.seckill.SecKillArea;
import com.dalvadex.popular.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择秒杀地区: "全部" 或最近定位的城市; 选中后以 extra bcType 为 action 发本地广播 (extra "area") 并关闭
 */
public class SecKillAreaAct extends BaseAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_list);
        initView(getString(R.string.lb_live_seckill_area), (TextView) findViewById(R.id.tv_title), (ImageView) findViewById(R.id.iv_left), null, this);
        final List<SecKillArea> areas = new ArrayList<SecKillArea>();
        // "All" is always first, so the list is never empty; its id is a fixed string and its name
        // is localized.
        areas.add(new SecKillArea("SecKillArea_All", getString(R.string.lb_all)));
        LocationData loc = LocationDataDao.getLatestLocation(mApp.db);
        if (loc != null && !StringUtils.isEmpty(loc.getCity())) {
            // The city is used both as the id and as the shown name.
            areas.add(new SecKillArea(loc.getCity(), loc.getCity()));
        }
        // names runs parallel to areas, so a clicked position indexes both lists.
        List<String> names = new ArrayList<String>();
        for (SecKillArea a : areas) {
            names.add(a.getNm());
        }
        ListView lv = (ListView) findViewById(R.id.lv_list);
        lv.setAdapter(new ArrayAdapter<String>(this, R.layout.item_phq, R.id.tv_content, names));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The action is read when the row is clicked, not when the screen is created.
                Intent intent = new Intent(getIntent().getStringExtra("bcType"));
                intent.putExtra("area", areas.get(position));
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                finish();
            }
        });
    }
}
