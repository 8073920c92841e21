/*
 * Defines the string codes for message kinds, menu buttons and rock-paper-scissors gestures, and
 * builds lookup tables keyed by those codes in static blocks that run once at class load.
 * msgTypeMap turns a type code into a small integer. The name and icon maps give the string and
 * drawable for a notification, msgUnOpenMap gives the drawable for a type that is not open, and
 * paperTypeMap gives a gesture label. Several constants share one code string, and ArrayMap
 * compares keys by equals, so such constants act as one key and the last put for it wins.
 */
package com.dalvadex.popular.constant;

import android.support.v4.util.ArrayMap;

import com.dalvadex.popular.R;

/**
 * 消息类型小类
 */
public class MsgType {
    //消息菜单按钮类型
    public static final String MSG_BTN_TYPE_OBBZ = "11";//定制行
    public static final String MSG_BTN_TYPE_GLOBAL_GOODS = "11";//自由购
    public static final String MSG_BTN_TYPE_RED_PAPER = "60";//红包
    public static final String MSG_BTN_TYPE_9999001 = "9999001";//会话消息置顶
    public static final String MSG_BTN_TYPE_LOCATION_EXTERNAL = "31";//定位外部消息
    /**
     * Equal to MSG_TYPE_LOCATION, so both name the same key in every map below.
     */
    public static final String MSG_BTN_TYPE_LOCATION_INTERNAL = "30";//定位内部消息
    //消息内容
    //旅游分享信息
    public static final String MSG_TYPE_TRIP_SHARE = "10";
    /**
     * The only type code here that holds a non-digit, so Integer.parseInt would throw on it.
     */
    public static final String MSG_TYPE_PURCH_GO = "10_1";//shopping go
    public static final String MSG_TYPE_SERVICE = "20";//旅行服务
    //地理位置
    public static final String MSG_TYPE_LOCATION = "30";
    public static final String MSG_TYPE_NAME_CARD = "40";//名片
    public static final String MSG_TYPE_TRIP_PDU = "50";//pdu
    public static final String MSG_TYPE_RED_PAPER = "120";//红包
    public static final String MSG_TYPE_RED_PAPER_RECVICE = "121";//红包领取后的消息
    public static final String MSG_TYPE_PIC = "110";
    public static final String MSG_TYPE_TEXT = "80";
    public static final String MSG_TYPE_SYS_NOTICE = "9999";
    public static final String MSG_TYPE_NEWS = "90";//新闻消息
    public static final String MSG_TYPE_SEND_REWARD = "160";//打赏消息
    //石头剪刀布
    public static final String PAPER_TYPE_STONE = "1";
    public static final String PAPER_TYPE_SCISSORS = "2";
    public static final String PAPER_TYPE_CLOTH = "3";

    public static final String MSG_TYPE_TRIP_SHARE_KILL = "301";//全球走过行
    public static final String MSG_TYPE_GLOBAL_GOODS_BS = "302";
    public static final String MSG_TYPE_GLOBAL_GOODS_CONFIRM = "205";//shopping go
    public static final String MSG_TYPE_GLOBAL_GOODS_CONFIRM_OK = "211";

    public static final String MSG_TYPE_GLOBAL_GOODS_PAYINFO = "200";
    /**
     * Three constants carry "210": this one, MSG_TYPE_GLOBAL_GOODS_PAY_OK and
     * MSG_TYPE_BTN_PDU_SERVICE, so every map entry for "210" serves all three.
     */
    public static final String MSG_TYPE_GLOBAL_GOODS_PAY_SUCCESSFUL = "210";
    public static final String MSG_TYPE_GLOBAL_GOODS_PAY_OK = "210";
    public static final String MSG_TYPE_PDU_ORDER = "201";
    public static final String MSG_TYPE_PDU_ORDER_OK = "202";
    //投票
    public static final String MSG_TYPE_TRIP_VOTE = "180";
    //外部消息类型
    public static final String MSG_TYPE_AD = "100";
    public static final String MSG_TYPE_BTN_PDU_SERVICE = "210";//按钮pdu
    //组团卡片
    public static final String MSG_TYPE_GROUP_CARD = "70";
    /**
     * These four external types and the three timed ones below appear in the name, icon and
     * unopened maps, but not in msgTypeMap.
     */
    public static final String MSG_TYPE_EX_FLOW = "240";//外部消息类型
    public static final String MSG_TYPE_PRE_INSURANCE = "250";//外部消息类型
    public static final String MSG_TYPE_RETURN_CAR = "260";//外部消息类型
    public static final String MSG_TYPE_RETURN_HOTEL = "270";//外部消息类型
    //定时外部消息类型
    public static final String MSG_TYPE_DS_HEARTBEAT = "310";//外部消息类型
    public static final String MSG_TYPE_DS_SOLITAIRE = "320";//外部消息类型
    public static final String MSG_TYPE_DS_EX_LOTTERY = "330";//外部消息类型
    //汇率
    public static final String MSG_TYPE_CURRENCY_EXCHANGE = "231";
    //定制行
    public static final String MSG_TYPE_GLOBAL_GOODS = "11";
    //场所
    public static final String MSG_TYPE_TRAVEL_LIVE = "75";
    //智能相册
    public static final String MSG_TYPE_SMART_VIDEO = "230";
    //背景音乐
    public static final String MSG_TYPE_AUDIO = "190";
    //推荐结果
    public static final String MSG_TYPE_RECOMMENT_RECORE = "430";
    /**
     * Maps a type code to an integer; a code that is absent, such as "70", gets null from get, and
     * unboxing that null to an int throws NullPointerException.
     */
    public static ArrayMap<String, Integer> msgTypeMap = new ArrayMap<>();

