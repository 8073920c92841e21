/*
 * Reads QR and bar codes from the live camera preview or from one album image, classifies the
 * decoded text, and forwards the text and its type to ScanResultCodeAct. It also lets the user
 * type a group number and open that group's chat. onResume opens the camera at once when a surface
 * already exists. Otherwise it registers this activity as the SurfaceHolder callback so that
 * surfaceChanged opens it. onPause stops the decode handler and closes the camera driver. Camera
 * results arrive in handleDecode. Album images are decoded on a worker thread through
 * scanningImage and recode, and the outcome is posted back to the UI thread. A group lookup checks
 * the local database first, then sends an HTTP request whose response is processed by getGroup.
 */
package com.dalvadex.popular.act.qrc;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.dalvadex.popular.R;
import com.dalvadex.popular.act.BaseAct;
import com.dalvadex.popular.act.add.friend.MyCodeAct;
import com.dalvadex.popular.act.albums.MyAlbumAct;
import com.dalvadex.popular.act.chat.GroupChatAct;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.GpDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.RespData;
import com.dalvadex.popular.model.group.SyLR;
import com.dalvadex.popular.model.login.LoginResponse;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.scanning.zxing.camera.CameraManager;
import com.dalvadex.popular.scanning.zxing.decoding.InactivityTimer;
import com.dalvadex.popular.scanning.zxing.decoding.RishScanActHandler;
import com.dalvadex.popular.scanning.zxing.encoding.RGBLuminanceSource;
import com.dalvadex.popular.scanning.zxing.view.ViewfinderView;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.HttpUtil;
import com.dalvadex.popular.utils.StringUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.http.RequestParams;

/**
 * Acts as the SurfaceHolder callback registered in onResume, so surface events drive when the
 * camera starts.
 */
public class RichScanAct extends BaseAct implements SurfaceHolder.Callback, HttpUtil.HttpCallBack {

	public static final String TAG = "RichScanAct";
	/**
	 * 扫描样式定义.
	 */
	public static final String TYPE_URL = "TYPE_URL";
	/**
	 * judgeScanType stores these values in scanType, which is then sent to ScanResultCodeAct under
	 * the "scanType" extra.
	 */
	public static final String TYPE_PERSON = "TYPE_PERSON";
	public static final String TYPE_GROUP = "TYPE_GROUP";
	public static final String TYPE_PRODUCT = "TYPE_PRODUCT";
	public static final String TYPE_TEXT = "TYPE_TEXT";
	public static final String PURE_NUM = "PURE_NUM";
	public static final String TYPE_TELECAST = "TYPE_TELECAST";
	private LinearLayout ll_show_my_code;
	private ImageView iv_left;
	private TextView tv_title;
	private TextView tv_right;
	private TextView tv_show_my_code;
	private TextView tv_scan_search;
	private EditText et_input;
	private ImageView iv_right;
	private static final File PHOTO_DIR = new File(Const.IMG_SAVE_PATH);
	/**
	 * True from the first surfaceChanged until surfaceDestroyed. onResume uses it to choose
	 * between opening the camera at once and waiting for the surface callback.
	 */
	private boolean hasSurface;
	private InactivityTimer inactivityTimer;
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * Created in initCamera only when null and cleared in onPause, so each resume after a pause
	 * gets a new one.
	 */
	private RishScanActHandler handler;
	private ViewfinderView viewfinderView;
	private String characterSet;
	ProgressDialog progressDialog;
	SurfaceView surfaceView = null;
	SurfaceHolder surfaceHolder = null;
	private Camera mCameraDevices;
	/**
	 * Request code for the album pick; onActivityResult acts on this code only.
	 */
	private static final int AlBUM_WITH_DATA_CUSTOM = 3025;// 存在路径的相册
	ExecutorService executorService = Executors.newCachedThreadPool();
	private String token_type = null;
	RequestParams params;
	/**
	 * Vibration length in milliseconds, the unit Vibrator.vibrate(long) takes.
	 */
	private static final long VIBRATE_DURATION = 200L;

	private MediaPlayer mediaPlayer;
	/**
	 * Starts as the intent's "scanType" extra, which may be null. judgeScanType overwrites it for
	 * any non-null result.
	 */
	private String scanType;

