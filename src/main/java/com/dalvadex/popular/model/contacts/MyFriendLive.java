/*
 * Reply with a friend's live-room summary, read by the shared Gson. Every field has only a getter,
 * so values come from the JSON alone.
 */
package com.dalvadex.popular.model.contacts;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;
import com.dalvadex.popular.model.liveroom.LRoomTag;

import java.util.List;

/**
 * 好友的直播间概要 (/god/groupLiveRoom/602998)
 */
public class MyFriendLive extends EntityData {
    private String nm;
    /**
     * fansCnt, reward, readCnt and the other counts except rewardCnt are strings, so numeric use
     * needs parsing by the caller.
     */
    private String fansCnt;
    private String reward;
    private String red;
    private String readCnt;
    private String readCntColor;
    /**
     * igs is a list of strings and tags a list of LRoomTag objects; both are null when absent from
     * the reply.
     */
    private List<String> igs;
    private List<LRoomTag> tags;
    private String area;
    /**
     * An int, so a missing rewardCnt reads as 0, while missing string and list fields read as
     * null.
     */
    private int rewardCnt;
    private String isService;
    private String gno;
    private String oid;
    private String ico;

    public static MyFriendLive fromJson(String json) {
        try {
            // A parse failure returns null rather than throwing.
            return DataGson.getInstance().fromJson(json, MyFriendLive.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getNm() { return nm; }
    public String getFansCnt() { return fansCnt; }
    public String getReward() { return reward; }
    public String getRed() { return red; }
    public String getReadCnt() { return readCnt; }
    public String getReadCntColor() { return readCntColor; }
    public List<String> getIgs() { return igs; }
    public List<LRoomTag> getTags() { return tags; }
    public String getArea() { return area; }
    public int getRewardCnt() { return rewardCnt; }
    public String getIsService() { return isService; }
    public String getGno() { return gno; }
    public String getOid() { return oid; }
    public String getIco() { return ico; }
}
