/*
 * Collects text, up to maxImg resized photos, an optional voice clip, a position and tags, then
 * publishes them as a pending group message. onCreate reads the launch extras and wires the
 * controls. Each picker returns through onActivityResult under its own request code, and the
 * recorder reports back through LocalReceive; together they fill the shared fields paths,
 * position, tags, vc and sec. publish() packs those fields into a JSON map, saves the message,
 * broadcasts it on bcType and hands its tmpid to ShareCommitService. When bcType is a
 * single-picture chat action, album picks are forwarded to that action and nothing is published.
 */
package com.dalvadex.popular.act.publish.tripshare;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.adapter.TripImageGridAdapter;
import com.dalvadex.popular.act.albums.MyAlbumAct;
import com.dalvadex.popular.act.publish.tripshare.tags.TagsChooseAct;
import com.dalvadex.popular.act.publish.tripshare.tags.tagview.Tag;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.DataGson;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.hispositon.TripHisPosition;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.picwall.PicWall;
import com.dalvadex.popular.service.AudioMsgRecorderService;
import com.dalvadex.popular.service.ShareCommitService;
import com.dalvadex.popular.utils.BitmapUtil;
import com.dalvadex.popular.utils.CameraUtil;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.ImageUtil;
import com.dalvadex.popular.utils.StringUtils;
import com.dalvadex.popular.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 发布行程分享: 文字、图片 (extra "maxImg" 张以内)、语音、地点和标签. 发布时存一条发送中的消息 (类型 10, 群 extra "gno", 聊天发送面板给 "gp"),
 * 以全局广播 extra "bcType" 带 "msg" 告诉列表, 再交给 ShareCommitService 上传发布
 */
