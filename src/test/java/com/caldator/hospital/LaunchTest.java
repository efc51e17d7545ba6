/*
 * Checks launch routing: without a session the launcher opens sign-in, a valid session shows three
 * tabs with the selected title coloured plus a one-time guide prompt, and the session check on
 * each resume routes by the carer's cert_status or refuses an unknown token. Platform records are
 * edited between resumes so the next check sees them.
 */
package com.caldator.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.caldator.hospital.activity.GuideActivity;
import com.caldator.hospital.activity.LoginActivity;
import com.caldator.hospital.activity.RecognitionActivity;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

    @Test
    public void withoutSessionTheLauncherOpensSignIn() {
        Robolectric.buildActivity(MainActivity.class).setup();
        follow(LoginActivity.class);
    }

    @Test
    public void validSessionShowsTheTabsAndOnceTheGuidePrompt() {
        MainActivity activity = signIn();
        // Sign-in stores the carer's id and an ADD_2 address ending in the RPC path.
        assertEquals("1001", SharedPreferencesUtils.getString(app(), "USERID"));
        assertTrue(SharedPreferencesUtils.getString(app(), "ADD_2").endsWith("/hospital-api/rpc.api"));
        TabLayout tabs = activity.findViewById(R.id.main_tabLayout);
        assertEquals(3, tabs.getTabCount());
        // The selected tab's title uses colorPrimary and every other title color_BEC5CC.
        assertHighlighted(tabs, 0);
        ((ViewPager) activity.findViewById(R.id.main_viewPager)).setCurrentItem(2);
        assertHighlighted(tabs, 2);

        // Accepting the prompt opens the guide with AutoBack true; after a resume the prompt is
        // not shown again.
        tap(activity.getSupportFragmentManager().findFragmentByTag("DialogNotice").getView().findViewById(R.id.dialog_positive));
        assertTrue(follow(GuideActivity.class).getIntent().getBooleanExtra("AutoBack", false));
        resumeMain();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DialogNotice"));
    }

    private void assertHighlighted(TabLayout tabs, int selected) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TextView title = tabs.getTabAt(i).getCustomView().findViewById(R.id.menu_title);
            assertEquals(ContextCompat.getColor(app(), i == selected ? R.color.colorPrimary : R.color.color_BEC5CC), title.getCurrentTextColor());
        }
    }

    @Test
    public void sessionCheckRoutesByCertificationAndRefusesAnUnknownToken() {
        signIn();
        // cert_status "0" leads to recognition, "1" to sign-in with the under-review toast, "3" to
        // sign-in with the review-failed toast.
        platform.carer(PHONE).put("cert_status", "0");
        resumeMain();
        follow(RecognitionActivity.class);

        platform.carer(PHONE).put("cert_status", "1");
        resumeMain();
        follow(LoginActivity.class);
        assertEquals("认证正在审核中", toast());

        platform.carer(PHONE).put("cert_status", "3");
        resumeMain();
        follow(LoginActivity.class);
        assertEquals("认证审核失败，请联系客服", toast());

        platform.carer(PHONE).put("cert_status", "2");
        // With status "2" a token the platform does not know still sends the user back to sign-in.
        SharedPreferencesUtils.setString(app(), "TOKEN", "expired");
        resumeMain();
        follow(LoginActivity.class);
    }
}
