package com.dalvadex.popular.model.msg;

import java.io.Serializable;

/**
 * 配置 GROUP_DELETE_SYSTEM 的一项: 群类型 gt 的 mt 类系统消息, lts 之前的删除
 */
public class DeleteSystemMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	private String gt;
	private String mt;
	private long lts;

	public String getGt() { return gt; }
	public String getMt() { return mt; }
	public long getLts() { return lts; }
}
