/*
 * Carries one advertisement for the live square and converts it to and from JSON, so it can travel
 * as the text body of a group message. toJson writes the fields below and fromJson reads them
 * back; fromJson returns null rather than throwing on bad input. Every field is a String, the page
 * and row numbers included.
 */
package com.dalvadex.popular.model.liveroom;

import com.dalvadex.popular.model.DataGson;

import java.io.Serializable;

/**
 * 直播广场广告 (GMsg.msg 的内容): cp 类型 ("SEAR" = 搜索无结果的占位), dp 页号, dl 该页第几行 (1 起)
 */
public class LiveRoomAd implements Serializable {
    private static final long serialVersionUID = 1L;
    private String cp;
    /**
     * Page and row come as strings, so an ad at dp "2" and dl "3" (third row of page 2) needs both
     * parsed to integers first. A non-numeric value has to be handled wherever that parse happens.
     */
    private String dp;
    private String dl;
    private String title;
    private String pic;
    private String url;
    private String pub;
    private String lm;
    private String ls;
    private String shareURL;

    /**
     * Any exception during parsing is caught, so null covers every kind of unusable text.
     */
    public static LiveRoomAd fromJson(String json) {
        try {
            return DataGson.getInstance().fromJson(json, LiveRoomAd.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(LiveRoomAd ad) {
        return DataGson.getInstance().toJson(ad);
    }

    public String getCp() { return cp; }
    public void setCp(String cp) { this.cp = cp; }
    public String getDp() { return dp; }
    public void setDp(String dp) { this.dp = dp; }
    public String getDl() { return dl; }
    public void setDl(String dl) { this.dl = dl; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPic() { return pic; }
    public void setPic(String pic) { this.pic = pic; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPub() { return pub; }
    public void setPub(String pub) { this.pub = pub; }
    public String getLm() { return lm; }
    public void setLm(String lm) { this.lm = lm; }
    public String getLs() { return ls; }
    public void setLs(String ls) { this.ls = ls; }
    public String getShareURL() { return shareURL; }
    public void setShareURL(String shareURL) { this.shareURL = shareURL; }
}
