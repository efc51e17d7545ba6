/*
 * Walks the carer sign-up and password recovery screens against the test platform, then checks the
 * presenters directly. verifyPhone() and setPassword() take a carer through phone, SMS code and
 * password in that order, reading the code back from the platform. nurseLogin() ticks the
 * agreement first, because both flows are reached from the nurse panel. The last test makes seven
 * presenter calls against recording view proxies. It checks their answers, their loading calls and
 * the thread each answer came on.
 */
package com.caldator.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.alibaba.fastjson.JSONObject;
import com.caldator.hospital.activity.LoginActivity;
import com.caldator.hospital.activity.RecognitionActivity;
import com.caldator.hospital.activity.RegisterInputActivity;
import com.caldator.hospital.activity.RegisterSetPwActivity;
import com.caldator.hospital.contract.MessageInfoContract;
import com.caldator.hospital.contract.RecognitionContract;
import com.caldator.hospital.contract.RegisterInputContract;
import com.caldator.hospital.contract.RegisterSetPwContract;
import com.caldator.hospital.contract.ResetPwContract;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;

public class RegisterTest extends AppTestBase {

    /**
     * A number with no carer record yet, used for sign-up.
     */
    private static final String NEW_PHONE = "13912345678";

    private LoginActivity nurseLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) login.findViewById(R.id.login_protocol)).setChecked(true);
        // The agreement is ticked just before this tap; without it the nurse tap leaves the panel
        // with the register and reset links hidden.
        tap(login.findViewById(R.id.login_before_nurse));
        return login;
    }

    /** Phone and SMS code screen up to the password screen. */
    private RegisterSetPwActivity verifyPhone(RegisterInputActivity input, String phone) {
        type(input, R.id.input_phone, phone);
        tap(input.findViewById(R.id.input_get_code));
        settle();
        // The code is read from the platform after the send request settles, so it is the one just
        // sent.
        type(input, R.id.input_code, platform.smsCode(phone));
        tap(input.findViewById(R.id.input_phone_next));
        settle();
        return follow(RegisterSetPwActivity.class);
    }

    private void setPassword(RegisterSetPwActivity setPw, String password) {
        type(setPw, R.id.set_pw, password);
        type(setPw, R.id.set_pw_again, password);
        tap(setPw.findViewById(R.id.setAction));
        settle();
    }

    @Test
    public void newCarerRegistersWithAnSmsCodeAndGoesOnToRecognition() {
        tap(nurseLogin().findViewById(R.id.loginRegister));
        RegisterInputActivity input = follow(RegisterInputActivity.class);
        assertEquals("注册", text(input, R.id.input_title));
        RegisterSetPwActivity setPw = verifyPhone(input, NEW_PHONE);
        assertEquals("设置密码", text(setPw, R.id.register_set_title));
        assertEquals(View.VISIBLE, setPw.findViewById(R.id.set_pw_recommend_parent).getVisibility());
        // With the recommender panel shown, the confirm button is constrained below it.
        ConstraintLayout.LayoutParams button = (ConstraintLayout.LayoutParams) setPw.findViewById(R.id.setAction).getLayoutParams();
        assertEquals(R.id.recommender_panel, button.topToBottom);
        // The existing carer's phone entered as recommender is stored as introducer_phone on the
        // new record.
        type(setPw, R.id.recommender, PHONE);
        setPassword(setPw, "register123");
        // Registering stores the new account under USERINFO and goes straight on to recognition,
        // with the certification status left at "0".
        assertEquals(NEW_PHONE, JSONObject.parseObject(SharedPreferencesUtils.getString(app(), "USERINFO")).getString("phone_number"));
        follow(RecognitionActivity.class);
        assertEquals(PHONE, platform.carer(NEW_PHONE).getString("introducer_phone"));
        assertEquals("0", platform.carer(NEW_PHONE).getString("cert_status"));
    }

    @Test
    public void phoneCodeAndPasswordsAreChecked() {
        TestScheduler clock = new TestScheduler();
        // Installing a TestScheduler as the computation scheduler lets the test move the resend
        // countdown by hand.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        tap(nurseLogin().findViewById(R.id.loginRegister));
        RegisterInputActivity input = follow(RegisterInputActivity.class);
        Button getCode = input.findViewById(R.id.input_get_code);
        // A seven-digit number is refused locally with the enter-phone toast, and the button stays
        // usable.
        type(input, R.id.input_phone, "1391234");
        tap(getCode);
        assertEquals("请输入手机号", toast());
        assertTrue(getCode.isEnabled());

        type(input, R.id.input_phone, NEW_PHONE);
        tap(getCode);
        // The toast is polled until the send answer arrives, instead of relying on a single
        // settle().
        waitFor("the code", () -> "验证码已发送到您的手机上".equals(toast()));
        // Worked numbers: after one second the button is disabled and reads 59秒; 60 more seconds
        // end the countdown and restore the original label.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        settle();
        assertFalse(getCode.isEnabled());
        assertEquals("59秒", getCode.getText().toString());
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        settle();
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());

        // A 3-digit code is refused before any request; a six-digit wrong code goes to the
        // platform and is refused there.
        type(input, R.id.input_code, "123");
        tap(input.findViewById(R.id.input_phone_next));
        assertEquals("请输入正确的验证码", toast());
        // The wrong code is picked to differ from the real one, so the test can never hit the real
        // code by chance.
        String wrong = platform.smsCode(NEW_PHONE).equals("000000") ? "111111" : "000000";
        type(input, R.id.input_code, wrong);
        tap(input.findViewById(R.id.input_phone_next));
        settle();
        assertEquals("验证码错误", toast());
        assertTrue(input.findViewById(R.id.input_phone_next).isEnabled());

        type(input, R.id.input_code, platform.smsCode(NEW_PHONE));
        tap(input.findViewById(R.id.input_phone_next));
        settle();
        RegisterSetPwActivity setPw = follow(RegisterSetPwActivity.class);
        // Length is checked before matching: 5 characters are refused, then two different
        // passwords of 8 or more characters get the mismatch toast, and the button stays usable.
        type(setPw, R.id.set_pw, "short");
        tap(setPw.findViewById(R.id.setAction));
        assertEquals("请输入至少8位密码", toast());
        type(setPw, R.id.set_pw, "register123");
        type(setPw, R.id.set_pw_again, "register124");
        tap(setPw.findViewById(R.id.setAction));
        assertEquals("您输入的密码不一致", toast());
        assertTrue(setPw.findViewById(R.id.setAction).isEnabled());
    }

    @Test
    public void forgottenPasswordIsSetAgainWithAnSmsCode() {
        // The reset link reuses the same two screens, with recovery titles and no recommender
        // panel.
        tap(nurseLogin().findViewById(R.id.login_reset_pw));
        RegisterInputActivity input = follow(RegisterInputActivity.class);
        assertEquals("找回密码", text(input, R.id.input_title));
        RegisterSetPwActivity setPw = verifyPhone(input, PHONE);
        assertEquals("忘记密码", text(setPw, R.id.register_set_title));
        assertEquals("确认", text(setPw, R.id.setAction));
        assertEquals(View.GONE, setPw.findViewById(R.id.set_pw_recommend_parent).getVisibility());
        setPassword(setPw, "recovered123");

        LoginActivity login = follow(LoginActivity.class);
        type(login, R.id.login_account, PHONE);
        // After recovery the old PASSWORD is refused, and only the new one signs in.
        type(login, R.id.login_pw, PASSWORD);
        tap(login.findViewById(R.id.loginAction));
        settle();
        assertEquals("账号或密码错误", toast());
        type(login, R.id.login_pw, "recovered123");
        tap(login.findViewById(R.id.loginAction));
        settle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void presentersAnswerTheirScreensOnTheMainThread() throws IOException {
        // CopyOnWriteArrayList lets view calls be recorded from any thread while the test reads
        // the list.
        List<String> calls = new CopyOnWriteArrayList<>();
        File photo = File.createTempFile("idcard", ".jpg");
        // The same 1024-byte file is passed as both ID photos.
        Files.write(photo.toPath(), new byte[1024]);
        RegisterInputContract.RegisterInputPresenter input = new RegisterInputContract.RegisterInputPresenter(screen(RegisterInputContract.RegisterInputView.class, calls));
        input.getCode(NEW_PHONE);
        // An empty code must end in checkFailed, and the empty register fields must end in
        // registerFailed.
        input.checkPhoneAndCode(NEW_PHONE, "");
        new RegisterSetPwContract.RegisterSetPwPresenter(screen(RegisterSetPwContract.RegisterSetPwView.class, calls)).registerAction(NEW_PHONE, "register123", "", "");
        new ResetPwContract.ResetPwPresenter(screen(ResetPwContract.ResetPwView.class, calls)).setResetPw(PHONE, PASSWORD, "changed123");
        new RecognitionContract.RecognitionPresenter(screen(RecognitionContract.RecognitionView.class, calls)).doRecognition(photo, photo, PHONE, "王芳", "33010219900101123X");
        MessageInfoContract.MessageInfoPresenter notice = new MessageInfoContract.MessageInfoPresenter(screen(MessageInfoContract.MessageInfoView.class, calls));
        notice.gainMessageInfo(platform.authUrl(), "HG202612160005", "");
        notice.gainOrder(platform.authUrl(), "1001", "HG202612160005", 5, "", 0, "");
        settle();
        assertTrue(calls.toString(), calls.containsAll(Arrays.asList("getCodeSuccess", "checkFailed", "registerFailed", "resetSuccess", "showRecognitionSuccess")));
        // Seven requests are made, so each must hide its loading exactly once.
        assertEquals(calls.toString(), 7, calls.stream().filter("disLoading"::equals).count());
        // A recorded name ending in that phrase marks a view call made off the main thread; none
        // may appear.
        assertFalse(calls.toString(), calls.stream().anyMatch(call -> call.endsWith("off the main thread")));
    }
}
