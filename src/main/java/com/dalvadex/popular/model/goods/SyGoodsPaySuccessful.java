/*
 * Parses a payment-success message body into an order code and a confirm URL, which are read back
 * through two getters.
 */
package com.dalvadex.popular.model.goods;

import com.dalvadex.popular.model.DataGson;

import java.io.Serializable;

/**
 * 商品支付成功消息 (GMsg.msg 的内容): 订单号和确认页地址
 */
public class SyGoodsPaySuccessful implements Serializable {
    private static final long serialVersionUID = 1L;
    private String orderCode;
    private String confirmUrl;

    public static SyGoodsPaySuccessful fromJson(String json) {
        try {
            return DataGson.getInstance().fromJson(json, SyGoodsPaySuccessful.class);
        } catch (Exception e) {
            // Parse failures of any kind return null instead of throwing, so check for null before
            // opening the URL.
            return null;
        }
    }

    public String getOrderCode() { return orderCode; }
    public String getConfirmUrl() { return confirmUrl; }
}
