/*
 * Drives the phone number and SMS code step shared by registration and password recovery, chosen
 * by the "Type" extra. Requesting a code checks the phone, disables the button and asks the
 * presenter; success starts a 60-second countdown that re-enables it, and failure re-enables it at
 * once. The next button checks the phone and a 6-character code, then asks the presenter to verify
 * them. When verification succeeds, the phone, code and Type are passed on to
 * RegisterSetPwActivity. Each button stays disabled during its request until a presenter callback
 * restores it.
 */
package com.caldator.hospital.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.networklibrary.ToastUtils;
import com.caldator.hospital.R;
import com.caldator.hospital.contract.RegisterInputContract;
import com.mm.zdy.baselibrary.BaseMVPActivity;
import com.mm.zdy.baselibrary.utils.AppUtil;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class RegisterInputActivity extends BaseMVPActivity<RegisterInputContract.RegisterInputPresenter> implements RegisterInputContract.RegisterInputView,View.OnClickListener {

    private ImageView input_back;
    private TextView input_title;
    private EditText input_phone;
    private EditText input_code;
    private Button input_get_code;
    private Button input_phone_next;
    /**
     * Holds the countdown subscription so onDestroy can stop it.
     */
    private Disposable mDisposable;
    /**
     * "register" selects the registration title; any other value, including null, gives the
     * recovery title. It is also forwarded to the next screen.
     */
    private String Type;

    @Override
    protected RegisterInputContract.RegisterInputPresenter createPresenter() {
        return new RegisterInputContract.RegisterInputPresenter(this);
    }

    @Override
    public void initView() {
        input_title = findViewById(R.id.input_title);
        input_back = findViewById(R.id.input_back);
        input_phone = findViewById(R.id.input_phone);
        input_code = findViewById(R.id.input_code);
        input_get_code = findViewById(R.id.input_get_code);
        input_phone_next = findViewById(R.id.input_phone_next);

        input_back.setOnClickListener(this);
        input_get_code.setOnClickListener(this);
        input_phone_next.setOnClickListener(this);

        // The starting intent must carry extras, because getExtras() is dereferenced directly.
        Type = getIntent().getExtras().getString("Type");
        input_title.setText("register".equals(Type)? "注册":"找回密码");

    }

    @Override
    public void onClick(View v) {
        if (AppUtil.isDoubleClick()){
            return;
        }
        switch (v.getId()){
            case R.id.input_back:
                finish();
                break;
            case R.id.input_get_code:
                // The button is disabled before validation so it cannot fire twice, and every
                // early return re-enables it.
                setViewEnable(input_get_code,false);
                if (!AppUtil.checkPhone(input_phone.getText().toString())){
                    ToastUtils.showShort("请输入手机号");
                    setViewEnable(input_get_code,true);
                    return;
                }
                // The button stays disabled until getCodeFailed or the end of the countdown
                // started by getCodeSuccess.
                presenter.getCode(input_phone.getText().toString());

                break;
            case R.id.input_phone_next:

                setViewEnable(input_phone_next,false);
                if (!AppUtil.checkPhone(input_phone.getText().toString())){
                    ToastUtils.showShort("请输入手机号");
                    setViewEnable(input_phone_next,true);
                    return;
                }
                String verifyCode = input_code.getText().toString();
                // Only the length is checked, exactly 6 characters; the presenter's verification
                // decides whether the code is right.
                if (verifyCode.length() != 6){
                    ToastUtils.showShort("请输入正确的验证码");
                    setViewEnable(input_phone_next, true);
                    return;
                }

                // checkFailed re-enables the next button; on success the screen moves on with it
                // still disabled.
                presenter.checkPhoneAndCode(input_phone.getText().toString(), verifyCode);
                break;
        }
    }

    @Override
    public void checkSuccess() {
        Bundle bundle = new Bundle();
        // The code is passed along because RegisterSetPwActivity sends it with the new password.
        bundle.putString("phone", input_phone.getText().toString());
        bundle.putString("code", input_code.getText().toString());
        bundle.putString("Type", Type);
        turnToNextActivity(RegisterSetPwActivity.class,bundle);
    }

    @Override
    public void checkFailed(String reason) {
        ToastUtils.showShort(reason);
        setViewEnable(input_phone_next,true);
    }

    @Override
    public void setViewEnable(Button view, boolean enable) {
        view.setEnabled(enable);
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
    public void getCodeSuccess() {
        ToastUtils.showShort("验证码已发送到您的手机上");
        // 60 秒倒计时，结束后恢复获取验证码按钮
        mDisposable = Flowable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(aLong -> input_get_code.setText((60 - aLong) + "秒"))
                .doOnComplete(() -> {
                    setViewEnable(input_get_code,true);
                    input_get_code.setText("获取验证码");
                })
                .subscribe();
    }

    @Override
    public void getCodeFailed(String reason) {
        setViewEnable(input_get_code,true);
        ToastUtils.showShort(reason);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_input_phone;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops a running countdown so its callbacks do not touch views after the
        // activity is destroyed.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }
}
