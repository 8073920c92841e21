/*
 * Carries the content of a trip share and converts it to and from JSON, so it can sit in a
 * message's msg string or inside TripShareResp entries. It holds uploaded image addresses and
 * local paths side by side, plus optional video, voice, place and original-author details. Apart
 * from oid and showAllText, no field has a setter, so the rest are filled only by fromJson.
 * fromJson returns null on any parse failure.
 */
package com.dalvadex.popular.model.msg;

import com.dalvadex.popular.model.DataGson;

import java.io.Serializable;
import java.util.List;

/**
 * 旅行分享消息内容 (GMsg.msg of type "10")
 */
public class TripShare implements Serializable {
    /**
     * oid is one of the two fields with a setter, so it can be changed after decoding and before
     * toJson writes the share out again.
     */
    private String oid;
    private String con;
    private List<String> imgs;//已上传的图片
    private List<String> paths;//本地图片路径
    private String video;
    /**
     * size and tm are Strings holding megabytes and seconds, so they must be parsed before any
     * arithmetic.
     */
    private String size;//视频大小(M)
    private String tm;//视频时长(秒)
    private String vc;//语音
    /**
     * Primitive, so an absent voice length reads as 0.
     */
    private int sec;//语音秒数
    /**
     * Both coordinates default to 0.0 when absent.
     */
    private double lng;
    private double lat;
    private String str;
    private String des;
    private String dist;
    private String ct;
    private String sta;
    private String tgs;
    private String isHl;
    private String oname;//原作者
    private long olts;//原发布时间
    private String liveGno;
    private boolean showAllText;

    public static TripShare fromJson(String json) {
        try {
            return DataGson.getInstance().fromJson(json, TripShare.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJson(TripShare ts) {
        return DataGson.getInstance().toJson(ts);
    }

    public String getOid() { return oid; }
    public String getCon() { return con; }
    public List<String> getImgs() { return imgs; }
    public List<String> getPaths() { return paths; }
    public String getVideo() { return video; }
    public String getSize() { return size; }
    public String getTm() { return tm; }
    public String getVc() { return vc; }
    public int getSec() { return sec; }
    public double getLng() { return lng; }
    public double getLat() { return lat; }
    public String getStr() { return str; }
    public String getDes() { return des; }
    public String getDist() { return dist; }
    public String getCt() { return ct; }
    public String getSta() { return sta; }
    public String getTgs() { return tgs; }
    public String getIsHl() { return isHl; }
    public String getOname() { return oname; }
    public long getOlts() { return olts; }
    public String getLiveGno() { return liveGno; }
    public void setOid(String oid) { this.oid = oid; }
    public void setShowAllText(boolean showAllText) { this.showAllText = showAllText; }
}
