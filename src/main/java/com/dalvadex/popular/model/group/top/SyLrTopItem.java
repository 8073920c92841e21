/*
 * Serializable bean for one recommended entry: a type code, a name, a target group number and an
 * image list, with plain getters and setters.
 */
package com.dalvadex.popular.model.group.top;

import java.io.Serializable;
import java.util.List;

/**
 * 关注页顶部推荐: tp "10" 直播, "20" 行程; gno 为要进入的群
 */
public class SyLrTopItem implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * tp is a String code, so compare it with "10".equals(tp) rather than as a number; a null tp
	 * then gives false.
	 */
	private String tp;
	private String nm;
	private String gno;
	private List<String> imgs;

	public String getTp() { return tp; }
	public void setTp(String tp) { this.tp = tp; }
	public String getNm() { return nm; }
	public void setNm(String nm) { this.nm = nm; }
	public String getGno() { return gno; }
	public void setGno(String gno) { this.gno = gno; }
	public List<String> getImgs() { return imgs; }
	public void setImgs(List<String> imgs) { this.imgs = imgs; }
}
