/*
 * Builds a ViewPager of button grids for the chat send panel, each grid backed by a
 * MsgBtnGridAdapter over states picked from Const.msgBtnState. The host, captured in onAttach as a
 * GroupChatAct, decides which codes are checked: if its gp reports getOtp() "BS", only 10, 230, 30
 * and 110, otherwise nine codes. Each page's list is padded with nulls to at least five entries.
 * With more than one page, a row of dots follows the current page through PageChangeListener and
 * setDot, and resetState returns to the first page.
 */
package com.dalvadex.popular.act.chat.send;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.adapter.MyViewPagerAdapter;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.model.group.MsgBtnState;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class SendMsgTypeAllFmt extends Fragment {

	/**
	 * Set in onAttach, which runs before onCreateView, so initView can read it; it can still be
	 * null, which the host check allows for.
	 */
	GroupChatAct act;

	View mView;

	LayoutInflater inflater;

	MsgBtnGridAdapter btnAdapter;

	MyGridView gridview;

	List<View> gViews;

	MyViewPagerAdapter pageAdapter;

	private ViewPager vp;

	View gView;

	private LinearLayout ll_dot;

	List<ImageView> dotViews;

	View dotView;

	ImageView dotImg;

	private int curIndex = 0;

	/**
	 * Number of grid pages; it starts at 1 and nothing here changes it, so one page is built and
	 * no dots are created.
	 */
	private int typePage = 1;

	SendMsgPushFmt spFmt;

	/**
	 * The framework uses this no-argument form when it recreates the fragment; spFmt stays null on
	 * that path.
	 */
	public SendMsgTypeAllFmt() {
	}

	@SuppressLint("ValidFragment")
	public SendMsgTypeAllFmt(SendMsgPushFmt spFmt) {
		this.spFmt = spFmt;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		// Inflated with no parent; the system attaches the returned view itself.
		mView = inflater.inflate(R.layout.fmt_send_msg_type_all, null);
		initView();
		return mView;
	}

	void initView() {

		vp = (ViewPager) mView.findViewById(R.id.vp);
		ll_dot = (LinearLayout) mView.findViewById(R.id.ll_dot);

		gViews = new ArrayList<View>();

		// dotViews stays null for a single page, and the later checks use that to skip all dot
		// handling.
		if (typePage > 1) {
			dotViews = new ArrayList<ImageView>();
		}

		for (int i = 0; i < typePage; i++) {

			// gView and gridview are fields but only ever hold the page currently being built.
			gView = inflater.inflate(R.layout.item_msg_type_girdview, null);
			gridview = (MyGridView) gView.findViewById(R.id.gv_type);

			List<MsgBtnState> btns = new ArrayList<MsgBtnState>();

			// A code is added only if present, non-null, with a non-empty getOst() other than "H";
			// check order fixes button order, so if only 10 and 110 pass the list is [10, 110].
			// Every page gets the same list, since nothing depends on i.
			if (act != null && act.gp != null && "BS".equals(act.gp.getOtp())) {

				if (Const.msgBtnState.containsKey("10")) {
					MsgBtnState mbs = Const.msgBtnState.get("10");
					if (mbs != null && !StringUtils.isEmpty(mbs.getOst()) && !"H".equals(mbs.getOst())) {
						btns.add(mbs);
					}
				}

				if (Const.msgBtnState.containsKey("230")) {
					MsgBtnState mbs = Const.msgBtnState.get("230");
					if (mbs != null && !StringUtils.isEmpty(mbs.getOst()) && !"H".equals(mbs.getOst())) {
						btns.add(mbs);
					}
				}

				if (Const.msgBtnState.containsKey("30")) {
					MsgBtnState mbs = Const.msgBtnState.get("30");
					if (mbs != null && !StringUtils.isEmpty(mbs.getOst()) && !"H".equals(mbs.getOst())) {
						btns.add(mbs);
					}
				}

				if (Const.msgBtnState.containsKey("110")) {
					MsgBtnState mbs = Const.msgBtnState.get("110");
					if (mbs != null && !StringUtils.isEmpty(mbs.getOst()) && !"H".equals(mbs.getOst())) {
						btns.add(mbs);
					}
				}

			} else {

				if (Const.msgBtnState.containsKey("10")) {
					MsgBtnState mbs = Const.msgBtnState.get("10");
					if (mbs != null && !StringUtils.isEmpty(mbs.getOst()) && !"H".equals(mbs.getOst())) {
						btns.add(mbs);
					}
				}

				if (Const.msgBtnState.containsKey("230")) {
					MsgBtnState mbs = Const.msgBtnState.get("230");
					if (mbs != null && !StringUtils.isEmpty(mbs.getOst()) && !"H".equals(mbs.getOst())) {
						btns.add(mbs);
					}
				}

				if (Const.msgBtnState.containsKey("60")) {
					MsgBtnState mbs = Const.msgBtnState.get("60");
					if (mbs != null && !StringUtils.isEmpty(mbs.getOst()) && !"H".equals(mbs.getOst())) {
						btns.add(mbs);
					}
				}

				if (Const.msgBtnState.containsKey("160")) {
					MsgBtnState mbs = Const.msgBtnState.get("160");
					if (mbs != null && !StringUtils.isEmpty(mbs.getOst()) && !"H".equals(mbs.getOst())) {
						btns.add(mbs);
					}
				}

				if (Const.msgBtnState.containsKey("30")) {
					MsgBtnState mbs = Const.msgBtnState.get("30");
					if (mbs != null && !StringUtils.isEmpty(mbs.getOst()) && !"H".equals(mbs.getOst())) {
						btns.add(mbs);
					}
				}

				if (Const.msgBtnState.containsKey("110")) {
					MsgBtnState mbs = Const.msgBtnState.get("110");
					if (mbs != null && !StringUtils.isEmpty(mbs.getOst()) && !"H".equals(mbs.getOst())) {
						btns.add(mbs);
					}
				}

				if (Const.msgBtnState.containsKey("90")) {
					MsgBtnState mbs = Const.msgBtnState.get("90");
					if (mbs != null && !StringUtils.isEmpty(mbs.getOst()) && !"H".equals(mbs.getOst())) {
						btns.add(mbs);
					}
				}

				
				if (Const.msgBtnState.containsKey("180")) {
					MsgBtnState mbs = Const.msgBtnState.get("180");
					if (mbs != null && !StringUtils.isEmpty(mbs.getOst()) && !"H".equals(mbs.getOst())) {
						btns.add(mbs);
					}
				}
			}

			// Pads short lists: with two buttons, size = 5 - 2 = 3 nulls, giving five slots; lists
			// of five or more are left as they are.
			if (btns.size() < 5) {
				int size = 5 - btns.size();
				for (int j = 0; j < size; j++) {
					btns.add(null);
				}
			}

			btnAdapter = new MsgBtnGridAdapter(getActivity(), btns, spFmt);

			gridview.setAdapter(btnAdapter);

			// One dot per page, white for the page at curIndex and gray for the others.
			if (dotViews != null && typePage > 1) {
				dotView = inflater.inflate(R.layout.item_dot, null);
				dotImg = (ImageView) dotView.findViewById(R.id.iv_dot);
				if (i == curIndex) {
					dotImg.setBackgroundResource(R.drawable.dot_white);
				} else {
					dotImg.setBackgroundResource(R.drawable.dot_gray);
				}
				dotViews.add(dotImg);
				ll_dot.addView(dotView);
			}
			gViews.add(gView);
		}

		if (dotViews != null && typePage > 1) {
			setDot(curIndex);
			ll_dot.setVisibility(View.VISIBLE);
		} else {
			ll_dot.setVisibility(View.GONE);
		}

		pageAdapter = new MyViewPagerAdapter(gViews, act);

		vp.setAdapter(pageAdapter);
		vp.setOnPageChangeListener(new PageChangeListener());
		// curIndex survives view recreation while the fragment lives, so a rebuilt view reopens on
		// the last selected page.
		vp.setCurrentItem(curIndex);
	}

	/**
	 * The parameter shadows the field; callers must ensure dotViews is non-null.
	 */
	private void setDot(int curIndex) {
		int size = dotViews.size();
		for (int i = 0; i < size; i++) {
			if (i == curIndex) {
				dotViews.get(i).setImageResource(R.drawable.dot_white);
			} else {
				dotViews.get(i).setImageResource(R.drawable.dot_gray);
			}
		}
	}

	class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// dotViews is null with one page, so dots are updated only when they exist, while
			// curIndex is recorded either way for initView and resetState.
			if (gViews != null && dotViews != null) {
				setDot(position);
			}
			curIndex = position;
		}

	}

	/**
	 * Must run after onCreateView, since vp is assigned only in initView.
	 */
	public void resetState() {
		curIndex = 0;
		// 只有一页时没有圆点指示器
		if (dotViews != null) {
			setDot(curIndex);
		}
		vp.setCurrentItem(curIndex);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a GroupChatAct, or this cast throws ClassCastException.
		act = (GroupChatAct) activity;
	}
}
