/*
 * Runs the login screen, which first shows a choice between a nurse path and a patient path, each
 * allowed only once the protocol checkbox is ticked. The nurse path reveals the account and
 * password panel and hands the typed values to the presenter; the patient path launches a mini
 * program through the WX open SDK. The presenter calls back through the LoginView methods, and
 * loginSuccess writes the session to SharedPreferences for later screens. On each resume a
 * one-time privacy dialog may appear, and agreeing in it ticks the same checkbox.
 */
package com.caldator.hospital.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.ToastUtils;
import com.caldator.hospital.R;
import com.caldator.hospital.config.KeyInterface;
import com.caldator.hospital.contract.LoginContract;
import com.caldator.hospital.model.UserInfo;
import com.caldator.hospital.view.CustomTextView;
import com.caldator.hospital.view.DialogNoticeCommon;
import com.mm.zdy.baselibrary.BaseMVPActivity;
import com.mm.zdy.baselibrary.utils.AppUtil;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;
import com.mm.zdy.baselibrary.utils.StatusBarUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseMVPActivity<LoginContract.LoginPresenter> implements LoginContract.LoginView, View.OnClickListener {

    private EditText login_account;
    private EditText login_pw;
    private Button loginAction;
    private TextView loginRegister;
    private CheckBox loginProtocol;
    private TextView loginResetPw;

    /**
     * Time of the last back press that showed the exit hint; starting at 0 means the first press
     * always shows the hint.
     */
    private long exitTime = 0;

    /**
     * Created lazily and kept, so later resumes reuse the same dialog instance.
     */
    private DialogNoticeCommon dialogNoticeCommon;

    private ConstraintLayout loginPanel;
    private ConstraintLayout loginBeforePanel;
    private CustomTextView loginBeforeNurse;
    private CustomTextView loginBeforePatient;

    @Override
    protected LoginContract.LoginPresenter createPresenter() {
        return new LoginContract.LoginPresenter(this);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_login;
    }

    @Override
    public void initView() {
        StatusBarUtil.setColorNoTranslucent(this, ContextCompat.getColor(this, R.color.colorPrimary));
        loginPanel = findViewById(R.id.login_panel);
        loginBeforePanel = findViewById(R.id.login_before_panel);
        loginBeforeNurse = findViewById(R.id.login_before_nurse);
        loginBeforePatient = findViewById(R.id.login_before_patient);
        // Start on the choice panel; the login form stays hidden until the nurse option passes the
        // protocol check.
        loginPanel.setVisibility(View.GONE);
        loginBeforePanel.setVisibility(View.VISIBLE);
        login_account = findViewById(R.id.login_account);
        login_pw = findViewById(R.id.login_pw);
        loginResetPw = findViewById(R.id.login_reset_pw);
        loginRegister = findViewById(R.id.loginRegister);
        loginAction = findViewById(R.id.loginAction);
        loginProtocol = findViewById(R.id.login_protocol);
        loginBeforeNurse.setOnClickListener(this);
        loginBeforePatient.setOnClickListener(this);
        loginResetPw.setOnClickListener(this);
        loginRegister.setOnClickListener(this);
        loginAction.setOnClickListener(this);

        // Builds the clickable protocol title that is appended after the checkbox's own label.
        SpannableString spannableString = new SpannableString("《用户协议与隐私政策》");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.WHITE);
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                turnToNextActivity(WebViewActivity.class);
            }
        };
        // The span covers the whole title, indices 0 to 11, so tapping any part of it opens
        // WebViewActivity.
        spannableString.setSpan(clickableSpan, 0, "《用户协议与隐私政策》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        loginProtocol.append(spannableString);
        // Without LinkMovementMethod a ClickableSpan inside a TextView gets no clicks, so the
        // title would not open the page.
        loginProtocol.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, but noticeProtocol returns at once after its first run because of
        // the stored flag.
        noticeProtocol();
    }

    @Override
    public void onClick(View v) {
        // Drops rapid repeated taps so the presenter or a screen is not started twice.
        if (AppUtil.isDoubleClick()) return;
        Bundle data;
        switch (v.getId()) {
            case R.id.loginAction:
                // Passes the raw field text, which may be empty; any checking is left to the
                // presenter.
                presenter.login(this, login_account.getText().toString(), login_pw.getText().toString());
                break;
            case R.id.loginRegister:
                //注册
                data = new Bundle();
                // Register and reset-password open the same screen, told apart only by the "Type"
                // extra.
                data.putString("Type", "register");
                turnToNextActivity(RegisterInputActivity.class, data);
                break;
            case R.id.login_before_nurse:
                // Each path is gated by the protocol checkbox and shows a toast asking the user to
                // read and agree when it is unticked.
                if (!loginProtocol.isChecked()) {
                    ToastUtils.showShort("请阅读并同意《用户协议与隐私政策》");
                    return;
                }
                loginPanel.setVisibility(View.VISIBLE);
                loginBeforePanel.setVisibility(View.GONE);
                break;
            case R.id.login_before_patient:
                if (!loginProtocol.isChecked()) {
                    ToastUtils.showShort("请阅读并同意《用户协议与隐私政策》");
                    return;
                }
                openWeixinFunction();
                break;
            case R.id.login_reset_pw:
                //重置密码
                data = new Bundle();
                data.putString("Type", "resetPw");
                turnToNextActivity(RegisterInputActivity.class, data);
                break;
        }
    }

    /**
     * Builds a request for the release build of the mini program at its index page and sends it
     * through an IWXAPI made for this context; the result is not checked here.
     */
    private void openWeixinFunction() {
        String APP_ID = "YOUR_WX_APP_ID";
        String originId = "YOUR_MINI_PROGRAM_ORIGIN_ID";
        String path = "pages/index/index";
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originId; // 填小程序原始id
        req.path = path;  //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        api.sendReq(req);
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setLoginEnable(boolean bool) {
        loginAction.setEnabled(bool);
    }

    @Override
    public void loginSuccess(UserInfo data) {
        // Re-enables the login button before the session is stored and the screen is chosen.
        setLoginEnable(true);
        // The whole UserInfo is also kept as JSON under "USERINFO", next to the separate keys
        // below.
        SharedPreferencesUtils.setString(getApplicationContext(), "USERINFO", JSONObject.toJSONString(data));
        SharedPreferencesUtils.setBoolean(getApplicationContext(), KeyInterface.LOGIN, true);
        // The int from getHire_flag is stored under "ONLINE".
        SharedPreferencesUtils.setInt(getApplicationContext(), "ONLINE", data.getHire_flag());
        SharedPreferencesUtils.setString(getApplicationContext(), "TOKEN", data.getToken());
        // The carer id is stored as a string, and the API URL under "ADD_2"; MessageInfoActivity
        // reads both, with "TOKEN", when it submits an order action.
        SharedPreferencesUtils.setString(getApplicationContext(), "USERID", data.getCarer_id() + "");
        SharedPreferencesUtils.setString(getApplicationContext(), "ADD_2", data.getApi_url());
        SharedPreferencesUtils.setBoolean(getApplicationContext(), "REFRESH", true);

        try {
            // Branches on the certification status string: "0" opens RecognitionActivity, "1"
            // shows an under-review toast, "2" finishes this screen, "3" shows a failure toast,
            // and any other value does nothing; an exception here shows a parse-error toast.
            if ("0".equals(data.getCert_status())) {
                turnToNextActivity(RecognitionActivity.class);
            } else if ("1".equals(data.getCert_status())) {
                showToast("认证正在审核中");
            } else if ("2".equals(data.getCert_status())) {
                finish();
            } else if ("3".equals(data.getCert_status())) {
                showToast("认证审核失败，请联系客服");
            }
        } catch (Exception e) {
            showToast("数据解析错误");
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
    public void onBackPressed() {
        // A second press within 2000 ms of the last hint exits; for example, presses at 10.0 s and
        // 11.5 s post "exit", while one at 12.5 s shows the hint again.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Posts the string "exit" on the default EventBus rather than finishing this activity
            // directly.
            EventBus.getDefault().post("exit");
        }
    }

    private void noticeProtocol() {
        boolean noticed = SharedPreferencesUtils.getBoolean(this, "NOTICE_PROTOCOL");
        if (!noticed) {
            // The flag is written before the dialog is shown, so the dialog appears at most once
            // even if the user leaves without agreeing.
            SharedPreferencesUtils.setBoolean(this, "NOTICE_PROTOCOL", true);
            // Guards against showing a fragment that is already added.
            if (dialogNoticeCommon != null && dialogNoticeCommon.isAdded()) return;
            if (dialogNoticeCommon == null) dialogNoticeCommon = new DialogNoticeCommon();
            Bundle bundle = new Bundle();
            bundle.putString("title", "隐私协议提示");
            bundle.putString("content", getString(R.string.dialog_protocol));
            bundle.putString("clickContent", "《隐私权限政策》");
            bundle.putString("positive", "同意");
            bundle.putString("negative", "不同意");
            dialogNoticeCommon.setArguments(bundle);
            dialogNoticeCommon.show(getSupportFragmentManager(), "DialogNoticeCommon");

            // The listener is attached after show; agreeing ticks the protocol checkbox, and the
            // read link opens WebViewActivity.
            dialogNoticeCommon.setListener(new DialogNoticeCommon.ISureListener() {
                @Override
                public void onSureClick() {
                    loginProtocol.setChecked(true);
                }

                @Override
                public void onReadClick() {
                    turnToNextActivity(WebViewActivity.class);
                }
            });
        }
    }
}
