/*
 * A RecyclerView adapter that draws each LRoom in a caller-supplied list as a name and a head
 * image using item_circle_live. The list is held by reference, so the caller changes it and then
 * notifies the adapter; a null list shows no items. Clicks go to the listener set through
 * setOnItemClickListener, together with the row's room.
 */
package com.dalvadex.popular.act.chat.liveroom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.model.liveroom.LRoom;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 直播广场顶部的推荐直播间头像条, 点击头像交给 OnRecyclerViewItemClickListener
 */
public class CircleLiveAdapter extends RecyclerView.Adapter<CircleLiveAdapter.Holder> {

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, LRoom lRoom);
    }

    private Context mContext;
    private ArrayList<LRoom> rooms;
    private OnRecyclerViewItemClickListener listener;

    public CircleLiveAdapter(Context context, ArrayList<LRoom> rooms) {
        this.mContext = context;
        this.rooms = rooms;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_circle_live, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final LRoom room = rooms.get(position);
        // The name falls back to the room name nm when usrNm is empty, so usrNm "" with nm "Tea"
        // shows "Tea".
        holder.tv_name.setText(StringUtils.isEmpty(room.getUsrNm()) ? room.getNm() : room.getUsrNm());
        // The head image is ico when it is non-empty, otherwise the first entry of igs, otherwise
        // null, which is passed to ImageLoader as is with the head display options.
        String head = !StringUtils.isEmpty(room.getIco()) ? room.getIco()
                : room.getIgs() != null && room.getIgs().size() > 0 ? room.getIgs().get(0) : null;
        ImageLoader.getInstance().displayImage(head, holder.iv_head, ImageUtil.getHeadOptionsInstance());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still gets clicks;
                // with none set a tap does nothing.
                if (listener != null) {
                    listener.onItemClick(v, room);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return rooms == null ? 0 : rooms.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView iv_head;
        TextView tv_name;

        Holder(View itemView) {
            super(itemView);
            iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }
}
