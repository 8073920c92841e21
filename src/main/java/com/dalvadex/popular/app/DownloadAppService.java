/*
 * The download runs on the AsyncTask worker thread and the dialog updates run on the main thread.
 * doInBackground streams the package for ver into app-specific external storage and publishes
 * kilobyte counts. onProgressUpdate passes those counts to the dialog. onPostExecute dismisses the
 * dialog and then either shows a failure message or starts the installer. The execute arguments
 * are not read; the version comes from the constructor.
 */
package com.dalvadex.popular.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalvadex.popular.R;
import com.dalvadex.popular.utils.DialogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本的安装包, 进度 (KB) 显示在给定的对话框里, 下载完打开安装
 */
public class DownloadAppService extends AsyncTask<String, Integer, File> {
	private final String ver;
	private final Context context;
	private final ProgressDialog pd;

	public DownloadAppService(String ver, Context context, ProgressDialog pd) {
		this.ver = ver;
		this.context = context;
		this.pd = pd;
	}

	@Override
	protected File doInBackground(String... args) {
		try {
			URL url = new URL(context.getString(R.string.http_service_url) + "/base/app/apk?ver=" + ver);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Any non-200 status, like any exception below, yields null, which onPostExecute turns
			// into the failure message.
			if (conn.getResponseCode() != 200) return null;
			int total = conn.getContentLength();
			File file = new File(context.getExternalFilesDir(null), "popular-" + ver + ".apk");
			try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(file)) {
				byte[] buf = new byte[8192];
				int n, done = 0;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					// Both values are sent as whole kilobytes; for example 1,536,000 bytes done of
					// 3,072,000 publishes (1500, 3000), which becomes progress 1500 of max 3000.
					publishProgress(done / 1024, total / 1024);
				}
			}
			return file;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		pd.setMax(values[1]);
		pd.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(File file) {
		pd.dismiss();
		if (file == null) {
			DialogUtils.showMessage(context, context.getString(R.string.msg_down_new_apk_fail));
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// The flag lets startActivity work when context is not an Activity.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(install);
	}
}
