/*
 * Checks camera and microphone permissions and shows a message for a refusal code. getRecordState
 * goes beyond the permission check: it actually opens and starts the microphone, so it also
 * reports a mic that cannot be started.
 */
package com.dalvadex.popular.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;

import com.dalvadex.popular.R;

/**
 * 录音 / 相机权限
 */
public class PermissionUtils {
	/** AudioMsgRecorderService 的拒绝代码 */
	public static final int PMS_AUDIO = 10;
	/**
	 * These are the refusal codes read by showPermissionMsg. Any code other than PMS_SDCARD and
	 * PMS_SDCARD_FULL, PMS_AUDIO included, shows the record-audio text.
	 */
	public static final int PMS_SDCARD = 20;
	public static final int PMS_SDCARD_FULL = 30;

	public static boolean hasCanRecordVideo(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasCanRecordAudio(Context context) {
		return ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
	}

	/** 试着打开麦克风: 1 可以录音, -2 打不开 (没有权限或被占用) */
	public static int getRecordState() {
		// Uses 8000 Hz mono 16-bit PCM. getMinBufferSize can return a negative error code, which
		// the Math.max below replaces with 1024 bytes.
		int size = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
		AudioRecord rec = null;
		try {
			rec = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, Math.max(size, 1024));
			if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
				return -2;
			}
			// A recorder that initialised can still fail to start, so the recording state is
			// checked as well.
			rec.startRecording();
			if (rec.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
				return -2;
			}
			rec.stop();
			return 1;
		} catch (Exception e) {
			return -2;
		} finally {
			// release runs on every path, including the early -2 returns, so the microphone is
			// freed before the real recorder opens it.
			if (rec != null) {
				rec.release();
			}
		}
	}

	/** 按拒绝代码提示 */
	public static void showPermissionMsg(Context context, int pms) {
		int res;
		if (pms == PMS_SDCARD) {
			res = R.string.lb_permission_no_sdcard;
		} else if (pms == PMS_SDCARD_FULL) {
			res = R.string.lb_permission_sdcard_full;
		} else {
			res = R.string.lb_permission_record_audio;
		}
		DialogUtils.showMessage(context, context.getString(res));
	}
}
