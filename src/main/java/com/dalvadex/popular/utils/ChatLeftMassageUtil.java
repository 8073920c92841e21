/*
 * Decides which side a chat bubble goes on; a true result means left.
 */
package com.dalvadex.popular.utils;

import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.msg.GMsg;

import java.util.List;

/**
 * 群聊消息显示在左侧还是右侧
 */
public class ChatLeftMassageUtil {

	/**
	 * 非 25 群: 自己的消息在右. 25 群: 群主和管理员只有自己的消息在右; 普通成员自己的和其他普通成员的消息在右,
	 * 群主和管理员的在左.
	 */
	public static boolean isLeftMassage(SyLR gp, List<String> adminIds, GMsg msg, String uoid) {
		// A missing group, message or user puts the message on the left, and so does a tp "25"
		// group with no owner oid.
		if (gp == null || msg == null || uoid == null) {
			return true;
		}
		if (!"25".equals(gp.getTp())) {
			return !uoid.equals(msg.getOid());
		}
		if (StringUtils.isEmpty(gp.getOid())) {
			return true;
		}
		boolean meManager = uoid.equals(gp.getOid()) || (adminIds != null && adminIds.contains(uoid));
		if (meManager) {
			return !uoid.equals(msg.getOid());
		}
		boolean senderManager = gp.getOid().equals(msg.getOid()) || (adminIds != null && adminIds.contains(msg.getOid()));
		// E.g. a plain member sees another plain member's message on the right and an admin's
		// message on the left.
		return senderManager && !uoid.equals(msg.getOid());
	}
}
