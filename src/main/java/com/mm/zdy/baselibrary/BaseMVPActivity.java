package com.mm.zdy.baselibrary;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the screens driven by a presenter: sets the layout, creates the presenter, then lets the
 * screen bind its views. Also owns the loading dialog and the navigation helpers.
 */
public abstract class BaseMVPActivity<P> extends AppCompatActivity {

    protected P presenter;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        presenter = createPresenter();
        initView();
    }

    protected abstract P createPresenter();

    public abstract int getLayout();

    public abstract void initView();

    /**
     * Opens the given screen on top of this one.
     */
    public void turnToNextActivity(Class<?> cls) {
        turnToNextActivity(cls, null);
    }

    public void turnToNextActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Opens the given screen in place of this one.
     */
    public void turnToNext(Class<?> cls) {
        turnToNext(cls, null);
    }

    public void turnToNext(Class<?> cls, Bundle bundle) {
        turnToNextActivity(cls, bundle);
        finish();
    }

    /**
     * Runs on the main thread, whichever thread calls it.
     */
    public void showDialogLoading() {
        runOnUiThread(() -> {
            if (isFinishing()) {
                return;
            }
            if (loadingDialog == null) {
                loadingDialog = new ProgressDialog(this);
                loadingDialog.setMessage("加载中...");
                loadingDialog.setCancelable(false);
            }
            loadingDialog.show();
        });
    }

    public void disDialogLoading() {
        runOnUiThread(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }
}
