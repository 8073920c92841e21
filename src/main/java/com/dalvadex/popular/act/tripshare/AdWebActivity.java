package com.dalvadex.popular.act.tripshare;

import com.dalvadex.popular.act.web.CommonWebAct;

/**
 * 广告/活动网页 (扫空白码打开): 在 WebView 里打开 "url", 即通用网页
 */
public class AdWebActivity extends CommonWebAct {
}
