/*
 * Adapts a list of labels to tag views. Each view shows the label's image and name when present
 * and hides whichever is empty.
 */
package com.dalvadex.popular.act.add.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.model.contacts.label.FriendLabel;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;

import java.util.List;

/**
 * "可能认识的人"的标签: 图标加可选的名称, 给 TagFlowLayout 用
 */
public class FriendTagsAdapter extends BaseAdapter {
    private List<FriendLabel> labels;
    private Context mContext;

    public FriendTagsAdapter(List<FriendLabel> labels, Context context) {
        this.labels = labels;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // A null list gives no tags.
        return labels == null ? 0 : labels.size();
    }

    @Override
    public Object getItem(int position) {
        return labels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored. Because of this nothing
        // from an earlier label carries over, and the hide calls below never need undoing.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_friend_tag, parent, false);
        ImageView iv = (ImageView) v.findViewById(R.id.iv_tag);
        TextView tv = (TextView) v.findViewById(R.id.tv_tag);
        FriendLabel label = labels.get(position);
        if (!StringUtils.isEmpty(label.getImg())) {
            // Uses the shared image options from ImageUtil; the image loader works asynchronously,
            // so the icon can appear after the tag is shown.
            ImageLoader.getInstance().displayImage(label.getImg(), iv, ImageUtil.getImageOptionsInstance());
        } else {
            // An empty or null image hides the icon instead of leaving a blank slot; a label with
            // neither image nor name gives a tag with both parts hidden.
            iv.setVisibility(View.GONE);
        }
        if (!StringUtils.isEmpty(label.getNm())) {
            tv.setText(label.getNm());
        } else {
            tv.setVisibility(View.GONE);
        }
        return v;
    }
}
