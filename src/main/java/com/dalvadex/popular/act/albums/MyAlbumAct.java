/*
 * Lets the user pick images from the device's media store and returns their file paths as
 * IMG_LIST. Picks build up in chosen; reaching the limit returns at once, and back returns
 * whatever was picked so far.
 */
package com.dalvadex.popular.act.albums;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * 相册: 列出手机里的图片, 选中的 (最多 ALBUM_MAX_PIC 张) 以 IMG_LIST 返回
 */
public class MyAlbumAct extends Activity {
	/**
	 * Image paths, newest first, kept only for files that still exist on disk.
	 */
	private final ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Never holds duplicates: tapping the same row twice adds it once.
	 */
	private final ArrayList<String> chosen = new ArrayList<String>();

	/** 是否可以读写外部存储 */
	public static boolean checkReadPermissions(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Defaults to 9 when the caller gives no limit. A limit of 0 or less returns after the
		// first tap, since a size of 1 already meets it.
		final int max = getIntent().getIntExtra("ALBUM_MAX_PIC", 9);
		Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (c != null) {
			while (c.moveToNext()) {
				// The DATA column can name files that were deleted; the existence check keeps
				// those out of the list.
				if (new File(c.getString(0)).exists()) paths.add(c.getString(0));
			}
			c.close();
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, paths));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!chosen.contains(paths.get(position))) chosen.add(paths.get(position));
				// Example: with max 3, the third distinct tap returns all three paths and closes
				// the page; repeat taps do not move toward the limit.
				if (chosen.size() >= max) {
					setResult(RESULT_OK, new Intent().putStringArrayListExtra("IMG_LIST", chosen));
					finish();
				}
			}
		});
		setContentView(list);
	}

	@Override
	public void onBackPressed() {
		// With nothing picked, no result is set, so the caller sees RESULT_CANCELED.
		if (!chosen.isEmpty()) setResult(RESULT_OK, new Intent().putStringArrayListExtra("IMG_LIST", chosen));
		super.onBackPressed();
	}
}
