/*
 * Shows a portrait camera preview for photographing an ID card, then crops the shot to an
 * on-screen frame and saves it. initView sizes the preview as a 16:9 box as wide as the screen and
 * computes the crop frame in preview pixels. The picture callback turns that frame into ratios and
 * applies them on a worker thread to the decoded photo, after rotating it if it is landscape.
 * onResume shows the controls again that takePhoto hides, and requests camera and storage
 * permissions each time before restarting the preview. A "close" String posted on the default
 * EventBus finishes the screen.
 */
package com.caldator.hospital.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.caldator.hospital.R;
import com.caldator.hospital.util.FileUtils;
import com.caldator.hospital.view.CustomCameraPreview;
import com.mm.zdy.baselibrary.BaseActivity;
import com.mm.zdy.baselibrary.utils.DensityUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 身份证识别拍照页面
 */
public class CameraActivity extends BaseActivity implements View.OnClickListener {

    private ImageView cameraClose;
    private ImageView cameraTakePhoto;
    private ImageView cameraFlash;
    private CustomCameraPreview customCameraPreview;
    private float screenWidth;
    private float screenHeight;
    /**
     * The crop frame is in preview pixels and set once in initView; the picture callback divides
     * these values by screenWidth and maxSize to get size-independent ratios.
     */
    private float cropLeft, cropTop;
    private float cropWidth, cropHeight;
    /**
     * Height of the preview box that the crop frame's top and height are measured against.
     */
    private float maxSize;
    private RxPermissions rxPermissions;
    private String resultCallBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Locked to portrait because the crop frame is computed from portrait width and height.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_camera);
        rxPermissions = new RxPermissions(this);
        initView();
        Intent intent = getIntent();
        resultCallBack = intent.getStringExtra("CallBack");
        // Needed for closeAction; it pairs with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Undoes takePhoto's hiding and disabling, so a returning user can shoot again.
        cameraClose.setVisibility(View.VISIBLE);
        cameraTakePhoto.setVisibility(View.VISIBLE);
        customCameraPreview.setEnabled(true);
        // requestEach emits once per permission. Any denial finishes the screen, and each grant
        // restarts the preview, so with both granted restartPreview runs twice.
        rxPermissions
                .requestEach(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        if (permission.granted) {
                            customCameraPreview.restartPreview();
                        } else {
                            finish();
                        }
                    }
                });
    }

    private void initView() {
        customCameraPreview = findViewById(R.id.camera_surface);
        cameraTakePhoto = findViewById(R.id.camera_take);
        cameraClose = findViewById(R.id.camera_close);
        cameraFlash = findViewById(R.id.camera_flash);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        // Sizes a 16:9 box from the short side; for example, a 1080x1920 screen gives 1080 / 9 *
        // 16 = 1920.
        maxSize = Math.min(screenWidth, screenHeight) / 9.0f * 16.0f;
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams((int) screenWidth, (int) maxSize);
        customCameraPreview.setLayoutParams(layoutParams);
        customCameraPreview.setOnClickListener(this);
        cameraClose.setOnClickListener(this);
        cameraTakePhoto.setOnClickListener(this);
        cameraFlash.setOnClickListener(this);
        cropLeft = DensityUtils.dp2px(this, 40);
        // The frame has a 40dp margin on each side; for example, if 40dp is 120px on a 1080px-wide
        // screen, cropWidth is 1080 - 240 = 840.
        cropWidth = screenWidth - 2.0f * cropLeft;
        // Keeps a 209:135 width-to-height aspect, so 840 gives 135 * 840 / 209 ≈ 542.6.
        cropHeight = 135.0f * cropWidth / 209.0f;
        cropTop = DensityUtils.dp2px(this, 80);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.camera_surface) {
            customCameraPreview.focus();
        } else if (v.getId() == R.id.camera_close) {
            finish();
        } else if (v.getId() == R.id.camera_take) {
            takePhoto();
        } else if (v.getId() == R.id.camera_flash) {
            customCameraPreview.turnFlash();
        }
    }

    private void takePhoto() {
        // Hides the controls and disables the preview so taps cannot refocus or shoot again during
        // capture; onResume turns them back on.
        cameraClose.setVisibility(View.GONE);
        cameraTakePhoto.setVisibility(View.GONE);
        customCameraPreview.setEnabled(false);
        customCameraPreview.takePhoto(pictureCallback);
    }

    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Decoding, cropping and saving run on a new thread, off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bitmap = null;
                    if (data != null) {
                        // The preview is stopped only when data arrived; if decoding yields null,
                        // nothing is cropped or saved.
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        camera.stopPreview();
                    }

                    if (bitmap != null) {

                        // Ratios map the preview-space frame onto the photo's own resolution. For
                        // example, 120/1080 of a 3024px-wide photo gives a left edge of 336 and
                        // 840/1080 gives a width of 2352.
                        float cropLeftRatio = cropLeft / screenWidth;
                        float cropTopRatio = cropTop / maxSize;
                        float cropWidthRatio = cropWidth / screenWidth;
                        float cropHeightRatio = cropHeight / maxSize;
                        try {
                            Bitmap cropBitmap;
                            // A landscape picture is rotated 90 degrees so its axes match the
                            // portrait preview before the ratios apply.
                            if (bitmap.getHeight() < bitmap.getWidth()) {
                                Matrix matrix = new Matrix();
                                matrix.setRotate(90);
                                Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                // For example, a 4032x3024 shot rotates to 3024x4032; a top of
                                // 240/1920 gives 504, and a height of 542.6/1920 gives 1139.
                                cropBitmap = Bitmap.createBitmap(rotatedBitmap, (int) (cropLeftRatio * rotatedBitmap.getWidth()), (int) (cropTopRatio * rotatedBitmap.getHeight()), (int) (cropWidthRatio * rotatedBitmap.getWidth()), (int) (cropHeightRatio * rotatedBitmap.getHeight()));
                            } else {
                                cropBitmap = Bitmap.createBitmap(bitmap, (int) (cropLeftRatio * bitmap.getWidth()), (int) (cropTopRatio * bitmap.getHeight()), (int) (cropWidthRatio * bitmap.getWidth()), (int) (cropHeightRatio * bitmap.getHeight()));
                            }
                            // The crop is saved before either bitmap is recycled.
                            FileUtils.saveBitmap(cropBitmap);
                            if (!bitmap.isRecycled()) {
                                bitmap.recycle();
                            }
                            if (!cropBitmap.isRecycled()) {
                                cropBitmap.recycle();
                            }
                        } catch (Exception e) {
                            // Any exception while cropping or saving, such as a crop region that
                            // passes the bitmap edge, is printed and skips the remaining steps.
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    };

    @Subscribe
    public void closeAction(String close) {
        // Only "close" finishes this screen; null, empty and other Strings, such as MainActivity's
        // "exit", are ignored.
        if (!TextUtils.isEmpty(close)) {
            if ("close".equals(close)) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
