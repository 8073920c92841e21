/*
 * Adds no code of its own: it passes the tags and context to TagAdapter, which uses its default
 * item layout.
 */
package com.dalvadex.popular.view.tagview;

import android.content.Context;

import com.dalvadex.popular.model.liveroom.LRoomTag;

import java.util.List;

/**
 * 直播间预览面板里的标签, 样式同 TagAdapter
 */
public class ShowViewTagAdapter extends TagAdapter {

    public ShowViewTagAdapter(List<LRoomTag> tags, Context context) {
        super(tags, context);
    }
}
