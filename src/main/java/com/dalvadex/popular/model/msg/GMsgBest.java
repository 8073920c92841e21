package com.dalvadex.popular.model.msg;

import org.xutils.db.annotation.Table;

/**
 * 精选消息: 一条被选为精选的群消息的本地副本 (gmsg_best 表), 字段和 GMsg 相同
 */
@Table(name = "gmsg_best")
public class GMsgBest extends GMsg {
	private static final long serialVersionUID = 1L;
}
