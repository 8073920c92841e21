/*
 * A ListView adapter for LiveRoomListMAct that draws every LRoom with LiveRoomAdapter.bindRoom on
 * item_live_room. Rows look the same as in LiveRoomAdapter, but there are no ad rows and only one
 * view type. A tap calls act.enterLiveRoomProAct with the row's room, and that activity decides
 * where to go. The pics list and picIdexMap are passed to each bind in the same way as in
 * LiveRoomAdapter.
 */
package com.dalvadex.popular.act.chat.liveroom.list;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.chat.liveroom.LiveRoomAdapter;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.model.liveroom.LRoom;
import com.dalvadex.popular.model.picwall.PicWall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播间列表: 点击一行先看直播间有没有商品 (有就打开商品列表, 没有就进入直播间)
 */
public class LiveRoomListAdapter extends BaseAdapter {

    private MyApp mApp;
    private LiveRoomListMAct act;
    private List<LRoom> rooms;
    public List<PicWall> pics = new ArrayList<PicWall>();
    public Map<String, Integer> picIdexMap = new HashMap<String, Integer>();

    public LiveRoomListAdapter(MyApp mApp, LiveRoomListMAct act, List<LRoom> rooms) {
        this.mApp = mApp;
        this.act = act;
        this.rooms = rooms;
    }

    @Override
    public int getCount() {
        return rooms == null ? 0 : rooms.size();
    }

    @Override
    public Object getItem(int position) {
        return rooms.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // There is a single view type, so any recycled view already has the item_live_room layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(act).inflate(R.layout.item_live_room, parent, false);
        }
        final LRoom room = rooms.get(position);
        LiveRoomAdapter.bindRoom(act, convertView, room, pics, picIdexMap);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.enterLiveRoomProAct(room);
            }
        });
        return convertView;
    }
}
