/*
 * Keeps the local contact table and a cache of viewed profiles. Each write here that changes a
 * name or note runs setSortLetters first, so sortLetters and the srt key used by getPageContacts
 * stay in step with the displayed name. Lookups return null on a null key, no match or a database
 * error.
 */
package com.dalvadex.popular.db;

import com.dalvadex.popular.model.contacts.Contact;
import com.dalvadex.popular.model.contacts.MyFriend;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import java.util.List;

/**
 * 通讯录联系人, 按索引字母分页 (每页 50 条, # 排最后)
 */
public class ContactDao {
	public static final int PAGE_SIZE = 50;

	public static long getAllContactsCount(DbManager db) {
		try {
			return db.selector(Contact.class).count();
		} catch (DbException e) {
			return 0;
		}
	}

	/** page 从 1 开始 */
	public static List<Contact> getPageContacts(DbManager db, int page) {
		try {
			// Offset is (page - 1) * 50: page 3 skips 100 rows and returns up to 50 more, ordered
			// by srt.
			return db.selector(Contact.class).orderBy("srt")
					.limit(PAGE_SIZE).offset((page - 1) * PAGE_SIZE).findAll();
		} catch (DbException e) {
			return null;
		}
	}

	public static Contact getContactByOid(DbManager db, String oid) {
		try {
			return oid == null ? null : db.selector(Contact.class).where("oid", "=", oid).findFirst();
		} catch (DbException e) {
			return null;
		}
	}

	/** 单聊群 gno 对应的好友 */
	public static Contact getContactByGno(DbManager db, String gno) {
		try {
			return gno == null ? null : db.selector(Contact.class).where("gno", "=", gno).findFirst();
		} catch (DbException e) {
			return null;
		}
	}

	/** 关注的公众号 */
	public static List<Contact> getPublicContacts(DbManager db) {
		try {
			return db.selector(Contact.class).where("isPublic", "=", "Y").findAll();
		} catch (DbException e) {
			return null;
		}
	}

	/** 好友备注, 没有时为 null */
	public static String getContactNoteByOid(DbManager db, String oid) {
		Contact c = getContactByOid(db, oid);
		return c == null || c.getNote() == null || c.getNote().length() == 0 ? null : c.getNote();
	}

	/** 保存备注: 调用方已把新名字放进 nm */
	public static void saveContactFriendNote(DbManager db, Contact c) {
		try {
			// Sort keys are recomputed from the new note before the three columns are written.
			c.setNote(c.getNm());
			setSortLetters(c);
			db.update(c, "note", "sortLetters", "srt");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 索引字母: 名字 (有备注用备注) 的首字母, 不是 A-Z 时为 # */
	public static void setSortLetters(Contact c) {
		String name = c.getNote() != null && c.getNote().length() > 0 ? c.getNote() : c.getNm();
		String letter = "#";
		if (name != null && name.length() > 0) {
			// Only the first character counts after uppercasing: "bob" gives "B", while a name
			// starting with a digit or a non-Latin character gives "#".
			char ch = Character.toUpperCase(name.charAt(0));
			if (ch >= 'A' && ch <= 'Z') {
				letter = String.valueOf(ch);
			}
		}
		// srt is the letter plus the lowercased name: "Bob" becomes "Bbob", and "9lives" becomes
		// "[9lives", which sorts after every A to Z key.
		c.setSortLetters(letter);
		// '[' 排在 'Z' 后面, # 组落在最后
		c.setSrt(("#".equals(letter) ? "[" : letter) + (name == null ? "" : name.toLowerCase()));
	}

	/** 用服务器的好友列表替换本地通讯录 */
	public static void saveContacts(DbManager db, List<Contact> list) {
		try {
			// Deletes every contact first; a null list leaves the table empty, and a failure
			// partway keeps only the rows saved before it.
			db.delete(Contact.class);
			if (list != null) {
				for (Contact c : list) {
					setSortLetters(c);
					db.saveOrUpdate(c);
				}
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 本地存的好友资料 (看过的人都存), 没有时为 null */
	public static MyFriend getFriend(DbManager db, String oid) {
		try {
			return oid == null ? null : db.findById(MyFriend.class, oid);
		} catch (DbException e) {
			return null;
		}
	}

	public static void saveMyFriend(DbManager db, MyFriend mf) {
		try {
			// Profiles without an oid are not stored, since oid is the key getFriend looks them up
			// by.
			if (mf.getOid() != null) {
				db.saveOrUpdate(mf);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/** 通讯录里这个人的头像和名字跟上服务器的 (有备注时名字显示备注, 不改) */
	public static void setUserHeadImgAndName(DbManager db, String oid, String img, String nm) {
		Contact c = getContactByOid(db, oid);
		if (c == null) {
			return;
		}
		try {
			c.setImg(img);
			// When a note exists only the image changes; nm stays, and the note-based sort keys
			// come out the same.
			if (c.getNote() == null || c.getNote().length() == 0) {
				c.setNm(nm);
			}
			setSortLetters(c);
			db.update(c, "img", "nm", "sortLetters", "srt");
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
