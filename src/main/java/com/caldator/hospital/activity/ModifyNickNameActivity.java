/*
 * Shows the cached user's real name and ID card number, and sends a new nickname to the presenter.
 * initView fills the read-only fields from the USERINFO JSON in preferences. One onClick handles
 * both the back icon and the submit button. On submit the nickname must not be empty; the
 * presenter then reports through success, which closes the screen, or failed, which only shows the
 * error.
 */
package com.caldator.hospital.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.ToastUtils;
import com.caldator.hospital.ContractApplication;
import com.caldator.hospital.R;
import com.caldator.hospital.contract.ModifyNickNameContract;
import com.caldator.hospital.model.UserInfo;
import com.mm.zdy.baselibrary.BaseMVPActivity;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

/**
 * 类描述 : 修改昵称页面
 */
public class ModifyNickNameActivity extends BaseMVPActivity<ModifyNickNameContract.ModifyNickNamePresenter> implements ModifyNickNameContract.ModifyNickNameView, View.OnClickListener {

    /**
     * 布局
     */
    private ImageView modifyNicknameBack;

    private TextView modifyNicknameName;

    private TextView modifyNicknameNumber;

    private TextView modifyNicknameNumberLabel;

    private TextView modifyNicknameNameLabel;

    private EditText modifyNickname;

    private Button modifyNicknameAction;

    @Override
    protected ModifyNickNameContract.ModifyNickNamePresenter createPresenter() {
        /**
         * 控制器初始化
         */
        return new ModifyNickNameContract.ModifyNickNamePresenter(this);
    }

    /**
     * 初始化布局
     */
    @Override
    public void initView() {

        modifyNicknameBack = findViewById(R.id.modify_nickname_back);
        modifyNicknameName = findViewById(R.id.modify_nickname_name);
        modifyNicknameNumber = findViewById(R.id.modify_nickname_number);
        modifyNicknameNumberLabel = findViewById(R.id.modify_nickname_number_label);
        modifyNicknameNameLabel = findViewById(R.id.modify_nickname_name_label);
        modifyNickname = findViewById(R.id.modify_nickname);
        modifyNicknameAction = findViewById(R.id.modify_nickname_action);

        //设置点击事件监听
        modifyNicknameBack.setOnClickListener(this);
        modifyNicknameAction.setOnClickListener(this);

        // Any exception while reading or applying the cached user info is caught and logged, so
        // the screen still opens with those fields unset.
        try {
            //赋值
            UserInfo userInfo = JSONObject.parseObject(SharedPreferencesUtils.getString(getApplicationContext(), "USERINFO"), UserInfo.class);
            modifyNicknameNameLabel.setText("姓名：");
            modifyNicknameNumberLabel.setText("身份证：");
            modifyNicknameName.setText(userInfo.getReal_name());
            modifyNicknameNumber.setText(userInfo.getId_card());

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View view) {
        // Both listeners point at this method, so the view id decides which action runs.
        if (view.getId() == R.id.modify_nickname_back) {
            finish();
        } else if (view.getId() == R.id.modify_nickname_action) {

            // Only an empty string is rejected; a nickname made of spaces passes and is sent as
            // typed.
            if (TextUtils.isEmpty(modifyNickname.getText().toString())) {
                ToastUtils.showShort("请输入昵称");
                return;
            }

            // The user id and token come from their own preference keys, not from the USERINFO
            // object read in initView.
            String userId = SharedPreferencesUtils.getString(getApplicationContext(), "USERID");
            String token = SharedPreferencesUtils.getString(getApplicationContext(), "TOKEN");
            presenter.modifyNick(ContractApplication.getBaseUrlInterface().returnBaseUrl(), modifyNickname.getText().toString(), userId, token);

        }
    }

    @Override
    public void success() {
        ToastUtils.showShort("昵称修改成功");
        // The screen closes only on success, so after a failure the typed nickname stays on screen
        // and can be sent again.
        finish();
    }

    @Override
    public void failed(String error) {
        ToastUtils.showShort(error);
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
    public int getLayout() {
        return R.layout.activity_modify_nickname;
    }
}
