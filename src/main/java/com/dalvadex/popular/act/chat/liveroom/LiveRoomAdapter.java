/*
 * A ListView adapter for the list in LiveRoomListAct, with two row kinds chosen by whether an
 * LRoom has a non-null msg. A row with msg parses it as a LiveRoomAd, shows its title and picture,
 * and opens CommonWebAct with the ad url when tapped. Other rows are filled by the static bindRoom
 * and call act.enterRoom when tapped. bindRoom is public and static so LiveRoomListAdapter can
 * fill the same item_live_room layout. The pics list and picIdexMap fields are passed to the photo
 * grid adapter on every bind.
 */
package com.dalvadex.popular.act.chat.liveroom;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.adapter.TripImageGridAdapter;
import com.dalvadex.popular.act.web.CommonWebAct;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.model.liveroom.LRoom;
import com.dalvadex.popular.model.liveroom.LiveRoomAd;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyGridView;
import com.dalvadex.popular.view.tagview.TagAdapter;
import com.dalvadex.popular.view.tagview.TagFlowLayout;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播广场列表: 直播间行 (点击进入直播间) 和广告行 (msg 不为空的 LRoom; "SEAR" 为搜索无结果的提示)
 */
public class LiveRoomAdapter extends BaseAdapter {

    private MyApp mApp;
    private LiveRoomListAct act;
    private List<LRoom> rooms;
    /**
     * Each TripImageGridAdapter built in bindRoom gets this same list, and the map below, by
     * reference, so all rows share one instance of each.
     */
    public List<PicWall> pics = new ArrayList<PicWall>();
    public Map<String, Integer> picIdexMap = new HashMap<String, Integer>();

    public LiveRoomAdapter(MyApp mApp, LiveRoomListAct act, List<LRoom> rooms) {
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

    /**
     * With two view types the ListView recycles ad rows only into ad rows and room rows only into
     * room rows. getView relies on this when it reuses convertView without checking its layout.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Returns type 1 for any room that carries msg (an ad or the search hint) and 0 otherwise;
        // this must match the branch getView takes.
        return rooms.get(position).getMsg() != null ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LRoom room = rooms.get(position);
        if (room.getMsg() != null) {
            if (convertView == null) {
                convertView = LayoutInflater.from(act).inflate(R.layout.item_live_room_ad, parent, false);
            }
            // The ad is parsed again on every bind. ad is used below without a null check, so
            // fromJson must return an object for this msg text.
            final LiveRoomAd ad = LiveRoomAd.fromJson(room.getMsg());
            TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            ImageView iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            // A cp of "SEAR" marks the no-result hint, and its title is formatted into
            // lb_live_no_rooms, with a null title becoming ""; any other ad shows its title as is.
            if ("SEAR".equals(ad.getCp())) {
                tv_name.setText(act.getString(R.string.lb_live_no_rooms, ad.getTitle() == null ? "" : ad.getTitle()));
            } else {
                tv_name.setText(ad.getTitle());
            }
            // The picture falls back from the ad pic to the room img. Visibility is set in both
            // directions on every bind because the row view is reused; when both are empty no
            // image load starts.
            String pic = StringUtils.isEmpty(ad.getPic()) ? room.getImg() : ad.getPic();
            iv_pic.setVisibility(StringUtils.isEmpty(pic) ? View.GONE : View.VISIBLE);
            if (!StringUtils.isEmpty(pic)) {
                ImageLoader.getInstance().displayImage(pic, iv_pic, ImageUtil.getAdOptionsInstance());
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An ad without a url does nothing when tapped.
                    if (!StringUtils.isEmpty(ad.getUrl())) {
                        Intent intent = new Intent(act, CommonWebAct.class);
                        intent.putExtra("url", ad.getUrl());
                        act.startActivity(intent);
                    }
                }
            });
            return convertView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(act).inflate(R.layout.item_live_room, parent, false);
        }
        bindRoom(act, convertView, room, pics, picIdexMap);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                act.enterRoom(room);
            }
        });
        return convertView;
    }

    /**
     * 填充一行直播间 (item_live_room): 名称, 主播, 标签, 前三张图, 粉丝数和地区
     */
    public static void bindRoom(Context ctx, View view, LRoom room, List<PicWall> pics, Map<String, Integer> picIdexMap) {
        ((TextView) view.findViewById(R.id.tv_name)).setText(room.getNm());
        TextView tv_builder = (TextView) view.findViewById(R.id.tv_builder);
        // The anchor line is blank when usrNm is empty; otherwise it is lb_anchor followed by the
        // name.
        tv_builder.setText(StringUtils.isEmpty(room.getUsrNm()) ? "" : ctx.getString(R.string.lb_anchor) + room.getUsrNm());
        ((TagFlowLayout) view.findViewById(R.id.tag_view)).setAdapter(new TagAdapter(room.getTags(), ctx));
        List<String> imgs = new ArrayList<String>();
        if (room.getIgs() != null) {
            // Only the first three igs are shown: five images give subList(0, 3), and two images
            // give both. A null igs leaves the list empty, and the grid is then hidden.
            imgs.addAll(room.getIgs().subList(0, Math.min(3, room.getIgs().size())));
        }
        MyGridView gv_photo = (MyGridView) view.findViewById(R.id.gv_photo);
        gv_photo.setAdapter(new TripImageGridAdapter(ctx, null, imgs, ImageUtil.getImageOptionsInstance(), pics, picIdexMap, "TYPE_LIVE"));
        gv_photo.setVisibility(imgs.isEmpty() ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_info)).setText(ctx.getString(R.string.lb_live_room_info,
                ctx.getString(R.string.lb_fans_cnt, String.valueOf(room.getFansCnt())), room.getArea() == null ? "" : room.getArea()));
    }
}
