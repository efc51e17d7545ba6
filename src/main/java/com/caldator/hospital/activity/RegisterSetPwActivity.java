/*
 * Sets a password after the phone and code check, in registration mode when Type is "register" and
 * reset mode otherwise. Registration shows the recommender panel and moves the action button below
 * it, and the title and button text follow the mode. Submitting checks both password fields with
 * AppUtil.checkPw and requires them to match, then sends phone, password, recommender (empty in
 * reset mode) and the earlier SMS code to the presenter. After success, registration saves a
 * USERINFO record holding just the phone and opens RecognitionActivity, while reset mode opens
 * LoginActivity.
 */
package com.caldator.hospital.activity;

import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.ToastUtils;
import com.caldator.hospital.R;
import com.caldator.hospital.contract.RegisterSetPwContract;
import com.caldator.hospital.model.UserInfo;
import com.mm.zdy.baselibrary.BaseMVPActivity;
import com.mm.zdy.baselibrary.utils.AppUtil;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

public class RegisterSetPwActivity extends BaseMVPActivity<RegisterSetPwContract.RegisterSetPwPresenter> implements RegisterSetPwContract.RegisterSetPwView,View.OnClickListener{


    private ImageView register_set_back;
    private TextView register_set_title;
    private TextView setPwTip;
    private TextView setPwOldLabel;
    private EditText setPwOld;
    private CheckBox setPwOldEye;
    private View setPwOldDivider;
    private EditText setPw;
    private EditText setPwAgain;
    private CheckBox setPwEye;
    private CheckBox setPwAgainEye;
    private Button setAction;
    private String phoneAccount;
    private String Type;
    /**
     * The SMS code from RegisterInputActivity, sent again with the password.
     */
    private String code;

    @Override
    protected RegisterSetPwContract.RegisterSetPwPresenter createPresenter() {
        return new RegisterSetPwContract.RegisterSetPwPresenter(this);
    }

    @Override
    public void initView() {

        // All three values come from the extras built in RegisterInputActivity.checkSuccess, so
        // the intent must carry them.
        phoneAccount = getIntent().getExtras().getString("phone");
        code = getIntent().getExtras().getString("code");
        Type = getIntent().getExtras().getString("Type");
        register_set_back = findViewById(R.id.register_set_back);
        register_set_title = findViewById(R.id.register_set_title);

        setPwTip = findViewById(R.id.set_pw_tip);

        setPwOldLabel = findViewById(R.id.set_pw_old_label);
        setPwOld = findViewById(R.id.set_pw_old);
        setPwOldEye = findViewById(R.id.set_pw_old_eye);
        setPwOldDivider = findViewById(R.id.set_pw_old_divider);

        setPw = findViewById(R.id.set_pw);
        setPwAgain = findViewById(R.id.set_pw_again);
        setPwEye = findViewById(R.id.set_pw_eye);
        setPwAgainEye = findViewById(R.id.set_pw_again_eye);

        setAction = findViewById(R.id.setAction);

        // Only registration shows the recommender field; in reset mode it keeps the layout's
        // default state.
        if ("register".equals(Type)){
            findViewById(R.id.set_pw_recommend_parent).setVisibility(View.VISIBLE);
            // 注册时显示推荐人输入框，并把按钮移到其下方
            ConstraintLayout parent = findViewById(R.id.set_pw_parent);
            ConstraintSet set = new ConstraintSet();
            set.clone(parent);
            // Re-anchors the button's top to the bottom of the now-visible recommender panel so
            // the two do not overlap.
            set.connect(R.id.setAction,ConstraintSet.TOP,R.id.recommender_panel,ConstraintSet.BOTTOM);
            set.applyTo(parent);

        }

        // Each eye checkbox toggles only its own field between plain and masked text.
        setPwEye.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                setPw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                setPw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            // Moves the cursor back to the end after the input type changes.
            setPw.setSelection(setPw.getText().toString().length());
        });

        setPwAgainEye.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                setPwAgain.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                setPwAgain.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
            setPwAgain.setSelection(setPwAgain.getText().toString().length());
        });


        register_set_back.setOnClickListener(this);
        setAction.setOnClickListener(this);

        register_set_title.setText("register".equals(Type)? "设置密码":"忘记密码");
        setAction.setText("register".equals(Type)? "下一步":"确认");
    }

    @Override
    public void onClick(View v) {
        if (AppUtil.isDoubleClick()){
            return;
        }
        switch (v.getId()){
            case R.id.register_set_back:
                finish();
                break;
            case R.id.setAction:

                // Disabled during validation; each failed check re-enables it, and so do
                // registerSuccess and registerFailed.
                setActionEnable(false);
                String pw = setPw.getText().toString();
                String pwAgain = setPwAgain.getText().toString();

                // Each field is validated before the match check, so an invalid first entry is
                // reported before any mismatch.
                if (!AppUtil.checkPw(pw)) {
                    ToastUtils.showShort("请输入至少8位密码");
                    setActionEnable(true);
                    return;
                }

                if (!AppUtil.checkPw(pwAgain)) {
                    ToastUtils.showShort("请再次输入密码");
                    setActionEnable(true);
                    return;
                }
                if (!pw.equals(pwAgain)) {
                    ToastUtils.showShort("您输入的密码不一致");
                    setActionEnable(true);
                    return;
                }
                // In reset mode this is an empty string, not null.
                String recommender = getRecommender();
                presenter.registerAction(phoneAccount, pw, recommender, code);

                break;
        }
    }

    private String getRecommender(){
        if ("register".equals(Type)){
            // The recommender EditText is looked up inside the panel only in registration mode,
            // where the panel has been made visible.
            return ((EditText)(findViewById(R.id.recommender_panel).findViewById(R.id.recommender))).getText().toString();
        }else {
            return "";
        }
    }

    @Override
    public void registerSuccess(JSONObject result) {
        setActionEnable(true);
        if ("register".equals(Type)){
            // The new record holds only the phone and replaces any stored USERINFO;
            // RecognitionActivity reads the phone from it.
            UserInfo userInfo = new UserInfo();
            userInfo.setPhone_number(phoneAccount);
            SharedPreferencesUtils.setString(RegisterSetPwActivity.this, "USERINFO", JSONObject.toJSONString(userInfo));
            turnToNextActivity(RecognitionActivity.class);
        }else {
            // Reset mode returns to login so the user can sign in with the new password.
            turnToNextActivity(LoginActivity.class);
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
    public void registerFailed(String reason) {
        ToastUtils.showShort(reason);
        setActionEnable(true);
    }

    private void setActionEnable(boolean enable){
        setAction.setEnabled(enable);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_set_pw;
    }
}
