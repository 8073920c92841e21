/*
 * Declares nothing but public static final String fields set from literals, with no methods,
 * constructors or mutable state, so nothing here runs or needs calls in any order. Each field is a
 * compile-time constant in the Java sense. Java copies such a value into every class that reads
 * it, so an edited literal reaches only classes that are compiled again afterwards. The blank
 * lines and block comments between fields only group them for the reader and change nothing at
 * runtime. Where a value is a leading part of another value, only whole-string comparison keeps
 * the two apart.
 */
package com.dalvadex.popular.constant;

/**
 * Every value here is an action string compared as a whole, so receivers see only the value, never
 * the constant name. Two constants with the same value cannot be told apart, and a name change
 * alone changes nothing at runtime. Most values share the "com.dalvadex.popular.action."
 * namespace, but several are bare strings outside it.
 */
public class BCType {

    /**
     * Like most entries, its value is the namespace prefix followed by the constant's own name.
     * Several entries below break that pattern, so check the literal itself rather than building
     * it from the name.
     */
    public static final String ACTION_SKIP_TO_LIVE_ROOM                              = "com.dalvadex.popular.action.ACTION_SKIP_TO_LIVE_ROOM";

    /**
     * Of the four purchase constants in this run, only three values are distinct, because
     * ACTION_SEND_UPDATE_LIVE_ROOM reuses another constant's literal.
     */
    public static final String ACTION_SEND_CHANGE_PURCHASE                           = "com.dalvadex.popular.action.ACTION_SEND_CHANGE_PURCHASE";//更改购买人数和交易额
    /**
     * The value is identical to ACTION_SEND_PURCHASE_NEW, so a receiver that accepts either
     * accepts both. Used as case labels in one switch, the two would be a duplicate-label compile
     * error.
     */
    public static final String ACTION_SEND_UPDATE_LIVE_ROOM                          = "com.dalvadex.popular.action.ACTION_SEND_PURCHASE_NEW";
    /**
     * This value is a leading part of ACTION_SEND_PURCHASE_NEW. For example,
     * "...ACTION_SEND_PURCHASE" plus "_NEW" gives the next value, so a startsWith test on this
     * constant would also accept that action and the duplicate above.
     */
    public static final String ACTION_SEND_PURCHASE                                  = "com.dalvadex.popular.action.ACTION_SEND_PURCHASE";
    /**
     * The same text is held by ACTION_SEND_UPDATE_LIVE_ROOM, so changing only this literal would
     * split one action into two.
     */
    public static final String ACTION_SEND_PURCHASE_NEW                              = "com.dalvadex.popular.action.ACTION_SEND_PURCHASE_NEW";

    /**
     * The permission pair are separate values, and neither is a leading part of the other, so a
     * receiver that wants both must match each one.
     */
    public static final String ACTION_NO_PERMISSION                                  = "com.dalvadex.popular.action.ACTION_NO_PERMISSION";//没有权限
    public static final String ACTION_SEND_PERMISSION_TYPE                           = "com.dalvadex.popular.action.ACTION_SEND_PERMISSION_TYPE";
    /**
     * The value is a leading part of ACTION_SEND_LIVE_SEARCH_GNOS on the next line, so the search
     * and its variant differ only when compared whole.
     */
    public static final String ACTION_SEND_LIVE_SEARCH                               = "com.dalvadex.popular.action.ACTION_SEND_LIVE_SEARCH";
    public static final String ACTION_SEND_LIVE_SEARCH_GNOS                          = "com.dalvadex.popular.action.ACTION_SEND_LIVE_SEARCH_GNOS";
    /**
     * This value has a counterpart in ACTION_SEND_START_CITY in the chat block below. The two
     * literals differ, so handling both cities takes two matches.
     */
    public static final String ACTION_SEND_DEST_CITY                                 = "com.dalvadex.popular.action.ACTION_SEND_DEST_CITY";//目的地
    /**
     * ACTION_GAG, ACTION_ADMIN_GAG_SENDMSG, ACTION_LIVE_OPEN_GAG_SERVICE and ACTION_LIVE_SET_GAG
     * are four unrelated strings, so a receiver of one never sees the others.
     */
    public static final String ACTION_GAG                                            = "com.dalvadex.popular.action.ACTION_GAG";// 禁言

    /*聊天基本操作*/
    public static final String ACTION_VOTE_PUBLIDH_TO                                = "com.dalvadex.popular.action.ACTION_VOTE_PUBLIDH_TO";// 群发投票
    /**
     * The value is a leading part of the ACTION_VOTE_PUBLIDH_TO value just above. PUBLIDH is
     * spelled the same way in name and value, and a literal spelled differently would not match.
     */
    public static final String ACTION_VOTE_PUBLIDH                                   = "com.dalvadex.popular.action.ACTION_VOTE_PUBLIDH";//投票
    public static final String ACTION_VOTE_TYPE                                      = "com.dalvadex.popular.action.ACTION_VOTE_TYPE";//投票类型
    public static final String ACTION_EDIT_NICK                                      = "com.dalvadex.popular.action.ACTION_EDIT_NICK";//修改昵称
    public static final String ACTION_EDIT_HEADIMG                                   = "com.dalvadex.popular.action.ACTION_EDIT_HEADIMG";//修改头像
    public static final String ACTION_CHOOSE_BUYER                                   = "com.dalvadex.popular.action.ACTION_CHOOSE_BUYER";//选择购买者
    public static final String ACTION_WX_LOGIN                                       = "com.dalvadex.popular.action.ACTION_WX_LOGIN";// 微信登录
    /**
     * The value is not an extension of ACTION_CHOOSE_BUYER, because CLOSE comes before CHOOSE. A
     * prefix test on the choose action therefore does not catch the close action.
     */
    public static final String ACTION_CLOSE_CHOOSE_BUYER                             = "com.dalvadex.popular.action.ACTION_CLOSE_CHOOSE_BUYER";// 关闭选择购买者相关页面
    public static final String ACTION_SEND_START_CITY                                = "com.dalvadex.popular.action.ACTION_SEND_START_CITY";// 出发城市

