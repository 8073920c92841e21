/*
 * Reply body for order creation and payment confirmation, parsed with the shared Gson instance.
 * Its error code is inherited from EntityData.
 */
package com.dalvadex.popular.utils.frinendinfo;

import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.EntityData;

/**
 * 下单回复: 订单号 oc, 金额 amount, 提示 msg
 */
public class PayOrderResp extends EntityData {
    private String oc;
    private String amount;
    private String msg;

    /**
     * Any parse failure returns null instead of throwing, and the callers treat that as a failed
     * request.
     */
    public static PayOrderResp fromJson(String json) {
        try {
            return DataGson.getInstance().fromJson(json, PayOrderResp.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getOc() { return oc; }
    public String getAmount() { return amount; }
    public String getMsg() { return msg; }
}
