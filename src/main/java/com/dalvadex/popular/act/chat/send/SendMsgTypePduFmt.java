/*
 * A fragment page that shows six fixed type codes through MsgTypeGridAdapter, together with the
 * spFmt passed at construction.
 */
package com.dalvadex.popular.act.chat.send;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvadex.popular.R;
import com.dalvadex.popular.view.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * pdu服务类按钮页(未开放业务)
 */
public class SendMsgTypePduFmt extends Fragment {

	SendMsgPushFmt spFmt;

	public SendMsgTypePduFmt() {
	}

	/**
	 * Only this constructor sets spFmt; the empty one, used when the system recreates the
	 * fragment, leaves it null.
	 */
	@SuppressLint("ValidFragment")
	public SendMsgTypePduFmt(SendMsgPushFmt spFmt) {
		this.spFmt = spFmt;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.item_msg_type_girdview, null);
		MyGridView gridview = (MyGridView) mView.findViewById(R.id.gv_type);
		List<String> types = new ArrayList<String>(Arrays.asList("210", "231", "240", "250", "260", "270"));
		// Six codes already exceed five, so this loop adds nothing here; it follows the same
		// padding rule as the other pages.
		while (types.size() < 5) {
			types.add("");
		}
		gridview.setAdapter(new MsgTypeGridAdapter(getActivity(), types, spFmt));
		return mView;
	}
}