    public static final String ACTION_ADMIN_GAG_SENDMSG                              = "com.dalvadex.popular.action.ACTION_ADMIN_GAG_SENDMSG";//管理员禁言后禁止发送消息
    public static final String ACTION_TAN_MU                                         = "com.dalvadex.popular.action.ACTION_TAN_MU";//弹幕
    public static final String ACTION_PDU_MAKE_SELECT_TS_FINISH                      = "com.dalvadex.popular.action.ACTION_PDU_MAKE_SELECT_TS_FINISH";//制作新动态，选择晒旅摄结束
    public static final String ACTION_MAKE_PDU_CLEAR_CACHE_PDU_FINISH                = "com.dalvadex.popular.action.ACTION_MAKE_PDU_CLEAR_CACHE_PDU_FINISH";//制作动态，清除缓存结束
    /**
     * MEMNER is spelled identically in the name and the value, as is LISTENNER on the next line,
     * so copying the constant reproduces the exact text.
     */
    public static final String ACTION_CHAT_CHANCE_MEMNER                             = "com.dalvadex.popular.action.ACTION_CHAT_CHANCE_MEMNER";
    public static final String ACTION_CHAT_LONG_LISTENNER                            = "com.dalvadex.popular.action.ACTION_CHAT_LONG_LISTENNER";//长按
    /**
     * ACTION_RECOMMENT_LIKE, ACTION_RECOMMENT_COMMNET, ACTION_RECOMMENT_CLICK and the other
     * RECOMMENT values share a stem but are compared whole, so each needs its own match.
     */
    public static final String ACTION_RECOMMENT_LIKE                                 = "com.dalvadex.popular.action.ACTION_RECOMMENT_LIKE";//微假期喜欢
    public static final String ACTION_RECOMMENT_COMMNET                              = "com.dalvadex.popular.action.ACTION_RECOMMENT_COMMNET";//微假期评论
    public static final String ACTION_RECOMMENT_CLICK                                = "com.dalvadex.popular.action.ACTION_RECOMMENT_CLICK";//微假期点击
    /**
     * ACTION_RECOMMENT_NOTI and ACTION_RECOMMENT_NEW are separate actions, even though both relate
     * to the notification bar in their comments.
     */
    public static final String ACTION_RECOMMENT_NOTI                                 = "com.dalvadex.popular.action.ACTION_RECOMMENT_NOTI";//微假期 刷新通知栏
    public static final String ACTION_RECOMMENT_MSG                                  = "com.dalvadex.popular.action.ACTION_RECOMMENT_MSG";// 消息通知更新
    public static final String ACTION_RECOMMENT_NEW                                  = "com.dalvadex.popular.action.ACTION_RECOMMENT_NEW";//微假期 刷新新通知栏
    /**
     * The value spells COMMNET, while ACTION_RECOMMENT_DEL_COMMENT_MSG on the next line spells
     * COMMENT. Reference the constants rather than retyping either literal.
     */
    public static final String ACTION_RECOMMENT_DEL_COMMNET                          = "com.dalvadex.popular.action.ACTION_RECOMMENT_DEL_COMMNET";  // 删除评论 刷新
    public static final String ACTION_RECOMMENT_DEL_COMMENT_MSG                      = "com.dalvadex.popular.action.ACTION_RECOMMENT_DEL_COMMENT_MSG";
    public static final String ACTION_USER_SELECT_PDU_SCENE                          = "com.dalvadex.popular.action.ACTION_USER_SELECT_PDU_SCENE";//用户点击 选择微景点动态场景
    /**
     * ACTION_UPDATE_PDU_PLAY is a different string from ACTION_UPDATE_PDU_LOCATION, and neither
     * value starts with the other.
     */
    public static final String ACTION_UPDATE_PDU_PLAY                                = "com.dalvadex.popular.action.ACTION_UPDATE_PDU_PLAY";// 更新微景点
    public static final String ACTION_UPDATE_PDU_LOCATION                            = "com.dalvadex.popular.action.ACTION_UPDATE_PDU_LOCATION";//更新微景点位置
    /**
     * This value and the next three have no namespace prefix, so they equal only the bare text. A
     * sender that adds the prefix would produce a string no receiver of these constants matches.
     */
    public static final String ACTION_LIVE_ROOM_SETTING_CREATORONLY_ST               = "ACTION_LIVE_ROOM_SETTING_CREATORONLY_ST";
    public static final String ACTION_LIVE_ROOM_SETTING_ADMINS_ST                    = "ACTION_LIVE_ROOM_SETTING_ADMINS_ST";
    public static final String ACTION_LIVE_ROOM_SETTING_ADDFRIEND_ST                      = "ACTION_LIVE_ROOM_SETTING_ADDFRIEND_ST";
    /**
     * The trailing underscore in the value is part of the compared text, although the constant
     * name has none.
     */
    public static final String ACTION_LIVE_ROOM_SETTING_SHARE_TO_GROUP               = "ACTION_LIVE_ROOM_SETTING_SHARE_TO_GROUP_";
    /**
     * The value drops SETTING from the name and ends in an underscore, as does
     * ACTION_LIVE_ROOM_SETTING_PIC_CHANGE, so neither literal can be rebuilt from its constant
     * name.
     */
    public static final String ACTION_LIVE_ROOM_SETTING_PIC_ADD                      = "com.dalvadex.popular.action.ACTION_LIVE_ROOM_PIC_ADD_";
    public static final String ACTION_LIVE_ROOM_SETTING_PIC_CHANGE                   = "com.dalvadex.popular.action.ACTION_LIVE_ROOM_SETTING_PIC_CHANGE_";
    /**
     * This value is bare again, unlike ACTION_LIVE_ANCHOR_SERVICE and the two gag values that
     * follow, which carry the namespace.
     */
    public static final String ACTION_LIVE_BEST_SHARE_TO_GROUP                       = "ACTION_LIVE_BEST_SHARE_TO_GROUP";
    public static final String ACTION_LIVE_ANCHOR_SERVICE                            = "com.dalvadex.popular.action.ACTION_LIVE_ANCHOR_SERVICE";
    /**
     * The extra space before the literal here and on the next line is outside the quotes, so it
     * does not change either value.
     */
    public static final String ACTION_LIVE_OPEN_GAG_SERVICE                          =  "com.dalvadex.popular.action.ACTION_LIVE_OPEN_GAG_SERVICE";//开启全局禁言服务
    public static final String ACTION_LIVE_SET_GAG                                   =  "com.dalvadex.popular.action.ACTION_LIVE_SET_GAG";//更改全局禁言的状态

