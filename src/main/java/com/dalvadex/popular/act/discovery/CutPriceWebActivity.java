package com.dalvadex.popular.act.discovery;

import com.dalvadex.popular.act.web.CommonWebAct;

/**
 * 砍价网页 ("url"); "shareTips" 和商品 "goods" 供分享用
 */
public class CutPriceWebActivity extends CommonWebAct {
}
