/*
 * Plays voice-message audio on commands sent as local broadcasts, for two UI channels, group and
 * share. MyReceiver stores the channel in notifyUI and calls play or didPause. play either toggles
 * pause and resume when the same "gmid" arrives again, or switches to a new clip, resolving it to
 * a file under Const.AMR_SAVE_PATH and preparing the shared MediaPlayer asynchronously. Start and
 * finish broadcasts carrying "gmid" tell the UI which message is active, and didFinish clears the
 * current message on completion or error. While the service lives, the proximity sensor switches
 * the audio mode between normal and in-call.
 */
package com.dalvadex.popular.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvadex.popular.act.albums.MyAlbumAct;
import com.dalvadex.popular.constant.Const;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Playback is driven by the receiver registered in onCreate; neither onStartCommand nor onBind
 * does any work.
 */
public class AudioMsgPlayerService extends Service implements SensorEventListener{

    private static final String TAG = "AudioMsgPlayerService";
    public AudioMsgPlayerService(){}

    private Context mContext;

    /**
     * Created on the first play and reused for every later clip; onDestroy releases it and sets it
     * to null.
     */
    private MediaPlayer mediaPlayer;
    /** 距离传感器 */
    private SensorManager _sensorManager = null;
    private Sensor mProximiny = null;
    /**
     * Last proximity reading, compared with the sensor's maximum range in onSensorChanged.
     */
    private float f_proximiny;
    /**
     * Cleared in onDestroy after its mode is restored, after which onSensorChanged no longer
     * changes the mode.
     */
    private AudioManager audioManager = null;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // The receiver is registered once per service instance and unregistered in onDestroy.
        if (myReceiver == null) {
            myReceiver = new MyReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_PLAY");
            intentFilter.addAction("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_PAUSE");
            intentFilter.addAction("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_PLAY");
            intentFilter.addAction("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_PAUSE");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, intentFilter);
        }


        audioManager=(AudioManager) getSystemService(Context.AUDIO_SERVICE);

        _sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
        mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // The service itself receives readings at the normal rate until onDestroy unregisters it.
        _sensorManager.registerListener(this,
                mProximiny,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("MSG", "AudioMsgPlayerService#onStartCommand");
        // 0 is START_STICKY_COMPATIBILITY; start intents carry no work here, and every command
        // arrives through the receiver.
        return 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // didPause runs before release so the UI gets a finish broadcast for the current message
        // while currentId is still set.
        if (mediaPlayer != null) {
            didPause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (myReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
        }
        if (_sensorManager != null) {
            _sensorManager.unregisterListener(this);
        }
        // Restores the normal mode in case the sensor last left it in call mode, then drops the
        // reference.
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
        audioManager = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("MSG", "AudioMsgPlayerService#onBind");
        return null;
    }

    /**
     * The "gmid" of the message last started; equality with an incoming id selects pause or
     * resume, and didFinish sets it back to null.
     */
    private String currentId;
    /**
     * Playback source, a URL or a file path; MyThread reads this field on its own thread at the
     * time it runs.
     */
    private String localUri;
    /** The notifyUI value in force when the current message started. */
    private int currentNotifyUI = 0;
    /**
     * Handles one play command in three cases chosen by the incoming "gmid": the same id while
     * playing pauses, the same id paused after some progress resumes, and anything else loads a
     * new clip. Example: "a" plays, a second "a" pauses, a third "a" resumes, then "b" stops "a",
     * sends its finish and starts "b".
     */
    private void play(Intent intent) {
        Log.i(TAG, "play");
        // Without read permission the command is dropped and no broadcast is sent.
        if(MyAlbumAct.checkReadPermissions(mContext)) {
            try {
                if (mediaPlayer == null) {
                    mediaPlayer = new MediaPlayer();
                }
                String currentIdTmp = intent.getStringExtra("gmid");
                String localUriTmp = intent.getStringExtra("amrUri");

                // The pause keeps currentId, so the next command with this id takes the resume
                // branch.
                if (currentIdTmp != null && currentId != null && currentId.equals(currentIdTmp) && mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    notifyUIFinish();
                } else if (currentIdTmp != null && currentId != null && currentId.equals(currentIdTmp) && !mediaPlayer.isPlaying() && mediaPlayer.getCurrentPosition() > 0) {
                    Intent audioIntent;
                    if (1 == notifyUI) {
                        audioIntent = new Intent("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_START");
                    } else {
                        audioIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_UI_START");
                    }
                    audioIntent.putExtra("gmid", currentId);
                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(audioIntent);
                    mediaPlayer.start();
                } else {
                    // The finish for the old id must go out before currentId and currentNotifyUI
                    // are overwritten, because notifyUIFinish reads both; when nothing is current,
                    // no finish is sent.
                    if (currentIdTmp != null && currentId != null && !currentId.equals(currentIdTmp)) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                        }
                        notifyUIFinish();
                    }
                    currentId = currentIdTmp;
                    // Saved so that later finish broadcasts for this message use its own channel,
                    // even if a command for the other channel arrives meanwhile.
                    currentNotifyUI = notifyUI;
                    localUri = localUriTmp;

                    // A null or empty "amrUri" sends a finish for the new id and plays nothing.
                    if (localUri != null && localUri.length() != 0) {
                        File amrRoot = new File(Const.AMR_SAVE_PATH);
                        if (!amrRoot.exists()) {
                            amrRoot.mkdirs();
                        }
                        // For a URL, the cache name is the text after the last "/". A URL ending
                        // in "/abc" maps to AMR_SAVE_PATH/abc, while one ending in "/" gives an
                        // empty key and stops with a finish broadcast.
                        if (localUri.startsWith("http")) {
                            int idx = localUri.lastIndexOf("/");
                            if (idx < 0) {
                                Log.i(TAG, "key not found1");
                                notifyUIFinish();
                                return;
                            }
                            String key = localUri.substring(idx + 1);
                            if (key == null || key.length() == 0) {
                                Log.i(TAG, "key not found2");
                                notifyUIFinish();
                                return;
                            }
                            File amrFile = new File(amrRoot, key);
                            // When the file is not cached, the download runs in the background and
                            // localUri keeps the URL, so this play reads from the network; a later
                            // play of the same URL uses the cached file.
                            if (!amrFile.exists()) {
                                (new Thread(new MyThread())).start();
                            } else {
                                localUri = amrFile.getAbsolutePath();
                            }
                        } else {
                            // A value with no "/" is taken as a file name inside AMR_SAVE_PATH;
                            // one containing "/" is used as given.
                            int idx = localUri.lastIndexOf("/");
                            if (idx < 0) {
                                File amrFile = new File(amrRoot, localUri);
                                localUri = amrFile.getAbsolutePath();
                            }
                        }
                        Intent audioIntent;
                        if (1 == notifyUI) {
                            audioIntent = new Intent("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_START");
                        } else {
                            audioIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_UI_START");
                        }
                        audioIntent.putExtra("gmid", currentId);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(audioIntent);

                        // The reused player must be back in the idle state before setDataSource
                        // accepts a new source, whatever clip it held before.
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(localUri);
                        // Completion clears currentId, so the same id played again later starts
                        // from the beginning instead of resuming.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                didFinish();
                            }
                        });

                        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                            @Override
                            public boolean onError(MediaPlayer mp, int what, int extra) {
                                // Returning false makes MediaPlayer also call the completion
                                // listener, so didFinish runs twice; the second call finds
                                // currentId null and sends no broadcast.
                                didFinish();
                                return false;
                            }
                        });
                        // prepareAsync() returns at once; playback starts when preparation ends.
                        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                mp.start();
                            }
                        });
                        mediaPlayer.prepareAsync();
                    } else {
                        notifyUIFinish();
                    }
                }
            } catch (Exception ex) {
                Log.i(TAG, "", ex);
                // Any failure while switching clips sends a finish for the current id and clears
                // it.
                didFinish();
            }
        }
    }
    /**
     * Pauses whatever is current, with no id check, and sends a finish broadcast whether or not
     * the player was playing. currentId is kept, so a later play of the same id resumes when the
     * position is above 0. Nothing happens before the first play creates the player.
     */
    private void didPause() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            } else {
                // Still preparing: it must not start once prepared.
                mediaPlayer.setOnPreparedListener(null);
            }
            notifyUIFinish();
        }
    }

    /**
     * Pause and reset happen only when the player is playing. currentId and localUri are cleared
     * after notifyUIFinish, because it needs the id for its broadcast.
     */
    private void didFinish() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.reset();
            }
            notifyUIFinish();
            currentId = null;
            localUri = null;
        }
    }

    /**
     * Uses currentNotifyUI, the channel the message started on, so a group clip replaced by a
     * share command still gets its finish on the group action. Sends nothing when currentId is
     * null.
     */
    private void notifyUIFinish() {

        if (currentId != null) {
            Intent audioIntent;
            if(1==currentNotifyUI) {
                audioIntent = new Intent("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_UI_FINISH");
            }else{
                audioIntent = new Intent("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_UI_FINISH");
            }
            audioIntent.putExtra("gmid", currentId);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(audioIntent);
        }
    }
    /**
     * Downloads the URL held in localUri into the AMR cache folder, reading the field when the
     * thread runs rather than when it is created; every exception is logged and dropped.
     */
    public class MyThread implements Runnable {
        public void run() {
            try {
                if (localUri != null) {
                    File amrRoot = new File(Const.AMR_SAVE_PATH);
                    if (!amrRoot.exists()) {
                        amrRoot.mkdirs();
                    }

                    int idx = localUri.lastIndexOf("/");
                    if (idx < 0) {
                        Log.i(TAG, "key not found1");
                        return;
                    }
                    String key = localUri.substring(idx + 1);
                    if (key == null || key.length() == 0) {
                        Log.i(TAG, "key not found2");
                        return;
                    }
                    File amrFile = new File(amrRoot, key);
                    if (!amrFile.exists()) {
                        // The bytes go to a temp file in the same folder, and the rename happens
                        // only after a full copy, so a file named key exists only when complete.
                        // The finally deletes the temp file, which after a successful rename no
                        // longer exists under that name.
                        File tmpFile = File.createTempFile("dl_" + key, ".tmp", amrRoot);
                        InputStream inputStream = null;
                        OutputStream output = null;
                        try {
                            URL url = new URL(localUri);
                            URLConnection con = url.openConnection();
                            inputStream = con.getInputStream();
                            // 2 048-byte copy buffer; read returns -1 at the end of the stream.
                            byte[] buffer = new byte[1024 * 2];
                            output = new FileOutputStream(tmpFile);
                            int len;
                            while (((len = inputStream.read(buffer)) != -1)) {
                                output.write(buffer, 0, len);
                            }
                            // The stream is closed and nulled before the rename so that the data
                            // is flushed and closeQuietly in the finally skips it.
                            output.close();
                            output = null;
                            if (!tmpFile.renameTo(amrFile)) {
                                Log.i(TAG, "rename failed");
                            }
                        } finally {
                            closeQuietly(output);
                            closeQuietly(inputStream);
                            tmpFile.delete();
                        }
                    }
                }
            }catch (Exception ex) {
                Log.i(TAG, "", ex);
            }
        }
    }

    /**
     * Null is ignored and an IOException from close is only logged, so cleanup never throws it.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                Log.i(TAG, "", e);
            }
        }
    }

    /** 广播接收器 */
    private MyReceiver myReceiver;
    /**
     * 0 selects group action names and 1 selects share names. The value is set by the last command
     * received; finish broadcasts use the value saved when the current message started.
     */
    private int notifyUI = 0;
    /**
     * Sets notifyUI before each call, so play and didPause pick the action names of the channel
     * this command came from. Pause commands carry no id.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if ("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_PLAY".equals(intent.getAction())) {
                    notifyUI = 0;
                    play(intent);
                } else if ("com.dalvadex.popular.action.ACTION_GROUP_AUDIO_PAUSE".equals(intent.getAction())) {
                    notifyUI = 0;
                    didPause();
                }else if("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_PLAY".equals(intent.getAction())){
                    notifyUI = 1;
                    play(intent);
                } else if("com.dalvadex.popular.action.ACTION_SHARE_AUDIO_PAUSE".equals(intent.getAction())){
                    notifyUI = 1;
                    didPause();
                }
            } catch (Exception ex) {
                Log.i(TAG, "", ex);
            }
        }
    }

    /**
     * A reading equal to the sensor's maximum range, meaning nothing near, sets MODE_NORMAL. Any
     * lower reading, for example 0 against a range of 5, sets MODE_IN_CALL. The comparison is an
     * exact float equality.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event != null && event.values != null && event.values.length > 0) {
            f_proximiny = event.values[0];
            Log.v("tag", "--> " + f_proximiny + " | " + mProximiny.getMaximumRange());
            if (audioManager != null) {
                if (f_proximiny == mProximiny.getMaximumRange()) {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                } else {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                }
            }
        }
    }

    /**
     * Accuracy changes need no handling; the method exists only to satisfy SensorEventListener.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

}
