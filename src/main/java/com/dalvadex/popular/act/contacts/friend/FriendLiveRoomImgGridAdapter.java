/*
 * Subclass with no code of its own: construction, binding and tap handling are all
 * FriendInfoAdapter's, so images open the same picture wall.
 */
package com.dalvadex.popular.act.contacts.friend;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 好友直播间的图片格子; 与个人图片格子相同 (FriendInfoAct 会用同一列表重填 pics/picIdexMap)
 */
public class FriendLiveRoomImgGridAdapter extends FriendInfoAdapter {

    public FriendLiveRoomImgGridAdapter(Context context, List<String> imgs, DisplayImageOptions options) {
        super(context, imgs, options);
    }
}
