/*
 * Lists live-room tags fetched once from the server and opens LiveRoomListMAct for the tapped one.
 * onCreate binds an ArrayAdapter to names and then posts the request. tagHandler appends the
 * reply's tags to tags and their labels to names in the same order, then notifies the adapter.
 * Because both lists are filled together, one list position indexes both, which the click handler
 * relies on.
 */
package com.dalvadex.popular.act.chat.liveroom.list;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.model.liveroom.LRoomHeadTag;
import com.dalvadex.popular.model.liveroom.LRoomHeadTags;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;

import org.xutils.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 按分类找直播间: 列出分类标签 (/god/bigdata/109636), 选中一个就打开只含该分类直播间的列表
 */
public class SearchLRoomAct extends BaseAct {

    private final List<LRoomHeadTag> tags = new ArrayList<LRoomHeadTag>();
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_live_list);
        initView(getString(R.string.lb_live_categories), (TextView) findViewById(R.id.tv_title), (ImageView) findViewById(R.id.iv_left), null, this);
        ListView lv = (ListView) findViewById(R.id.lv_list);
        // The adapter holds names by reference, so rows appear when names is appended and
        // notifyDataSetChanged is called; the list stays empty until the reply arrives.
        adapter = new ArrayAdapter<String>(this, R.layout.item_phq, R.id.tv_content, names);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, LiveRoomListMAct.class);
                // The tag text becomes the next screen's title extra, and gnos is passed as cont.
                intent.putExtra("title", tags.get(position).getTag());
                intent.putExtra("cont", tags.get(position).getGnos());
                startActivity(intent);
            }
        });
        HttpUtil.getInstance().HttpPost(new RequestParams(getString(R.string.http_service_url) + "/god/bigdata/109636"), tagHandler, null);
    }

    private Handler tagHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A non-zero what, a null obj, JSON that does not parse, an error other than "0" or
            // missing tags all end in the server-error dialog.
            LRoomHeadTags data = msg.what == 0 && msg.obj != null ? LRoomHeadTags.fromJson(msg.obj.toString()) : null;
            if (data != null && "0".equals(data.getError()) && data.getTags() != null) {
                tags.addAll(data.getTags());
                for (LRoomHeadTag tag : tags) {
                    names.add(tag.getTag());
                }
                adapter.notifyDataSetChanged();
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
            }
        }
    };
}
