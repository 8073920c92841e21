/*
 * Declares the string identifiers for tip-related actions: one generic share, five share targets
 * (WeChat chat, WeChat Moments, QQ, QQ Zone, Weibo), opening a product, web page, image, video or
 * voice, navigation, and viewing QQ, WeChat or Weibo. All values are distinct, but "share_wx_pyq"
 * and "share_qq_zone" begin with "share_wx" and "share_qq", so a prefix check matches both members
 * of each pair.
 */
package com.dalvadex.popular.constant;

public class Tiptype {
    //打赏分享类型
    public static final String TIP_TYPE_SHARE = "share";
    //分享微信类型
    public static final String TIP_TYPE_SHARE_WX = "share_wx";
    //分享朋友圈类型
    public static final String TIP_TYPE_SHARE_PYQ = "share_wx_pyq";
    //分享QQ类型
    public static final String TIP_TYPE_SHARE_QQ = "share_qq";
    //分享QQ空间类型
    public static final String TIP_TYPE_SHARE_ZONE = "share_qq_zone";
    //分享微博类型
    public static final String TIP_TYPE_SHARE_WB = "share_weibo";
    //打赏商品
    public static final String TIP_TYPE_ACTION_OPEN_PROD = "open_prod";
    //打赏浏览
    public static final String TIP_TYPE_ACTION_OPEN_WEB = "open_web";
    //打赏图片
    public static final String TIP_TYPE_ACTION_OPEN_IMG = "open_img";
    //打赏视频
    public static final String TIP_TYPE_ACTION_OPEN_VIDEO = "open_video";
    //打赏语音
    public static final String TIP_TYPE_ACTION_OPEN_VOICEG = "open_voice";
    //导航
    public static final String TIP_TYPE_ACTION_OPEN_NAV = "open_nav";
    //查看QQ
    public static final String TIP_TYPE_ACTION_OPEN_QQ = "view_qq";
    //查看微信
    public static final String TIP_TYPE_ACTION_OPEN_WX = "view_wx";
    //查看微博
    public static final String TIP_TYPE_ACTION_OPEN_WB = "view_weibo";

}