    /*添加好友*/
    public static final String ACTION_ADD_FRIEND                                     = "com.dalvadex.popular.action.ACTION_ADD_FRIEND";

    // 新的好友提示-添加
    public static final String ACTION_MAIN_NEW_FRINED_ADD                            = "com.dalvadex.popular.action.ACTION_MAIN_NEW_FRINED_ADD";
    // 新的好友提示-去除
    public static final String ACTION_MAIN_NEW_FRINED_RM                             = "com.dalvadex.popular.action.ACTION_MAIN_NEW_FRINED_RM";
    // 版本更新提示-去除
    public static final String ACTION_MAIN_UPD_VER_RM                                = "com.dalvadex.popular.action.ACTION_MAIN_UPD_VER_RM";
    // 版本更新提示-显示
    public static final String ACTION_MAIN_UPD_VER_ADD                               = "com.dalvadex.popular.action.ACTION_MAIN_UPD_VER_ADD";
    // 群新消息提示-添加
    public static final String ACTION_MAIN_GP_NEW_MSG_RP_ADD                         = "com.dalvadex.popular.action.ACTION_MAIN_GP_NEW_MSG_RP_ADD";
    // 群新消息提示-去除
    public static final String ACTION_MAIN_GP_NEW_MSG_RP_REMOVE                      = "com.dalvadex.popular.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE";
    // 搜索好友
    public static final String ACTION_SEARCH_FRIEND                                  = "com.dalvadex.popular.action.ACTION_SEARCH_FRIEND";
    // 删除好友
    public static final String ACTION_DELETE_FRIEND                                  = "com.dalvadex.popular.action.ACTION_DELETE_FRIEND";
    /**
     * ACTION_UPDATE_INVITE is unrelated to the contact reload values below it. Each of the four
     * contact-area actions here is a separate string.
     */
    public static final String ACTION_UPDATE_INVITE                                  = "com.dalvadex.popular.action.ACTION_UPDATE_INVITE";
    public static final String ACTION_UPDATE_LOCAL_CONTACTS                          = "com.dalvadex.popular.action.ACTION_UPDATE_LOCAL_CONTACTS"; // 更新本地通讯录
    /**
     * The leading run of ACTION_REMARK_NOTE does not match ACTION_GP_UPDATA_NICKNAME, so a remark
     * change on a contact and a nickname change in a group stay separate actions.
     */
    public static final String ACTION_REMARK_NOTE                                    = "com.dalvadex.popular.action.ACTION_REMARK_NOTE";  // 修改备注信息
    public static final String ACTION_CONTACTS_RELOAD                                = "com.dalvadex.popular.action.ACTION_CONTACTS_RELOAD"; // 通讯录重新加载



