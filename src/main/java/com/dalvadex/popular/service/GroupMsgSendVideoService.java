/*
 * Uploads pending video messages in the background: either the single one named by the "tmpid"
 * extra or all of a group's given by "gno", with tmpid checked first. For each message the video
 * goes to the audio bucket by resumable upload, then the thumbnail to the main bucket, then the
 * message is posted to the HTTP service with the latest stored location if there is one. A reply
 * with error "0" replaces the temporary record with the server's copy, deletes the local thumbnail
 * and broadcasts the result. Progress is broadcast during the second resumable upload. If that
 * upload fails, the larger of the last percentage and the stored UPLOAD_VIDEO_PROGRESS value is
 * saved on the message and in the config table.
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
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.dalvadex.popular.R;
import com.dalvadex.popular.app.MyApp;
import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.db.LocationDataDao;
import com.dalvadex.popular.db.LoginDao;
import com.dalvadex.popular.db.MsgDao;
import com.dalvadex.popular.db.SyConfigDao;
import com.dalvadex.popular.db.UserProfileDao;
import com.dalvadex.popular.model.AppConfig;
import com.dalvadex.popular.model.location.LocationData;
import com.dalvadex.popular.model.login.LoginUser;
import com.dalvadex.popular.model.msg.GMsg;
import com.dalvadex.popular.model.msg.VideoMsg;
import com.dalvadex.popular.utils.DialogUtils;
import com.dalvadex.popular.utils.FileUitl;
import com.dalvadex.popular.utils.StringUtils;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;
import org.xutils.x;

public class GroupMsgSendVideoService  extends IntentService {
    private static final String TAG = GroupMsgSendVideoService.class.getSimpleName();
    public GroupMsgSendVideoService() {
        super(GroupMsgSendVideoService.class.getName());
    }

    private Context mContext;
    private MyApp mApp;
    private LoginUser user;

    @Override
    protected void onHandleIntent(Intent intent) {
        mContext = this;
        mApp = (MyApp) getApplication();
        // Starts as an empty list, so an intent with neither extra ends without doing anything.
        List<GMsg> msgs = new ArrayList<GMsg>();
        String gno = intent.getStringExtra("gno");
        String tmpid = intent.getStringExtra("tmpid");
        // tmpid takes precedence, so an intent carrying both extras sends only that one message.
        if(tmpid!=null) {
            msgs = MsgDao.getUnCommitMsgsWithTempId(x.getDb(MyApp.daoConfig),
                    "230", tmpid);
        }else if(gno!=null) {
            msgs = MsgDao.getUnCommitMsgs(x.getDb(MyApp.daoConfig), gno, "230");
        }
        if(msgs!=null) {
            // Loaded once per intent; its name is copied onto every committed server message.
            user = UserProfileDao.getLoginUserInfo(x.getDb(MyApp.daoConfig));
            for(int ii=0; ii<msgs.size(); ii++) {
                uploadGMsg(msgs.get(ii));
            }
        }
    }

    /**
     * size is rewritten for each message that gets annotated. progress holds the last percentage
     * from the progress callback and is read by the failure callback. Both are instance fields, so
     * they keep their values from one message to the next within the service.
     */
    double size = 0;
    private int progress=0;
    private void uploadGMsg(final GMsg msg) {
        VideoMsg videoMsg = VideoMsg.fromJson(msg.getMsg());

        if(videoMsg !=null){
            // A message with no video path returns without touching the database.
            if(StringUtils.isEmpty(videoMsg.getVideo()))
                return;
            try {
                // vdr uses the stored path as-is, so it must be a full path. vdrRoot is used only
                // to find the thumbnail.
                File vdr = new File(videoMsg.getVideo());
                File vdrRoot =  new File( Const.VCR_SAVE_PATH);

                String videoPath = videoMsg.getVideo();
                // videoPath becomes the bare file name, e.g. "/a/b/v.mp4" gives "v.mp4". vdr still
                // uses the full string; the object key is the bare name (vdr.getName()), as posted.
                if (videoPath.indexOf("/") > -1) {
                    int start = videoPath.lastIndexOf("/");
                    int end = videoPath.length();
                    videoPath = videoPath.substring(start + 1, end);//获取当前视频名称
                }

                // A missing video file only shows a message; nothing is uploaded and the record
                // stays pending.
                if(!vdr.exists()){
                    DialogUtils.showMessage(mContext, getString(R.string.lb_video_not_null));
                }else{

                    // Every ".mp4" is stripped from the bare name, and any "mp4" left marks the
                    // video as not local. For example, "v.mp4" becomes "v", so isLocal is "Y";
                    // "mp4v.mp4" becomes "mp4v", so isLocal is "N".
                    String str = videoPath.replace(".mp4", "");
                    String isLocal = "Y";
                    if (!StringUtils.isEmpty(str) && str.contains("mp4")) {
                        isLocal = "N";
                    }

                    // Names that already contain "tm" or "size" are posted unchanged. Other names
                    // get the duration in seconds and the size appended. For example, a 12340 ms
                    // duration and a raw size of 2560000 become "v.mp4?tm=12.34&size=2.5".
                    if (!videoPath.contains("tm") &&
                            !videoPath.contains("size")) {
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        mmr.setDataSource(vdr.getAbsolutePath());
                        // extractMetadata can return null. Double.valueOf then throws below, the
                        // outer catch logs it, and the message is skipped.
                        String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        mmr.release();
                        try {
                            // If getFileSize throws, size keeps whatever it held before (0 or the
                            // previous message's value) and that value is divided and posted.
                            size = FileUitl.getFileSize(new File(vdr.getAbsolutePath()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Divides by 1,024,000 (1000*1024) and rounds half-up to one decimal.
                        size = new BigDecimal(size / (1000 * 1024)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                        double time = new BigDecimal(Double.valueOf(duration) / 1000).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                        videoPath = videoPath.toString() + "?tm=" + time + "&size=" + size;
                    }

//create a ResumableUploadRequest by params
                    ResumableUploadRequest upRequest = new ResumableUploadRequest(
                            mContext.getString(R.string.oss_bucket_audio), vdr.getName(), vdr.getAbsolutePath());
                    // The first resumable upload has no record directory, and its progress is only
                    // logged.
                    upRequest.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
                        @Override
                        public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                            Log.d("resumableUpload", "currentSize: " + currentSize + " totalSize: " + totalSize);
                        }
                    });

                    // waitUntilFinished blocks until this upload ends. Its failure is only logged,
                    // and execution goes on to the second upload either way.
                    mApp.oss.asyncResumableUpload(upRequest, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                        @Override
                        public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                            Log.d("resumableUpload", "success!");
                        }

                        @Override
                        public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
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
                    }).waitUntilFinished();


// record directory to save breakpoint info
// 配置断点上传进度信息记录文件地址
                    String recordDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/oss_record/";

// check such directory exist or not and create it
// 检查这个文件夹是否存在，没有的话创建
                    File recordDir = new File(recordDirectory);
                    // mkdirs creates any missing parents; its return value is not checked.
                    if (!recordDir.exists()) {
                        recordDir.mkdirs();
                    }

                    // Same bucket, object key and local file as the first request. The record
                    // directory lets the client store checkpoint information so an interrupted
                    // upload can resume.
                    ResumableUploadRequest request = new ResumableUploadRequest(
                            mContext.getString(R.string.oss_bucket_audio), vdr.getName(), vdr.getAbsolutePath(),
                            recordDirectory);

// set a progress callback method, this method will be called when upload
                    request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
                        @Override
                        public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                            Log.d("resumableUpload", "currentSize: " + currentSize + " totalSize: " + totalSize);

                            // The fraction is truncated to two decimals and then scaled to a
                            // percentage. For example, 5000 of 10000 bytes gives 0.50, which is
                            // 50; ROUND_DOWN keeps 99.9% at 99 until the upload completes.
                            BigDecimal bigDecimal = new BigDecimal((double) currentSize / totalSize).setScale(2, BigDecimal.ROUND_DOWN);
                            progress = (int) (bigDecimal.doubleValue() * 100);
                            // The same msg object is updated on every callback and sent as an
                            // extra, so listeners see the message with its current rank and
                            // committing set to true.
                            msg.setRank(progress);
                            msg.setCommitting(true);
                            Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS");
                            intent.putExtra("msg", msg);
                            mContext.sendBroadcast(intent);
                        }
                    });

