/*
 * A fragment page of buttons built from the JSON cached in spFmt.btnStateBizCache. It takes the
 * gmts list of a MsgBtnStateResp, pads it with nulls to at least five entries and shows it through
 * MsgBtnBizGridAdapter with spFmt. The cache is read only when the view is created, so a later
 * change shows only after the view is recreated.
 */
package com.dalvadex.popular.act.chat.send;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvadex.popular.R;
import com.dalvadex.popular.model.group.MsgBtnState;
import com.dalvadex.popular.model.group.MsgBtnStateResp;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 企业定制/公众号按钮页: 按钮来自 spFmt.btnStateBizCache (BIZ_MsgBtnState_TAG 或 PCA_MsgBtnState_TAG_xxx)
 */
public class SendMsgTypeEntCmtFmt extends Fragment {

	SendMsgPushFmt spFmt;

	public SendMsgTypeEntCmtFmt() {
	}

	@SuppressLint("ValidFragment")
	public SendMsgTypeEntCmtFmt(SendMsgPushFmt spFmt) {
		this.spFmt = spFmt;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.item_msg_type_girdview, null);
		MyGridView gridview = (MyGridView) mView.findViewById(R.id.gv_type);
		List<MsgBtnState> btns = new ArrayList<MsgBtnState>();
		// With a null spFmt (a fragment recreated by the system), an empty cache, JSON that does
		// not parse or no gmts, the page shows five empty cells.
		if (spFmt != null && !StringUtils.isEmpty(spFmt.btnStateBizCache)) {
			MsgBtnStateResp resp = MsgBtnStateResp.fromJson(spFmt.btnStateBizCache);
			if (resp != null && resp.getGmts() != null) {
				btns.addAll(resp.getGmts());
			}
		}
		// 不足5个时补空格子
		while (btns.size() < 5) {
			btns.add(null);
		}
		gridview.setAdapter(new MsgBtnBizGridAdapter(getActivity(), btns, spFmt));
		return mView;
	}
}