    /**
     * ACTION_SEND_MSG_PERSON_NAME_CARD carries the namespace, while several neighbours in this
     * block do not, so values in one block do not share a single format.
     */
    public static final String ACTION_SEND_MSG_PERSON_NAME_CARD                      = "com.dalvadex.popular.action.ACTION_SEND_MSG_PERSON_NAME_CARD";
    /**
     * The two address values, ACTION_GOODS_ORDER_UNHANDLER and ACTION_GOODS_ORDER_LOADDATA are
     * bare, while ACTION_GOODS_OEDER_FINISH and ACTION_ADMIN_SUCCESS carry the namespace.
     */
    public static final String ACTION_CREATE_ADDRESS_DONE                            = "ACTION_CREATE_ADDRESS_DONE"; // 创建地址
    public static final String ACTION_CHANGE_ADDRESS_DONE                            = "ACTION_CHANGE_ADDRESS_DONE"; // 修改地址
    public static final String ACTION_GOODS_ORDER_UNHANDLER                          = "ACTION_GOODS_ORDER_UNHANDLER"; // 未处理
    /**
     * The value spells OEDER, as the name does. A receiver matching a literal spelled ORDER would
     * never see this action.
     */
    public static final String ACTION_GOODS_OEDER_FINISH                             = "com.dalvadex.popular.action.ACTION_GOODS_OEDER_FINISH";
    public static final String ACTION_ADMIN_SUCCESS                                  = "com.dalvadex.popular.action.ACTION_ADMIN_SUCCESS";
    public static final String ACTION_GOODS_ORDER_LOADDATA                           = "ACTION_GOODS_ORDER_LOADDATA";

    /**
     * ACTION_DALVADEX_NET and ACTION_DALVADEX_NO_NET are separate strings, and neither begins with
     * the other. A receiver that follows both states must match each value.
     */
    public static final String ACTION_DALVADEX_NET                                   = "com.dalvadex.popular.action.ACTION_DALVADEX_NET";//有网络
    public static final String ACTION_DALVADEX_NO_NET                                = "com.dalvadex.popular.action.ACTION_DALVADEX_NO_NET";//没网络

