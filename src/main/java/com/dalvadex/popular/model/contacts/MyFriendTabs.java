/*
 * Reply holding the counts and area list for a friend's profile tabs, parsed with the shared Gson
 * and read only through getters.
 */
package com.dalvadex.popular.model.contacts;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

import java.util.List;

/**
 * 好友主页标签页计数: 常去地区, 推荐线路, 打赏
 */
public class MyFriendTabs extends EntityData {
    /**
     * Counts arrive as strings and stay null when the reply omits them.
     */
    private String liveCnt;
    private String custripCnt;
    private String url;
    private String groupRwdCnt;
    private List<String> areas;
    private String open;

    public static MyFriendTabs fromJson(String json) {
        try {
            // Returns null on malformed JSON.
            return DataGson.getInstance().fromJson(json, MyFriendTabs.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getLiveCnt() { return liveCnt; }
    public String getCustripCnt() { return custripCnt; }
    public String getUrl() { return url; }
    public String getGroupRwdCnt() { return groupRwdCnt; }
    public List<String> getAreas() { return areas; }
    public String getOpen() { return open; }
}
