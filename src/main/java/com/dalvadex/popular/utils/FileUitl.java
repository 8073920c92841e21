/*
 * Returns a file's size in bytes, or 0 when the file does not exist.
 */
package com.dalvadex.popular.utils;

import java.io.File;

/**
 * 文件工具
 */
public class FileUitl {

	/** 文件的字节数, 不存在时为 0 */
	public static long getFileSize(File file) {
		return file.exists() ? file.length() : 0;
	}
}