    static {
        // Values follow put order from 1 to 25, but "211" is put three times, and each put
        // replaces the one before it. That leaves 23 entries, with "211" mapped to 24.
        msgTypeMap.put(MsgType.MSG_TYPE_TRIP_SHARE, 1);
        msgTypeMap.put(MsgType.MSG_TYPE_SERVICE, 2);
        msgTypeMap.put(MsgType.MSG_TYPE_LOCATION, 3);
        msgTypeMap.put(MsgType.MSG_TYPE_NAME_CARD, 4);
        msgTypeMap.put(MsgType.MSG_TYPE_TRIP_PDU, 5);
        msgTypeMap.put(MsgType.MSG_TYPE_RED_PAPER, 6);
        msgTypeMap.put(MsgType.MSG_TYPE_PIC, 7);
        msgTypeMap.put(MsgType.MSG_TYPE_TEXT, 8);
        msgTypeMap.put(MSG_TYPE_RED_PAPER_RECVICE, 9);
        msgTypeMap.put(MSG_TYPE_SYS_NOTICE, 10);
        msgTypeMap.put(MSG_TYPE_SEND_REWARD, 11);
        msgTypeMap.put(MSG_TYPE_PURCH_GO, 12);
        msgTypeMap.put(MSG_TYPE_AUDIO, 13);
        msgTypeMap.put(MSG_TYPE_NEWS, 14);
        // Uses the button constant, whose value "11" equals MSG_TYPE_GLOBAL_GOODS, so looking up
        // either constant gives 15.
        msgTypeMap.put(MsgType.MSG_BTN_TYPE_GLOBAL_GOODS, 15);
        msgTypeMap.put(MSG_TYPE_GLOBAL_GOODS_PAYINFO, 16);
        msgTypeMap.put(MSG_TYPE_BTN_PDU_SERVICE, 17);
        msgTypeMap.put(MSG_TYPE_TRIP_VOTE, 18);
        msgTypeMap.put(MSG_TYPE_GLOBAL_GOODS_CONFIRM_OK, 19);
        msgTypeMap.put(MSG_TYPE_GLOBAL_GOODS_CONFIRM_OK, 20);
        msgTypeMap.put(MSG_TYPE_PDU_ORDER, 21);
        msgTypeMap.put(MSG_TYPE_GLOBAL_GOODS_CONFIRM, 22);
        msgTypeMap.put(MSG_TYPE_PDU_ORDER_OK, 23);
        msgTypeMap.put(MsgType.MSG_TYPE_GLOBAL_GOODS_CONFIRM_OK, 24);
        msgTypeMap.put(MsgType.MSG_TYPE_SMART_VIDEO, 25);
    }

    //消息推送文字显示
    public static ArrayMap<String, Integer> msgTypeNameMap = new ArrayMap<>();

