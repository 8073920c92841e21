/*
 * Declares no fields of its own; fromJson parses with the Gson instance the caller passes rather
 * than DataGson, and returns null on any failure.
 */
package com.dalvadex.popular.model.valid;

import com.dalvadex.popular.model.EntityData;
import com.google.gson.Gson;

/**
 * 主播/认证状态的应答 (/base/profile/v2/gAnchor)
 */
public class LeaderValid extends EntityData {

    public static LeaderValid fromJson(Gson gson, String json) {
        try {
            return gson.fromJson(json, LeaderValid.class);
        } catch (Exception e) {
            return null;
        }
    }
}
