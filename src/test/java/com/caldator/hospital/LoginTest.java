/*
 * Drives the login screen through Robolectric against the test platform. It covers a full carer
 * sign-in that lands on MainActivity, the privacy notice that is shown once and its agreement
 * link, and the agreement gate in front of both role choices. It also checks local and server-side
 * refusal of login input, and the patient choice handing a request to the WeChat SDK. Each test
 * builds its own LoginActivity, so notice and checkbox state carry over between launches only
 * through shared preferences.
 */
package com.caldator.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caldator.hospital.activity.LoginActivity;
import com.caldator.hospital.activity.WebViewActivity;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends AppTestBase {

    @Test
    public void carerSignsInAndLandsOnTheTabs() {
        MainActivity activity = signIn();
        // signIn() must leave the "3001101005" preference set; the logout in MineTest expects the
        // same key cleared.
        assertTrue(SharedPreferencesUtils.getBoolean(app(), "3001101005"));
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.fragment_home_list)).getAdapter().getItemCount());
        assertEquals("杭州", text(activity, R.id.fragment_home_address));
        assertEquals("13800000001", text(activity, R.id.fragment_user_name));
    }

    @Test
    public void privacyNoticeComesOnceTicksTheBoxAndLinksTheAgreement() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The notice is found by its fragment tag, so a null view here means the first launch did
        // not show it.
        View notice = login.getSupportFragmentManager().findFragmentByTag("DialogNoticeCommon").getView();
        assertEquals("隐私协议提示", ((TextView) notice.findViewById(R.id.dialog_title)).getText().toString());
        // The first ClickableSpan in this text is the agreement link; clicking it must start
        // WebViewActivity.
        TextView content = notice.findViewById(R.id.dialog_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        follow(WebViewActivity.class);
        tap(notice.findViewById(R.id.dialog_positive));
        assertTrue(((CheckBox) login.findViewById(R.id.login_protocol)).isChecked());
        // A second launch finds no notice because accepting was remembered; clearing
        // NOTICE_PROTOCOL below brings it back.
        assertNull(Robolectric.buildActivity(LoginActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentByTag("DialogNoticeCommon"));

        SharedPreferencesUtils.setBoolean(app(), "NOTICE_PROTOCOL", false);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Fragment declined = again.getSupportFragmentManager().findFragmentByTag("DialogNoticeCommon");
        tap(declined.getView().findViewById(R.id.dialog_negative));
        // Declining removes the dialog but, unlike accepting, leaves the agreement box unticked.
        assertFalse(declined.isAdded());
        assertFalse(((CheckBox) again.findViewById(R.id.login_protocol)).isChecked());
    }

    @Test
    public void choicesNeedTheAgreementAndBadInputIsRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.login_before_nurse));
        // Without the agreement ticked, the nurse choice only shows the reminder toast and keeps
        // the login panel hidden.
        assertEquals("请阅读并同意《用户协议与隐私政策》", toast());
        assertEquals(View.GONE, login.findViewById(R.id.login_panel).getVisibility());
        ((CheckBox) login.findViewById(R.id.login_protocol)).setChecked(true);
        tap(login.findViewById(R.id.login_before_nurse));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_panel).getVisibility());

        // The empty-phone and empty-password checks answer at once without settle(); only the
        // wrong password needs settle(), because the platform has to reject it.
        tap(login.findViewById(R.id.loginAction));
        assertEquals("请输入手机号", toast());
        type(login, R.id.login_account, PHONE);
        tap(login.findViewById(R.id.loginAction));
        assertEquals("请输入密码", toast());
        type(login, R.id.login_pw, "wrong-password");
        tap(login.findViewById(R.id.loginAction));
        settle();
        assertEquals("账号或密码错误", toast());
        // After a refused login the button is enabled again and the screen stays open, so the
        // carer can retry.
        assertTrue(login.findViewById(R.id.loginAction).isEnabled());
        assertFalse(login.isFinishing());
    }

    @Test
    public void patientChoiceHandsTheMiniProgramRequestToWeChat() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login.findViewById(R.id.login_before_patient));
        assertEquals("请阅读并同意《用户协议与隐私政策》", toast());
        ((CheckBox) login.findViewById(R.id.login_protocol)).setChecked(true);
        tap(login.findViewById(R.id.login_before_patient));
        // The request is seen only through the SDK's own log tag; a line starting with sendReq
        // shows it was handed over.
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .anyMatch(log -> log.msg.startsWith("sendReq")));
    }
}
