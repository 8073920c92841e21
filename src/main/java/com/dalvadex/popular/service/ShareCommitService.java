/*
 * Publishes locally queued trip-share messages. For each one that is not yet committed, it uploads
 * the media to OSS and then posts the text fields to the server. onHandleIntent picks the messages
 * by temporary id or by group number. uploadImg sends the images, the voice clip and the video,
 * and reports how the media went. uploadGMsg then builds and posts the form and updates the
 * database. Progress and failure go out as global broadcasts that carry the message, and a failed
 * message is saved back as a temporary record. The code depends on mApp.oss having been created
 * already, as SecurityContextService does. The fields progress, size, videoPath and isLocal are
 * reused from one message to the next.
 */
package com.dalvadex.popular.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.db.SyConfigDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.AppConfig;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.TripShare;
import com.dalvadex.popular.utils.FileUitl;
import com.dalvadex.popular.utils.StringUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShareCommitService extends IntentService {

	private static final String TAG = ShareCommitService.class.getSimpleName();
    public static final String TYPE_COMMIT_TRIP_SHARE="TYPE_COMMIT_TRIP_SHARE";
    /**
     * Set on each intent and used to read bucket names and to send every broadcast.
     */
    private Context mContext;
	private MyApp mApp;
    /**
     * Written by the recorded upload's progress callback and read in its failure callback to
     * choose the progress that is saved.
     */
    private int progress =0;     //视频上传进度百分比
    /**
     * After uploadGMsg runs this holds a value in units of 1,024,000 (see the conversion there),
     * and it keeps its last value if reading the file size throws.
     */
    private double size;     //视频的大小
    private LoginUser user;  //当前登录成功的用户
    /**
     * Holds the video file name, possibly followed by a "?tm=...&size=..." query, and is sent as
     * the video field.
     */
    private String videoPath;
    /**
     * "Y" or "N" for a share with a video, chosen from the file name in uploadGMsg.
     */
    private String isLocal;
	public ShareCommitService() {
		super(ShareCommitService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		mContext = this;
		mApp = (MyApp) getApplication();
		List<GMsg> msgs = new ArrayList<GMsg>();
		// When both extras are present, tmpid wins, and only the single message with that
		// temporary id is loaded.
		String gno = intent.getStringExtra("gno");
		String tmpId = intent.getStringExtra("tmpid");
		if(tmpId != null) {
			msgs = MsgDao.getUnCommitMsgsWithTempId(x.getDb(
    				MyApp.daoConfig),"10",tmpId);
    	} else if(gno != null) {
    		msgs = MsgDao.getUnCommitMsgs(x.getDb(MyApp.daoConfig),gno, "10");
    	}
		
		// When neither extra is present, or nothing matches, the list stays empty and the service
		// does nothing.
		if (msgs != null && msgs.size() > 0) {
			// The user is loaded once per intent and used after a successful post to fill in the
			// name and owner id.
			user = UserProfileDao.getLoginUserInfo(x.getDb(MyApp.daoConfig));
			for (int ii = 0; ii < msgs.size(); ii++) {
    			final GMsg msg = msgs.get(ii);
    			// Messages with an empty body are skipped, since there is no TripShare JSON to
    			// parse.
    			if (!StringUtils.isEmpty(msg.getMsg())) {
    				final TripShare ts = TripShare.fromJson(msg.getMsg());
    				int count = uploadImg(msg,ts);
    				// The message is posted only when at least one image upload succeeded and no
    				// voice or video upload failed (uploadImg then gives -1).
    				if(count > 0) {
    					uploadGMsg(msg,ts);
    				}
    			}
    		}
		}
	}

	/**
	 * Returns how many images were uploaded, or -1 if the voice or video upload failed. Each
	 * object key is the bare file name, so two paths with the same name map to the same key.
	 */
	private int uploadImg(final GMsg msg,final TripShare ts) {
		// Counts only the images that uploaded. A message with no images therefore returns 0 even
		// when its video uploaded.
		int count = 0;
		if(ts == null) {
			return count;
		}
		if (ts.getPaths() != null && ts.getPaths().size() > 0) {
			for(String s:ts.getPaths()) {
				File f = new File(s);
				// Missing or zero-length files are skipped without counting and without any
				// failure broadcast.
				if(f == null || !f.exists() || f.length() <= 0) {
					continue;
				}
				File file = new File(s);
				// The image goes to the image bucket under its bare file name. putObject blocks
				// until it finishes.
				PutObjectRequest put =
				new PutObjectRequest(mContext.getString(R.string.oss_bucket_name), 
						file.getName(), // oss中存储的对象名
						file.getAbsolutePath()); // 本地手机端图片的路径
				try {
					PutObjectResult rs = mApp.oss.putObject(put);
					count ++;
					Log.i(TAG, "PutObjectResult=" + rs.getStatusCode());
				} catch (ClientException e1) {
					Log.i(TAG, "ClientException=" + e1.getMessage());
					msg.setCommitting(false);
	       			Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_FAIL");
	       			intent.putExtra("msg", msg);
	       			mContext.sendBroadcast(intent);
	       			MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig), msg);
	       			break;
				} catch (ServiceException e1) {
					Log.i(TAG, "ServiceException=" + e1.getMessage());
					msg.setCommitting(false);
	        		Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_FAIL");
	        		intent.putExtra("msg", msg);
	        		mContext.sendBroadcast(intent);
	        		MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig), msg);
				}
			}
		}
		// A one-element array lets the anonymous failure callback below set the flag, because
		// captured locals must be effectively final.
		final boolean[] mediaFailed = {false};
		// 先判断是否有语音评论
		if(ts.getVc() != null && ts.getSec() > 0) {
			File amrRoot = new File(Const.AMR_SAVE_PATH,ts.getVc());
			if(amrRoot.exists()) {
				PutObjectRequest put =
						new PutObjectRequest(mContext.getString(R.string.oss_bucket_audio), 
								amrRoot.getName(), // oss中存储的对象名
						amrRoot.getAbsolutePath()); // 本地语音文件的路径
				try {
					mApp.oss.putObject(put);
				} catch (ClientException e1) {
					mediaFailed[0] = true;
					msg.setCommitting(false);
		   			Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_FAIL");
		   			intent.putExtra("msg", msg);
		   			mContext.sendBroadcast(intent);
		   			MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig), msg);
				} catch (ServiceException e1) {
					mediaFailed[0] = true;
					msg.setCommitting(false);
		    		Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_FAIL");
		    		intent.putExtra("msg", msg);
		    		mContext.sendBroadcast(intent);
		    		MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig), msg);
				}
			}
		}
		//先判断是否有视频文件
		if(!StringUtils.isEmpty(ts.getVideo())) {
			File vRoot = new File(ts.getVideo());
			if(vRoot.exists()){

                // 1. create upload request with bucket, object and path of the local file
			    ResumableUploadRequest upRequest = new ResumableUploadRequest(
                                                    mContext.getString(R.string.oss_bucket_audio),
                                                    vRoot.getName(),
                                                    vRoot.getAbsolutePath());

                // 2. setProgressCallback for tracking the progress
                upRequest.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
                    @Override
                    public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {

                        Log.d("resumableUpload", "currentSize: " + currentSize + " totalSize: " + totalSize);
                    }
                });

                // 3. send resumable upload asynchronously
                mApp.oss.asyncResumableUpload(upRequest, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                    @Override
                    public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {

                        Log.d("resumableUpload", "success!");
                    }

                    @Override
                    public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // request exception
                        if (clientExcepion != null) {
                            clientExcepion.printStackTrace();
                        }
                        if (serviceException != null) {
                            Log.e("ErrorCode", serviceException.getErrorCode());
                            Log.e("RequestId", serviceException.getRequestId());
                            Log.e("HostId", serviceException.getHostId());
                            Log.e("RawMessage", serviceException.getRawMessage());

                        }
                    }
                });

                // 设置上传错误记录的保存路径
                String recordDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/oss_record/";
                File recordDir = new File(recordDirectory);
                // 要保证文件夹是存在的，如果不存在则主动创建
                if (!recordDir.exists()) {
                    recordDir.mkdirs();
                }
                // The record directory lets the SDK keep a checkpoint file there, so an
                // interrupted upload of the same file can resume instead of restarting.
                ResumableUploadRequest recordUploadRequest = new ResumableUploadRequest(
                        mContext.getString(R.string.oss_bucket_audio),
                        vRoot.getName(),
                        vRoot.getAbsolutePath(),
                        recordDirectory);
                recordUploadRequest.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
                    @Override
                    public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                        Log.d("resumableUpload", "currentSize: " + currentSize + " totalSize: " + totalSize);
                        // The fraction is truncated to two decimals before it becomes a percent.
                        // For example, 4,567,000 of 10,000,000 bytes gives 0.4567, then 0.45, then
                        // 45.
                        BigDecimal   b   =   new   BigDecimal((double)currentSize/totalSize);
                        double   f   =   b.setScale(2,BigDecimal.ROUND_DOWN).doubleValue();
                        progress =  (int)(f*100); //保存当前上传进度
                        // The rank field is reused to carry the upload percent to receivers of the
                        // progress broadcast.
                        msg.setRank(progress);
                        msg.setCommitting(true);
                        Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS");
                        intent.putExtra("msg", msg);
                        mContext.sendBroadcast(intent);
                    }
                });
                OSSAsyncTask recordResumableTask = mApp.oss.asyncResumableUpload(recordUploadRequest, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                    @Override
                    public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                        Log.d("resumableUpload", "success!");
                    }

                    @Override
                    public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
                        // request exception
                        if (clientExcepion != null) {
                            clientExcepion.printStackTrace();
                        }
                        if (serviceException != null) {
                            Log.e("ErrorCode", serviceException.getErrorCode());
                            Log.e("RequestId", serviceException.getRequestId());
                            Log.e("HostId", serviceException.getHostId());
                            Log.e("RawMessage", serviceException.getRawMessage());
                        }
                       // The saved progress is held under one global key, not per message.
                       // Integer.valueOf throws if the stored text is not a whole number.
                       int ll = 0;  //之前保存的上传进度
                       if(SyConfigDao.getData(x.getDb(
                               MyApp.daoConfig),"UPLOAD_TRIP_VIDEO_PROGRESS") != null){
                           ll = Integer.valueOf(SyConfigDao.getData(x.getDb(
                                          MyApp.daoConfig),"UPLOAD_TRIP_VIDEO_PROGRESS"));
                        }
                       // The larger value is kept. With 60 saved and a failure at 30, the message
                       // shows 60 and 60 stays saved.
                       if(ll > progress){   //之前的进度比现在的大，取之前的进度
                           msg.setRank(ll);
                       }else{
                           msg.setRank(progress);
                       }
                       msg.setCommitting(false);
                       mediaFailed[0] = true;

                       // A failure is also reported through the progress action, with committing
                       // set to false, not through the SENT_FAIL action.
                       Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS");
                       intent.putExtra("msg", msg);
                       mContext.sendBroadcast(intent);
                       //保存出错时的上传进度
                       MsgDao.saveTempGmsg(x.getDb(
                               MyApp.daoConfig), msg);
                       // The same larger value is written back, so the saved progress never goes
                       // down.
                       AppConfig config = new AppConfig();
                       config.setConfKey("UPLOAD_TRIP_VIDEO_PROGRESS");
                       if(ll > progress){   //之前的进度比现在的大，取之前的进度
                           config.setConfVal(ll+"");
                       }else{
                           config.setConfVal(progress+"");
                       }
                       SyConfigDao.save(x.getDb(
                               MyApp.daoConfig), config);
                    }
                });

                // waitUntilFinished: blocking until the end of this task
                recordResumableTask.waitUntilFinished();
			}
		}
		return mediaFailed[0] ? -1 : count;
	}
	
	/**
	 * 单轨迹发布逻辑
	 * @param msg
	 * @param ts
	 */
	private void uploadGMsg(final GMsg msg,final TripShare ts) {
		isLocal = null;
		if(ts !=null && !StringUtils.isEmpty(ts.getVideo())){
		     File vdr = new File(ts.getVideo());
			 // Only the text after the last slash is kept. For example, "/sdcard/v/clip.mp4"
			 // becomes "clip.mp4".
			 videoPath = ts.getVideo();
		    if(videoPath.indexOf("/") > -1){
		    	int start = videoPath.lastIndexOf("/");
		    	int end = videoPath.length();
		    	videoPath = videoPath.substring(start+1, end);
			
		}
		    // If the video file is gone, the method returns without posting and without a failure
		    // broadcast.
		    if(!vdr.exists()){
					return;
			}
			// "clip.mp4" becomes "clip", which has no "mp4", so isLocal is "Y". "a_mp4_1.mp4"
			// becomes "a_mp4_1", so isLocal is "N".
			String name = videoPath.replace(".mp4", "");
			if(!StringUtils.isEmpty(name) && name.contains("mp4")){
			   isLocal = "N";   //表示在线制作分享的视频
		   }
			else{
			   isLocal = "Y";   //本地上传的视频
			}
			
			if(videoPath.contains("tm") ||  videoPath.contains("size")){
				// 已带时长和大小参数的不再追加
				
			}else{
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				mmr.setDataSource(vdr.getAbsolutePath());
				// The duration is given in milliseconds as a string, or null when the file has
				// none.
				String duration = mmr.extractMetadata( MediaMetadataRetriever.METADATA_KEY_DURATION); 
				try {
					mmr.release();
				} catch (Exception e) {
					e.printStackTrace();
				}
				   try {
				        size= FileUitl.getFileSize(new File(vdr.getAbsolutePath()));
				   } catch (Exception e) {
				      e.printStackTrace();
				   }
				   // The size is divided by 1,024,000 and rounded half up to one decimal. For
				   // example, 5,120,000 gives 5.0.
				   size = new BigDecimal(size/(1000*1024)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();    //保留一位小数
				// Without a duration, the plain file name is sent with no query.
				if(duration != null){
				// Milliseconds become seconds rounded to two decimals. For example, 12345 ms gives
				// 12.35, so the name becomes "clip.mp4?tm=12.35&size=5.0".
				double time = new BigDecimal(Double.valueOf(duration) / 1000).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();//保留两位小数
				
				videoPath = videoPath.toString()+
				"?tm="+time+"&size="+size+"";
				}
			}
		}
		RequestParams params;
        // This group number posts to its own endpoint and leaves out the isLive, isHl, vc and sec
        // fields that the other endpoint gets.
        if("S1000009".equals(msg.getGno())){
            params = new RequestParams(
                                getString(R.string.http_service_url)+ "/god/groupMsg/506369");
        }else{
        	params = new RequestParams(
                    getString(R.string.http_service_url)+ "/god/groupMsg/756656");
        	params.addBodyParameter("isLive", "N");
        	// When the share has no value, isHl defaults to "N".
        	if(!StringUtils.isEmpty(ts.getIsHl())){
        		params.addBodyParameter("isHl", ts.getIsHl());
        	}else{
        		params.addBodyParameter("isHl", "N");
        	}
        	params.addBodyParameter("vc", ts.getVc());
        	params.addBodyParameter("sec",String.valueOf(ts.getSec()));
        }
        params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        params.setCacheMaxAge(30 * 1000);
        // The connect timeout is 60,000 ms, and the cache age above is 30 seconds.
        params.setConnectTimeout(6 * 10000);
        String token = LoginDao.getToken(
                x.getDb(MyApp.daoConfig));
        // With no login token nothing is posted and no failure is reported, so the message stays
        // as it is in the database.
        if(!StringUtils.isEmpty(token)) {
            params.addBodyParameter("access_token", token);
            if (!StringUtils.isEmpty(msg.getGno())) {
                params.addBodyParameter("gno", msg.getGno());
            }
            if (!StringUtils.isEmpty(ts.getCon())) {
                params.addBodyParameter("con", ts.getCon());
            }
            // The coordinates are always sent, even when they are zero.
            params.addBodyParameter("lng", String.valueOf(ts.getLng()));
            params.addBodyParameter("lat", String.valueOf(ts.getLat()));
            if (!StringUtils.isEmpty(ts.getStr())) {
                params.addBodyParameter("str", ts.getStr());
            }
            if (!StringUtils.isEmpty(ts.getDes())) {
                params.addBodyParameter("des", ts.getDes());
            }
            if (!StringUtils.isEmpty(ts.getDist())) {
                params.addBodyParameter("dist", ts.getDist());
            }
            if (!StringUtils.isEmpty(ts.getCt())) {
                params.addBodyParameter("ct", ts.getCt());
            }
            if (!StringUtils.isEmpty(ts.getSta())) {
                params.addBodyParameter("sta", ts.getSta());
            }

            if(ts.getPaths() != null && ts.getPaths().size()>0) {
                // The image field lists only the names of images that still exist on disk, and the
                // server finds them under those names in the bucket.
                params.addBodyParameter("igs",getImgPath(ts));
            }
		    if(!StringUtils.isEmpty(ts.getVideo())) {
			    params.addBodyParameter("video", videoPath);
		    }
		    if(!StringUtils.isEmpty(ts.getTgs())) {
			    params.addBodyParameter("tgs", ts.getTgs());
		    }
            // isLocal is cleared at the start of each post, so for a share without a video it is
            // null.
            params.addBodyParameter("isLocal", isLocal);

            try {
                final String response = x.http().postSync(params, String.class);
                GMsg data = GMsg.fromJson(response);
                // Only error "0" counts as published. Any other reply, or any exception, goes to
                // sendFail.
                if (data != null && "0".equals(data.getError())) {
                    // The temporary row is deleted before the server copy is saved. The server
                    // copy is then given the user's name and owner id inside its TripShare JSON.
                    MsgDao.delTempMsg(x.getDb(
                            MyApp.daoConfig), msg.getTmpid());
                    data.setNm(user.getNm());
                    TripShare newTs = TripShare.fromJson(data.getMsg());
                    newTs.setOid(user.getUoid());
                    data.setMsg(TripShare.toJson(newTs));

                    MsgDao.saveGmsg(x.getDb(
                            MyApp.daoConfig), data);

                    Intent intent = new Intent("com.dalvadex.popular.action.ACTION_PUBLISH_TRIP_SHARE_ASYN_GROUP_MSG");
                    intent.putExtra("msg", data);
                    // The temporary id is sent along so receivers can match the published message
                    // to the one that was queued.
                    intent.putExtra("tmpid", msg.getTmpid());
                    mContext.sendBroadcast(intent);
                    // Local image files are deleted only after a successful publish. The video
                    // file is kept.
                    if (ts.getPaths() != null && ts.getPaths().size() > 0) {
                        for (String s : ts.getPaths()) {
                            File f = new File(s);
                            if (f.exists()) {
                                f.delete();
                            }
                        }
                    }
                } else {
                    sendFail(msg);
                }
            } catch (Throwable t) {
                sendFail(msg);
            }

        }  //token不为空
	}
	/**
	 * Carries out the same failure steps used inline during the uploads: clear committing,
	 * broadcast SENT_FAIL with the message, and save it as temporary.
	 */
	private void sendFail(GMsg msg) {
		msg.setCommitting(false);
		Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_FAIL");
		intent.putExtra("msg", msg);
		mContext.sendBroadcast(intent);
		MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig), msg);
	}
	/**
	 * Joins the existing image file names with "##" and skips missing files.
	 */
	private String getImgPath(TripShare ts) {
        // For example, paths "/a/1.jpg", "/b/gone.jpg" and "/c/2.jpg" give "1.jpg##2.jpg". The
        // separator is added only between names.
        StringBuilder sb = new StringBuilder();
        int size  =ts.getPaths().size();
        for(int i=0;i<size;i++){
            File file = new File(ts.getPaths().get(i));
            if(file != null && file.exists()){
                if(sb.length() > 0){
                    sb.append("##");
                }
                sb.append(file.getName());
            }
        }
        return sb.toString();
	}
	
	@Override
	public void onDestroy() {
		// Logged so the end of each run shows in logcat.
		Log.i(TAG, "ShareCommitService=onDestroy");
		super.onDestroy();
	}
}
