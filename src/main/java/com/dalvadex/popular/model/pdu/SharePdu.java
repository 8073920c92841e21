/*
 * Holds one tid string with no setter or constructor, so only deserialization can fill it.
 */
package com.dalvadex.popular.model.pdu;

import java.io.Serializable;

/**
 * 分享到群的pdu (ACTION_SEND_MSG_SHARE_PDU 的 "sp")
 */
public class SharePdu implements Serializable {
    private String tid;

    public String getTid() { return tid; }
}
