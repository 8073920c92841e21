/*
 * Reads the request list out of a reply envelope instead of decoding a whole object, so the class
 * itself maps only one entry of msgs.
 */
package com.dalvadex.popular.model.msg;

import com.dalvadex.popular.model.DataGson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 优质发布的一条求购 (/god/buyGo/v2/gmreqs 的 msgs)
 */
public class SGoMsg implements Serializable {
    private static final long serialVersionUID = 1L;
    private String gmid;
    private String oid;
    private String nm;
    private String con;
    private long lts;

    /**
     * 应答 {"error":"0","msgs":[...]} 的 msgs; error 不是 "0" 或解析失败时为 null
     */
    public static List<SGoMsg> listFromJson(String json) {
        try {
            // getAsJsonObject throws when the top level is not an object, such as an array. A
            // missing error key makes o.get return null, and calling getAsString on it then
            // throws. All of these end in the catch and return null.
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            if (!"0".equals(o.get("error").getAsString())) {
                return null;
            }
            // The anonymous TypeToken keeps the List<SGoMsg> element type at runtime, so the
            // entries become SGoMsg objects. For {"error":"0","msgs":[]} the result is an empty
            // list.
            return DataGson.getInstance().fromJson(o.get("msgs"), new TypeToken<List<SGoMsg>>() {}.getType());
        } catch (Exception e) {
            return null;
        }
    }

    public String getGmid() { return gmid; }
    public String getOid() { return oid; }
    public String getNm() { return nm; }
    public String getCon() { return con; }
    public long getLts() { return lts; }
}
