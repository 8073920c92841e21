/*
 * Share-link reply with url and shareTips. It has no parser or setters, so its fields are filled
 * only by reflection, such as Gson.
 */
package com.dalvadex.popular.model.goods;

import com.dalvadex.popular.model.EntityData;

/**
 * 砍价分享地址 (/god/prodCut/v2/spc)
 */
public class GoodsShare extends EntityData {
    private String url;
    private String shareTips;

    public String getUrl() { return url; }
    public String getShareTips() { return shareTips; }
}
