/*
 * Lets a signed-in user change their password by entering the old password, a new one and a repeat
 * of the new one. initView reuses the set-password layout and reveals its old-password row. It
 * wires show/hide toggles on all three fields and keeps the reset button enabled only while all
 * three hold text. It then loads the stored user record from the USERINFO preference. A button
 * click checks the new password locally and hands the phone number, old and new password to the
 * presenter, which reports back through showLoading, disLoading, resetSuccess or resetFailed.
 */
package com.caldator.hospital.activity;

import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.ToastUtils;
import com.caldator.hospital.R;
import com.caldator.hospital.contract.ResetPwContract;
import com.caldator.hospital.model.UserInfo;
import com.jakewharton.rxbinding2.widget.RxTextView;
import com.mm.zdy.baselibrary.BaseMVPActivity;
import com.mm.zdy.baselibrary.utils.AppUtil;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function3;

public class ResetPwActivity extends BaseMVPActivity<ResetPwContract.ResetPwPresenter> implements ResetPwContract.ResetPwView, View.OnClickListener {

    private TextView registerSetTitle;
    private ImageView registerSetBack;
    private TextView setPwLabel;
    private EditText setPwOld;
    private EditText setPw;
    private CheckBox setPwOldEye;
    private CheckBox setPwEye;
    private EditText setPwAgain;
    private CheckBox setPwAgainEye;
    private Button setAction;
    private TextView setPwTitle;
    private TextView setPwOldLabel;
    private View setPwOldDivider;
    /**
     * User record parsed from the USERINFO preference at the end of initView; its phone number
     * names the account in the reset request, and onClick refuses to send anything while it is
     * null.
     */
    private UserInfo userInfo;

    @Override
    protected ResetPwContract.ResetPwPresenter createPresenter() {
        return new ResetPwContract.ResetPwPresenter(this);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_set_pw;
    }

    @Override
    public void initView() {
        registerSetTitle = findViewById(R.id.register_set_title);
        registerSetBack = findViewById(R.id.register_set_back);
        setPwTitle = findViewById(R.id.set_pw_tip);
        setPwLabel = findViewById(R.id.set_pw_label);
        setPw = findViewById(R.id.set_pw);
        setPwEye = findViewById(R.id.set_pw_eye);
        setPwAgain = findViewById(R.id.set_pw_again);
        setPwAgainEye = findViewById(R.id.set_pw_again_eye);
        setAction = findViewById(R.id.setAction);

        setPwOldLabel = findViewById(R.id.set_pw_old_label);
        setPwOldEye = findViewById(R.id.set_pw_old_eye);
        setPwOld = findViewById(R.id.set_pw_old);

        // The old-password label, field, eye toggle and divider are made visible here so that this
        // screen shows the extra row the reset request needs.
        setPwOldEye.setVisibility(View.VISIBLE);
        setPwOldLabel.setVisibility(View.VISIBLE);
        setPwOld.setVisibility(View.VISIBLE);
        setPwOldDivider = findViewById(R.id.set_pw_old_divider);
        setPwOldDivider.setVisibility(View.VISIBLE);

        registerSetTitle.setText("重置密码");
        setPwTitle.setText("");
        setPwTitle.setPadding(0, 10, 0, 0);
        setPwLabel.setText("新密码");
        setPw.setHint("请输入新密码");
        setAction.setText("重置");

        // Each eye toggle switches its field between visible and masked text, then puts the caret
        // after the last character so typing continues at the end of what is already entered.
        setPwEye.setOnCheckedChangeListener((b, isChecked) -> {
            if (isChecked) {
                setPw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                setPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            setPw.setSelection(setPw.getText().toString().length());
        });

        setPwAgainEye.setOnCheckedChangeListener((b, isChecked) -> {
            if (isChecked) {
                setPwAgain.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                setPwAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            setPwAgain.setSelection(setPwAgain.getText().toString().length());
        });

        setPwOldEye.setOnCheckedChangeListener((b, isChecked) -> {
            if (isChecked) {
                setPwOld.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                setPwOld.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            setPwOld.setSelection(setPwOld.getText().toString().length());
        });

        setAction.setOnClickListener(this);
        registerSetBack.setOnClickListener(this);

        // Starts disabled and stays so until the combined stream below first emits true.
        setAction.setEnabled(false);
        // skip(1) drops the value textChanges emits on subscription, and combineLatest emits only
        // after all three sources have emitted once, so the button stays disabled until the user
        // has edited every field at least once.
        Observable.combineLatest(RxTextView.textChanges(setPwOld).skip(1),
                RxTextView.textChanges(setPw).skip(1),
                RxTextView.textChanges(setPwAgain).skip(1), new Function3<CharSequence, CharSequence, CharSequence, Boolean>() {
                    @Override
                    public Boolean apply(CharSequence charSequence, CharSequence charSequence2, CharSequence charSequence3) throws Exception {
                        // The three fields are read straight from the views.
                        boolean isOldPwEmpty = TextUtils.isEmpty(setPwOld.getText().toString());
                        boolean isPwEmpty = TextUtils.isEmpty(setPw.getText().toString());
                        boolean isPwAgainEmpty = TextUtils.isEmpty(setPwAgain.getText().toString());
                        // True only when none of the three fields is empty; for example old "a",
                        // new "" and repeat "b" gives false, so the button is disabled again.
                        return !isOldPwEmpty && !isPwEmpty && !isPwAgainEmpty;
                    }
                }).subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                setAction.setEnabled(aBoolean);
            }
        });
        String userInfoStr = SharedPreferencesUtils.getString(getApplicationContext(), "USERINFO");
        userInfo = JSONObject.parseObject(userInfoStr, UserInfo.class);
    }

    @Override
    public void onClick(View v) {
        // Ignores rapid repeat taps so one click cannot send two reset requests.
        if (AppUtil.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.register_set_back:
                finish();
                break;
            case R.id.setAction:
                String pw = setPw.getText().toString();
                String againPw = setPwAgain.getText().toString();
                // Checks run in order (new password accepted by AppUtil.checkPw, repeat matches,
                // user record present), and the first failure shows a toast and sends nothing.
                if (!AppUtil.checkPw(pw)) {
                    ToastUtils.showShort("请输入至少8位密码");
                    return;
                }
                // Exact, case-sensitive match: new "Abcd1234" with repeat "abcd1234" is rejected
                // here.
                if (!pw.equals(againPw)) {
                    ToastUtils.showShort("重复密码不一致");
                    return;
                }
                if (null == userInfo) {
                    ToastUtils.showShort("用户不存在");
                    return;
                }
                // The old password goes out exactly as typed, with no local check, so only the
                // presenter's request decides whether it is correct.
                presenter.setResetPw(userInfo.getPhone_number(), setPwOld.getText().toString(), pw);
                break;
        }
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
    public void resetSuccess() {
        // Closes the screen once the presenter reports success; nothing is passed back to the
        // caller.
        finish();
    }

    @Override
    public void resetFailed(String msg) {
        // Shows the presenter's failure text as given and leaves all fields filled, so the user
        // can correct them and retry.
        ToastUtils.showShort(msg);
    }
}
