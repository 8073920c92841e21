/*
 * Pages through the locally stored new-friend suggestions. Once a friendship ends, it removes that
 * person from the three local tables that hold them.
 */
package com.dalvadex.popular.db;

import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.model.contacts.MyFriend;
import com.dalvadex.popular.model.phonecontacts.PhoneContact;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

import java.util.List;

/**
 * 新朋友 (通讯录用户 dType 2, 可能认识 dType 3), 每页 20 条
 */
public class PhoneContactsDAO {
    public static final int PAGE_SIZE = 20;

    public static long getNewFriendsCount(DbManager db) {
        try {
            // Counts every row regardless of dType, and returns 0 on failure.
            return db.selector(PhoneContact.class).count();
        } catch (DbException e) {
            return 0;
        }
    }

    /** page 从 1 开始 */
    public static List<PhoneContact> getNewFriends(DbManager db, int page) {
        try {
            // Sorting by dType then id lists type 2 rows before type 3. The offset is (page - 1) *
            // 20, so page 1 starts at row 0 and page 3 at row 40; page must be at least 1 or the
            // offset goes negative. Returns null on failure.
            return db.selector(PhoneContact.class).orderBy("dType").orderBy("id")
                    .limit(PAGE_SIZE).offset((page - 1) * PAGE_SIZE).findAll();
        } catch (DbException e) {
            return null;
        }
    }

    /** 删除好友后去掉本地的联系人, 好友资料和新朋友里的记录 */
    public static void delFriendInfo(DbManager db, String oid) {
        try {
            // The three deletes share one try, so if one throws, the later ones are skipped.
            db.delete(Contact.class, WhereBuilder.b("oid", "=", oid));
            db.delete(MyFriend.class, WhereBuilder.b("oid", "=", oid));
            db.delete(PhoneContact.class, WhereBuilder.b("oid", "=", oid));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
}
