/*
 * Checks three screens reached outside the order flow: the agreement web page opened from the
 * signed-in tabs, the seven-page guide with and without automatic closing, and the server-address
 * screen behind the Mine title. The guide test swaps RxJava's computation scheduler for a
 * TestScheduler, so timed work on it runs only when the test advances the clock. The server test
 * registers this class on EventBus so the posted string lands in the posted field. It then reads
 * the base address back both from shared preferences and from ContractApplication.
 */
package com.caldator.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.caldator.hospital.activity.GuideActivity;
import com.caldator.hospital.activity.SettingServerActivity;
import com.caldator.hospital.activity.WebViewActivity;
import com.caldator.hospital.config.KeyInterface;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GuideAgreementServerTest extends AppTestBase {

    /**
     * Last String event received by exit(); it stays null until the app posts on the default bus
     * while this test is registered.
     */
    private String posted;

    @Test
    public void agreementPageLoadsShowsItsTitleAndGoesBack() {
        MainActivity activity = signIn();
        tap(activity.findViewById(R.id.fragment_protocol));
        WebViewActivity page = follow(WebViewActivity.class);
        WebView webView = page.findViewById(R.id.webView);
        assertEquals("http://www.app-site.example/html/privacy.html", shadowOf(webView).getLastLoadedUrl());
        // The shadow WebView fetches nothing, so the title reaches the page only when the test
        // calls its chrome client directly.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "用户协议与隐私政策");
        assertEquals("用户协议与隐私政策", text(page, R.id.webViewTitle));
        tap(page.findViewById(R.id.webViewBack));
        assertTrue(page.isFinishing());
    }

    @Test
    public void guideShowsSevenPagesAndClosesByItselfOnlyWhenAskedTo() {
        TestScheduler clock = new TestScheduler();
        // Every computation-scheduler request now gets the same virtual clock; stopPlatform in
        // AppTestBase resets RxJavaPlugins after the test.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        GuideActivity auto = guide(true);
        ViewPager pager = auto.findViewById(R.id.guide_viewPager);
        assertEquals(7, pager.getAdapter().getCount());
        // Pager positions start at zero while the indicator counts from one, so item 1 shows
        // "2/7".
        pager.setCurrentItem(1);
        assertEquals("2/7", text(auto, R.id.guide_indicator));
        pager.setCurrentItem(5);
        // Three seconds on index 5 leave the guide open, and the same wait on index 6, the last
        // page, closes it.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        assertFalse(auto.isFinishing());
        pager.setCurrentItem(6);
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        assertTrue(auto.isFinishing());

        GuideActivity manual = guide(false);
        ((ViewPager) manual.findViewById(R.id.guide_viewPager)).setCurrentItem(5);
        // With AutoBack false the same three seconds leave the guide open, and the back button
        // closes it.
        clock.advanceTimeBy(3, TimeUnit.SECONDS);
        assertFalse(manual.isFinishing());
        tap(manual.findViewById(R.id.guide_back));
        assertTrue(manual.isFinishing());
    }

    private GuideActivity guide(boolean autoBack) {
        Intent intent = new Intent(app(), GuideActivity.class).putExtra("AutoBack", autoBack);
        return Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
    }

    @Test
    public void elevenTapsOnTheMineTitleSetTheServerAddress() {
        MainActivity activity = signIn();
        // Ten taps start no screen; nextScreen only peeks, so the eleventh tap's intent is still
        // the first one follow consumes.
        for (int i = 0; i < 10; i++) {
            tap(activity.findViewById(R.id.fragment_title));
        }
        assertNull(nextScreen());
        tap(activity.findViewById(R.id.fragment_title));
        SettingServerActivity settings = follow(SettingServerActivity.class);
        tap(settings.findViewById(R.id.settings_server_btn));
        // Tapping save with the address field empty shows the enter-an-address toast.
        assertEquals("请输入服务地址", toast());

        // The app exits on the "exit" event while the tabs listen: the test takes their place.
        EventBus.getDefault().unregister(activity);
        // Registering this object routes String events on the default bus to the @Subscribe exit
        // method.
        EventBus.getDefault().register(this);
        // With the stored address blanked, the application's base address falls back to
        // KeyInterface.ADD_1.
        SharedPreferencesUtils.setString(app(), "ADDRESSURL", "");
        assertEquals(KeyInterface.ADD_1, ContractApplication.getBaseUrlInterface().returnBaseUrl());
        type(settings, R.id.settings_server, platform.authUrl());
        tap(settings.findViewById(R.id.settings_server_btn));
        // Saving posts "exit"; afterwards the stored preference and the application's base address
        // both equal the platform's URL.
        assertEquals("exit", posted);
        assertEquals(platform.authUrl(), SharedPreferencesUtils.getString(app(), "ADDRESSURL"));
        assertEquals(platform.authUrl(), ContractApplication.getBaseUrlInterface().returnBaseUrl());
    }

    @Subscribe
    public void exit(String event) {
        posted = event;
    }
}
