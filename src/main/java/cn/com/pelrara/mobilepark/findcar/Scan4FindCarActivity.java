/*
 * Runs a camera screen that scans a parking-lot code and also shows, and lets the user delete, the
 * saved car position for the park and plate given in the intent. The camera opens only once the
 * preview surface exists. onResume opens it at once if the surface is still alive, or registers
 * this activity as the surface callback so that surfaceCreated opens it later. onPause stops the
 * decode handler and closes the camera driver. handleDecode takes a decoded Result, beeps and
 * vibrates, and returns the text together with parkID and plate as the activity result.
 */
package cn.com.pelrara.mobilepark.findcar;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.findcar.bo.FindCarInfo;
import cn.com.pelrara.mobilepark.qrcode.BaseScanActivity;
import cn.com.pelrara.mobilepark.zxing.CameraManager;
import cn.com.pelrara.mobilepark.zxing.CaptureActivityHandler;
import cn.com.pelrara.mobilepark.zxing.InactivityTimer;
import cn.com.pelrara.mobilepark.zxing.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Vector;

public class Scan4FindCarActivity extends BaseScanActivity implements
        SurfaceHolder.Callback {
    static final String TAG = Scan4FindCarActivity.class.getSimpleName();
    CaptureActivityHandler handler;
    /**
     * Set when the preview surface is created and cleared when it is destroyed; onResume uses it
     * to decide whether the camera can be opened now or must wait for surfaceCreated.
     */
    boolean hasSurface;
    InactivityTimer inactivityTimer;
    MediaPlayer mediaPlayer;
    /**
     * Recomputed on every resume: it is false whenever the ringer is not in normal mode, so no
     * beep sounds in silent or vibrate mode.
     */
    boolean playBeep;
    boolean vibrate;
    /**
     * 解码格式
     */
    Vector<BarcodeFormat> decodeFormats;
    /**
     * xutil相关声明
     */
    @ViewInject(R.id.viewfinder_view)
    ViewfinderView viewfinder_view;
    @ViewInject(R.id.btn_cut)
    ImageButton btn_cut;
    @ViewInject(R.id.tv_car_potision)
    TextView tv_car_potision;
    @ViewInject(R.id.tv_cancel)
    TextView tv_cancel;
    @ViewInject(R.id.tv_delete)
    TextView tv_delete;
    @ViewInject(R.id.rl_car_potision)
    RelativeLayout rl_car_potision;
    /**
     * 这里删除停车位置 其他的只显示二维码
     */
    FindCarInfo findCarInfo;
    String characterSet;
    /**
     * Read from the "parkID" int extra, defaulting to 0 when it is absent; it is passed on when
     * deleting, when switching to CameraActivity and in the scan result.
     */
    private int parkID;
    /**
     * Never null after initData, because a missing "plate" extra becomes the empty string, so
     * lookups and the result bundle always get a string.
     */
    private String plate = "";
    static final float BEEP_VOLUME = 0.10f;
    static final long VIBRATE_DURATION = 200L;
    /**
     * Rewinds the beep to its start once playback finishes, so the same prepared player can be
     * started again on the next scan.
     */
    final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_2scan_findcar);
        // Injection must come after setContentView so the @ViewInject fields resolve against the
        // inflated layout; initListener and initData dereference them right after.
        ViewUtils.inject(this);
        setTitle("扫描二维码");
        // Must run before any CameraManager.get() call in initCamera or onPause.
        CameraManager.init(getApplication());
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        initListener();
        initData();
    }

    void initListener() {
        btn_cut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Scan4FindCarActivity.this,
                        CameraActivity.class);
                // Hands the same park to CameraActivity; finish() removes this scanner, so Back
                // does not return to it.
                intent.putExtra("parkID", parkID);
                startActivity(intent);
                finish();

            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        tv_delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Removes the stored record for this user, park and plate, announces the change
                // with a global broadcast, and then calls initData again so the lookup finds
                // nothing and hides the delete button and the position row.
                FindCarUtil.delFindCarInfo(UserConfig.getUserID(), parkID,
                        plate);
                Intent intent = new Intent();
                intent.setAction("cn.com.pelrara.changzhoupark.BROADCAST_FIND_CAR_SCAN_SAVE");
                sendBroadcast(intent);
                Toast.makeText(Scan4FindCarActivity.this.getApplicationContext(), "车位信息已删除", Toast.LENGTH_SHORT).show();
                initData();

            }
        });
    }

    void initData() {
        parkID = getIntent().getIntExtra("parkID", 0);
        plate = getIntent().getStringExtra("plate");
        if (plate == null) {
            plate = "";
        }
        // initData re-reads both extras on each call; the position row is shown only when a stored
        // record with a non-null carPoint exists.
        findCarInfo = FindCarUtil.getFindCarInfo(UserConfig.getUserID(),
                parkID, plate);
        if (findCarInfo != null && findCarInfo.carPoint != null) {
            tv_delete.setVisibility(View.VISIBLE);
            rl_car_potision.setVisibility(View.VISIBLE);
            // Shows the floor, followed by "-" and the point name when the name is not empty:
            // floor "B1" with name "A12" gives "B1-A12", and with an empty name it gives just
            // "B1".
            tv_car_potision
                    .setText(String.format(
                            "%s%s",
                            findCarInfo.carPoint.floor,
                            findCarInfo.carPoint.pointName.equals("") ? ""
                                    : "-" + findCarInfo.carPoint.pointName));
        } else {
            tv_delete.setVisibility(View.INVISIBLE);
            rl_car_potision.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // The surface can survive a pause, and surfaceCreated will not fire again, so the camera
        // has to be opened directly here in that case.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Both values are reset to null before initCamera may pass them into a new
        // CaptureActivityHandler.
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // The handler is stopped before the driver is closed and is then nulled, so that
        // initCamera builds a fresh one on the next resume.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    void initCamera(SurfaceHolder surfaceHolder) {
        // Any IOException or RuntimeException while opening the camera returns silently, leaving
        // handler null, so no decoding starts and getHandler returns null.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // An existing handler is reused, so at most one exists at a time.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats,
                    characterSet);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The guard makes the camera open only once per surface, even if this callback runs again.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is not closed here; onPause closes it.
        hasSurface = false;

    }

    public ViewfinderView getViewfinderView() {
        return viewfinder_view;
    }

    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinder_view.drawViewfinder();
    }

    /**
     * 返回扫描结果
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        Log.i(TAG, "[车场二维码扫描结果]" + rawResult.getText());

        playBeepSoundAndVibrate();
        // The result carries "2dcode" (the decoded text), "parkID" as an int and "plate"; it is
        // set as RESULT_OK, and finish() hands it back to the caller.
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        // 二维码
        bundle.putString("2dcode", rawResult.getText());
        // 停车场ID
        bundle.putInt("parkID", parkID);
        // 车牌信息
        bundle.putString("plate", plate);
        resultIntent.putExtras(bundle);
        this.setResult(RESULT_OK, resultIntent);
        finish();
    }

    /**
     * 初始化提示音
     */
    void initBeepSound() {
        // A player is created at most once per activity, and only while beeping is allowed. If a
        // later resume happens in silent mode, the existing player is kept, but playBeep stops it
        // from starting.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            // The raw resource sits inside the APK, so the player is given the descriptor together
            // with its offset and length. The descriptor is closed once the data source is set. On
            // IOException the player is dropped, so no beep plays.
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        // vibrate is set to true on every resume, so each decoded scan vibrates for 200 ms.
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }
}