	private Vector<BarcodeFormat> decodeFormats;
	private Bitmap scanBitmap;
	PackageManager pm;
	LoginUser login;
	String resultString;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.AppTheme_NoActionBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_richscan);
		login=UserProfileDao.getLoginUserInfo(mApp.db);
		pm = getPackageManager();
		// Set up even without a camera, since onPause closes its driver after the finish() below.
		CameraManager.init(getApplication());
		// finish() only schedules the close, so the rest of onCreate still runs and the views are
		// still set up.
		if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			finish();
		}

		scanType = getIntent().getStringExtra("scanType");

		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_right = (TextView) findViewById(R.id.tv_right_scan);
		tv_title.setVisibility(View.VISIBLE);

		tv_show_my_code = (TextView) findViewById(R.id.tv_show_my_code);
		String title = "";
		super.initView(title, tv_title, iv_left, null, this);
		tv_title.setText(getString(R.string.lb_discovery_richScan));
		iv_right.setVisibility(android.view.View.GONE);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText(R.string.lb_from_album);
		tv_right.getPaint().setFakeBoldText(true);
		tv_right.setTextColor(getResources().getColor(R.color.color_ff0000));

		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		ll_show_my_code = (LinearLayout) findViewById(R.id.ll_show_my_code);
		tv_show_my_code.setText(getString(R.string.lb_show_my_code));
		et_input = (EditText) findViewById(R.id.scan_et_input);
		tv_scan_search = (TextView) findViewById(R.id.tv_scan_search);
		
		LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);

		// 匿名用户不显示我的二维码
		if (loginResponse != null
				&& !StringUtils.isEmpty(loginResponse.getToken_type())) {
			token_type = loginResponse.getToken_type();
		}
		if (token_type == null
				|| (!StringUtils.isEmpty(token_type) && "anony"
						.equals(token_type))) {
			ll_show_my_code.setVisibility(View.INVISIBLE);
		} else {
			ll_show_my_code.setVisibility(View.VISIBLE);
		}

		ll_show_my_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, MyCodeAct.class);
				startActivity(intent);
			}
		});

		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doPickPhotoFromAlbum();
			}
		});

		tv_scan_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Blank input shows a hint instead of a lookup; non-blank text is passed unchanged
				// as the group number.
				if (!StringUtils.isEmpty(et_input.getText().toString())) {

					enterLiveRoom(et_input.getText().toString());

				} else {
					DialogUtils.showMessageCenter(mContext,
							getString(R.string.lb_scan_search_tip_empty));
				}
			}
		});

		// The surface callback is not registered here; onResume does that when hasSurface is
		// false.
		hasSurface = false;
		surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		// onActivity is called on each decode, and shutdown is called in onDestroy.
		inactivityTimer = new InactivityTimer(this);

	}

	private void doPickPhotoFromAlbum() {
		// When read permission is missing, Android 6 and later request both storage permissions
		// with code 2, which onRequestPermissionsResult handles. Older versions go straight to the
		// settings dialog.
		boolean readExternalStroagePermission = MyAlbumAct
				.checkReadPermissions(this);
		if (readExternalStroagePermission) {
			try {
				// The save directory is created before the album opens. The mkdirs result is not
				// checked.
				if (PHOTO_DIR != null) {
					if (!PHOTO_DIR.exists()) {
						PHOTO_DIR.mkdirs();
					}
				}
				Intent it = new Intent(mContext, MyAlbumAct.class);
				// Limits the pick to one image; onActivityResult reads only the first path.
				it.putExtra("ALBUM_MAX_PIC", 1);
				startActivityForResult(it, AlBUM_WITH_DATA_CUSTOM);
			} catch (Exception e) {
				Log.e("DATA", e.getMessage(), e);
				DialogUtils.showMessage(mContext,
						getString(R.string.msg_photograph_unload_photo));
			}
		} else
		// No permission, on the request authorization
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				String[] permissions = new String[] {
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_EXTERNAL_STORAGE //
				};
				requestPermissions(permissions, 2);
			} else {
				toPermissionSettingDialog(mContext,
						getString(R.string.lb_permission_read_external_storage));
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (surfaceView == null) {
			surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		}
		if (surfaceView == null) {
			surfaceHolder = surfaceView.getHolder();
		}
		if (hasSurface) {
			// The activity has been created before, so the initialization of the camera to do directly
			initCamera(surfaceHolder);
		} else {
			// The surface view is not created, so the initialization of the splitter to wait for a callback function
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			surfaceHolder.addCallback(this);
		}
		// Reset on every resume. initCamera passes these to a new handler, so no earlier value
		// carries over.
		decodeFormats = null;
		characterSet = null;
		// The beep is allowed only in normal ringer mode. Silent and vibrate modes turn it off,
		// while vibration stays on.
		playBeep = true;

		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;

		}
		vibrate = true;
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// The decode handler is stopped and cleared before the driver closes, so the next
		// initCamera builds a new one for the reopened camera.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		if (inactivityTimer != null) {
			inactivityTimer.shutdown();
		}
		if(mediaPlayer!=null){
		mediaPlayer.release();
		}
		super.onDestroy();
	}

	/**
	 * Initialize the camera
	 *
	 * @param surfaceHolder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			// If the driver cannot open, the activity closes without creating a handler.
			CameraManager.get().openDriver(surfaceHolder);

		} catch (Exception e) {
			Log.e("DATA", e.getMessage(), e);
			finish();
			return;
		}

		if (handler == null) {
			handler = new RishScanActHandler(this, decodeFormats, characterSet);
		}

		// Kept so that later surfaceChanged calls can restart the preview on the same camera.
		mCameraDevices = CameraManager.get().getCamera();

	}

	/**
	 * Handles one decoded camera result. It notes activity for the inactivity timer and gives
	 * feedback, then classifies the text. Empty text shows a cannot-scan message; otherwise the
	 * text and type go to ScanResultCodeAct and this screen closes.
	 */
	public void handleDecode(Result result, Bitmap barcode) {
		inactivityTimer.onActivity();
		playBeepSoundAndVibrate();
		resultString = result.getText();
		judgeScanType(resultString);
		if (StringUtils.isEmpty(resultString)) {
			DialogUtils.showMessage(mContext,
					getString(R.string.lb_canot_scan_qrcode));
		} else {
			Intent intent = new Intent(mContext, ScanResultCodeAct.class);
			intent.putExtra("result", resultString);
			intent.putExtra("scanType", scanType);
			// The same intent is set as the result for any caller and is also started, so the
			// result screen opens in both cases.
			setResult(RESULT_OK, intent);
			startActivity(intent);
			finish();
		}
	}

	void judgeScanType(String resultString) {
		if (resultString != null) {
			if (resultString.contains("http://")
					|| resultString.contains("https://")) {
				if (resultString.contains("weixin")) {
					scanType = TYPE_URL;
				} else {
					if (resultString.contains("/p/")) {
						scanType = TYPE_PERSON;
					} else {
						if (resultString.contains("/g/")) {
							scanType = TYPE_GROUP;
						} else {
							if (resultString.contains("/cl/")) {
								scanType = TYPE_PRODUCT;
							} else {
								scanType = TYPE_URL;
							}
						}
					}
				}
			} else {
				if(isPureNum(resultString)){
					scanType = PURE_NUM;			
				}else{				
					scanType = TYPE_TEXT;
				}
			}
		}
	}

	/*
	 * Using regular expressions to determine whether a string is composed of numbers
	 */
	private boolean isPureNum(String str) {
		// "[0-9]*" also matches the empty string, so "" counts as pure digits. "0123" passes,
		// while "12.5" and "-3" do not.
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and any other request code are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case AlBUM_WITH_DATA_CUSTOM:
				if (data != null) {
					try {
						List<String> imgs = data
								.getStringArrayListExtra("IMG_LIST");
						if (imgs != null && imgs.size() > 0) {
							final String url = imgs.get(0);
							if (!StringUtils.isEmpty(url)) {
								// Decoding runs on a new thread so that file reading and ZXing
								// stay off the UI thread. Dialogs and navigation are posted back
								// with runOnUiThread.
								new Thread(new Runnable() {
									@Override
									public void run() {
										Result result = scanningImage(url);
										if (result == null) {
											// showMessage is posted back to the UI thread, so
											// this worker thread ends.
											RichScanAct.this
													.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															DialogUtils.showMessage(mContext,
																	getString(R.string.lb_canot_scan_qrcode));
														}
													});
										} else {
											Log.i("123result",
													result.toString());
											// The album path passes the text through recode before
											// classifying and forwarding it; the camera path in
											// handleDecode does not.
											final String recode = recode(result
													.toString());
											RichScanAct.this
													.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															judgeScanType(recode);
															Intent intent = new Intent(
																	mContext,
																	ScanResultCodeAct.class);
															intent.putExtra(
																	"result",
																	recode);
															intent.putExtra(
																	"scanType",
																	scanType);
															setResult(
																	RESULT_OK,
																	intent);
															startActivity(intent);
															finish();
														}
													});
										}
									}
								}).start();
							} else {
								// An empty path, a missing list, or an empty list all show the
								// same no-photo message.
								Log.i("DATA", "custom_album=>uri null");
								DialogUtils
										.showMessage(mContext,
												getString(R.string.msg_non_photo));
							}

						} else {
							Log.i("DATA", "custom_album=>uri null");
							DialogUtils.showMessage(mContext,
									getString(R.string.msg_non_photo));
						}

					} catch (Exception e) {
						Log.e("DATA", "album=>" + e.getMessage(), e);
						DialogUtils.showMessage(mContext,
								getString(R.string.msg_non_photo));
					}

				}
				break;
			}
		}
	}

	public void enterLiveRoom(String groupNo) {
		// A null group number does nothing, not even the progress dialog.
		if (groupNo != null) {
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			et_input.clearFocus();
			imm.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
			// The dialog is keyed by TAG, and each branch below dismisses it with
			// disProgress(TAG). setCancelable(false) keeps the user from dismissing it while the
			// lookup runs.
			progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
			progressDialog.setCancelable(false);
			// A group already stored locally opens its chat at once, with no network call.
			if (GpDao.isExistGp(mApp.db, groupNo)) {
				Intent intent = new Intent(mContext, GroupChatAct.class);
				intent.putExtra("gno", groupNo);
				mContext.startActivity(intent);
				DialogUtils.disProgress(TAG);
				finish();
			} else {
				if (mApp.isNetworkConnected()) {
					// The group number, the user's open id and fav "N" are posted. getGroup is
					// passed as the handler argument, and the anonymous callback only dismisses
					// the progress dialog.
					params = new RequestParams(
							getString(R.string.http_service_url)
									+ "/god/group/973538");
					params.addBodyParameter("gno", groupNo);
					params.addBodyParameter("oids", LoginDao.getOpenId(mApp.db));
					params.addBodyParameter("fav", "N");
					HttpUtil.getInstance().HttpPost(params, getGroup, null,
							new HttpUtil.HttpCallBack() {

								@Override
								public void onSuccess(RequestParams params,
										Handler uiHandler, RespData data) {
									DialogUtils.disProgress(TAG);
								}

								@Override
								public void onFail(RequestParams params,
										Handler uiHandler, RespData data) {
									DialogUtils.disProgress(TAG);
								}

								@Override
								public void getHttp(org.xutils.common.Callback.Cancelable httpHandler) {

								}
							});
				} else {
					DialogUtils.disProgress(TAG);
					DialogUtils.showMessage(mContext,
							getString(R.string.msg_err_600));
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The first change after the surface exists opens the camera. Later changes only restart
		// the preview on the camera kept in initCamera.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		} else {
			// Surface already set up, resume the preview
			mCameraDevices.startPreview();
		}

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Reset so that the next onResume registers the callback again instead of opening the
		// camera on a surface that is gone.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	private void playBeepSoundAndVibrate() {
		// The beep needs both the ringer check from onResume and a player. Vibration depends only
		// on the vibrate flag.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	protected Result scanningImage(String path) {
		Result result = null;
		if (!TextUtils.isEmpty(path)) {
			Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
			hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); // 设置二维码内容的编码
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
			// returns no bitmap.
			options.inJustDecodeBounds = true; // 先获取原大小
			scanBitmap = BitmapFactory.decodeFile(path, options);
			options.inJustDecodeBounds = false; // 获取新的大小
			// The image is scaled by its height to about 200 pixels. For example, 1000 pixels
			// gives 1000/200 = 5. 150 pixels gives 0, which is raised to 1 so the image is not
			// scaled.
			int sampleSize = (int) (options.outHeight / (float) 200);
			if (sampleSize <= 0) {
				sampleSize = 1;
			}
			options.inSampleSize = sampleSize;
			try {
				scanBitmap = BitmapFactory.decodeFile(path, options);

				if (scanBitmap != null) {
					RGBLuminanceSource source = new RGBLuminanceSource(
							scanBitmap);
					// HybridBinarizer converts the luminance data to black and white before
					// MultiFormatReader tries its supported formats.
					BinaryBitmap bitmap1 = new BinaryBitmap(
							new HybridBinarizer(source));
					MultiFormatReader reader = new MultiFormatReader();
					result = reader.decode(bitmap1, hints);
				}
			} catch (NotFoundException e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/** Re-reads text that fits ISO-8859-1 as GB2312 bytes. */
	private String recode(String str) {
		// Stays "" if an encoding is unsupported. ASCII text fits ISO-8859-1 and reads the same as
		// GB2312, so it comes back unchanged.
		String formart = "";
		try {
			boolean ISO = Charset.forName("ISO-8859-1").newEncoder()
					.canEncode(str);
			if (ISO) {
				formart = new String(str.getBytes("ISO-8859-1"), "GB2312");
				Log.i("1234      ISO8859-1", formart);
			} else {
				formart = str;
				Log.i("1234      stringExtra", str);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return formart;
	}
	
	/**
	 * Handles the group lookup reply. what 0 carries response JSON; what 1 carries an error object
	 * that is passed to handleSyException.
	 */
	private Handler getGroup=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			if (msg.obj != null) {
				switch (msg.what) {
				case 0:
					SyLR gf = SyLR.fromJson(msg.obj.toString());
					// Error "0" is success. The group is saved only if it is not already stored.
					// The dialog is dismissed, a group-update broadcast is sent with gno, and the
					// chat opens with the "isLive" extra.
					if ("0".equals(gf.getError())) {
						SyLR old=GpDao.getSyGp(mApp.db, gf.getGno());
						if(old==null){
							GpDao.saveSyGp(mApp.db, gf);
						}
						DialogUtils.disProgress(TAG);
						Intent intent=new Intent("com.dalvadex.popular.action.ACTION_GROUP_UPDATE");
						intent.putExtra("gno", gf.getGno());
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						// Type "25" also sends a broadcast asking trip-share data to pull new
						// entries.
						if(gf.getTp().equals("25")){
							Intent mIntent = new Intent("com.dalvadex.popular.action.ACTION_TRIP_SHARE_PULL_NEW_DATA");
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(mIntent);
						}
						Intent intent1 = new Intent(mContext, GroupChatAct.class);
						intent1.putExtra("gno", gf.getGno());
						intent1.putExtra("isLive", "isLive");
						mContext.startActivity(intent1);
						finish();
					} else if ("-1".equals(gf.getError())) {
						DialogUtils
								.showMessageCenter(
										mContext,
										getString(R.string.lb_scan_search_tip_erro));
							DialogUtils.disProgress(TAG);
					} else {
						DialogUtils
								.showMessageCenter(
										mContext,
										getString(R.string.lb_scan_search_tip_erro));
							DialogUtils.disProgress(TAG);
					}
					break;
				case 1:
					handleSyException(msg.obj);
					DialogUtils.disProgress(TAG);
				}
			}
		}
	};

	@Override
	public void onSuccess(RequestParams params, Handler uiHandler, RespData data) {


	}

	@Override
	public void onFail(RequestParams params, Handler uiHandler, RespData data) {


	}

	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable httpHandler) {
		
		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grant array is ignored. Only the first permission's result is checked for each
		// request code.
		if(grantResults.length > 0){

			if(requestCode == 321) {
				if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
					super.toPermissionSettingDialog(mContext,getString(R.string.lb_canmra_permmision));
				}
			}
			else if(requestCode == 2) {
				if(grantResults[0] != PackageManager.PERMISSION_GRANTED){
					super.toPermissionSettingDialog(mContext,getString(R.string.lb_permission_read_external_storage));
				}
			}
		}
	}

}
