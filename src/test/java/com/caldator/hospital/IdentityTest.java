/*
 * Covers identity verification: uploading both ID photos through the photo picker, field-by-field
 * validation and a failed upload, the custom camera screen, and how the camera reacts to a close
 * event and to denied permissions. recognition() reaches RecognitionActivity by signing in,
 * setting the carer's cert_status to "0" on the platform and resuming the tabs. Photos are
 * zero-filled files in the public pictures directory; pick() answers the permission request,
 * clicks the picker's entry, delivers its result and waits until the photo label turns invisible.
 */
package com.caldator.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.caldator.hospital.activity.CameraActivity;
import com.caldator.hospital.activity.LoginActivity;
import com.caldator.hospital.activity.RecognitionActivity;
import com.caldator.hospital.view.CustomCameraPreview;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import me.iwf.photopicker.PhotoPickerActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBitmapFactory;

public class IdentityTest extends AppTestBase {

    /**
     * The pair each permission answer in this class grants or denies together.
     */
    private static final String[] PHOTO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The seeded carer, told by the session check to verify their identity. */
    private RecognitionActivity recognition() {
        signIn();
        // cert_status "0" makes the next session check open RecognitionActivity, which follow then
        // builds.
        platform.carer(PHONE).put("cert_status", "0");
        resumeMain();
        return follow(RecognitionActivity.class);
    }

