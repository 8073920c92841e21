/*
 * Shows the activity's tag list in a RecyclerView, one TagsItemView per TagModel, with a single
 * view type. It holds the same list object TagsChooseAct edits, keeps no copy of its own, and
 * relies on the activity calling notifyDataSetChanged after each change.
 */
package com.dalvadex.popular.act.publish.tripshare.tags;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.model.tags.TagModel;

import java.util.List;

public class TagsChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    MyApp mApp;
    List<TagModel> msgs; // 数据
    TagsChooseAct act; // 申明上下文Context

    public TagsChooseAdapter(MyApp mApp, TagsChooseAct act, List<TagModel>
            msgs) {
        this.mApp = mApp;
        this.msgs = msgs;
        this.act = act;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id follows the slot, not the tag, once the list is
        // refilled.
        return position;
    }

    @Override
    public int getItemCount() {
        return msgs.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Guards against an empty list; fillData also wires the row's click back to act.
        if (msgs != null && msgs.size() != 0) {
            TagModel model=msgs.get(position);
            TagsItemView itemView=(TagsItemView)holder;
            itemView.fillData(act,model);
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against parent with attachToRoot false, so the row takes its layout params from
        // the RecyclerView, which attaches it itself.
        View view = LayoutInflater.from(act).inflate(R.layout.layout_tags_item,parent,false);
        RecyclerView.ViewHolder viewHolder = new TagsItemView(view);
        return viewHolder;
    }


}