public class PublishPhotoAct extends BaseAct {
	/**
	 * Request codes that tell the three pickers apart in onActivityResult, so they must stay
	 * distinct.
	 */
	private static final int REQ_ALBUM = 1;
	private static final int REQ_POSITION = 2;
	private static final int REQ_TAG = 3;
	/**
	 * Action for the global broadcast sent on publish or when forwarding pictures; read from the
	 * launch intent and may be null.
	 */
	private String bcType;
	private String gno;
	/**
	 * Upper bound on paths.size(); 9 when the extra is absent.
	 */
	private int maxImg;
	private EditText et_content;
	private MyGridView gv_photo;
	private TextView tv_voice;
	private TextView tv_position;
	private TextView tv_tags;
	/** 压缩后存在 IMG_SAVE_PATH 的图片 (上传成功后由 ShareCommitService 删除) */
	private ArrayList<String> paths = new ArrayList<String>();
	/**
	 * Tags in the order chosen; each Tag gets the list size at the moment it is added as its first
	 * argument.
	 */
	private List<Tag> tags = new ArrayList<Tag>();
	/**
	 * Last picked place; while null, no location keys go into the published map.
	 */
	private TripHisPosition position;
	/**
	 * vc is the recorded file name and sec its length in seconds; LocalReceive sets both only when
	 * amrTime > 0, so a cancelled recording keeps any earlier clip.
	 */
	private String vc;
	private int sec;
	private LocalReceive localReceive;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_publish_photo);
		bcType = getIntent().getStringExtra("bcType");
		// A serialized group under "gp" wins over the plain "gno" string.
		gno = getIntent().hasExtra("gp") ? ((SyLR) getIntent().getSerializableExtra("gp")).getGno() : getIntent().getStringExtra("gno");
		maxImg = getIntent().getIntExtra("maxImg", 9);
		initView(getString(R.string.trips_lb_publish_title), (TextView) findViewById(R.id.tv_title),
				(ImageView) findViewById(R.id.iv_left), null, this);
		et_content = (EditText) findViewById(R.id.et_content);
		gv_photo = (MyGridView) findViewById(R.id.gv_photo);
		tv_voice = (TextView) findViewById(R.id.tv_voice);
		tv_position = (TextView) findViewById(R.id.tv_position);
		tv_tags = (TextView) findViewById(R.id.tv_tags);
		findViewById(R.id.tv_publish).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				publish();
			}
		});
		findViewById(R.id.tv_add_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The album opens only while there is room, and it is asked for the remaining
				// count: with maxImg 9 and 4 chosen, it may return 5.
				if (paths.size() < maxImg) {
					startActivityForResult(new Intent(mContext, MyAlbumAct.class).putExtra("ALBUM_MAX_PIC", maxImg - paths.size()), REQ_ALBUM);
				}
			}
		});
		tv_position.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mContext, PublishTripHistoryPositionAct.class), REQ_POSITION);
			}
		});
		tv_tags.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArrayList<String> names = new ArrayList<String>();
				for (Tag t : tags) {
					names.add(t.getTitle());
				}
				// Current titles are passed so the chooser can show them; the result comes back as
				// one new name under "result".
				startActivityForResult(new Intent(mContext, TagsChooseAct.class).putExtra("tagStrList", names), REQ_TAG);
			}
		});
		// 按住录音, 松开结束 (录音服务以本地广播收命令, 录完回 ACTION_SHARE_AUDIO_R_UI_FINISH)
		startService(new Intent(mContext, AudioMsgRecorderService.class));
		// ACTION_DOWN starts the recorder and ACTION_UP stops it; returning true consumes the
		// gesture so the UP event reaches this listener.
		tv_voice.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_RECORD"));
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_FINISH"));
				}
				return true;
			}
		});
		// Registered on the local manager, which is where onDestroy unregisters it.
		localReceive = new LocalReceive();
		LocalBroadcastManager.getInstance(this).registerReceiver(localReceive,
				new IntentFilter("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_UI_FINISH"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or missing data leaves every field unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQ_ALBUM && data.getStringArrayListExtra("IMG_LIST") != null) {
			// 群聊发单张图片 (bcType ACTION_SEND_MSG_SINGLE_PIC_<gno>): 选好的图交给聊天的发送面板 (urls, 相册 3056)
			if (bcType != null && bcType.startsWith("com.dalvadex.popular.action.ACTION_SEND_MSG_SINGLE_PIC_")) {
				sendBroadcast(new Intent(bcType).putStringArrayListExtra("urls", data.getStringArrayListExtra("IMG_LIST")).putExtra("picType", 3056));
				// Returns before touching paths, so forwarded pictures never reach this screen's
				// grid.
				finish();
				return;
			}
			for (String p : data.getStringArrayListExtra("IMG_LIST")) {
				// Each pick is decoded and resized with 1080 as the size argument; picks that fail
				// to decode are skipped, and once paths reaches maxImg any further picks are
				// dropped.
				Bitmap bmp = BitmapUtil.resizeAndRotateImage(p, 1080);
				if (bmp != null && paths.size() < maxImg) {
					// A dashless random UUID gives a unique .jpg name under IMG_SAVE_PATH, so
					// picking the same source twice never overwrites the earlier copy.
					String f = Const.IMG_SAVE_PATH + UUID.randomUUID().toString().replace("-", "") + ".jpg";
					CameraUtil.saveBitmap(f, bmp);
					paths.add(f);
				}
			}
			List<String> imgs = new ArrayList<String>();
			for (String p : paths) {
				imgs.add("file://" + p);
			}
			gv_photo.setAdapter(new TripImageGridAdapter(mContext, null, imgs, ImageUtil.getImageOptionsInstance(),
					new ArrayList<PicWall>(), new HashMap<String, Integer>(), null));
		} else if (requestCode == REQ_POSITION) {
			// The picked place replaces the previous one; the label joins the non-empty parts,
			// e.g. sta "A", empty ct and dist "B" give "A B".
			position = (TripHisPosition) data.getSerializableExtra("position");
			if (position != null) {
				tv_position.setText(join(" ", position.getSta(), position.getCt(), position.getDist(), position.getDes()));
			}
		} else if (requestCode == REQ_TAG && !StringUtils.isEmpty(data.getStringExtra("result"))) {
			// Each result is appended; the tag text is rebuilt from the whole list.
			tags.add(new Tag(tags.size(), data.getStringExtra("result")));
			tv_tags.setText(getString(R.string.trips_lb_tags) + ": " + tgs());
		}
	}

	/**
	 * Joins tag titles with commas, e.g. ["x","y"] gives "x,y"; no tags gives "".
	 */
	private String tgs() {
		StringBuilder sb = new StringBuilder();
		for (Tag t : tags) {
			sb.append(sb.length() > 0 ? "," : "").append(t.getTitle());
		}
		return sb.toString();
	}

	/**
	 * Skips null or empty parts, so there is never a leading or doubled separator; all parts empty
	 * gives "".
	 */
	private static String join(String sep, String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String s : parts) {
			if (!StringUtils.isEmpty(s)) {
				sb.append(sb.length() > 0 ? sep : "").append(s);
			}
		}
		return sb.toString();
	}

	/** 存发送中的消息, 通知列表, 交给 ShareCommitService 上传 (至少要一张图) */
	private void publish() {
		// At least one picture is required; otherwise only a message is shown and nothing is
		// saved.
		if (paths.isEmpty()) {
			DialogUtils.showMessage(mContext, getString(R.string.trips_lb_need_pic));
			return;
		}
		// PublishTripHistoryPositionAct parses these messages back through TripShare, reading sta,
		// ct, dist, des, str, lng and lat, so the location key names must stay in step with it.
		Map<String, Object> ts = new HashMap<String, Object>();
		ts.put("oid", LoginDao.getOpenId(mApp.db));
		ts.put("con", et_content.getText().toString().trim());
		ts.put("paths", paths);
		// The voice fields are added only when a file name exists and the length is positive.
		if (!StringUtils.isEmpty(vc) && sec > 0) {
			ts.put("vc", vc);
			ts.put("sec", sec);
		}
		if (position != null) {
			ts.put("sta", position.getSta());
			ts.put("ct", position.getCt());
			ts.put("dist", position.getDist());
			ts.put("des", position.getDes());
			ts.put("str", position.getStr());
			ts.put("lng", position.getLng());
			ts.put("lat", position.getLat());
		}
		if (!tags.isEmpty()) {
			ts.put("tgs", tgs());
		}
		GMsg msg = new GMsg();
		// The temporary id is how ShareCommitService finds the message, so saveTempGmsg has to run
		// before the service is started.
		msg.createTmpid();
		msg.setGno(gno);
		// Type "10" is also the filter PublishTripHistoryPositionAct uses to list this user's past
		// places.
		msg.setTp("10");
		msg.setOid(LoginDao.getOpenId(mApp.db));
		LoginUser user = UserProfileDao.getLoginUserInfo(mApp.db);
		if (user != null) {
			msg.setNm(user.getNm());
			msg.setImg(user.getImg());
		}
		// The history picker orders messages by this timestamp, newest first.
		msg.setLts(System.currentTimeMillis());
		msg.setMsg(DataGson.getInstance().toJson(ts));
		msg.setCommitting(true);
		MsgDao.saveTempGmsg(mApp.db, msg);
		// The whole message is carried in the broadcast so a list can show it before the upload
		// finishes.
		sendBroadcast(new Intent(bcType).putExtra("msg", msg));
		startService(new Intent(mContext, ShareCommitService.class).putExtra("tmpid", msg.getTmpid()));
		finish();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super so the receiver cannot touch views after the activity is torn
		// down.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceive);
		super.onDestroy();
	}

	/** 录音结束: 文件名 amrUri (在 AMR_SAVE_PATH 下), 秒数 amrTime (0 为取消) */
	protected class LocalReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing or zero amrTime is ignored, which leaves any earlier clip in place.
			if (intent.getIntExtra("amrTime", 0) > 0) {
				vc = intent.getStringExtra("amrUri");
				sec = intent.getIntExtra("amrTime", 0);
				tv_voice.setText(getString(R.string.trips_lb_voice_sec, sec));
			}
		}
	}
}
