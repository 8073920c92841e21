package com.dalvadex.popular.act.contacts.publics;

import com.dalvadex.popular.act.chat.shareforward.MyChatAct;

/**
 * 把公众号 ("oid") 推荐给朋友: 选一个聊天转发过去
 */
public class PublicChatAct extends MyChatAct {
}
