/*
 * Opens the system camera to photograph where the car is parked and writes the image to
 * car_photo.jpg in the park's find-car folder. On success it passes that path, the current user ID
 * and the intent's parkID to FindCarUtil.saveFindCarPhoto. The activity has no layout and finishes
 * once the camera returns or cannot be opened.
 */
package cn.com.pelrara.mobilepark.findcar;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

import cn.com.pelrara.mobilepark.config.UserConfig;

/**
 * 拍下停车位置的照片，保存路径（FindCarUtil.saveFindCarPhoto）。
 */
public class CameraActivity extends Activity {
    private static final int REQUEST_TAKE_PHOTO = 1;
    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int parkID = getIntent().getIntExtra("parkID", 0);
        // The file is rebuilt on every create, re-creation included, so onActivityResult still
        // knows where the photo was written.
        photoFile = new File(FindCarUtil.getFilePathFindCar(String.valueOf(parkID)), "car_photo.jpg");
        // On re-creation the capture is already under way, and starting it again would open a
        // second camera; the pending result still arrives in onActivityResult.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        try {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancel or any other result code skips saving; parkID falls back to 0 when the extra is
        // missing.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK) {
            FindCarUtil.saveFindCarPhoto(photoFile.getAbsolutePath(), UserConfig.getUserID(),
                    getIntent().getIntExtra("parkID", 0));
            Toast.makeText(this, "停车位置照片已保存", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
