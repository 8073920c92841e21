/*
 * Reuses TagAdapter unchanged with the given tags and context, only choosing item_tag_goods as the
 * layout of each tag.
 */
package com.dalvadex.popular.act.discovery;

import android.content.Context;

import com.dalvadex.popular.R;
import com.dalvadex.popular.model.liveroom.LRoomTag;
import com.dalvadex.popular.view.tagview.TagAdapter;

import java.util.List;

/**
 * 商品标签, 与直播间标签同样显示, 换成商品标签的样式
 */
public class TagGoodsAdapter extends TagAdapter {

    public TagGoodsAdapter(List<LRoomTag> tags, Context context) {
        super(tags, context, R.layout.item_tag_goods);
    }
}
