package com.dalvadex.popular.act.my;

import com.dalvadex.popular.act.web.CommonWebAct;

/**
 * 我的网页 (订单详情等): 与通用网页相同, 标题取 "title"
 */
public class MyWebAct extends CommonWebAct {
}
