/*
 * Records an MPEG-4 clip from the camera and microphone and hands it to a group chat as a
 * temporary message. One button toggles: the first tap calls start, and the next calls
 * finishRecord. finishRecord stops the recorder and, if the file has data, calls send before
 * closing. send saves a thumbnail next to the video, stores the GMsg through MsgDao, broadcasts it
 * under the bcType action and starts GroupMsgSendVideoService with its tmpid.
 */
package com.dalvadex.popular.act.chat.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.VideoMsg;
import com.dalvadex.popular.service.GroupMsgSendVideoService;
import com.dalvadex.popular.utils.CameraUtil;

import java.io.File;
import java.util.Date;

/**
 * 录小视频: 录好的文件和它的缩略图作为一条视频消息 (tp 230) 交给群聊 (bcType 广播) 并开始上传
 */
public class VideoRecordAct extends Activity {
	private MediaRecorder recorder;
	public File videoFile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		final Button record = new Button(this);
		record.setId(R.id.btn_video_record);
		record.setText(R.string.lb_video_record);
		record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// recorder also serves as the recording state: null means idle.
				if (recorder == null) {
					start();
					record.setText(R.string.lb_video_record_finish);
				} else {
					finishRecord();
				}
			}
		});
		root.addView(record);
		setContentView(root);
	}

	private void start() {
		// Creates the save folder so that MediaRecorder can open the output file.
		new File(Const.VCR_SAVE_PATH).mkdirs();
		// digits only: GroupMsgSendVideoService sends a name holding "tm", "size" or "mp4" without its length or as not local
		videoFile = new File(Const.VCR_SAVE_PATH, System.currentTimeMillis() + ".mp4");
		recorder = new MediaRecorder();
		// MediaRecorder needs the sources, then the output format, then the encoders and output
		// file, all before prepare; setting them in another order makes the setters throw.
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		recorder.setOutputFile(videoFile.getAbsolutePath());
		try {
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			// If prepare or start fails, the recorder is released and reset to null, so the next
			// tap calls start again.
			recorder.release();
			recorder = null;
		}
	}

	private void finishRecord() {
		try {
			recorder.stop();
		} catch (RuntimeException ignored) {
			// 太短的录像没有数据
			videoFile.delete();
		}
		// The recorder is released whether or not stop succeeded.
		recorder.release();
		recorder = null;
		// A zero length, including a deleted file, skips sending; the activity finishes either
		// way.
		if (videoFile.length() > 0) {
			send();
		}
		finish();
	}

	private void send() {
		SyLR gp = (SyLR) getIntent().getSerializableExtra("gp");
		// The thumbnail name mirrors the video name, so 12345.mp4 gives 12345.jpg, saved in the
		// same folder.
		String pic = videoFile.getName().replace(".mp4", ".jpg");
		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
		Bitmap thumb = null;
		try {
			mmr.setDataSource(videoFile.getAbsolutePath());
			thumb = mmr.getFrameAtTime();
		} catch (Exception ignored) {
		} finally {
			try {
				mmr.release();
			} catch (Exception ignored) {
			}
		}
		if (thumb == null) {
			// When no frame can be read, a 96 by 96 dark gray square is saved instead, so a
			// thumbnail file is always written.
			thumb = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
			thumb.eraseColor(Color.DKGRAY);
		}
		CameraUtil.saveBitmap(Const.VCR_SAVE_PATH + pic, thumb);

		VideoMsg vm = new VideoMsg();
		vm.setVideo(videoFile.getAbsolutePath());
		vm.setPic(pic);
		GMsg msg = new GMsg();
		msg.setGno(gp.getGno());
		msg.setTp("230");
		msg.setBf("N");
		msg.setFvr(0L);
		// The temp id created here is later passed to GroupMsgSendVideoService as tmpid.
		msg.createTmpid();
		msg.setSt("Y");
		msg.setLts(new Date().getTime());
		msg.setMsg(DataGson.getInstance().toJson(vm));
		MyApp app = (MyApp) getApplication();
		LoginUser login = UserProfileDao.getLoginUserInfo(app.db);
		// Without a stored login user, nm, oid and img stay unset on the message.
		if (login != null) {
			msg.setNm(login.getNm());
			msg.setOid(login.getUoid());
			msg.setImg(login.getImg());
		}
		MsgDao.saveTempGmsg(app.db, msg);
		Intent intent = new Intent(getIntent().getStringExtra("bcType"));
		intent.putExtra("msg", msg);
		sendBroadcast(intent);
		Intent upload = new Intent(this, GroupMsgSendVideoService.class);
		upload.putExtra("tmpid", msg.getTmpid());
		startService(upload);
	}

	@Override
	protected void onDestroy() {
		// Frees a recorder that is still running if the activity is destroyed during a recording.
		if (recorder != null) recorder.release();
		super.onDestroy();
	}
}
