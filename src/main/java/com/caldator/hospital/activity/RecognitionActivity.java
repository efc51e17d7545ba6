/*
 * Runs the identity verification step. It collects a real name, an ID number and two ID card
 * photos, then submits them with the phone number taken from the user info saved in
 * SharedPreferences under "USERINFO". Each photo slot first requests camera and storage
 * permission, then opens a single-photo picker; the result comes back through onActivityResult, is
 * compressed with Luban and stored in file1 or file2 by request code, and is previewed with Glide.
 * Submitting checks every field and both files before calling the presenter. A successful result
 * writes the updated user info back under "USERINFO" and opens MainActivity; back and ignore both
 * lead to LoginActivity.
 */
package com.caldator.hospital.activity;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.example.networklibrary.ToastUtils;
import com.caldator.hospital.MainActivity;
import com.caldator.hospital.R;
import com.caldator.hospital.contract.RecognitionContract;
import com.caldator.hospital.model.UserInfo;
import com.mm.zdy.baselibrary.BaseMVPActivity;
import com.mm.zdy.baselibrary.utils.AppUtil;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class RecognitionActivity extends BaseMVPActivity<RecognitionContract.RecognitionPresenter> implements RecognitionContract.RecognitionView, View.OnClickListener {


    private ImageView recognitionBack;

    private EditText recognitionName;

    private EditText recognitionIdCard;

    private TextView recognitionPhotoLabel1;

    private ImageView recognitionPhoto1;

    private TextView recognitionPhotoLabel2;

    private ImageView recognitionPhoto2;

    private Button recognitionAction;

    private TextView recognitionIgnore;

    /**
     * The request code marks which photo slot a pick belongs to; compressPic treats 1 as the first
     * slot and any other code as the second.
     */
    private final int REQUEST_CODE_SELECT_1 = 1;
    private final int REQUEST_CODE_SELECT_2 = 2;
    private RxPermissions rxPermissions;
    /**
     * Both stay null until compression succeeds for their slot, and submission is refused while
     * either is null.
     */
    private File file1,file2;
    private String phone_number = "";

    /**
     * Parsed from stored JSON in initView; submission sets the name and ID on it, and it is saved
     * back only on success.
     */
    private UserInfo userInfoObject;

    @Override
    protected RecognitionContract.RecognitionPresenter createPresenter() {
        return new RecognitionContract.RecognitionPresenter(this);
    }

    @Override
    public void initView() {

        recognitionBack = findViewById(R.id.recognition_back);
        recognitionName = findViewById(R.id.recognition_name);
        recognitionIdCard = findViewById(R.id.recognition_idcard);
        recognitionPhotoLabel1 = findViewById(R.id.recognition_photo_1_label);
        recognitionPhoto1 = findViewById(R.id.recognition_photo_1);
        recognitionPhotoLabel2 = findViewById(R.id.recognition_photo_2_label);
        recognitionPhoto2 = findViewById(R.id.recognition_photo_2);
        recognitionAction = findViewById(R.id.recognitionAction);
        recognitionIgnore = findViewById(R.id.recognition_ignore);

        recognitionBack.setOnClickListener(this);
        recognitionPhoto1.setOnClickListener(this);
        recognitionPhoto2.setOnClickListener(this);
        recognitionAction.setOnClickListener(this);
        recognitionIgnore.setOnClickListener(this);
        // Relies on a USERINFO entry saved earlier; RegisterSetPwActivity stores one holding just
        // the phone number, which is what gets reused here.
        userInfoObject = JSONObject.parseObject(SharedPreferencesUtils.getString(getApplicationContext(), "USERINFO"),UserInfo.class);
        phone_number = userInfoObject.getPhone_number();
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeated taps so a double tap cannot launch two pickers or two submissions.
        if (AppUtil.isDoubleClick()){
            return;
        }
        switch (v.getId()){
            // Back and ignore both go to LoginActivity rather than finishing this screen.
            case R.id.recognition_back:
            case R.id.recognition_ignore:
                turnToNext(LoginActivity.class);
                break;
            case R.id.recognition_photo_1:
                selectIMG(REQUEST_CODE_SELECT_1);
                break;
            case R.id.recognition_photo_2:
                selectIMG(REQUEST_CODE_SELECT_2);
                break;
            case R.id.recognitionAction:
                String realName = recognitionName.getText().toString();
                String IDCard = recognitionIdCard.getText().toString();
                if (TextUtils.isEmpty(realName)){
                    ToastUtils.showShort("请输入真实姓名");
                    return;
                }

                if (TextUtils.isEmpty(IDCard)){
                    ToastUtils.showShort("请输入身份证号");
                    return;
                }
                if (file1 == null){
                    ToastUtils.showShort("请上传身份证正面图片");
                    return;
                }

                if (file2 == null){
                    ToastUtils.showShort("请上传身份证反面图片");
                    return;
                }

                // The in-memory user info is updated before the request, but it is persisted only
                // in showRecognitionSuccess, so a failed submission leaves the stored copy
                // unchanged.
                userInfoObject.setReal_name(realName);
                userInfoObject.setId_card(IDCard);

                presenter.doRecognition(file1, file2, phone_number, realName, IDCard);

                break;
        }

    }

    private void selectIMG(int requestCode) {
        // Created lazily on the first photo tap and reused for later taps; it is cleared in
        // onDestroy.
        if (rxPermissions == null){
            rxPermissions = new RxPermissions(this);
        }
        rxPermissions.request(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                if(aBoolean) {//如果想完成请求，则执行后面代码
                    // One photo, camera allowed, GIFs hidden, no preview; the request code goes
                    // along so onActivityResult knows the slot.
                    PhotoPicker.builder()
                            .setPhotoCount(1)
                            .setShowCamera(true)
                            .setShowGif(false)
                            .setPreviewEnabled(false)
                            .start(RecognitionActivity.this, requestCode);
                }else{//只要有一个权限禁止，执行以下
                    ToastUtils.showShort("请前往设置里添加相关权限");
                }
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick is ignored, so a slot keeps any file chosen before.
        if (resultCode == RESULT_OK) {
            if (data != null){
                // Reads the picker's "SELECTED_PHOTOS" list; with a photo count of 1 it holds a
                // single path.
                List<String> picList = data.getStringArrayListExtra("SELECTED_PHOTOS");
                compressPic(picList, requestCode);
            }else {
                ToastUtils.showShort("图片数据异常");
            }

        }
    }

    private void compressPic(List<String> picList,int code){
        // Compressed output goes into the folder of the first picked photo, e.g.
        // "/storage/DCIM/a.jpg" gives "/storage/DCIM"; this assumes a non-empty list and a path
        // containing '/'.
        String dir = picList.get(0).substring(0,picList.get(0).lastIndexOf("/"));
        Luban.with(this)
                .load(picList)
                .ignoreBy(100)
                .setTargetDir(dir)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Skips empty paths and any path ending in ".gif" in any letter case, so
                        // those are never compressed.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                })
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        if (code == REQUEST_CODE_SELECT_1){
                            file1 = file;
                            Glide.with(RecognitionActivity.this).load(file1).into(recognitionPhoto1);
                            // The label is hidden once an image fills its slot, but it stays in
                            // the layout because the visibility is INVISIBLE rather than GONE.
                            recognitionPhotoLabel1.setVisibility(View.INVISIBLE);
                        }else {
                            file2 = file;
                            Glide.with(RecognitionActivity.this).load(file2).into(recognitionPhoto2);
                            recognitionPhotoLabel2.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        Log.e("HH",e.getMessage());
                        ToastUtils.showShort("图片数据异常");
                    }
                }).launch();

    }

    @Override
    public void showLoading() {
        showDialogLoading();
    }

    @Override
    public void disLoading() {
        disDialogLoading();
    }

    @Override
    public void showRecognitionSuccess() {

        // Saves the user info with the submitted real name and ID card before leaving, so later
        // screens read the completed record.
        SharedPreferencesUtils.setString(getApplicationContext(), "USERINFO", JSONObject.toJSONString(userInfoObject));
        turnToNext(MainActivity.class);

    }

    @Override
    public void showRecognitionFailed(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the permission helper along with the activity.
        rxPermissions = null;
    }

    @Override
    public int getLayout() {
        return R.layout.activity_register_recognition;
    }
}