    public static final String ACTION_LOCATED_CHINA                                  = "com.dalvadex.popular.action.ACTION_LOCATED_CHINA";
    /*群组通告开始*/
    public static final String ACTION_GROUP_UPDATE                                   = "com.dalvadex.popular.action.ACTION_GROUP_UPDATE";//群组更新
    /**
     * ACTION_GROUP_UPDATE's value is a leading part of this one, so only whole-string comparison
     * tells an update apart from its finish.
     */
    public static final String ACTION_GROUP_UPDATE_FINISH                            = "com.dalvadex.popular.action.ACTION_GROUP_UPDATE_FINISH";//群组更新完成
    public static final String ACTION_GROUP_DISMISS                                  = "com.dalvadex.popular.action.ACTION_GROUP_DISMISS";//群主解散群
    /**
     * This value is shared with ACTION_GPLIST_DEL_GP on the next line. Whichever constant a sender
     * uses, receivers of either constant get the same action.
     */
    public static final String ACTION_GROUP_DELETE                                   = "com.dalvadex.popular.action.ACTION_GROUP_DELETE";//被群主踢出、主动退出
    /**
     * The value ends in ACTION_GROUP_DELETE, not in this constant's own name, which makes it the
     * same action as the line above. The two cannot both be case labels in one switch.
     */
    public static final String ACTION_GPLIST_DEL_GP                                  = "com.dalvadex.popular.action.ACTION_GROUP_DELETE";//被群主踢出、主动退出,需要刷新群组列表
    /**
     * The value ends in ACTION_GROUP_REFRESH, text that appears in no other constant here. Only
     * this literal, not the constant name, decides what receivers match.
     */
    public static final String ACTION_MAIN_SY_GPLIST_REFRESH                         = "com.dalvadex.popular.action.ACTION_GROUP_REFRESH";//刷新群组列表
    /**
     * The value ends in ACTION_GROUP_UPDATE_NAME rather than the constant name. It is distinct
     * from ACTION_GROUP_UPDATE, and that value is a leading part of this one.
     */
    public static final String ACTION_MOD_GPNM                                       = "com.dalvadex.popular.action.ACTION_GROUP_UPDATE_NAME";//更改群组名
    public static final String ACTION_GROUP_EDIT_BG                                  = "com.dalvadex.popular.action.ACTION_GROUP_EDIT_BG";//更改群聊背景
    /**
     * The value stops at MSG_ with nothing after it. It is also the start of ACTION_GROUP_MSG_DEL,
     * so a startsWith test on this constant would catch deletions as well.
     */
    public static final String ACTION_GROUP_MSG                                      = "com.dalvadex.popular.action.MSG_";//收到新群消息
    /**
     * The value equals ACTION_GROUP_MSG with DEL appended: "...action.MSG_" plus "DEL" gives
     * "...action.MSG_DEL".
     */
    public static final String ACTION_GROUP_MSG_DEL                                  = "com.dalvadex.popular.action.MSG_DEL";//删除群组消息
    public static final String ACTION_GROUP_MSG_SENT_FAIL                            = "com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_FAIL";//群消息发送失败
    /**
     * ACTION_GROUP_VIDEO_DOWN is a leading part of all three values that follow. For example, DOWN
     * plus ING gives DOWNING, so only exact comparison separates them.
     */
    public static final String ACTION_GROUP_VIDEO_DOWN                               = "com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWN";//视频下载通知
    public static final String ACTION_GROUP_VIDEO_DOWN_PAUSE                         = "com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWN_PAUSE";//视频下载中断通知
    public static final String ACTION_GROUP_VIDEO_DOWN_FINISH                        = "com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWN_FINISH";//视频下载完成通知
    public static final String ACTION_GROUP_VIDEO_DOWNING                            = "com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWNING";//视频正在下载
    /**
     * ACTION_GROUP_MSG_SENT_AUDIO and ACTION_GROUP_MSG_SENDING_AUDIO differ at SENT versus
     * SENDING, so neither value begins with the other.
     */
    public static final String ACTION_GROUP_MSG_SENT_AUDIO                           = "com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_AUDIO";//群消息-音频已发送
    public static final String ACTION_GROUP_MSG_SENDING_AUDIO                        = "com.dalvadex.popular.action.ACTION_GROUP_MSG_SENDING_AUDIO";//群消息-正在发送音频
    public static final String ACTION_GROUP_MSG_SENT_VIDEO                           = "com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_VIDEO";//群消息-视频已发送
    /**
     * ACTION_GROUP_MSG_SENT_VIDEO is a leading part of this progress value, so progress updates
     * differ from the finished send only by the _PROGRESS suffix.
     */
    public static final String ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS                  = "com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS";//群消息-视频进度通知
    public static final String ACTION_GROUP_MSG_SENDING_VIDEO                        = "com.dalvadex.popular.action.ACTION_GROUP_MSG_SENDING_VIDEO";//群消息-正在发送视频
    /**
     * ACTION_GP_UPD_GROUP_PAY and ACTION_GP_DID_GROUP_PAY, further down, are separate strings for
     * changing a group fee and paying it.
     */
    public static final String ACTION_GP_UPD_GROUP_PAY                               = "com.dalvadex.popular.action.ACTION_GP_UPD_GROUP_PAY";//修改群付费
    public static final String ACTION_GROUP_INACTIVE                                 = "com.dalvadex.popular.action.ACTION_GROUP_INACTIVE";//群已停用
    public static final String ACTION_GROUP_UPDATE_DRAFT                             = "com.dalvadex.popular.action.ACTION_GROUP_UPDATE_DRAFT ";//更新群草稿
    /**
     * The playback pair, the playback UI pair, the R_ recording set and the two countdowns are all
     * separate values within one GROUP_AUDIO family.
     */
    public static final String ACTION_GROUP_AUDIO_PLAY                               = "com.dalvadex.popular.action.ACTION_GROUP_AUDIO_PLAY";//播放音频
    public static final String ACTION_GROUP_AUDIO_PAUSE                              = "com.dalvadex.popular.action.ACTION_GROUP_AUDIO_PAUSE";//关闭正在播放的音频
    public static final String ACTION_GROUP_AUDIO_UI_START                           = "com.dalvadex.popular.action.ACTION_GROUP_AUDIO_UI_START";//群音频播放UI-开始
    public static final String ACTION_GROUP_AUDIO_UI_FINISH                          = "com.dalvadex.popular.action.ACTION_GROUP_AUDIO_UI_FINISH";//群音频播放UI-结束
    /**
     * The R_ values do not extend the playback ones, because R_ sits before UI. For example,
     * ACTION_GROUP_AUDIO_R_UI_START does not start with ACTION_GROUP_AUDIO_UI_START.
     */
    public static final String ACTION_GROUP_AUDIO_R_RECORD                           = "com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_RECORD";//群音频录制
    public static final String ACTION_GROUP_AUDIO_R_CANCEL                           = "com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_CANCEL";//群音频录制取消
    public static final String ACTION_GROUP_AUDIO_R_FINISH                           = "com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_FINISH";//群音频录制完成
    public static final String ACTION_GROUP_AUDIO_R_UI_START                         = "com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_UI_START";//群音频UI更改-开始
    public static final String ACTION_GROUP_AUDIO_R_UI_FINISH                        = "com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_UI_FINISH";//群音频UI更改-停止
    /**
     * The group family has both this playback countdown and a recording countdown. The share
     * family has only a recording countdown.
     */
    public static final String ACTION_GROUP_AUDIO_COUNTDOWN                          = "com.dalvadex.popular.action.ACTION_GROUP_AUDIO_COUNTDOWN";//群音频播放倒计时
    public static final String ACTION_GROUP_AUDIO_R_UI_COUNTDOWN                     = "com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_UI_COUNTDOWN";//群音频录制倒计时
    /**
     * FINSH is spelled the same in the name and the value.
     */
    public static final String ACTION_FINSH_GROUPCHAT                                = "com.dalvadex.popular.action.ACTION_FINSH_GROUPCHAT";//结束群聊
    public static final String ACTION_GROUP_MEMBER_SEARCH                            = "com.dalvadex.popular.action.ACTION_GROUP_MEMBER_SEARCH";//群组成员查询
    /**
     * ACTION_GP_ADD_MEM and ACTION_GP_SEARCH_ADD_MEM are separate values, as are the two DEL_MEM
     * values. A receiver matching only one of a pair does not see the other.
     */
    public static final String ACTION_GP_ADD_MEM                                     = "com.dalvadex.popular.action.ACTION_GP_ADD_MEM";//新成员加入
    public static final String ACTION_GP_DEL_MEM                                     = "com.dalvadex.popular.action.ACTION_GP_DEL_MEM";//成员被踢或退出
    public static final String ACTION_GP_SEARCH_ADD_MEM                              = "com.dalvadex.popular.action.ACTION_GP_SEARCH_ADD_MEM";//查询结果中新成员
    public static final String ACTION_GP_SEARCH_DEL_MEM                              = "com.dalvadex.popular.action.ACTION_GP_SEARCH_DEL_MEM";//查询结果中成员被踢或退出
    /**
     * UPDATA is spelled the same in the name and the value.
     */
    public static final String ACTION_GP_UPDATA_NICKNAME                          = "com.dalvadex.popular.action.ACTION_GP_UPDATA_NICKNAME";//更新备注名
    public static final String ACTION_GP_DID_GROUP_PAY                               = "com.dalvadex.popular.action.ACTION_GP_DID_GROUP_PAY";//群费用已支付
    /*群组通告结束*/
    public static final String ACTION_GROUP_CARD_SETTING_SHARE_TO_GROUP              = "ACTION_GROUP_CARD_SETTING_SHARE_TO_GROUP";
    /**
     * The value carries the namespace, while ACTION_GROUP_CARD_SETTING_SHARE_TO_GROUP just above
     * is bare. It does not begin with the ACTION_GROUP_MSG value.
     */
    public static final String ACTION_GROUP_MSG_REWARD                               = "com.dalvadex.popular.action.ACTION_GROUP_MSG_REWARD";

