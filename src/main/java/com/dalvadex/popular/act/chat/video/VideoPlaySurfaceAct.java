/*
 * Plays the media at the url extra on a full-screen SurfaceView. Preparation is asynchronous:
 * playback starts once the player is prepared, and the activity finishes when playback completes.
 * A failure in setDataSource or in setting up the listeners finishes it as well. The display is
 * attached in surfaceCreated.
 */
package com.dalvadex.popular.act.chat.video;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 播放 "url" 给出的视频 (本地文件或网址), 播完关闭
 */
public class VideoPlaySurfaceAct extends Activity implements SurfaceHolder.Callback {
	public MediaPlayer player;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView surface = new SurfaceView(this);
		setContentView(surface);
		player = new MediaPlayer();
		try {
			player.setDataSource(getIntent().getStringExtra("url"));
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					mp.start();
				}
			});
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					finish();
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			finish();
		}
		surface.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		player.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	protected void onDestroy() {
		// Releases the player on destroy, including after finish was called because of a setup
		// failure.
		player.release();
		super.onDestroy();
	}
}
