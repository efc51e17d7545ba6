package com.mm.zdy.baselibrary;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens that have no presenter and build their own content.
 */
public class BaseActivity extends AppCompatActivity {
}