    /*分享音频*/
    public static final String ACTION_SHARE_AUDIO_PLAY                               = "com.dalvadex.popular.action.ACTION_SHARE_AUDIO_PLAY";//播放音频
    /**
     * Each share-audio value matches a group-audio value with SHARE in place of GROUP, so the two
     * families never match each other.
     */
    public static final String ACTION_SHARE_AUDIO_PAUSE                              = "com.dalvadex.popular.action.ACTION_SHARE_AUDIO_PAUSE";//关闭正在播放的音频
    public static final String ACTION_SHARE_AUDIO_UI_START                           = "com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_START";//音频播放UI-开始
    public static final String ACTION_SHARE_AUDIO_UI_FINISH                          = "com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_FINISH";//音频播放UI-结束
    public static final String ACTION_SHARE_AUDIO_R_RECORD                           = "com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_RECORD";//音频录制
    public static final String ACTION_SHARE_AUDIO_R_CANCEL                           = "com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_CANCEL";//音频录制取消
    public static final String ACTION_SHARE_AUDIO_R_FINISH                           = "com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_FINISH";//音频录制完成
    public static final String ACTION_SHARE_AUDIO_R_UI_START                         = "com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_UI_START";//音频录制UI-开始
    public static final String ACTION_SHARE_AUDIO_R_UI_FINISH                        = "com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_UI_FINISH";//音频录制UI-停止
    /**
     * No share-audio playback countdown follows this one, unlike the group family, which defines
     * both countdowns.
     */
    public static final String ACTION_SHARE_AUDIO_R_UI_COUNTDOWN                     = "com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_UI_COUNTDOWN";//音频录制倒计时

    public static final String ACTION_FORGET_PASSWORD                                = "com.dalvadex.popular.action.ACTION_FORGET_PASSWORD";// 忘记密码
    /**
     * ACTION_SENDMSG_BTN_PANEL_2 and ACTION_UPDATE_SENDMSG_BTN_STATE share only the namespace, so
     * their match tests are independent.
     */
    public static final String ACTION_SENDMSG_BTN_PANEL_2                            = "com.dalvadex.popular.action.ACTION_SENDMSG_BTN_PANEL_2";
    public static final String ACTION_UPDATE_SENDMSG_BTN_STATE                       = "com.dalvadex.popular.action.ACTION_UPDATE_SENDMSG_BTN_STATE";
    /**
     * This value is a leading part of ACTION_UPDATE_SELECT_DEL on the next line.
     */
    public static final String ACTION_UPDATE_SELECT                                  = "com.dalvadex.popular.action.ACTION_UPDATE_SELECT";
    public static final String ACTION_UPDATE_SELECT_DEL                              = "com.dalvadex.popular.action.ACTION_UPDATE_SELECT_DEL";
    /*选择置顶状态*/
    public static final String ACTION_MESSAGE_TO_TOP                                 = "com.dalvadex.popular.action.ACTION_MESSAGE_TO_TOP";
    /**
     * CANCLE is spelled the same in the name and the value. The value does not extend
     * ACTION_MESSAGE_TO_TOP.
     */
    public static final String ACTION_MESSAGE_TOP_CANCLE                             = "com.dalvadex.popular.action.ACTION_MESSAGE_TOP_CANCLE";

