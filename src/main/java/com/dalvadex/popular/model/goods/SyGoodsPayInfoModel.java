/*
 * Parses a pending-payment message body into order, SKU, goods and receiver ids, which are exposed
 * through getters with no setters.
 */
package com.dalvadex.popular.model.goods;

import com.dalvadex.popular.model.DataGson;

import java.io.Serializable;

/**
 * 商品待支付订单消息 (GMsg.msg 的内容)
 */
public class SyGoodsPayInfoModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String orderId;
    private String skuId;
    private String prodId;
    private String recOpenId;

    public static SyGoodsPayInfoModel fromJson(String json) {
        try {
            return DataGson.getInstance().fromJson(json, SyGoodsPayInfoModel.class);
        } catch (Exception e) {
            // Every Exception from the parse is caught and turned into null, so callers get null
            // instead of an exception and must check it before reading ids.
            return null;
        }
    }

    public String getOrderId() { return orderId; }
    public String getSkuId() { return skuId; }
    public String getProdId() { return prodId; }
    public String getRecOpenId() { return recOpenId; }
}
