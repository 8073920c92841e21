/*
 * Wraps one page of goods parsed from JSON; fromJson builds it and getProds returns the parsed
 * list.
 */
package com.dalvadex.popular.model.goods;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

import java.util.List;

/**
 * 商品列表一页 (/god/prodNew/689825)
 */
public class SyGoodsPage extends EntityData {
    private List<SyGoods> prods;

    public static SyGoodsPage fromJson(String json) {
        try {
            return DataGson.getInstance().fromJson(json, SyGoodsPage.class);
        } catch (Exception e) {
            // Any Exception during parsing yields null, so callers must check the result before
            // calling getProds.
            return null;
        }
    }

    public List<SyGoods> getProds() { return prods; }
}
