/*
 * Installs a bundled executable once into the app's files directory. loadBinary returns early when
 * that file is already executable. Otherwise it copies the asset in 8 KB chunks and marks the
 * result executable. Each path through loadBinary ends in exactly one listener callback.
 */
package com.dalvadex.popular.act.videocompress;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 视频压缩用的 ffmpeg 程序: loadBinary 把随应用打包的 assets/ffmpeg 装到应用目录并设为可执行,
 * 结果交给 InitListener (失败时给出原因).
 */
public class Compressor {

	private static final String BINARY = "ffmpeg";

	private final Activity activity;

	public Compressor(Activity activity) {
		this.activity = activity;
	}

	/** 装好的程序文件 */
	public File getBinary() {
		return new File(activity.getFilesDir(), BINARY);
	}

	public void loadBinary(InitListener listener) {
		File out = getBinary();
		// An executable file from an earlier run skips the copy, so a repeat call costs a single
		// file check.
		if (out.canExecute()) {
			listener.onLoadSuccess();
			return;
		}
		InputStream in;
		try {
			in = activity.getAssets().open(BINARY);
		} catch (IOException e) {
			listener.onLoadFail("ffmpeg binary not bundled (assets/" + BINARY + " missing)");
			return;
		}
		try {
			OutputStream os = new FileOutputStream(out);
			try {
				byte[] buf = new byte[8192];
				int n;
				// The loop stops at end of stream, where read returns -1.
				while ((n = in.read(buf)) > 0) {
					os.write(buf, 0, n);
				}
			} finally {
				os.close();
				in.close();
			}
		} catch (IOException e) {
			listener.onLoadFail("cannot install ffmpeg: " + e.getMessage());
			return;
		}
		// Only after setExecutable succeeds do later calls take the early-return path at the top.
		if (out.setExecutable(true)) {
			listener.onLoadSuccess();
		} else {
			listener.onLoadFail("cannot make ffmpeg executable");
		}
	}
}
