/*
 * Holds app-wide constants and shared mutable statics, filled by static initializers that run
 * once, in source order, when the class is first used. Storage paths are fixed at that moment from
 * the external storage directory. Most lists are lookup tables of resource ids indexed by
 * position, so callers must keep indexes within each list's size. The two request timeouts are
 * 30*1000 = 30000 and 60*1000 = 60000, so the slow-request one is twice the default.
 */
package com.dalvadex.popular.constant;

import android.os.Environment;
import android.support.v4.util.ArrayMap;

import com.dalvadex.popular.R;
import com.dalvadex.popular.model.group.MsgBtnState;

import java.util.ArrayList;
import java.util.List;

/**
 * 全局静态变量
 */
public class Const {
    public static class Config {
        /**
         * A compile-time constant, so its value is inlined into the classes that read it, and
         * changing it needs those classes recompiled.
         */
        public static final boolean DEVELOPER_MODE = false;
    }

    /**
     * Each path ends with a slash, so a file name can be appended directly, as in DB_SAVE_PATH +
     * name.
     */
    public static final String DB_SAVE_PATH = Environment.getExternalStorageDirectory() + "/com.dalvadex.db/";
    public static final String IMG_SAVE_PATH = Environment.getExternalStorageDirectory() + "/com.dalvadex/img/";
    //语音文件保存的路径
    public static final String AMR_SAVE_PATH = Environment.getExternalStorageDirectory() + "/com.dalvadex/amr/";
    //视频聊天文件路径
    public static final String VCR_SAVE_PATH = Environment.getExternalStorageDirectory() + "/com.dalvadex/vdr/";
    public static final String TEMP_TOKEN = "TEMP_TOKEN";

    //消息菜单消息标签页按钮提示状态
    public static ArrayMap<String, MsgBtnState> msgBtnState;

//屏幕尺寸
    public static int screenWidth;
    //按钮展示条数
    public static int TS_TEXT_SHOWALL = 1;
    /**
     * Paired with TS_TEXT_SHOWALL (1); both are non-final statics, so an assignment anywhere
     * changes them for the whole app.
     */
    public static int TS_TEXT_NO_SHOWALL = 2;
    //个人中心背景列表
    public static List<Integer> userBgs = new ArrayList<>();

    static {
        // Three backgrounds, so valid indexes are 0 to 2.
        userBgs.add(R.drawable.mine_profile_bg_01);
        userBgs.add(R.drawable.mine_profile_bg_02);
        userBgs.add(R.drawable.mine_profile_bg_03);
    }

//系统分组静态值

    public static ArrayMap<String, String> sysGrpou = new ArrayMap<>();
    //超时时间
    public static final long TIMTOUT = 30*1000;
    //获取群等较耗时请求超时时间
    public static final long TIMTOUT_SERVICE = 60*1000;
    static {
        // Each key maps to itself, so the map works as a set of system group codes: containsKey,
        // or a non-null get, tells that a code is one of the four.
        sysGrpou.put("S1000001", "S1000001");
        sysGrpou.put("S1000002", "S1000002");
        sysGrpou.put("S1000005", "S1000005");
        sysGrpou.put("S1000009", "S1000009");
    }
//语言静态值

    public static List<String> languaes = new ArrayList<>();

    static {
        // Two language codes, Chinese at index 0 and English at index 1.
        languaes.add("zh");
        languaes.add("en");
    }

//动态静态值

    public static List<Integer> gpNmColor = new ArrayList<>();

    static {
        // Six circle drawables whose hex suffixes line up by index with gpTxColor; for example,
        // index 1 gives circle_fe7373 here and color_fe7373 there.
        gpNmColor.add(R.drawable.circle_58aee5);
        gpNmColor.add(R.drawable.circle_fe7373);
        gpNmColor.add(R.drawable.circle_f5a623);
        gpNmColor.add(R.drawable.circle_88c527);
        gpNmColor.add(R.drawable.circle_9488e4);
        gpNmColor.add(R.drawable.circle_ff6816);
    }

    public static List<Integer> gpTxColor = new ArrayList<>();

    static {
        gpTxColor.add(R.color.color_58aee5);
        gpTxColor.add(R.color.color_fe7373);
        gpTxColor.add(R.color.color_f5a623);
        gpTxColor.add(R.color.color_88c527);
        gpTxColor.add(R.color.color_9488e4);
        gpTxColor.add(R.color.color_ff6816);
    }

    /**
     * Seven dots in a different order from the two lists above, so an index here does not pick the
     * same hue: index 1 is dot_88c527, while gpNmColor index 1 is circle_fe7373.
     */
    public static List<Integer> gpDotColor = new ArrayList<>();

    static {
        gpDotColor.add(R.drawable.dot_58aee5);
        gpDotColor.add(R.drawable.dot_88c527);
        gpDotColor.add(R.drawable.dot_9488e4);
        gpDotColor.add(R.drawable.dot_df9a35);
        gpDotColor.add(R.drawable.dot_f5a623);
        gpDotColor.add(R.drawable.dot_fe7373);
        gpDotColor.add(R.drawable.dot_ff6816);
    }

    //头像随机显示
    public static List<Integer> userHead = new ArrayList<>();

    static {
        // Thirteen heads whose suffix equals their index, so a random pick must lie in 0 to 12.
        userHead.add(R.drawable.icon_random_head_0);
        userHead.add(R.drawable.icon_random_head_1);
        userHead.add(R.drawable.icon_random_head_2);
        userHead.add(R.drawable.icon_random_head_3);
        userHead.add(R.drawable.icon_random_head_4);
        userHead.add(R.drawable.icon_random_head_5);
        userHead.add(R.drawable.icon_random_head_6);
        userHead.add(R.drawable.icon_random_head_7);
        userHead.add(R.drawable.icon_random_head_8);
        userHead.add(R.drawable.icon_random_head_9);
        userHead.add(R.drawable.icon_random_head_10);
        userHead.add(R.drawable.icon_random_head_11);
        userHead.add(R.drawable.icon_random_head_12);

    }

    /**
     * Fourteen status strings in fixed order, from 9000 at index 0 to the catch-all "other" at
     * index 13, so any lookup by position depends on this order.
     */
    public static List<Integer> payStatus = new ArrayList<>();

    static {
        payStatus.add(R.string.lb_alipay_status_9000);
        payStatus.add(R.string.lb_alipay_status_8000);
        payStatus.add(R.string.lb_alipay_status_4000);
        payStatus.add(R.string.lb_alipay_status_4001);
        payStatus.add(R.string.lb_alipay_status_4003);
        payStatus.add(R.string.lb_alipay_status_4004);
        payStatus.add(R.string.lb_alipay_status_4005);
        payStatus.add(R.string.lb_alipay_status_4006);
        payStatus.add(R.string.lb_alipay_status_4010);
        payStatus.add(R.string.lb_alipay_status_6000);
        payStatus.add(R.string.lb_alipay_status_6001);
        payStatus.add(R.string.lb_alipay_status_6002);
        payStatus.add(R.string.lb_alipay_status_7001);
        payStatus.add(R.string.lb_alipay_status_other);
    }

}
