package com.caldator.hospital;

import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as the launcher does, in its host (Robolectric), and tells which screen it lands
 * on. The server address is the stand-in's: -Dplatform.url=... names a running one, else the one
 * the host started. Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTestBase {

    @Test
    public void start() {
        String url = System.getProperty("platform.url");
        if (url != null) {
            SharedPreferencesUtils.setString(app(), "ADDRESSURL", url);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Started " + main.getLocalClassName() + " against "
                + ContractApplication.getBaseUrlInterface().returnBaseUrl() + "; landed on " + nextScreen().getSimpleName());
    }
}
