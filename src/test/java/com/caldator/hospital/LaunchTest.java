package com.caldator.hospital;

import com.caldator.hospital.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LaunchTest extends AppTestBase {

    @Test
    public void withoutSessionTheLauncherOpensSignIn() {
        Robolectric.buildActivity(MainActivity.class).setup();
        follow(LoginActivity.class);
    }
}
