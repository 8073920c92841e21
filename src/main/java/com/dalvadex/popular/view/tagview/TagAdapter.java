/*
 * Supplies one TextView per LRoomTag for a TagFlowLayout, each inflated from a layout resource.
 * Each view shows the tag's text and, when its color string is set and parses, uses that as the
 * text color. The public constructor picks the default item layout, and subclasses can pass
 * another through the protected one.
 */
package com.dalvadex.popular.view.tagview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.model.liveroom.LRoomTag;
import com.dalvadex.popular.utils.StringUtils;

import java.util.List;

/**
 * 直播间标签, 给 TagFlowLayout 用; 每个标签一个 TextView, color 有值时用它做字色
 */
public class TagAdapter extends BaseAdapter {
    private List<LRoomTag> tags;
    private Context mContext;
    private int layout;

    public TagAdapter(List<LRoomTag> tags, Context context) {
        this(tags, context, R.layout.item_tag_live);
    }

    protected TagAdapter(List<LRoomTag> tags, Context context, int layout) {
        this.tags = tags;
        this.mContext = context;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no views are built.
        return tags == null ? 0 : tags.size();
    }

    @Override
    public Object getItem(int position) {
        // Needs a non-null list and a position below getCount.
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView goes unused. The layout's root must
        // be a TextView or the cast throws.
        TextView tv = (TextView) LayoutInflater.from(mContext).inflate(layout, parent, false);
        LRoomTag tag = tags.get(position);
        tv.setText(tag.getTag());
        if (!StringUtils.isEmpty(tag.getColor())) {
            try {
                // The stored color has no leading #, so "ff5500" becomes "#ff5500". A value
                // Color.parseColor rejects leaves the layout's own text color.
                tv.setTextColor(Color.parseColor("#" + tag.getColor()));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return tv;
    }
}