    static {
        // Maps a type code to the string resource for its notification text. "30" is put twice and
        // keeps lb_msg_type_location_in, and "11" keeps lb_msg_type_global_goods from its second
        // put.
        msgTypeNameMap.put(MsgType.MSG_TYPE_TRIP_SHARE, R.string.lb_msg_image_group);
        msgTypeNameMap.put(MsgType.MSG_TYPE_SERVICE, R.string.lb_msg_type_service);
        msgTypeNameMap.put(MsgType.MSG_TYPE_LOCATION, R.string.lb_msg_type_location);
        msgTypeNameMap.put(MsgType.MSG_TYPE_NAME_CARD, R.string.lb_msg_type_name_card);
        msgTypeNameMap.put(MsgType.MSG_TYPE_NEWS, R.string.lb_msg_type_news);
        msgTypeNameMap.put(MsgType.MSG_TYPE_TRIP_PDU, R.string.lb_msg_type_tour_pdu);
        // Keyed by the button code "60", not by MSG_TYPE_RED_PAPER ("120"), so a lookup with "120"
        // finds nothing in this map.
        msgTypeNameMap.put(MsgType.MSG_BTN_TYPE_RED_PAPER, R.string.lb_msg_type_red_paper);
        msgTypeNameMap.put(MsgType.MSG_TYPE_PIC, R.string.lb_pic);
        msgTypeNameMap.put(MsgType.MSG_TYPE_SEND_REWARD, R.string.lb_send_reward);
        msgTypeNameMap.put(MsgType.MSG_TYPE_LOCATION, R.string.lb_msg_type_location_in);
        msgTypeNameMap.put(MsgType.MSG_TYPE_BTN_PDU_SERVICE, R.string.lb_msg_type_pdu_service);
        msgTypeNameMap.put(MsgType.MSG_TYPE_CURRENCY_EXCHANGE, R.string.lb_msg_type_curr_ex);
        msgTypeNameMap.put(MsgType.MSG_TYPE_EX_FLOW, R.string.lb_msg_type_ex_flow);
        msgTypeNameMap.put(MsgType.MSG_TYPE_PRE_INSURANCE, R.string.lb_msg_type_pre_insu);
        msgTypeNameMap.put(MsgType.MSG_TYPE_RETURN_CAR, R.string.lb_msg_type_re_car);
        msgTypeNameMap.put(MsgType.MSG_TYPE_RETURN_HOTEL, R.string.lb_msg_type_re_hotel);
        msgTypeNameMap.put(MsgType.MSG_TYPE_DS_HEARTBEAT, R.string.lb_msg_type_ds_heartbeat);
        msgTypeNameMap.put(MsgType.MSG_TYPE_DS_SOLITAIRE, R.string.lb_msg_type_ds_solitaire);
        msgTypeNameMap.put(MsgType.MSG_TYPE_DS_EX_LOTTERY, R.string.lb_msg_type_ds_ex_lottery);
        msgTypeNameMap.put(MsgType.MSG_BTN_TYPE_OBBZ, R.string.lb_msg_type_obbz);
        msgTypeNameMap.put(MsgType.MSG_BTN_TYPE_GLOBAL_GOODS, R.string.lb_msg_type_global_goods);
        msgTypeNameMap.put(MsgType.MSG_TYPE_TRIP_VOTE, R.string.lb_trip_vote);
        msgTypeNameMap.put(MsgType.MSG_TYPE_SMART_VIDEO, R.string.lb_msg_type_video);
    }

    //消息推送文字显示图标
    public static ArrayMap<String, Integer> msgTypeIconMap = new ArrayMap<>();

