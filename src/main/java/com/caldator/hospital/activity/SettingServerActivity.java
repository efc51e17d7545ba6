/*
 * Lets the user type a server address and stores it under ADDRESSURL in shared preferences. A
 * non-empty entry is saved and the string "exit" is then posted on the default EventBus. This
 * screen does not finish itself after saving.
 */
package com.caldator.hospital.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.example.networklibrary.ToastUtils;
import com.caldator.hospital.R;
import com.mm.zdy.baselibrary.utils.AppUtil;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

import org.greenrobot.eventbus.EventBus;

public class SettingServerActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView backImg;
    private EditText settingsServer;
    private Button setServerBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_server);
        backImg = findViewById(R.id.settings_server_back);
        setServerBtn = findViewById(R.id.settings_server_btn);
        settingsServer = findViewById(R.id.settings_server);
        backImg.setOnClickListener(this);
        setServerBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored so the address is not saved and "exit" is not posted
        // twice.
        if (AppUtil.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.settings_server_back:
                finish();
                break;
            case R.id.settings_server_btn:
                setAction();
                break;
        }
    }

    private void setAction() {
        String serverStr = settingsServer.getText().toString();
        // Only emptiness is checked: the text is saved exactly as typed, with any surrounding
        // spaces or malformed address kept.
        if (TextUtils.isEmpty(serverStr)) {
            ToastUtils.showShort("请输入服务地址");
            return;
        }
        SharedPreferencesUtils.setString(this, "ADDRESSURL", serverStr);
        // Posted only after the address is written, so anything reacting to this event can already
        // read the new value.
        EventBus.getDefault().post("exit");
    }
}
