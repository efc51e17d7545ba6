package com.caldator.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.caldator.hospital.activity.LoginActivity;
import com.caldator.hospital.service.RabbitService;
import com.mm.zdy.baselibrary.utils.AppUtil;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import platformstub.PlatformServer;

/**
 * Plays the host's part for each test: a fresh platform stand-in on a free loopback port, the
 * app's server address pointed at it as a user stores it, the push service bound, and clean
 * process-wide state between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String PHONE = "13800000001";
    protected static final String PASSWORD = "12345678";
    /** Work scheduled through RxJava (requests and their results) that has not run yet. */
    private static final AtomicInteger PENDING = new AtomicInteger();

    protected PlatformServer platform;
    protected RabbitService rabbitService;
    protected ActivityController<MainActivity> main;

    @Before
    public void startPlatform() throws Exception {
        reset(EventBus.class, "defaultInstance", null);
        PENDING.set(0);
        RxJavaPlugins.setScheduleHandler(run -> {
            PENDING.incrementAndGet();
            AtomicBoolean first = new AtomicBoolean(true);
            return () -> {
                try {
                    run.run();
                } finally {
                    if (first.getAndSet(false)) {
                        PENDING.decrementAndGet();
                    }
                }
            };
        });
        platform = new PlatformServer(0, "stubs/platform-data.json");
        SharedPreferencesUtils.setString(app(), "ADDRESSURL", platform.authUrl());
        rabbitService = Robolectric.setupService(RabbitService.class);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), RabbitService.class), rabbitService.onBind(null));
    }

    @After
    public void stopPlatform() throws Exception {
        rabbitService.onDestroy();
        platform.stop();
        RxJavaPlugins.reset();
        reset(EventBus.class, "defaultInstance", null);
    }

    /**
     * Signs the stand-in's carer in as a user does, from the launcher, and returns to the tabs once
     * the session check has filled them.
     */
    protected MainActivity signIn() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        LoginActivity login = follow(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.login_protocol)).setChecked(true);
        tap(login.findViewById(R.id.login_before_nurse));
        type(login, R.id.login_account, PHONE);
        type(login, R.id.login_pw, PASSWORD);
        tap(login.findViewById(R.id.loginAction));
        settle();
        assertTrue("sign-in screen still open", login.isFinishing());
        return resumeMain();
    }

    /** Back on the tabs: the session is checked again and the tabs refreshed. */
    protected MainActivity resumeMain() {
        main.pause().resume();
        settle();
        return main.get();
    }

    /** Waits until every request and every result the app has posted has run. */
    protected static void settle() {
        waitFor("the app to settle", () -> PENDING.get() == 0);
    }

    private static void reset(Class<?> type, String field, Object value) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    protected static ContractApplication app() {
        return (ContractApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main thread until the condition holds; requests run on their own threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.nanoTime() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A user's tap, after the debounce window of the previous one. */
    protected static void tap(View view) {
        try {
            reset(AppUtil.class, "lastClickTime", 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("not clickable: " + view, view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row at the position, laid out as the screen shows it. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The user scrolls the list, as tall as a phone screen, to its last row and waits for it. */
    protected static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        settle();
    }

    /** The text of the footer row below the last page. */
    protected static String footer(RecyclerView list) {
        return ((TextView) ((ViewGroup) row(list, list.getAdapter().getItemCount() - 1)).getChildAt(0)).getText().toString();
    }

    /** Answers the confirm dialog on screen. */
    protected static void confirm(FragmentActivity activity, boolean sure) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("DialogNotice");
        tap(dialog.getView().findViewById(sure ? R.id.dialog_positive : R.id.dialog_negative));
        settle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The user's answer to the system's permission request of an RxPermissions screen. */
    protected static void answerPermissions(Activity activity, boolean granted, String... permissions) {
        if (granted) {
            shadowOf(app()).grantPermissions(permissions);
        }
        int[] results = new int[permissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.getFragmentManager().findFragmentByTag("RxPermissions").onRequestPermissionsResult(42, permissions, results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A screen of the given kind that notes each call its presenter makes on it, marking those
     * that come off the main thread.
     */
    protected static <V> V screen(Class<V> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName() + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
            return null;
        }));
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The next screen the app started, which must be of the given class, opened as Android would. */
    protected static <T extends Activity> T follow(Class<T> type) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no screen started, expected " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static Class<?> nextScreen() {
        Intent intent = shadowOf(app()).peekNextStartedActivity();
        return intent == null ? null : classOf(intent);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
