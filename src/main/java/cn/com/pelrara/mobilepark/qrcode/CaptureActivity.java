/*
 * Runs a camera preview behind a viewfinder and returns the first decoded code text to the calling
 * activity. onResume opens the camera once the preview surface exists, either at once or later
 * from surfaceCreated, and initCamera then creates a CaptureActivityHandler that is given this
 * activity. handleDecode beeps, vibrates, sets RESULT_OK with the text under extra "parserInfo"
 * and finishes. onPause stops the handler and closes the camera driver, so each resume starts with
 * a freshly opened camera. hasSurface is the shared flag that decides which of the two paths opens
 * it.
 */
package cn.com.pelrara.mobilepark.qrcode;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Vector;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.zxing.CameraManager;
import cn.com.pelrara.mobilepark.zxing.CaptureActivityHandler;
import cn.com.pelrara.mobilepark.zxing.InactivityTimer;
import cn.com.pelrara.mobilepark.zxing.ViewfinderView;

/**
 * 通用扫码：解码成功后以 extra "parserInfo" 返回扫到的文字。
 */
public class CaptureActivity extends BaseScanActivity implements SurfaceHolder.Callback {
    private static final String TAG = CaptureActivity.class.getSimpleName();
    /**
     * Left and right volume for the beep, as a fraction between 0 and 1 of the stream volume.
     */
    private static final float BEEP_VOLUME = 0.10f;
    /**
     * Vibration length in milliseconds.
     */
    private static final long VIBRATE_DURATION = 200L;

    /**
     * Null until the camera opens in initCamera, and set back to null in onPause after
     * quitSynchronously, so a later resume builds a new one.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * True between surfaceCreated and surfaceDestroyed; tells onResume whether it can open the
     * camera now or must wait for the surface callback.
     */
    private boolean hasSurface;
    /**
     * Both this and characterSet are set to null on every resume and passed as they are to
     * CaptureActivityHandler.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    private MediaPlayer mediaPlayer;
    private boolean playBeep;
    private boolean vibrate;

    /**
     * Rewinds the beep after each play so the next start() plays it from the beginning.
     */
    private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.capture_activity);
        setTitle("扫描二维码");
        // Must run before CameraManager.get() is used in initCamera and onPause; later calls keep
        // the first instance.
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // When the activity resumes with its surface still alive, surfaceCreated will not fire
        // again, so the camera is opened here directly.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // Push-buffer surfaces were required for camera preview on old Android versions; newer
            // versions ignore this setting.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Silent or vibrate ringer mode turns the beep off for this session; vibration stays on.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Builds the player only when playBeep is true and none exists yet, so repeated resumes
        // reuse one player.
        initBeepSound();
        vibrate = true;
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // The handler is stopped and dropped before the camera is released; the next onResume
        // creates a new one through initCamera.
        if (handler != null) {
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().closeDriver();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The beep player lives across resume cycles and is released only here.
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Any failure to open the camera, including a RuntimeException from Camera.open, is only
     * logged; the screen then shows no preview and handler stays null.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            Log.w(TAG, "[initCamera]" + ioe.getMessage());
            return;
        } catch (RuntimeException e) {
            Log.w(TAG, "[initCamera]" + e.getMessage());
            return;
        }
        // Keeps a second surfaceCreated or resume from creating another handler while one exists.
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared; the camera itself is closed in onPause.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * Returns null when the camera failed to open or after onPause.
     */
    public Handler getHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * 返回扫描结果
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        Log.i(TAG, "[扫描结果]" + rawResult.getText());
        // Beep and vibration start before finish, so they play while the screen is closing.
        playBeepSoundAndVibrate();
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("parserInfo", rawResult.getText());
        resultIntent.putExtras(bundle);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    private void initBeepSound() {
        // A failed setup leaves mediaPlayer null, which makes playBeepSoundAndVibrate skip the
        // sound.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepListener);
            try {
                AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
                // The raw resource is read through its offset and length inside the package; the
                // descriptor is closed right after setDataSource, which MediaPlayer allows once
                // that call returns.
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (Exception e) {
                mediaPlayer = null;
            }
        }
    }

    private void playBeepSoundAndVibrate() {
        if (playBeep && mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_DURATION);
            }
        }
    }
}
