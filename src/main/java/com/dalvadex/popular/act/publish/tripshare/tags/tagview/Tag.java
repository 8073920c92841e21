/*
 * Holds one selectable tag for a tag view: an id and title, a checked flag, and Android resource
 * ids for its background and for drawables on its left and right sides. It is a plain mutable
 * bean. The no-argument constructor leaves every int at 0, the title null and the tag unchecked.
 * The two-argument constructor sets only the id and title.
 */
package com.dalvadex.popular.act.publish.tripshare.tags.tagview;

/**
 * 
 * <p>
 * <b>Tag</b> - 标签实体
 * </p>
 *
 */
public class Tag {
	private static final long serialVersionUID = 2684657309332033242L;
	private int id;
	private String title;
	private int backgroundResId;
	/**
	 * Selection state; it stays false until setChecked is called.
	 */
	private boolean isChecked;
	
	/** 标签2边，图片的id */
	private int leftDrawableResId;
	private int rightDrawableResId;

	public Tag() {
	}

	public Tag(int id, String title) {
		this.id = id;
		this.title = title;
	}

	public int getBackgroundResId() {
		return backgroundResId;
	}

	public int getId() {
		return id;
	}

	public int getLeftDrawableResId() {
		return leftDrawableResId;
	}

	public int getRightDrawableResId() {
		return rightDrawableResId;
	}

	public String getTitle() {
		return title;
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setBackgroundResId(int backgroundResId) {
		this.backgroundResId = backgroundResId;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setLeftDrawableResId(int leftDrawableResId) {
		this.leftDrawableResId = leftDrawableResId;
	}

	public void setRightDrawableResId(int rightDrawableResId) {
		this.rightDrawableResId = rightDrawableResId;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