    //    聊天内容处理
    public static final String ACTION_SEND_MSG_SINGLE_PIC                            = "com.dalvadex.popular.action.ACTION_SEND_MSG_SINGLE_PIC_";//发送单张图片
    /**
     * Unlike the single-picture and single-text values on either side, this value has no trailing
     * underscore.
     */
    public static final String ACTION_SEND_MSG_SHARE_PDU                             = "com.dalvadex.popular.action.ACTION_SEND_MSG_SHARE_PDU";  //  分享动态
    /**
     * The trailing underscore belongs to the value. ACTION_MSG_SINGLE_PIC further down is a
     * different, shorter string without SEND_.
     */
    public static final String ACTION_SEND_MSG_SINGLE_TEXT                           = "com.dalvadex.popular.action.ACTION_SEND_MSG_SINGLE_TEXT_";  //  分享文本
    public static final String ACTION_SEND_MSG_VOTE_TO_PERSON_OR_GROPU               = "com.dalvadex.popular.action.ACTION_SEND_MSG_VOTE_TO_PERSON_OR_GROPU";
    public static final String ACTION_MIFMT_TO_WALLET                                = "com.dalvadex.popular.action.ACTION_MIFMT_TO_WALLET";
    /**
     * This value is a leading part of ACTION_SY_BS_PAY_RELOAD but not of ACTION_SY_NX_YEAR_PAY,
     * and each of the three is matched on its own.
     */
    public static final String ACTION_SY_BS_PAY                                      = "com.dalvadex.popular.action.ACTION_SY_BS_PAY"; // 微假期 支付
    public static final String ACTION_SY_BS_PAY_RELOAD                               = "com.dalvadex.popular.action.ACTION_SY_BS_PAY_RELOAD"; // 微假期 支付 重新加载
    public static final String ACTION_SY_NX_YEAR_PAY                                 = "com.dalvadex.popular.action.ACTION_SY_NX_YEAR_PAY"; // 微假期 支付，续费一年
    public static final String ACTION_SY_CLICK                                       = "com.dalvadex.popular.action.ACTION_SY_CLICK";
    public static final String ACTION_COIN_CHANGE                                    = "com.dalvadex.popular.action.ACTION_COIN_CHANGE";
    /**
     * This value is a leading part of ACTION_TRIP_SHARE_PULL_NEW_DATA_RFRESH at the end of the
     * class.
     */
    public static final String ACTION_TRIP_SHARE_PULL_NEW_DATA                       = "com.dalvadex.popular.action.ACTION_TRIP_SHARE_PULL_NEW_DATA"; // 下拉清空，拉取新数据
    public static final String ACTION_DELETE_INDEX                                   = "com.dalvadex.popular.action.ACTION_DELETE_INDEX";

    public static final String ACTION_PUBLISH_TOUR_NEWS                              = "com.dalvadex.popular.action.ACTION_PUBLISH_TOUR_NEWS";
    public static final String ACTION_PUBLISH_TOUR_PEER_EXT                          = "com.dalvadex.popular.action.ACTION_PUBLISH_TOUR_PEER_EXT";
    /**
     * The three PUBLISH_TRIP_SHARE group-message values differ by GROUP, LIVE_GROUP and
     * ASYN_GROUP. None begins with another, so each needs its own match.
     */
    public static final String ACTION_PUBLISH_TRIP_SHARE_NEWS                        = "com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_NEWS";
    public static final String ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG                   = "com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG";
    public static final String ACTION_PUBLISH_TRIP_SHARE_LIVE_GROUP_MSG              = "com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_LIVE_GROUP_MSG";
    public static final String ACTION_PUBLISH_TRIP_SHARE_ASYN_GROUP_MSG              = "com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_ASYN_GROUP_MSG";
    /**
     * ACTION_CREATE_ROOM_PAY and ACTION_TOURPEEREXT_TOTOP_PAY are separate payment actions,
     * unrelated to the SY pay values above.
     */
    public static final String ACTION_CREATE_ROOM_PAY                                = "com.dalvadex.popular.action.ACTION_CREATE_ROOM_PAY"; // 创建房间支付
    public static final String ACTION_TOURPEEREXT_TOTOP_PAY                          = "com.dalvadex.popular.action.ACTION_TOURPEEREXT_TOTOP_PAY"; // 置顶 支付
    public static final String ACTION_LOCATION_SEND                                  = "com.dalvadex.popular.action.ACTION_LOCATION_SEND";
    public static final String ACTION_LOCATION_SEARCH_SELETE                         = "com.dalvadex.popular.action.ACTION_LOCATION_SEARCH_SELETE";
    public static final String ACTION_TO_MAIN_MINE                                   = "com.dalvadex.popular.action.ACTION_TO_MAIN_MINE";
    public static final String ACTION_ALBUM_SELECT_STATE_CHANGE                      = "com.dalvadex.popular.action.ACTION_ALBUM_SELECT_STATE_CHANGE";
    public static final String ACTION_CHANGE_GENDER                                  = "com.dalvadex.popular.action.ACTION_CHANGE_GENDER"; // 修改性别
    /**
     * ACTION_NEW_PUBLISHED_REFRESH_MYPDU_LIST, ACTION_COVER_PUBLISHED_REFRESH_MYPDU_LIST,
     * ACTION_MYPDU_REFRESH_LIST and ACTION_MYPDU_INSERT_NEW are four distinct strings, so a list
     * that reacts to all four must match each.
     */
    public static final String ACTION_NEW_PUBLISHED_REFRESH_MYPDU_LIST               = "com.dalvadex.popular.action.ACTION_NEW_PUBLISHED_REFRESH_MYPDU_LIST"; // 发布新图文 刷新微景点列表
    public static final String ACTION_COVER_PUBLISHED_REFRESH_MYPDU_LIST             = "com.dalvadex.popular.action.ACTION_COVER_PUBLISHED_REFRESH_MYPDU_LIST"; // 覆盖发布图文 刷新微景点列表
    public static final String ACTION_MYPDU_REFRESH_LIST                             = "com.dalvadex.popular.action.ACTION_MYPDU_REFRESH_LIST"; // 刷新微景点列表
    public static final String ACTION_MYPDU_INSERT_NEW                               = "com.dalvadex.popular.action.ACTION_MYPDU_INSERT_NEW"; // 在微景点列表第一个位置插入新的发布
    public static final String ACTION_FINISH_RECHARGE_PAY                            = "com.dalvadex.popular.action.ACTION_FINISH_RECHARGE_PAY"; // 充值成功
    /**
     * The MINE values share only their stem, and each is compared whole.
     */
    public static final String ACTION_MINE_TRIPSHARE_DELETE                          = "com.dalvadex.popular.action.ACTION_MINE_TRIPSHARE_DELETE";// 删除我的微景点
    public static final String ACTION_MINE_BINDING_PHONE                             = "com.dalvadex.popular.action.ACTION_MINE_BINDING_PHONE";// 绑定手机
    public static final String ACTION_MINE_VALIDA_STATE                              = "com.dalvadex.popular.action.ACTION_MINE_VALIDA_STATE";// 验证状态
    public static final String ACTION_MINE_ANCHOR_TYPE_YES                           = "com.dalvadex.popular.action.ACTION_MINE_ANCHOR_TYPE_YES";
    /**
     * ACTION_FRIEND_ACCEPT and ACTION_FRIEND_REJECT are separate strings, both distinct from
     * ACTION_ADD_FRIEND.
     */
    public static final String ACTION_FRIEND_ACCEPT                                  = "com.dalvadex.popular.action.ACTION_FRIEND_ACCEPT";// 同意好友请求
    public static final String ACTION_FRIEND_REJECT                                  = "com.dalvadex.popular.action.ACTION_FRIEND_REJECT";// 拒绝好友请求
    public static final String ACTION_SAVE_TAG_DATA                                  = "com.dalvadex.popular.action.ACTION_SAVE_TAG_DATA";// 保存标签数据
    public static final String ACTION_FAN_DISA_SENDMSG                               = "com.dalvadex.popular.action.ACTION_FAN_DISA_SENDMSG";// 非粉丝禁言发送消息
    public static final String ACTION_SELF_INTRODUCTION                              = "com.dalvadex.popular.action.ACTION_SELF_INTRODUCTION";// 自我介绍
    public static final String ACTION_UPDATE_MAIN_AD                                 = "com.dalvadex.popular.action.ACTION_UPDATE_MAIN_AD";// 更新广告
    /**
     * This value and ACTION_PICWALL_UPDATA_TRIPSHARE below name opposite directions. Their
     * literals differ, so an action sent on one does not arrive on the other.
     */
    public static final String ACTION_TRIPSHARE_UPDATA_PICWALL                  = "com.dalvadex.popular.action.ACTION_TRIPSHARE_UPDATA_PICWALL";// 微景点页面更改同步到与我相关的picwall

