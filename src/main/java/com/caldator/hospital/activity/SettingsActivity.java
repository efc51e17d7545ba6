/*
 * Shows the app version, a notification-sound switch and a server-driven list of user settings,
 * with links to the guide and to logout. initView loads the list through the presenter using the
 * base URL, USERID and TOKEN. It then registers on EventBus so that setCheck receives posted
 * SettingItemModel events until onDestroy unregisters. Each such event sends the changed value
 * back through the presenter. The SWITCH_NOTIFICATION_SOUND flag is written both by the local
 * switch and by a posted setting whose name passes the check in setCheck.
 */
package com.caldator.hospital.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.example.networklibrary.ToastUtils;
import com.caldator.hospital.ContractApplication;
import com.caldator.hospital.R;
import com.caldator.hospital.adapter.SettingItemAdapter;
import com.caldator.hospital.config.KeyInterface;
import com.caldator.hospital.contract.SettingContract;
import com.caldator.hospital.model.OnLine;
import com.caldator.hospital.model.SettingItemModel;
import com.caldator.hospital.view.SimplePaddingDecoration;
import com.mm.zdy.baselibrary.BaseMVPActivity;
import com.mm.zdy.baselibrary.utils.AppUtil;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SettingsActivity extends BaseMVPActivity<SettingContract.SettingPresenter> implements SettingContract.SettingView, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private RecyclerView recyclerView;
    private ImageView backImg;
    private TextView settingsVersion;
    private TextView settingsGuide;
    private Button fragmentLogout;
    private List<SettingItemModel> settingItemModelList = new ArrayList<>();
    private SettingItemAdapter settingItemAdapter;
    private Switch switch1;

    @Override
    protected SettingContract.SettingPresenter createPresenter() {
        return new SettingContract.SettingPresenter(this);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_settings;
    }

    @Override
    public void initView() {
        backImg = findViewById(R.id.settings_back);
        settingsVersion = findViewById(R.id.settings_version);
        settingsGuide = findViewById(R.id.settings_guide);
        fragmentLogout = findViewById(R.id.fragment_logout);
        switch1 = findViewById(R.id.settings_switch_1);
        recyclerView = findViewById(R.id.settings_recyclerView);
        // The listener is attached before setChecked below, so restoring the saved state can
        // trigger onCheckedChanged, which just writes the same value back.
        switch1.setOnCheckedChangeListener(this);
        recyclerView.setAdapter(settingItemAdapter = new SettingItemAdapter(settingItemModelList));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SimplePaddingDecoration(this, 1));
        fragmentLogout.setOnClickListener(this);
        backImg.setOnClickListener(this);
        settingsGuide.setOnClickListener(this);
        // Defaults to true, so the sound is on until the user or a posted setting turns it off.
        boolean soundOn = SharedPreferencesUtils.getBoolean(this, "SWITCH_NOTIFICATION_SOUND", true);
        switch1.setChecked(soundOn);
        try {
            // The version name is shown with a "V" prefix, so "1.2.0" is displayed as "V1.2.0".
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            settingsVersion.setText("V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the label keeps whatever text the layout gives it.
            e.printStackTrace();
        }
        String token = SharedPreferencesUtils.getString(getApplicationContext(), "TOKEN");
        // Fetches the setting items for the stored USERID; showSettingItem receives the result.
        presenter.getSettingItem(ContractApplication.getBaseUrlInterface().returnBaseUrl(), SharedPreferencesUtils.getString(this, "USERID"), token);
        // Registration is paired with unregister in onDestroy; while registered, every
        // SettingItemModel posted on the default bus reaches setCheck.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onClick(View v) {
        if (AppUtil.isDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.settings_back:
                finish();
                break;
            case R.id.settings_guide:
                Intent intent = new Intent(this, GuideActivity.class);
                Bundle bundle = new Bundle();
                // Passes AutoBack as false to the guide screen.
                bundle.putBoolean("AutoBack", false);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.fragment_logout:
                // Logout order matters: first ONLINE is set to 0, then OnLine is posted, then the
                // KeyInterface.LOGIN flag is cleared. Only after that does the login screen open
                // and this one close.
                SharedPreferencesUtils.setInt(this, "ONLINE", 0);
                EventBus.getDefault().post(new OnLine());
                SharedPreferencesUtils.setBoolean(this, KeyInterface.LOGIN, false);
                turnToNextActivity(LoginActivity.class);
                finish();
                break;
        }
    }

    /**
     * Runs for every SettingItemModel posted on the default bus. The server update below is sent
     * for every item, and the local sound flag is changed only for an item whose property name
     * contains the given text.
     */
    @Subscribe
    public void setCheck(SettingItemModel settingItemModel) {
        if (settingItemModel.getProperty_name().contains("提示")) {
            // Sound is on only when the value is exactly "1"; "0", any other text or null turns it
            // off.
            SharedPreferencesUtils.setBoolean(this, "SWITCH_NOTIFICATION_SOUND", "1".equals(settingItemModel.getCarer_property_value()));
        }
        String token = SharedPreferencesUtils.getString(getApplicationContext(), "TOKEN");
        presenter.setting(ContractApplication.getBaseUrlInterface().returnBaseUrl(), settingItemModel.getCarer_property_id(), settingItemModel.getCarer_property_value(), token);
    }

    @Override
    public void showSettingItem(List<SettingItemModel> list) {
        // Replaces the whole list with the new items; a null result keeps the items already shown.
        if (null != list) {
            settingItemModelList.clear();
            settingItemModelList.addAll(list);
            settingItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void showLoading() {
        showDialogLoading();
    }

    @Override
    public void disLoading() {
        disDialogLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the local preference changes; the server-side settings list is not updated from
        // this switch.
        SharedPreferencesUtils.setBoolean(this, "SWITCH_NOTIFICATION_SOUND", isChecked);
    }
}