// async upload, blocking here until it finishes
                    mApp.oss.asyncResumableUpload(request, new OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult>() {
                        @Override
                        public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
                            Log.d("resumableUpload", "success!");
                        }

                        @Override
                        public void onFailure(ResumableUploadRequest request, ClientException clientExcepion, ServiceException serviceException) {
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
                            int value = 0;
                            // The stored value is read twice, once for the null check and once for
                            // parsing. A non-numeric value makes Integer.valueOf throw inside this
                            // callback.
                            if (SyConfigDao.getData(x.getDb(MyApp.daoConfig), "UPLOAD_VIDEO_PROGRESS") != null)
                                value = Integer.valueOf(SyConfigDao.getData(x.getDb(MyApp.daoConfig), "UPLOAD_VIDEO_PROGRESS"));

                            // The rank shown never drops below the stored best. For example,
                            // stored 60 and current 40 gives rank 60.
                            if (value > progress) {
                                msg.setRank(value);
                            } else {
                                msg.setRank(progress);
                            }
                            msg.setCommitting(false);
                            Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS");
                            intent.putExtra("msg", msg);
                            mContext.sendBroadcast(intent);

                            // Saves the message again with its rank and committing set to false so
                            // the pending entry keeps this state.
                            MsgDao.saveTempGmsg(x.getDb(MyApp.daoConfig), msg);

                            AppConfig config = new AppConfig();
                            // There is one config key for all videos, not one per message, and it
                            // receives the same maximum as the rank.
                            config.setConfKey("UPLOAD_VIDEO_PROGRESS");
                            if (value > progress) {
                                config.setConfVal(value + "");
                            } else {
                                config.setConfVal(progress + "");
                            }
                            SyConfigDao.save(x.getDb(MyApp.daoConfig), config);
                        }
                    }).getResult();

                    // The thumbnail name is relative to VCR_SAVE_PATH. It is uploaded
                    // synchronously to the main bucket under that same name, which is then posted
                    // as "pic".
                    File vdrImg = new File(vdrRoot, videoMsg.getPic());
                    // 构造上传请求
                    PutObjectRequest putThum = new PutObjectRequest(mContext.getString(R.string.oss_bucket_name),
                            videoMsg.getPic(), vdrImg.getAbsolutePath());
                    mApp.oss.putObject(putThum);

                    RequestParams params = new RequestParams(getString(R.string.http_service_url)+ "/god/groupMsg/691126");
                    params.addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                    params.setCacheMaxAge(1000 * 30);
                    params.setConnectTimeout(1000 * 60);
                    String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
                    // With no token nothing is posted, although both uploads have already
                    // finished.
                    if(!StringUtils.isEmpty(token)){
                        params.addBodyParameter("access_token", token);
                        if(!StringUtils.isEmpty(msg.getGno()))
                            params.addBodyParameter("gno", msg.getGno());
                        if(!StringUtils.isEmpty(videoMsg.getVideo()))
                            params.addBodyParameter("video", videoPath);
                        // String.valueOf turns a null pic into the text "null".
                        params.addBodyParameter("pic", String.valueOf(videoMsg.getPic()));
                        params.addBodyParameter("isLocal", isLocal);
                        LocationData ld = LocationDataDao.getLatestLocation(x.getDb(MyApp.daoConfig));
                        // Location fields are sent only when a latest location is stored.
                        if (ld != null) {
                            params.addBodyParameter("lng", String.valueOf(ld.getLng()));
                            params.addBodyParameter("lat", String.valueOf(ld.getLat()));
                            params.addBodyParameter("str", ld.getStreet());
                            params.addBodyParameter("prov", ld.getProv());
                            params.addBodyParameter("ct", ld.getCity());
                            params.addBodyParameter("sta", ld.getCty());
                        }
                        String result = x.http().postSync(params, String.class);
                        GMsg data = GMsg.fromJson(result);
                        if(data!=null && "0".equals(data.getError())) {
                            // On success only the local thumbnail is deleted; the video file is
                            // kept.
                            MsgDao.delTempMsg(x.getDb(MyApp.daoConfig), msg.getTmpid());
                            data.setNm(user.getNm());
                            File delFile = new File(vdrImg.getAbsolutePath());
                            if(delFile.exists())
                                delFile.delete();
                            MsgDao.saveGmsg(x.getDb(MyApp.daoConfig), data);
                            Intent intent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_MSG_SENT_VIDEO");
                            intent.putExtra("msg", data);
                            intent.putExtra("tmpid", msg.getTmpid());
                            mContext.sendBroadcast(intent);
                        }
                    }
                }
            } catch (Throwable throwable) {
                // failures are logged; the message stays uncommitted
                Log.e(TAG, "video message upload failed", throwable);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
