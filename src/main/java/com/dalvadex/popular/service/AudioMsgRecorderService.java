/*
 * Records voice messages as AMR-NB files under Const.AMR_SAVE_PATH on commands sent as local
 * broadcasts for the group and share channels. MyReceiver stores the channel in notifyUI and calls
 * record, finish or cancel. record checks permission and storage, names the clip with a random
 * key, announces the start, and starts the shared MediaRecorder together with a one-minute timer
 * that counts elapsed seconds into sec. finish reports the key and duration in a UI finish
 * broadcast, and cancel reports duration 0 or sends a refusal code; isRecord marks a clip in
 * progress.
 */
package com.dalvadex.popular.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvadex.popular.constant.Const;
import com.dalvadex.popular.utils.DiskUtils;
import com.dalvadex.popular.utils.PermissionUtils;
import com.dalvadex.popular.utils.StringUtils;

import java.io.File;
import java.util.UUID;

public class AudioMsgRecorderService extends Service {

    private static final String TAG = "AudioMsgRecorderService";
    public AudioMsgRecorderService(){}

    private Context mContext;

    /**
     * Created by the first accepted record and reused; finish resets it for the next clip and
     * onDestroy releases it.
     */
    private MediaRecorder mediaRecorder;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;

        // Registered once per instance, then unregistered and cleared in onDestroy.
        if (myReceiver == null) {
            myReceiver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_RECORD");
            intentFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_FINISH");
            intentFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_CANCEL");
            intentFilter.addAction("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_RECORD");
            intentFilter.addAction("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_FINISH");
            intentFilter.addAction("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_CANCEL");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, intentFilter);
        }
        // A 60 000 ms timer ticking every 1 000 ms keeps sec as elapsed seconds. It matches the
        // recorder's own 60 s limit.
        recorderCountDown = new RecorderCountDown(1000*60, 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MSG", "AudioMsgRecorderService#onStartCommand");
        // 0 is START_STICKY_COMPATIBILITY; commands arrive through the receiver, not through start
        // intents.
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing sends no finish broadcast, so a clip still recording at teardown is not
        // reported to the UI.
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (myReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
            myReceiver = null;
        }
        if(recorderCountDown!=null){
            recorderCountDown.cancel();
            recorderCountDown=null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("MSG", "AudioMsgRecorderService#onBind");
        return null;
    }

    /**
     * Elapsed seconds of the current clip, written by timer ticks and capped at 60 when reported.
     */
    private int sec = 0;
    /**
     * File name of the current clip inside AMR_SAVE_PATH, sent as "amrUri"; it is null after a
     * refused request.
     */
    private String key;
    /**
     * True from the start broadcast until finish or cancel; finish and cancel stop the recorder
     * only while it is set.
     */
    private boolean isRecord = false;
    /**
     * A request while a clip is recording is ignored. Otherwise key and sec are reset first, so a
     * refused request carries no stale name. The refusal codes are 10 (no record permission), 20
     * (no SD card) and 30 (under 10 MB free); each sends ACTION_NO_PERMISSION and records nothing.
     */
    private void record() {
        try {
            Log.i(TAG, "record");
            if (isRecord) {
                return;
            }
            key = null;
            sec = 0;

            // The checks run in order, so a missing permission is reported even when storage is
            // also missing.
            if(!PermissionUtils.hasCanRecordAudio(mContext)){
                cancel(PermissionUtils.PMS_AUDIO);
            }else if(!DiskUtils.ExistSDCard()){
                cancel(PermissionUtils.PMS_SDCARD);
            }else if(DiskUtils.getSDFreeMBSize()<10){
                cancel(PermissionUtils.PMS_SDCARD_FULL);
            }else{
                if (mediaRecorder == null) {
                    mediaRecorder = new MediaRecorder();
                }
                // MediaRecorder requires the source, then the output format, then the encoder and
                // its settings, all before prepare; this order keeps that.
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mediaRecorder.setAudioSamplingRate(8000);
                mediaRecorder.setAudioEncodingBitRate(16);
                // At 60 000 ms the recorder stops itself and reports
                // MEDIA_RECORDER_INFO_MAX_DURATION_REACHED to the info listener.
                mediaRecorder.setMaxDuration(1000 * 60);

                File amrRoot = new File(Const.AMR_SAVE_PATH);
                if (!amrRoot.exists()) {
                    amrRoot.mkdirs();
                }
                // The name is the UUID string without its four dashes (32 hex digits), followed by
                // StringUtils.getRandomString(4); it has no extension.
                key = UUID.randomUUID().toString().replaceAll("-", "")+StringUtils.getRandomString(4);
                File newAmr = new File(amrRoot, key);
                // Removes any file left under the same name so the recorder writes a fresh one.
                if (newAmr.exists()) {
                    newAmr.delete();
                }
                Intent recordIntent;
                if(1 == notifyUI){
                    recordIntent = new Intent("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_UI_START");
                }else{
                    recordIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_UI_START");
                }
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(recordIntent);
                // Set before prepare, so if prepare or start throws, the catch calls finish, which
                // still sends the UI finish with this key and tolerates a failing stop.
                isRecord = true;
                mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        // An error ends the clip like a normal finish, reporting the key and the
                        // seconds reached.
                        finish();
                    }
                });
                mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        // At the 60 s limit the recorder stops on its own. The timer is cancelled
                        // and sec forced to 60, so the full minute is reported.
                        if (MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what) {
                            if(recorderCountDown!=null){
                                recorderCountDown.cancel();
                            }
                            sec = 60;
                            finish();
                        }
                    }
                });
                mediaRecorder.setOutputFile(newAmr.getAbsolutePath());
                mediaRecorder.prepare();
                mediaRecorder.start();
                // The timer starts only after recording has begun, so sec measures recorded time.
                recorderCountDown.start();
            }
        }catch (Exception ex){
            Log.i(TAG, "", ex);
            finish();
        }
    }


    /**
     * Reports and stops only while recording; the reset runs whenever a recorder exists and
     * returns it to the idle state that record needs. Example: finishing after a tick set sec to
     * 12 sends amrTime 12, and at the limit the info listener has already set sec to 60.
     */
    private void finish() {
        if (mediaRecorder != null) {
            if(isRecord){
                Intent recordIntent;
                if(1 == notifyUI){
                    recordIntent = new Intent("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_UI_FINISH");
                }else{
                    recordIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_UI_FINISH");
                }

                recordIntent.putExtra("amrUri", key);
                if (sec > 60) {
                    sec = 60;
                }
                recordIntent.putExtra("amrTime", sec);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(recordIntent);
                if(recorderCountDown!=null) {
                    recorderCountDown.cancel();
                }
                stop();
            }
            isRecord = false;
            mediaRecorder.reset();
        }
    }
    /** stop() throws when no data was recorded yet (a clip stopped right after start); the state is still cleared. */
    private void stop() {
        try {
            mediaRecorder.stop();
        } catch (RuntimeException ex) {
            Log.i(TAG, "", ex);
        }
    }

    /**
     * A positive pms is a refusal code: only ACTION_NO_PERMISSION carrying it is sent, and the
     * recorder is untouched. Zero is a user cancel: a running clip is stopped and a finish with
     * amrTime 0 is sent. A recorder created earlier triggers that finish even when idle.
     */
    private void cancel(int pms){
        Log.i(TAG, "cancel");
        if(pms>0){
            Intent noPermissionIntent = new Intent("com.dalvadex.popular.action.ACTION_NO_PERMISSION");
            noPermissionIntent.putExtra("pms", pms);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(noPermissionIntent);
        }else{
            if (mediaRecorder != null) {

                if(isRecord){
                    if(recorderCountDown!=null) {
                        recorderCountDown.cancel();
                    }
                    stop();
                }
                Intent recordIntent;
                if(1 == notifyUI){
                    recordIntent = new Intent("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_UI_FINISH");
                }else{
                    recordIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_UI_FINISH");
                }
                recordIntent.putExtra("amrUri", key);
                recordIntent.putExtra("amrTime", 0);
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(recordIntent);
                isRecord = false;
            }
        }
    }

    /**
     * Created in onCreate and reused for every clip; each start restarts the full minute.
     */
    private RecorderCountDown recorderCountDown;
    private class RecorderCountDown extends CountDownTimer {

        public RecorderCountDown(long millisInFuture,
                                 long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * The end of the countdown needs no action, because the recorder's own limit ends the clip
         * through the info listener.
         */
        @Override
        public void onFinish() {

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: with 47 500 ms left, the quotient is 47, so sec is 13.
            sec = (60-(int)(millisUntilFinished/1000));
            // Ten seconds before the limit a countdown broadcast is sent, always on the group
            // action whatever notifyUI holds.
            if(sec==50){
                Intent recordIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_UI_COUNTDOWN");
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(recordIntent);
            }
        }
    }

    /** 广播接收器 */
    private MyReceiver myReceiver;
    /**
     * 0 selects group action names and 1 selects share names; the receiver sets it before each
     * call, and record, finish and cancel read it.
     */
    private int notifyUI = 0;
    /**
     * FINISH acts only while recording, whereas CANCEL calls cancel(0) in any state; any exception
     * is logged.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_RECORD".equals(intent.getAction())) {
                    notifyUI = 0;
                    record();
                } else if ("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_CANCEL".equals(intent.getAction())) {
                    notifyUI = 0;
                    cancel(0);
                } else if("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_R_FINISH".equals(intent.getAction())) {
                    notifyUI = 0;
                    if (isRecord) {
                        finish();
                    }
                } else if ("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_RECORD".equals(intent.getAction())) {
                    notifyUI = 1;
                    record();
                } else if ("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_CANCEL".equals(intent.getAction())) {
                    notifyUI = 1;
                    cancel(0);
                } else if("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_R_FINISH".equals(intent.getAction())) {
                    notifyUI = 1;
                    if (isRecord) {
                        finish();
                    }
                }
            } catch (Exception ex) {
                Log.i(TAG, "", ex);
            }
        }
    }

}
