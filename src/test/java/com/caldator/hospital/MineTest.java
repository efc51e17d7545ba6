/*
 * Exercises the Mine tab and the screens it opens for a signed-in carer. It covers the profile,
 * credit and earnings figures, the QR image dialogs, sharing behind runtime permissions, password
 * and nickname changes, and the settings screen with its switches, guide and logout. Every test
 * starts from signInWithoutGuide(). Several tests change records on the test platform and then
 * call resumeMain() so the tab reloads them. The logout test subscribes the test itself to
 * EventBus and keeps the OnLine event it receives in a field.
 */
package com.caldator.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.Switch;

import com.caldator.hospital.activity.GuideActivity;
import com.caldator.hospital.activity.LoginActivity;
import com.caldator.hospital.activity.ModifyNickNameActivity;
import com.caldator.hospital.activity.ResetPwActivity;
import com.caldator.hospital.activity.SettingsActivity;
import com.caldator.hospital.model.OnLine;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;

public class MineTest extends AppTestBase {

    /**
     * Passed as one group to answerPermissions() in the share test, for both the denial and the
     * grant.
     */
    private static final String[] SHARE_PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS};

    private MainActivity activity;
    /**
     * Set by the onLine subscriber once the logout test registers with EventBus; it stays null
     * otherwise.
     */
    private OnLine onLine;

    @Before
    public void signInWithoutGuide() {
        // INSTALLED is set before signIn() so that sign-in ends on MainActivity, which signIn()
        // returns and every test here uses.
        SharedPreferencesUtils.setBoolean(app(), "INSTALLED", true);
        activity = signIn();
    }

    @Test
    public void mineTabShowsTheCarerCreditAndEarnings() {
        assertEquals("13800000001", text(activity, R.id.fragment_user_name));
        assertEquals("王芳", text(activity, R.id.fragment_user_nickname));
        assertEquals("信用分:97", text(activity, R.id.fragment_user_credit));
        assertEquals("累计收益:600.00元", text(activity, R.id.fragment_user_price));
        assertNotNull(((ImageView) activity.findViewById(R.id.fragment_user_img)).getDrawable());
    }

    @Test
    public void earningsAreTruncatedOrZeroAndSignedOutAsksNothing() {
        // Worked example: a total of 12.349 shows as 12.34, so the figure is cut to two decimals,
        // not rounded to 12.35. Moving the order to status 4 drops the figure to 0.00, so that
        // status is not counted.
        platform.order("HG202612010001").put("total_price", "12.349");
        resumeMain();
        assertEquals("累计收益:12.34元", text(activity, R.id.fragment_user_price));
        platform.order("HG202612010001").put("order_status", 4);
        resumeMain();
        assertEquals("累计收益:0.00元", text(activity, R.id.fragment_user_price));

        // With the "3001101005" preference cleared, the tab shows 0.00 even for a status 6 order.
        SharedPreferencesUtils.setBoolean(app(), "3001101005", false);
        platform.order("HG202612010001").put("order_status", 6);
        resumeMain();
        assertEquals("累计收益:0.00元", text(activity, R.id.fragment_user_price));
    }

    @Test
    public void qrImagesOpenInADialog() {
        tap(activity.findViewById(R.id.fragment_wechat));
        assertEquals(R.mipmap.img_scan_wechat, shownImage());
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogImg")).dismiss();
        // The first dialog is dismissed just before this tap, because shownImage() looks the
        // dialog up by the shared "DialogImg" tag and would otherwise find the old one.
        tap(activity.findViewById(R.id.fragment_recruit));
        assertEquals(R.mipmap.img_scan_nurse, shownImage());
    }

    private int shownImage() {
        // The dialog's root view is itself the ImageView; the resource id its drawable was created
        // from tells which QR image is shown.
        ImageView image = (ImageView) activity.getSupportFragmentManager().findFragmentByTag("DialogImg").getView();
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void shareHandsTheLinkCardToTheShareSheetOnceAllowed() {
        tap(activity.findViewById(R.id.fragment_user_share));
        answerPermissions(activity, false, SHARE_PERMISSIONS);
        // Denying the permissions ends the share with this toast instead of starting anything.
        assertEquals("您未授权相关权限，请在设置中授权", toast());
        tap(activity.findViewById(R.id.fragment_user_share));
        answerPermissions(activity, true, SHARE_PERMISSIONS);
        // Once the permissions are granted, sharing starts a chooser whose EXTRA_INTENT carries
        // the actual ACTION_SEND intent with the slogan, the download link and an image stream.
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text.contains("守护达，让呵护无处不在。") && text.contains("http://www.app-download.example/download.html"));
        // The stream Uri ends with the img_share resource id, so the shared image comes from the
        // app's resources.
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/" + R.mipmap.img_share));
        assertEquals("分享成功", toast());
    }

    @Test
    public void passwordChangeNeedsAllFieldsAndTheOldPassword() {
        tap(activity.findViewById(R.id.fragment_modify));
        ResetPwActivity reset = follow(ResetPwActivity.class);
        // The confirm button stays disabled until all three fields are filled; with two of them it
        // is still off.
        assertFalse(reset.findViewById(R.id.setAction).isEnabled());
        type(reset, R.id.set_pw_old, "wrong-old");
        type(reset, R.id.set_pw, "short");
        assertFalse(reset.findViewById(R.id.setAction).isEnabled());
        type(reset, R.id.set_pw_again, "short");
        tap(reset.findViewById(R.id.setAction));
        // "short" has 5 characters, under the 8-character minimum, so it is refused before the two
        // new passwords are compared.
        assertEquals("请输入至少8位密码", toast());
        type(reset, R.id.set_pw, "changed123");
        tap(reset.findViewById(R.id.setAction));
        assertEquals("重复密码不一致", toast());
        type(reset, R.id.set_pw_again, "changed123");
        tap(reset.findViewById(R.id.setAction));
        settle();
        // The platform checks the old password only after the local checks pass, hence settle()
        // before this toast.
        assertEquals("原密码错误", toast());

        type(reset, R.id.set_pw_old, PASSWORD);
        tap(reset.findViewById(R.id.setAction));
        settle();
        assertTrue(reset.isFinishing());
        assertEquals("changed123", platform.carer(PHONE).getString("password"));
        // Resuming MainActivity after a successful change leads to LoginActivity.
        resumeMain();
        follow(LoginActivity.class);
    }

    @Test
    public void nicknameIsRequiredThenSent() {
        tap(activity.findViewById(R.id.fragment_user_setting));
        ModifyNickNameActivity nick = follow(ModifyNickNameActivity.class);
        assertEquals("王芳", text(nick, R.id.modify_nickname_name));
        assertEquals("330102199001011234", text(nick, R.id.modify_nickname_number));
        // The name and ID number are shown from the carer record, and an empty nickname is refused
        // locally before any request.
        tap(nick.findViewById(R.id.modify_nickname_action));
        assertEquals("请输入昵称", toast());
        type(nick, R.id.modify_nickname, "芳姐");
        tap(nick.findViewById(R.id.modify_nickname_action));
        settle();
        assertEquals("昵称修改成功", toast());
        assertTrue(nick.isFinishing());
        assertEquals("芳姐", platform.carer(PHONE).getString("show_name"));
    }

    @Test
    public void settingsSwitchesGuideAndLogOut() {
        tap(activity.findViewById(R.id.fragment_setting));
        SettingsActivity settings = follow(SettingsActivity.class);
        settle();
        assertEquals("V1.0.0", text(settings, R.id.settings_version));
        RecyclerView items = settings.findViewById(R.id.settings_recyclerView);
        // Rebinding the row 0 holder to position 1 and then back to 0 mimics RecyclerView reuse.
        // After settle() the platform value of the first setting must still read "1".
        RecyclerView.ViewHolder recycled = items.getChildViewHolder(row(items, 0));
        ((RecyclerView.Adapter) items.getAdapter()).bindViewHolder(recycled, 1);
        settle();
        assertEquals("1", platform.carer(PHONE).getJSONArray("settings").getJSONObject(0).getString("carer_property_value"));
        ((RecyclerView.Adapter) items.getAdapter()).bindViewHolder(recycled, 0);
        Switch sound = settings.findViewById(R.id.settings_switch_1);
        assertTrue(sound.isChecked());
        sound.setChecked(false);
        // The default of true means this passes only if unchecking really wrote false; the later
        // check uses a default of false for the same reason.
        assertFalse(SharedPreferencesUtils.getBoolean(app(), "SWITCH_NOTIFICATION_SOUND", true));

        // There are two setting rows: row 0 drives the notification sound preference, and row 1 is
        // sent to the platform as the second setting.
        assertEquals(2, items.getAdapter().getItemCount());
        assertEquals("接收夜间订单", text(row(items, 1), R.id.settings_label));
        ((Switch) row(items, 1).findViewById(R.id.settings_switch)).setChecked(true);
        settle();
        assertEquals("1", platform.carer(PHONE).getJSONArray("settings").getJSONObject(1).getString("carer_property_value"));
        Switch soundItem = row(items, 0).findViewById(R.id.settings_switch);
        // Turning the row off and back on must leave the sound preference true once settle() has
        // run.
        soundItem.setChecked(false);
        soundItem.setChecked(true);
        settle();
        assertTrue(SharedPreferencesUtils.getBoolean(app(), "SWITCH_NOTIFICATION_SOUND", false));

        tap(settings.findViewById(R.id.settings_guide));
        // getBooleanExtra defaults to true here, so the assertion holds only when the guide is
        // started with AutoBack set to false.
        assertFalse(follow(GuideActivity.class).getIntent().getBooleanExtra("AutoBack", true));
        // Registering before the logout tap lets onLine() catch the OnLine event. Logout must also
        // zero ONLINE, clear "3001101005", open LoginActivity and finish settings.
        EventBus.getDefault().register(this);
        tap(settings.findViewById(R.id.fragment_logout));
        assertNotNull(onLine);
        assertEquals(0, SharedPreferencesUtils.getInt(app(), "ONLINE"));
        assertFalse(SharedPreferencesUtils.getBoolean(app(), "3001101005"));
        follow(LoginActivity.class);
        assertTrue(settings.isFinishing());
    }

    @Subscribe
    public void onLine(OnLine event) {
        // Keeps the latest event for the logout assertion.
        onLine = event;
    }
}
