package com.dalvadex.popular.act.contacts.friend;

import com.dalvadex.popular.act.web.CommonWebAct;

/**
 * 好友收到的打赏: 网页 ("url"), "oid" 为好友
 */
public class RewardWebAct extends CommonWebAct {
}
