/*
 * Binds each GMsg to an item_sec_kill row showing the poster's name plus the content and images
 * parsed from the message's TripShare JSON. A row shows a delete button when the poster is the
 * logged-in user, otherwise a respond button. Clicks call back into GoodsSecKillFmt: showDelDialog
 * for delete, and showSecKillDialog on its act for respond. The pics list and picIdexMap are
 * single instances handed to every row's image grid.
 */
package com.dalvadex.popular.act.seckill;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.adapter.TripImageGridAdapter;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.TripShare;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 秒杀求购列表: 每条求购 (GMsg, msg 为 TripShare JSON) 显示发布人, 内容和图片;
 * 自己发布的可删除, 别人发布的可应答 (MainSecKillAct.showSecKillDialog)
 */
public class SecKillAdapter extends BaseAdapter {

    private MyApp mApp;
    private GoodsSecKillFmt fmt;
    private List<GMsg> msgs;
    /**
     * Read once in the constructor; null when there is no logged-in user, and then no row counts
     * as the user's own.
     */
    private String uoid;
    /**
     * The same list and map go to every row's TripImageGridAdapter, so all rows share them.
     */
    public List<PicWall> pics = new ArrayList<PicWall>();
    public Map<String, Integer> picIdexMap = new HashMap<String, Integer>();

    public SecKillAdapter(MyApp mApp, GoodsSecKillFmt fmt, List<GMsg> msgs) {
        this.mApp = mApp;
        this.fmt = fmt;
        this.msgs = msgs;
        LoginUser user = UserProfileDao.getLoginUserInfo(mApp.db);
        uoid = user == null ? null : user.getUoid();
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return msgs == null ? 0 : msgs.size();
    }

    @Override
    public Object getItem(int position) {
        return msgs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each bind below resets text, grid, visibility and listeners and no
        // stale state carries over.
        if (convertView == null) {
            convertView = LayoutInflater.from(fmt.getActivity()).inflate(R.layout.item_sec_kill, parent, false);
        }
        // Final so each row's listeners capture that row's message.
        final GMsg msg = msgs.get(position);
        // Missing or unparseable JSON gives empty content and no images.
        TripShare ts = TripShare.fromJson(msg.getMsg());
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(msg.getNm());
        ((TextView) convertView.findViewById(R.id.tv_content)).setText(ts == null ? "" : ts.getCon());
        List<String> imgs = ts == null || ts.getImgs() == null ? new ArrayList<String>() : ts.getImgs();
        MyGridView gv_photo = (MyGridView) convertView.findViewById(R.id.gv_photo);
        gv_photo.setAdapter(new TripImageGridAdapter(fmt.getActivity(), msg, imgs, ImageUtil.getImageOptionsInstance(), pics, picIdexMap, null));
        // The grid is hidden when there are no images.
        gv_photo.setVisibility(imgs.isEmpty() ? View.GONE : View.VISIBLE);
        // Exactly one of delete and respond is visible, chosen by comparing uoid with the poster's
        // oid.
        boolean mine = uoid != null && uoid.equals(msg.getOid());
        View tv_del = convertView.findViewById(R.id.tv_del);
        View tv_seckill = convertView.findViewById(R.id.tv_seckill);
        tv_del.setVisibility(mine ? View.VISIBLE : View.GONE);
        tv_seckill.setVisibility(mine ? View.GONE : View.VISIBLE);
        tv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fmt.showDelDialog(msg);
            }
        });
        tv_seckill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fmt.act.showSecKillDialog(msg);
            }
        });
        return convertView;
    }
}
