/*
 * Binds a caller-owned list of Contact rows to item_contact views, switching avatar, tip and badge
 * by each row's dType and showing a letter header above the first row of each sort-letter group.
 * getCount reads the list live, so changes the owner makes show after notifyDataSetChanged.
 * getPositionForSection drives the header test in getView and also serves callers that jump to a
 * letter. Each tap launches its activity from the row view's own context.
 */
package com.dalvadex.popular.act.contacts;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.add.friend.NewFriendAct;
import com.dalvadex.popular.act.contacts.friend.FriendInfoAct;
import com.dalvadex.popular.act.contacts.publics.PublicInfoAct;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.circle.CircleImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 通讯录列表: 菜单行 (dType 1 新朋友, 2 群聊, 3 自己) 和按字母分组的联系人.
 * 点击: 新朋友 -> NewFriendAct, 群聊 -> MyGroupAct, 公众号 -> PublicInfoAct, 好友 -> FriendInfoAct
 * (从行所在的界面打开, 通讯录页和搜索联系人共用; fmt 不用)
 */
public class ContactAdapter extends BaseAdapter {
	private MyApp mApp;
	private List<Contact> list;
	private String openId;

	public ContactAdapter(MyApp mApp, ContactsFmt fmt, List<Contact> list, String openId) {
		this.mApp = mApp;
		this.list = list;
		this.openId = openId;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** 第一个以该字母开头的行, 没有时为 -1 */
	public int getPositionForSection(char section) {
		// Linear scan from the top, so each call costs O(n); for rows sorted A, B, B, C a call
		// with 'B' returns 1. Rows with empty sort letters never match.
		for (int i = 0; i < getCount(); i++) {
			String letters = list.get(i).getSortLetters();
			if (!StringUtils.isEmpty(letters) && letters.charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// Recycled views keep their ViewHolder in the tag, so findViewById runs once per inflated
		// row.
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_contact, null);
			holder = new ViewHolder();
			holder.tv_catalog = (TextView) view.findViewById(R.id.tv_catalog);
			holder.iv_head = (CircleImage) view.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_tip = (TextView) view.findViewById(R.id.tv_tip);
			holder.tv_new_cnt = (TextView) view.findViewById(R.id.tv_new_cnt);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final Contact c = list.get(position);
		String letters = c.getSortLetters();
		// 字母组的第一行显示字母
		boolean first = !StringUtils.isEmpty(letters) && getPositionForSection(letters.charAt(0)) == position;
		// The header shows only on the first match, so each letter's rows must be contiguous; with
		// B rows at positions 3 and 4, position 3 shows "B" and position 4 hides it.
		holder.tv_catalog.setVisibility(first ? View.VISIBLE : View.GONE);
		holder.tv_catalog.setText(letters);
		// A non-empty note wins over the contact's own name.
		holder.tv_name.setText(!StringUtils.isEmpty(c.getNote()) ? c.getNote() : c.getNm());
		// Tip and badge are reset to hidden on every bind because a recycled view may still show
		// them from an earlier dType 1 row.
		holder.tv_tip.setVisibility(View.GONE);
		holder.tv_new_cnt.setVisibility(View.GONE);
		if (c.getdType() == 1) {
			showHead(holder.iv_head, c.getIcon(), R.drawable.ic_contact_new_friend);
			if (!StringUtils.isEmpty(c.getTip1())) {
				holder.tv_tip.setText(c.getTip1());
				holder.tv_tip.setVisibility(View.VISIBLE);
			}
			// The badge appears only for a positive count; zero leaves it hidden.
			if (c.getnCnt() > 0) {
				holder.tv_new_cnt.setText(String.valueOf(c.getnCnt()));
				holder.tv_new_cnt.setVisibility(View.VISIBLE);
			}
		} else if (c.getdType() == 2) {
			holder.iv_head.setImageResource(R.drawable.ic_contact_group);
		} else {
			showHead(holder.iv_head, c.getImg(), R.drawable.head_no);
		}
		// A new listener is set on every bind so the captured contact always matches the row now
		// shown.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent;
				if (c.getdType() == 1) {
					intent = new Intent(v.getContext(), NewFriendAct.class);
				} else if (c.getdType() == 2) {
					intent = new Intent(v.getContext(), MyGroupAct.class);
				} else if ("Y".equals(c.getIsPublic())) {
					intent = new Intent(v.getContext(), PublicInfoAct.class);
					intent.putExtra("oid", c.getOid());
				} else {
					intent = new Intent(v.getContext(), FriendInfoAct.class);
					intent.putExtra("oid", c.getOid());
					// Passing the whole Contact as an extra compiles only because Contact is
					// Serializable or Parcelable.
					intent.putExtra("cnt", c);
				}
				v.getContext().startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * A null or empty URL shows the given drawable directly; otherwise Universal Image Loader
	 * loads the URL with the shared head display options.
	 */
	private void showHead(CircleImage iv, String url, int def) {
		if (StringUtils.isEmpty(url)) {
			iv.setImageResource(def);
		} else {
			ImageLoader.getInstance().displayImage(url, iv, ImageUtil.getHeadOptionsInstance());
		}
	}

	static class ViewHolder {
		TextView tv_catalog;
		CircleImage iv_head;
		TextView tv_name;
		TextView tv_tip;
		TextView tv_new_cnt;
	}
}
