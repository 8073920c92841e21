/*
 * Wraps a list of PicWall entries so the list travels as one Serializable object; the list is
 * stored and returned as given, without copying.
 */
package com.dalvadex.popular.model.picwall;

import java.io.Serializable;
import java.util.List;

/**
 * 传给 PicWallAct 的图片列表
 */
public class PicWallResp implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<PicWall> pics;

	public List<PicWall> getPics() { return pics; }
	public void setPics(List<PicWall> pics) { this.pics = pics; }
}
