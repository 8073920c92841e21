/*
 * Renders the new-friend list from a PhoneContact list shared with the activity, choosing each
 * row's text, tags and action button from its dType and St. Rows with dType 1 come from invites,
 * dType 2 rows are labelled as phone contacts, and dType 3 rows as people you may know. getView
 * looks at the next row's dType to decide whether a row shows its plain separator or a heading for
 * the section that follows. Clicks are not handled here; each listener calls onItemClick with the
 * row position, an action of ADD or ACCEPT, and a request flag.
 */
package com.dalvadex.popular.act.add.friend;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.model.contacts.label.FriendLabel;
import com.dalvadex.popular.model.phonecontacts.PhoneContact;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.tagview.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class NewFriendAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Same instance as the activity's srcList and never copied, so additions show after
     * notifyDataSetChanged.
     */
    private List<PhoneContact> list;
    private ImageLoader mLoader;
    private DisplayImageOptions head_options;
    /**
     * Status of an invite still awaiting an answer. Only rows with dType 1 and this St get the
     * accept button.
     */
    public final static String STATUS_R = "R"; // 邀请
    private INewFriendListener newFriendListener;

    public NewFriendAdapter(MyApp mApp, NewFriendAct act,
                            List<PhoneContact> ls,
                            INewFriendListener newFriendListener) {
        // The activity serves as the context for inflating rows and reading resources.
        this.mContext = act;
        this.list = ls;
        this.mLoader = ImageLoader.getInstance();
        this.head_options = ImageUtil.getHeadFOptionsInstance();
        this.newFriendListener = newFriendListener;
    }

    @Override
    public int getCount() {
        return this.list.size();
    }

    @Override
    public Object getItem(int position) {
        return this.list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes whenever rows are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are recycled. A new holder is built only for a fresh view; otherwise the holder
        // stored in the tag is reused, so every field below must be set again on each bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.mContext).inflate(R.layout.item_new_friend, null);
            /** 获取控件 */

            holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);
            holder.iv_new_friend_hend = (ImageView) convertView.findViewById(R.id.iv_new_friend_hend);
            holder.tv_new_friend_nike = (TextView) convertView.findViewById(R.id.tv_new_friend_nike);
            holder.tv_new_friend_message = (TextView) convertView.findViewById(R.id.tv_new_friend_message);
            holder.tv_add_agree = (TextView) convertView.findViewById(R.id.tv_add_agree);
            holder.ll_friend_info = (LinearLayout) convertView.findViewById(R.id.ll_phone_contact);
            holder.rec_tags = (TagFlowLayout) convertView.findViewById(R.id.rec_tags);
            holder.ll_view = convertView.findViewById(R.id.ll_view);
            holder.ll_view_div = (TextView) convertView.findViewById(R.id.ll_view_div);
            convertView.setTag(holder);
            holder.tv_add_agree.setTag(position);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PhoneContact n = this.list.get(position);
        // The first row always shows the plain separator. A middle row shows it when the next row
        // has the same dType; otherwise it shows a heading naming the next row's section. The last
        // row shows neither. For example, with dTypes [1, 1, 3], row 0 is plain, row 1 shows the
        // people-you-may-know heading, and row 2 shows nothing.
        if (position == 0) {
            holder.ll_view.setVisibility(View.VISIBLE);
            holder.ll_view_div.setVisibility(View.GONE);
        } else {
            if (position < this.getCount() - 1) {
                PhoneContact next = this.list.get(position + 1);
                if (next.getdType() == n.getdType()) {
                    holder.ll_view.setVisibility(View.VISIBLE);
                    holder.ll_view_div.setVisibility(View.GONE);
                } else {
                    if (next.getdType() == 3) {
                        holder.ll_view.setVisibility(View.GONE);
                        holder.ll_view_div.setVisibility(View.VISIBLE);
                        holder.ll_view_div.setText(mContext.getResources().getString(R.string.lb_people_may_know));
                    } else {
                        holder.ll_view.setVisibility(View.GONE);
                        holder.ll_view_div.setVisibility(View.VISIBLE);
                        holder.ll_view_div.setText(mContext.getResources().getString(R.string.lb_phone_contacts));
                    }
                }
            } else {
                holder.ll_view.setVisibility(View.GONE);
                holder.ll_view_div.setVisibility(View.GONE);
            }
        }
        holder.position = position;
        /**
         * 数据 赋值
         */
        holder.rec_tags.setVisibility(View.GONE);

        // 头像
        if (!StringUtils.isEmpty(n.getImg())) {
            // Loads the avatar from its URL, or sets the default head image when the URL is empty,
            // so a recycled row never keeps another person's picture.
            this.mLoader.displayImage(n.getImg(), holder.iv_new_friend_hend,
                    this.head_options);
        } else {
            holder.iv_new_friend_hend.setImageResource(R.drawable.head_no);
        }
        // The name line is filled the same way for all three kinds. The second line holds the
        // invite message for dType 1, the phone-book name after the phone-contacts label for dType
        // 2, and a fixed label for dType 3.
        if (1 == n.getdType()) {
            if (!StringUtils.isEmpty(n.getNm())) {
                holder.tv_new_friend_nike.setText(n.getNm());
            } else {
                holder.tv_new_friend_nike.setText("");
            }
            if (!StringUtils.isEmpty(n.getDs())) {
                holder.tv_new_friend_message.setText(n.getDs());
            } else {
                holder.tv_new_friend_message.setText("");
            }
        } else if (2 == n.getdType()) {
            if (!StringUtils.isEmpty(n.getNm())) {
                holder.tv_new_friend_nike.setText(n.getNm());
            } else {
                holder.tv_new_friend_nike.setText("");
            }
            if (!StringUtils.isEmpty(n.getName())) {
                holder.tv_new_friend_message.setText(mContext.getResources().getString(R.string.lb_phone_contacts) + ":" + n.getName());
            } else {
                holder.tv_new_friend_message.setText("");
            }
        } else if (3 == n.getdType()) {
            if (!StringUtils.isEmpty(n.getNm())) {
                holder.tv_new_friend_nike.setText(n.getNm());
            } else {
                holder.tv_new_friend_nike.setText("");
            }
            // Tag images are comma-separated; "a,b" becomes two labels with no name. The flow
            // layout is shown only when at least one label exists, and otherwise stays hidden from
            // the reset above.
            if (!StringUtils.isEmpty(n.getTagImg())) {

                String[] tagImgs = n.getTagImg().split(",");
                if (tagImgs != null && tagImgs.length > 0) {
                    ArrayList<FriendLabel> friendLabels = new ArrayList<>();
                    for (int ii = 0; ii < tagImgs.length; ii++) {
                        friendLabels.add(new FriendLabel(null, tagImgs[ii]));
                    }


                    if (friendLabels.size() > 0) {
                        FriendTagsAdapter friendTagsAdapter = new FriendTagsAdapter(friendLabels, mContext);
                        holder.rec_tags.setAdapter(friendTagsAdapter);
                        holder.rec_tags.setVisibility(View.VISIBLE);
                    }
                }

            }
            holder.tv_new_friend_message.setText(mContext.getResources().getString(R.string.lb_people_may_know));
        }

        // A pending invite (St "R") gets an enabled accept button that sends ACCEPT, and the row
        // sends ADD with request "Y". Accepted ("Y") and refused ("N") invites get a disabled grey
        // button, and the row sends ADD with "N".
        if (1 == n.getdType()) {
            if (STATUS_R.equals(n.getSt())) {
                holder.tv_add_agree.setText(R.string.lb_add_agree);
                holder.tv_add_agree.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
                holder.tv_add_agree.setBackgroundResource(R.drawable.btn_add_to_friend);
                holder.tv_add_agree.setEnabled(true);

                // Setting a new listener on each bind replaces the recycled view's old one, so the
                // captured position matches the row now shown.
                holder.tv_add_agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        newFriendListener.onItemClick(position, "ACCEPT", "Y");
                    }
                });

                holder.ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        newFriendListener.onItemClick(position, "ADD", "Y");
                    }
                });
            } else if ("Y".equals(n.getSt())) {
                holder.tv_add_agree.setText(R.string.lb_already_add);
                holder.tv_add_agree.setBackgroundResource(R.drawable.btn_aleady_add_friend);
                holder.tv_add_agree.setTextColor(mContext.getResources().getColor(R.color.color_aaaaaa));
                holder.tv_add_agree.setEnabled(false);
                holder.ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        newFriendListener.onItemClick(position, "ADD", "N");
                    }
                });
            } else if ("N".equals(n.getSt())) {
                holder.tv_add_agree.setText(mContext.getResources().getString(R.string.lb_already_refuse));
                holder.tv_add_agree.setBackgroundResource(R.drawable.btn_aleady_add_friend);
                holder.tv_add_agree.setTextColor(mContext.getResources().getColor(R.color.color_aaaaaa));
                holder.tv_add_agree.setEnabled(false);
                holder.ll_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        newFriendListener.onItemClick(position, "ADD", "N");
                    }
                });
            }
        } else {
            // Rows that are not invites always get an enabled add button; both the button and the
            // row send ADD with request "N".
            holder.tv_add_agree.setText(R.string.lb_add);
            holder.tv_add_agree.setTextColor(mContext.getResources().getColor(R.color.color_000000));
            holder.tv_add_agree.setBackgroundResource(R.drawable.btn_intive_to_friend);
            holder.tv_add_agree.setEnabled(true);

            holder.tv_add_agree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newFriendListener.onItemClick(position, "ADD", "N");
                }
            });

            holder.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newFriendListener.onItemClick(position, "ADD", "N");
                }
            });
        }

        return convertView;
    }

    /**
     * Implemented by the activity. action is ACCEPT or ADD, and request is "Y" only for a pending
     * invite.
     */
    public interface INewFriendListener {
        void onItemClick(int position, String action, String request);
    }

    /**
     * Cached child views of one row, stored in the row view's tag.
     */
    static final class ViewHolder {
        ImageView iv_new_friend_hend;  // 头像
        TextView tv_new_friend_nike;  // 名字
        TextView tv_new_friend_message;  // 信息
        TextView tv_add_agree;
        LinearLayout ll_friend_info;
        View ll_view;
        TextView ll_view_div;
        LinearLayout ll_item;
        /**
         * Position of the row most recently bound into this holder.
         */
        int position;
        TagFlowLayout rec_tags;


    }


}
