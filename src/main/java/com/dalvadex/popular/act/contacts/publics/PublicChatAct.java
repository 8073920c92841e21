/*
 * Builds a tp "40" card message from a stored public-account contact, puts it on the intent as
 * "msg", then hands over to MyChatAct.
 */
package com.dalvadex.popular.act.contacts.publics;

import android.os.Bundle;

import com.dalvadex.popular.act.chat.shareforward.MyChatAct;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.db.ContactDao;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.model.contacts.MyFriend;
import com.dalvadex.popular.model.msg.GMsg;

/**
 * 把公众号 ("oid") 推荐给朋友: 选一个聊天, 发去它的名片 (消息 tp 40, 与个人名片相同)
 */
public class PublicChatAct extends MyChatAct {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Done before super.onCreate, so the "msg" extra is already on the intent when MyChatAct's
        // onCreate runs.
        Contact c = ContactDao.getContactByOid(((MyApp) getApplication()).db, getIntent().getStringExtra("oid"));
        // An unknown oid adds no "msg" extra; otherwise only oid, no, nm and img are copied into
        // the card.
        if (c != null) {
            MyFriend card = new MyFriend();
            card.setOid(c.getOid());
            card.setNo(c.getNo());
            card.setNm(c.getNm());
            card.setImg(c.getImg());
            GMsg msg = new GMsg();
            msg.setTp("40");
            msg.setMsg(DataGson.getInstance().toJson(card));
            getIntent().putExtra("msg", msg);
        }
        super.onCreate(savedInstanceState);
    }
}