    private static File picture(String name) throws IOException {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 150 × 1024 zero bytes; pick finds the file by the end of its list entry.
            out.write(new byte[150 * 1024]);
        }
        return file;
    }

    /** Taps a photo, allows the permissions, picks the named image and waits for it to show. */
    private void pick(RecognitionActivity activity, int photo, int label, String name) {
        tap(activity.findViewById(photo));
        answerPermissions(activity, true, PHOTO_PERMISSIONS);
        // The picker is built from the app's own intent, so its result can be delivered back
        // against that same request.
        Intent request = shadowOf(app()).getNextStartedActivity();
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, request).setup().get();
        ListView list = (ListView) ((android.view.ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        int index = 0;
        // Takes the first entry, from index 0 up, whose text ends with the name.
        while (!list.getItemAtPosition(index).toString().endsWith(name)) {
            index++;
        }
        shadowOf(list).performItemClick(index);
        assertTrue(picker.isFinishing());
        // The picker's result is handed to RecognitionActivity by hand, as Android would after
        // startActivityForResult.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // waitFor idles the main looper between polls, so work posted back from other threads can
        // land before the label check.
        waitFor("the photo", () -> activity.findViewById(label).getVisibility() == View.INVISIBLE);
    }

    @Test
    public void carerUploadsBothIdPhotosAndIsVerified() throws IOException {
        File front = picture("front.jpg");
        picture("back.jpg");
        RecognitionActivity activity = recognition();
        type(activity, R.id.recognition_name, "王芳");
        type(activity, R.id.recognition_idcard, "33010219900101123X");
        pick(activity, R.id.recognition_photo_1, R.id.recognition_photo_1_label, "front.jpg");
        // file1 holds the front photo the activity will send: a different file from the picked one
        // but in the same directory.
        File compressed = field(activity, "file1");
        assertNotEquals(front, compressed);
        assertEquals(front.getParentFile(), compressed.getParentFile());
        pick(activity, R.id.recognition_photo_2, R.id.recognition_photo_2_label, "back.jpg");

        // Submitting stores the returned id_card in USERINFO, opens MainActivity and leaves
        // cert_status "2" on the platform.
        tap(activity.findViewById(R.id.recognitionAction));
        settle();
        JSONObject user = JSONObject.parseObject(SharedPreferencesUtils.getString(app(), "USERINFO"));
        assertEquals("33010219900101123X", user.getString("id_card"));
        follow(MainActivity.class);
        assertEquals("2", platform.carer(PHONE).getString("cert_status"));
    }

    @Test
    public void recognitionAsksForEachFieldAndReportsFailure() throws IOException {
        picture("front.jpg");
        RecognitionActivity activity = recognition();
        View submit = activity.findViewById(R.id.recognitionAction);
        // Each tap toasts the first thing missing, in the order name, ID number, front photo, back
        // photo.
        tap(submit);
        assertEquals("请输入真实姓名", toast());
        type(activity, R.id.recognition_name, "王芳");
        tap(submit);
        assertEquals("请输入身份证号", toast());
        type(activity, R.id.recognition_idcard, "33010219900101123X");
        tap(submit);
        assertEquals("请上传身份证正面图片", toast());

        tap(activity.findViewById(R.id.recognition_photo_2));
        // Denying the permissions shows the go-to-settings toast.
        answerPermissions(activity, false, PHOTO_PERMISSIONS);
        assertEquals("请前往设置里添加相关权限", toast());
        pick(activity, R.id.recognition_photo_1, R.id.recognition_photo_1_label, "front.jpg");
        tap(submit);
        assertEquals("请上传身份证反面图片", toast());
        // The same picture is accepted as the back photo.
        pick(activity, R.id.recognition_photo_2, R.id.recognition_photo_2_label, "front.jpg");

        // With the platform stopped the upload fails with a toast, and the ignore button then
        // leads to sign-in.
        platform.stop();
        tap(submit);
        settle();
        assertEquals("认证失败", toast());
        tap(activity.findViewById(R.id.recognition_ignore));
        follow(LoginActivity.class);
    }

    @Test
    public void idPhotoIsFramedCroppedAndSaved() throws IOException {
        // Permissions are granted before the camera screen is built, unlike in
        // cameraClosesWithoutItsPermissions.
        shadowOf(app()).grantPermissions(PHOTO_PERMISSIONS);
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CustomCameraPreview preview = activity.findViewById(R.id.camera_surface);
        Camera camera = field(preview, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        // Tapping the preview requests autofocus; the flash button then switches the camera to
        // torch mode.
        tap(preview);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        tap(activity.findViewById(R.id.camera_flash));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // The camera shadow hands over an empty picture, which a device's decoder refuses.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        tap(activity.findViewById(R.id.camera_take));
        assertEquals(View.GONE, activity.findViewById(R.id.camera_take).getVisibility());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A 1280×720 JPEG encoded with ImageIO is handed straight to the activity's picture
        // callback, so the decoder gets real pixels to crop.
        ImageIO.write(new BufferedImage(1280, 720, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        ((Camera.PictureCallback) field(activity, "pictureCallback")).onPictureTaken(jpeg.toByteArray(), camera);
        // The photo is saved in the app's own pictures directory under a name starting with
        // idcard_.
        File dir = app().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        BitmapFactory.Options saved = new BitmapFactory.Options();
        saved.inJustDecodeBounds = true;
        // Decodes bounds only, and only once exactly one idcard_ file exists; outWidth stays 0
        // until that file is readable.
        waitFor("the saved photo", () -> {
            File[] photos = dir.listFiles((d, name) -> name.startsWith("idcard_"));
            if (photos.length == 1) {
                BitmapFactory.decodeFile(photos[0].getPath(), saved);
            }
            return saved.outWidth > 0;
        });
        // The crop follows the on-screen frame: width over height within 0.02 of 209/135, about
        // 1.548, narrower than the 1.778 of the 1280×720 source.
        assertEquals("the frame's 209:135", 209f / 135f, (float) saved.outWidth / saved.outHeight, 0.02f);

        tap(activity.findViewById(R.id.camera_close));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeSignalClosesTheCameraAndLeavesTheAppRunning() {
        signIn();
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // A "close" event on the default bus finishes the camera but not MainActivity.
        EventBus.getDefault().post("close");
        assertTrue(activity.isFinishing());
        assertFalse(main.get().isFinishing());
    }

    @Test
    public void cameraClosesWithoutItsPermissions() {
        CameraActivity activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // Refusing the permissions is enough to finish the camera screen.
        answerPermissions(activity, false, PHOTO_PERMISSIONS);
        assertTrue(activity.isFinishing());
    }
}