    public static final String ACTION_PICWALL_UPDATA_TRIPSHARE                  = "com.dalvadex.popular.action.ACTION_PICWALL_UPDATA_TRIPSHARE";// 与我相关页面图片墙更改同步到微景点

    /**
     * ACTION_MSG_VIDEO_FINISH and ACTION_MSG_VIDEO_RECORD_END are distinct, and neither begins
     * with the other.
     */
    public static final String ACTION_MSG_VIDEO_FINISH = "com.dalvadex.popular.action.ACTION_MSG_VIDEO_FINISH";//消息视频完成
    public static final String ACTION_MSG_VIDEO_RECORD_END                                = "com.dalvadex.popular.action.ACTION_MSG_VIDEO_RECORD_END";//消息视频录制结束
    /**
     * This value is a leading part of ACTION_MSG_SINGLE_PIC_GLOBAL on the next line.
     */
    public static final String ACTION_MSG_SINGLE_PIC                            = "com.dalvadex.popular.action.ACTION_MSG_SINGLE_PIC";//单张图片消息
    public static final String ACTION_MSG_SINGLE_PIC_GLOBAL                            = "com.dalvadex.popular.action.ACTION_MSG_SINGLE_PIC_GLOBAL";//单张图片消息
    /*视频下载状态*/
    public static final String ACTION_TRIP_VIDEO_DOWN_FINISH                            = "com.dalvadex.popular.action.ACTION_TRIP_VIDEO_DOWN_FINISH";//视频下载完成通知
    /**
     * ACTION_FINISH_WX_PAY differs from ACTION_FINISH_RECHARGE_PAY, and neither value begins with
     * the other.
     */
    public static final String ACTION_FINISH_WX_PAY                            = "com.dalvadex.popular.action.ACTION_FINISH_WX_PAY";//微信支付完成
    /**
     * ACTION_TO_MAIN_SY and ACTION_TO_MAIN_MINE share their stem but are separate values.
     */
    public static final String ACTION_TO_MAIN_SY                  = "com.dalvadex.popular.action.ACTION_TO_MAIN_SY";
    /**
     * ACTION_SECKILL_AREA on the next line is a leading part of this value: AREA plus _ALL gives
     * AREA_ALL.
     */
    public static final String ACTION_SECKILL_AREA_ALL                  = "com.dalvadex.popular.action.ACTION_SECKILL_AREA_ALL";
    public static final String ACTION_SECKILL_AREA                   = "com.dalvadex.popular.action.ACTION_SECKILL_AREA";

    /**
     * ACTION_SECKILL_DATA_RELOAD has no prefix relation with either area value.
     */
    public static final String ACTION_SECKILL_DATA_RELOAD                   = "com.dalvadex.popular.action.ACTION_SECKILL_DATA_RELOAD";
    /**
     * The value extends ACTION_TRIP_SHARE_PULL_NEW_DATA with _RFRESH, spelled as in the name. A
     * startsWith test on the shorter constant would catch this one as well.
     */
    public static final String ACTION_TRIP_SHARE_PULL_NEW_DATA_RFRESH                   = "com.dalvadex.popular.action.ACTION_TRIP_SHARE_PULL_NEW_DATA_RFRESH";
}