    static {
        // Has the same keys as msgTypeNameMap and gives a drawable for each type. "11" ends with
        // ic_msg_type_pdu_click, because that put comes after the ic_msg_type_obbz one.
        msgTypeIconMap.put(MsgType.MSG_TYPE_TRIP_SHARE, R.drawable.ic_msg_type_trip_share_1);
        msgTypeIconMap.put(MsgType.MSG_TYPE_SERVICE, R.drawable.ic_msg_type_trip_share_1);
        msgTypeIconMap.put(MsgType.MSG_TYPE_LOCATION, R.drawable.ic_msg_type_location_1);
        msgTypeIconMap.put(MsgType.MSG_TYPE_NAME_CARD, R.drawable.ic_msg_type_pdu_click);
        msgTypeIconMap.put(MsgType.MSG_TYPE_NEWS, R.drawable.ic_msg_type_news_1);
        msgTypeIconMap.put(MsgType.MSG_TYPE_TRIP_PDU, R.drawable.ic_msg_type_pdu_click);
        msgTypeIconMap.put(MsgType.MSG_BTN_TYPE_RED_PAPER, R.drawable.ic_msg_type_rep_packet_1);
        msgTypeIconMap.put(MsgType.MSG_TYPE_PIC, R.drawable.ic_msg_type_pic_1);
        msgTypeIconMap.put(MsgType.MSG_TYPE_SEND_REWARD, R.drawable.icon_send_reward_1);
        msgTypeIconMap.put(MsgType.MSG_TYPE_LOCATION, R.drawable.ic_msg_type_location_1);
        msgTypeIconMap.put(MsgType.MSG_TYPE_BTN_PDU_SERVICE, R.drawable.ic_msg_type_pdu_click);
        msgTypeIconMap.put(MsgType.MSG_TYPE_CURRENCY_EXCHANGE, R.drawable.ic_msg_type_pdu_click);
        msgTypeIconMap.put(MsgType.MSG_TYPE_EX_FLOW, R.drawable.ic_msg_type_ex_flow);
        msgTypeIconMap.put(MsgType.MSG_TYPE_PRE_INSURANCE, R.drawable.ic_msg_type_pre_insu);
        msgTypeIconMap.put(MsgType.MSG_TYPE_RETURN_CAR, R.drawable.ic_msg_type_re_car);
        msgTypeIconMap.put(MsgType.MSG_TYPE_RETURN_HOTEL, R.drawable.ic_msg_type_pdu_click);
        msgTypeIconMap.put(MsgType.MSG_TYPE_DS_HEARTBEAT, R.drawable.ic_msg_type_pdu_click);
        msgTypeIconMap.put(MsgType.MSG_TYPE_DS_SOLITAIRE, R.drawable.ic_msg_type_pdu_click);
        msgTypeIconMap.put(MsgType.MSG_TYPE_DS_EX_LOTTERY, R.drawable.ic_msg_type_ds_ex_lottery);
        msgTypeIconMap.put(MsgType.MSG_BTN_TYPE_OBBZ, R.drawable.ic_msg_type_obbz);
        msgTypeIconMap.put(MsgType.MSG_BTN_TYPE_GLOBAL_GOODS, R.drawable.ic_msg_type_pdu_click);
        msgTypeIconMap.put(MsgType.MSG_TYPE_TRIP_VOTE, R.drawable.icon_mine_vote_1);
        msgTypeIconMap.put(MsgType.MSG_TYPE_SMART_VIDEO, R.drawable.icon_smallvideo_1);
    }

    //消息各种类型未营业icon
    public static ArrayMap<String, Integer> msgUnOpenMap = new ArrayMap<>();

    static {
        // Only eleven codes have an icon for the not-open state, among them both location buttons,
        // "31" and "30"; any other code gets null.
        msgUnOpenMap.put(MSG_TYPE_BTN_PDU_SERVICE, R.drawable.ic_msg_type_unopen_pdu_service);
        msgUnOpenMap.put(MSG_TYPE_CURRENCY_EXCHANGE, R.drawable.ic_msg_type_unopen_curr_ex);
        msgUnOpenMap.put(MSG_TYPE_EX_FLOW, R.drawable.ic_msg_type_unopen_ex_flow);
        msgUnOpenMap.put(MSG_TYPE_PRE_INSURANCE, R.drawable.ic_msg_type_unopen_pre_insu);
        msgUnOpenMap.put(MSG_TYPE_RETURN_CAR, R.drawable.ic_msg_type_unopen_re_car);
        msgUnOpenMap.put(MSG_TYPE_RETURN_HOTEL, R.drawable.ic_msg_type_unopen_re_hotel);
        msgUnOpenMap.put(MSG_TYPE_DS_HEARTBEAT, R.drawable.ic_msg_type_unopen_ds_heartbeat);
        msgUnOpenMap.put(MSG_TYPE_DS_SOLITAIRE, R.drawable.ic_msg_type_unopen_ds_solitaire);
        msgUnOpenMap.put(MSG_TYPE_DS_EX_LOTTERY, R.drawable.ic_msg_type_unopen_ds_ex_lottery);
        msgUnOpenMap.put(MSG_BTN_TYPE_LOCATION_EXTERNAL, R.drawable.ic_msg_type_unopen_location_ex);
        msgUnOpenMap.put(MSG_BTN_TYPE_LOCATION_INTERNAL, R.drawable.ic_msg_type_unopene_location_in);
    }

//消息猜拳静态值
    public static ArrayMap<String, Integer> paperTypeMap = new ArrayMap<>();

    static {
        // Labels for gesture codes 1 to 3 (stone, scissors, cloth); any other value gets null.
        paperTypeMap.put(MsgType.PAPER_TYPE_STONE, R.string.lb_paper_stone);
        paperTypeMap.put(MsgType.PAPER_TYPE_SCISSORS, R.string.lb_paper_scissors);
        paperTypeMap.put(MsgType.PAPER_TYPE_CLOTH, R.string.lb_paper_cloth);
    }

}
