/*
 * Downloads the video attached to a group message from an OSS bucket into local storage. It
 * resumes from the size of any partial file and reports progress and completion by broadcast.
 * Start and pause requests arrive as local broadcasts caught by the inner receiver, which calls
 * downloadGMsg. That method asks the bucket for the object size with a head request, then either
 * reports the file as complete or fetches the remaining byte range and appends it. Completion also
 * records a per-message flag in the config table.
 */
package com.dalvadex.popular.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectRequest;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.alibaba.sdk.android.oss.model.Range;
import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.SyConfigDao;
import com.dalvadex.popular.model.AppConfig;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.VideoMsg;
import com.dalvadex.popular.utils.FileUitl;
import com.dalvadex.popular.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.xutils.x;

/**
 * 群组下载视频服务
 */
public class GroupDownVideoService extends Service {
	/**
	 * The field task is shared by every download. A new start request overwrites it, and pause
	 * cancels only the latest task.
	 */
	private static final String TAG = "GroupDownVideoService";
	public static final String ACTION_PAUSE = "ACTION_PAUSE";
	private Context mContext;
	private GMsg msg;
	private MyReceiver myReceiver;
	private MyApp app;
	long time = System.currentTimeMillis();
	OSSAsyncTask task = null;
	public String type = null;
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// The receiver is registered with LocalBroadcastManager, so only in-process broadcasts
		// reach it, and onDestroy unregisters it.
		if (myReceiver == null) {
		    myReceiver = new MyReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWN");// 广播
			filter.addAction("com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWN_PAUSE");
			LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, filter);
		}
		// The application object supplies the oss client used for both the head request and the
		// range request in downloadGMsg.
		app = (MyApp) getApplication();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("MSG", "GroupDownVideoService#onStartCommand");
		// Returns 0, START_STICKY_COMPATIBILITY. The intent is ignored, so downloads start only
		// through the broadcast receiver, never through startService extras.
		return 0;
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("MSG", "GroupDownVideoService#onBind");
		// A null binder means clients cannot bind to this service.
		return null;
	}

	/**
	 * Resolves the object key, works out the resume offset and starts the asynchronous head
	 * request. All further work happens in OSS callbacks, so the method returns before any bytes
	 * are written. dType only chooses broadcasts: an empty value gives the group finish action,
	 * while a non-empty value gives the trip finish action plus per-chunk progress broadcasts.
	 */
	private void downloadGMsg(final GMsg gMsg,final String dType) {
		final VideoMsg videoMsg = VideoMsg.fromJson(gMsg.getMsg());
		// A message without a parsable video payload or with an empty video URL is dropped
		// silently.
		if (null == videoMsg || StringUtils.isEmpty(videoMsg.getVideo()))
			return;
		try {
			String ourl = videoMsg.getVideo();
			File vrcFloder = new File(Const.VCR_SAVE_PATH);
			if (!vrcFloder.exists())
				vrcFloder.mkdirs();

			// The object key is the last path segment of the URL: for "videos/2/clip.mp4" the key
			// is "clip.mp4", which is also the local file name. A URL with no slash yields no key
			// and the method returns.
			int idx = ourl.lastIndexOf("/");
			if (idx < 0) {
				Log.i("GroupDownVideoService", "key not found1");
				return;
			}
			final String key = ourl.substring(idx + 1);
			// A URL ending in "/" gives an empty key here.
			if (null == key || 0 == key.length()) {
				Log.i("GroupDownVideoService", "key not found2");
				return;
			}
			// 写入文件
			final File vcrFile = new File(vrcFloder, key);

			// start is the resume offset. It is 0 for a new file; otherwise it is the bytes
			// already on disk, e.g. 3000 after an earlier download was cancelled at 3000 bytes.
			final long start;
			if (!vcrFile.exists()) {
				start = 0;
			} else {
				start = FileUitl.getFileSize(new File(vcrFile.getAbsolutePath()));
			}
			// 构造HeadObjectRequest请求
			HeadObjectRequest head = new HeadObjectRequest(mContext.getString(R.string.oss_bucket_audio), key);
			// The head request reads only metadata; its content length is the full object size
			// against which the resume offset is compared.
			app.oss.asyncHeadObject(head, new OSSCompletedCallback<HeadObjectRequest, HeadObjectResult>() {
				@Override
				public void onSuccess(HeadObjectRequest requests, HeadObjectResult result) {
					// 请求成功
					// 访问HTTP头部
					Log.d("headObject", "object Size: " + result.getMetadata().getContentLength());
					Log.d("headObject", "object Content Type: " + result.getMetadata().getContentType());
					final long maxSize = result.getMetadata().getContentLength();
					writeToFile(maxSize);
				}

				private void writeToFile(final long maxSize) {
					// A non-positive size, or a local file at least as long as the object, counts
					// as complete. The finish broadcast goes out with rank 100 and nothing is
					// fetched; for example, start 5000 and maxSize 5000 take this branch.
					if (maxSize <=0||start>=maxSize) {
						// 文件已经完整下载
						// 向主界面发送广播
						Intent intent;
						if (StringUtils.isEmpty(dType)) {
							intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWN_FINISH");
						} else {
							intent = new Intent("com.dalvadex.popular.action.ACTION_TRIP_VIDEO_DOWN_FINISH");
						}
						intent.putExtra("filePath", vcrFile.getAbsolutePath());
						gMsg.setRank(100);
						intent.putExtra("msg", gMsg);
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
						// The config key DOWN_VIDEO_PROGRESS plus the message id is stored as Y; a
						// message without an id only gets the broadcast.
						if (gMsg != null && !StringUtils.isEmpty(gMsg.getGmid())) {
							AppConfig appConfig = new AppConfig();
							appConfig.setConfKey("DOWN_VIDEO_PROGRESS" + gMsg.getGmid());
							appConfig.setConfVal("Y");// 表示视频文件已经下载完
							SyConfigDao.save(x.getDb(MyApp.daoConfig), appConfig);
						}
						return;
					}
					// 构造GetObjectRequest请求
					GetObjectRequest get = new GetObjectRequest(mContext.getString(R.string.oss_bucket_audio), key);
					// 构造断点续传的请求，仅需要您传递断点的位置
					get.setRange(new Range(start, -1));
					// The range end of -1 set above asks for everything from start to the end of
					// the object. The returned task is kept in the shared field so a pause
					// broadcast can cancel it. Cancelling leaves the partial file, and the next
					// start resumes from its length.
					task = app.oss.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
						@Override
						public void onSuccess(GetObjectRequest request, GetObjectResult result) {
							// 请求成功
							InputStream inputStream = result.getObjectContent();
							// Copies the stream in 2048-byte chunks. bytes counts from start, so
							// the percentage covers the whole object, not just this range.
							byte[] buffer = new byte[2048];
							long bytes = start;
							RandomAccessFile raf = null;
							try {
								// Mode "rwd" writes file content through to storage on each write,
								// so the file length later used as the resume offset matches what
								// was written.
								raf = new RandomAccessFile(vcrFile, "rwd");
								// 构造要断点续传的文件从哪里开始
								raf.seek(start);
								if (raf != null && raf.length() < maxSize) {
									while (true) {
										int len = inputStream.read(buffer);
										if (len == -1)
											break;
										raf.write(buffer, 0, len);
										bytes += len;
										// 向主界面发送广播
										if (!StringUtils.isEmpty(dType)) {
											Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWNING");
											intent.putExtra("filePath", vcrFile.getAbsolutePath());
											// Progress as a whole percent of the object. For
											// example, with start 0 and maxSize 10000, bytes is
											// 2048 after the first chunk and tempMax is 20.
											int tempMax = (int) (bytes * 100 / maxSize);
											gMsg.setRank(tempMax);
											intent.putExtra("msg", gMsg);
											// Progress goes out as an ordinary broadcast limited
											// to this app's package, not through
											// LocalBroadcastManager.
											intent.setPackage(mContext.getPackageName());
											GroupDownVideoService.this.sendBroadcast(intent);
										}
									}
								}
								// Completion is judged by file length after the copy. If the
								// stream ended early, the file stays partial, no finish broadcast
								// is sent, and a later start resumes from it.
								if (raf.length() >= maxSize) {
									// 文件下载完成
									bytes = 0;
									// 向主界面发送广播
									Intent intent;
									if (StringUtils.isEmpty(dType)) {
										intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWN_FINISH");
									} else {
										intent = new Intent("com.dalvadex.popular.action.ACTION_TRIP_VIDEO_DOWN_FINISH");
									}
									intent.putExtra("filePath", vcrFile.getAbsolutePath());
									gMsg.setRank(100);
									intent.putExtra("msg", gMsg);
									LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
									if (gMsg != null && !StringUtils.isEmpty(gMsg.getGmid())) {
										AppConfig appConfig = new AppConfig();
										appConfig.setConfKey("DOWN_VIDEO_PROGRESS" + gMsg.getGmid());
										appConfig.setConfVal("Y");// 表示视频文件已经下载完
										SyConfigDao.save(x.getDb(MyApp.daoConfig), appConfig);
									}
								}
								raf.close();
								inputStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								// The finally block also releases both streams when reading or
								// writing throws.
								try {
									if (raf != null)
										raf.close();
									if (inputStream != null)
										inputStream.close();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

						// Failures are only logged and no broadcast is sent, so listeners see
						// neither progress nor completion; any partial file remains for the next
						// attempt.
						@Override
						public void onFailure(GetObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
							// 请求异常
							if (clientExcepion != null) {
								// 本地异常如网络异常等
								clientExcepion.printStackTrace();
							}
							if (serviceException != null) {
								// 服务异常
								Log.e("ErrorCode", serviceException.getErrorCode());
								Log.e("RequestId", serviceException.getRequestId());
								Log.e("HostId", serviceException.getHostId());
								Log.e("RawMessage", serviceException.getRawMessage());
							}
						}
					});
				}

				// A failed head request is only logged, and no range request follows.
				@Override
				public void onFailure(HeadObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
					// 请求异常
					if (clientExcepion != null) {
						// 本地异常如网络异常等
						clientExcepion.printStackTrace();
					}
					if (serviceException != null) {
						// 服务异常
						Log.e("ErrorCode", serviceException.getErrorCode());
						Log.e("RequestId", serviceException.getRequestId());
						Log.e("HostId", serviceException.getHostId());
						Log.e("RawMessage", serviceException.getRawMessage());
					}
				}
			});
		} catch (Throwable e) {
			// Any error thrown while setting up the requests is logged here, not rethrown.
			Log.i(TAG, "", e);
		}
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "GroupDownVideoService=onDestroy");
		// Unregistering stops start and pause broadcasts from reaching this instance; requests
		// already in flight are not cancelled here.
		if (myReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
		}
		super.onDestroy();
	}

	/**
	 * 自定义广播内部类
	 */
	private class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try { 
				// The start action needs a serializable msg extra, and dType is optional. A
				// repeated start for the same message checks the file size again and resumes or
				// reports completion.
				if ("com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWN".equals(intent.getAction())) {// 开始下载视频的广播
					msg = (GMsg) intent.getSerializableExtra("msg");
					type = intent.getStringExtra("type");
					String dType =intent.getStringExtra("dType");
					if (msg != null) {
						downloadGMsg(msg,dType);
					}
				} else if ("com.dalvadex.popular.action.ACTION_GROUP_VIDEO_DOWN_PAUSE".equals(intent.getAction())) {// 暂停下载视频的广播
					// The msg extra is stored but does not choose which download is cancelled.
					msg = (GMsg) intent.getSerializableExtra("msg");
					if (task != null) {
						task.cancel();
					}
				} 
			} catch (Exception e) {
				// A msg extra of another type fails the cast and is logged here.
				Log.i(TAG, "", e);
			}
		}
	}
}
