/*
 * Backs a list of a trip's past positions: each row is inflated from item_his_position, and its
 * single title shows the position's sta, ct, dist and des values joined together. Rows are
 * recycled through a ViewHolder kept in the view's tag. The adapter reads straight from the list
 * handed in by PublishTripHistoryPositionAct, so that list's size and order are what the list
 * shows.
 */
package com.dalvadex.popular.act.publish.tripshare;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.model.hispositon.TripHisPosition;
import com.dalvadex.popular.utils.StringUtils;

import java.util.List;

public class PublishTripHistoryPositionActAdapter extends BaseAdapter {

    private PublishTripHistoryPositionAct act; // 申明上下文Context
    private List<TripHisPosition> list = null;//数据

    public PublishTripHistoryPositionActAdapter(PublishTripHistoryPositionAct act, List<TripHisPosition> list) {
        this.act = act;
        this.list = list;
    }

    @Override
    public int getCount() {
        // 获取计数
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // 获取项目
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // ListView的项目的身份
        return position;
    }

    @Override
    public View getView(int position, View converView, ViewGroup parent) {
        // A null convertView means no row is free to reuse, so one is inflated and its TextView
        // cached in the tag; otherwise the cached holder is read back, avoiding findViewById on
        // every scroll.
        ViewHolder hodler = null;

        if (converView == null) {
            hodler = new ViewHolder();
            converView = LayoutInflater.from(act).inflate(R.layout.item_his_position, null);
            hodler.tv_title = (TextView) converView.findViewById(R.id.tv_title);

            converView.setTag(hodler);

        } else {
            hodler = (ViewHolder) converView.getTag();
        }
        TripHisPosition position2 = this.list.get(position);
        // Cleared first because a recycled row still holds the previous position's text; a null
        // entry, or one with all four parts empty, ends up blank.
        hodler.tv_title.setText("");
        if (position2 != null) {
            // Parts are appended in order with no separator, skipping empty ones: sta "A", ct "B",
            // empty dist and des "D" give "ABD".
            StringBuilder posi = new StringBuilder();
            if (!StringUtils.isEmpty(position2.getSta())) {
                posi.append(position2.getSta());
            }
            if (!StringUtils.isEmpty(position2.getCt())) {
                posi.append(position2.getCt());
            }
            if (!StringUtils.isEmpty(position2.getDist())) {
                posi.append(position2.getDist());
            }
            if (!StringUtils.isEmpty(position2.getDes())) {
                posi.append(position2.getDes());
            }
            if (posi != null && !StringUtils.isEmpty(posi.toString())) {
                hodler.tv_title.setText(posi.toString());
            }

        }
        return converView;
    }


    static final class ViewHolder {
        public TextView tv_title;
    }


}
