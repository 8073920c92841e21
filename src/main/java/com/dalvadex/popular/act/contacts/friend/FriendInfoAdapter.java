/*
 * Grid adapter that loads each image URL into item_friend_img and opens PicWallAct when an image
 * is tapped. The constructor builds pics and picIdexMap from the URL list through PicWallUtils.
 * Each tap wraps pics in a PicWallResp and adds the tapped URL's index, so the wall opens on that
 * image. Both collections are public, so code outside the adapter can refill them.
 */
package com.dalvadex.popular.act.contacts.friend;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.picwall.PicWallAct;
import com.dalvadex.popular.act.picwall.PicWallUtils;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.model.picwall.PicWallResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人主页的图片格子; 点一张图打开图片墙并定位到它
 */
public class FriendInfoAdapter extends BaseAdapter {
    protected Context mContext;
    protected List<String> imgs;
    protected DisplayImageOptions options;
    public List<PicWall> pics = new ArrayList<PicWall>();
    public Map<String, Integer> picIdexMap = new HashMap<String, Integer>();

    public FriendInfoAdapter(Context context, List<String> imgs, DisplayImageOptions options) {
        this.mContext = context;
        this.imgs = imgs;
        this.options = options;
        // Within this class the two collections are filled only here; they follow imgs only as it
        // was at construction unless refilled.
        PicWallUtils.setPicWallFromPersonImg(imgs, pics, picIdexMap);
    }

    @Override
    public int getCount() {
        return imgs == null ? 0 : imgs.size();
    }

    @Override
    public Object getItem(int position) {
        return imgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against the parent with attachToRoot false keeps the grid's layout params
            // without attaching the view early.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_friend_img, parent, false);
        }
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_img);
        final String url = imgs.get(position);
        ImageLoader.getInstance().displayImage(url, iv, options);
        // The listener is replaced on every bind so the captured url matches what the recycled
        // cell shows.
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PicWallResp pwr = new PicWallResp();
                pwr.setPics(pics);
                Intent intent = new Intent(mContext, PicWallAct.class);
                intent.putExtra("pics", pwr);
                // A URL missing from the map sends no "index" extra.
                if (picIdexMap.containsKey(url)) {
                    intent.putExtra("index", picIdexMap.get(url));
                }
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
}
