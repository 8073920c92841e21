/*
 * Builds a list of places to attach to a share and returns the tapped one as "position"
 * (TripHisPosition). The latest location fix comes first, followed by places from this user's own
 * type-10 messages, newest first. add() drops entries that have neither a city nor a description,
 * and it drops repeats. An empty-state view shows when nothing is left.
 */
package com.dalvadex.popular.act.publish.tripshare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.db.LocationDataDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.model.hispositon.TripHisPosition;
import com.dalvadex.popular.model.location.LocationData;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.TripShare;
import com.dalvadex.popular.utils.StringUtils;

import org.xutils.ex.DbException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选发布地点: 最近的定位和自己以前分享过的地点, 选中的以 "position" (TripHisPosition) 返回
 */
public class PublishTripHistoryPositionAct extends BaseAct {
	/**
	 * Filled once in onCreate before the adapter is set; indices match the click positions.
	 */
	private List<TripHisPosition> list = new ArrayList<TripHisPosition>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_publish_his_position);
		initView(getString(R.string.trips_lb_his_position_title), (TextView) findViewById(R.id.tv_title),
				(ImageView) findViewById(R.id.iv_left), null, this);
		// Must run before the empty check and the adapter, because both read list.
		loadPositions();
		findViewById(R.id.tv_empty).setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
		ListView lv_position = (ListView) findViewById(R.id.lv_position);
		lv_position.setAdapter(new PublishTripHistoryPositionActAdapter(this, list));
		lv_position.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				setResult(RESULT_OK, new Intent().putExtra("position", list.get(position)));
				finish();
			}
		});
	}

	/** 最近的定位在前, 然后是自己的行程分享 (新的在前) 里的地点, 相同的只留一个 */
	private void loadPositions() {
		Set<String> seen = new HashSet<String>();
		// A location fix has no description; its district comes from getCty.
		LocationData loc = LocationDataDao.getLatestLocation(mApp.db);
		if (loc != null) {
			TripHisPosition p = new TripHisPosition();
			p.setSta(loc.getProv());
			p.setCt(loc.getCity());
			p.setDist(loc.getCty());
			p.setStr(loc.getStreet());
			p.setLng(loc.getLng());
			p.setLat(loc.getLat());
			add(p, seen);
		}
		List<GMsg> mine = null;
		try {
			// The second argument of orderBy asks for descending lts, so the newest share comes
			// first.
			mine = mApp.db.selector(GMsg.class).where("tp", "=", "10").and("oid", "=", LoginDao.getOpenId(mApp.db))
					.orderBy("lts", true).findAll();
		} catch (DbException e) {
		}
		if (mine == null) {
			return;
		}
		for (GMsg m : mine) {
			// Messages whose JSON does not parse are skipped.
			TripShare ts = TripShare.fromJson(m.getMsg());
			if (ts != null) {
				TripHisPosition p = new TripHisPosition();
				p.setSta(ts.getSta());
				p.setCt(ts.getCt());
				p.setDist(ts.getDist());
				p.setDes(ts.getDes());
				p.setStr(ts.getStr());
				p.setLng(ts.getLng());
				p.setLat(ts.getLat());
				add(p, seen);
			}
		}
	}

	private void add(TripHisPosition p, Set<String> seen) {
		// The key uses sta, ct, dist and des only, so places that differ just by street or
		// coordinates collapse into the first one seen; because the location fix is added first,
		// it wins. A null part prints as "null", e.g. "P|C|D|null".
		String key = p.getSta() + "|" + p.getCt() + "|" + p.getDist() + "|" + p.getDes();
		// Short-circuit: a rejected entry never calls seen.add, so it does not reserve its key.
		if ((!StringUtils.isEmpty(p.getCt()) || !StringUtils.isEmpty(p.getDes())) && seen.add(key)) {
			list.add(p);
		}
	}
}
