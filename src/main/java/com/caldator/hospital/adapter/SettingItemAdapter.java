package com.caldator.hospital.adapter;

import android.support.annotation.Nullable;
import android.widget.Switch;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldator.hospital.R;
import com.caldator.hospital.model.SettingItemModel;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SettingItemAdapter extends BaseQuickAdapter<SettingItemModel, BaseViewHolder> {
    public SettingItemAdapter(@Nullable List<SettingItemModel> data) {
        super(R.layout.layout_setting_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SettingItemModel item) {
        helper.setText(R.id.settings_label,item.getProperty_name());
        Switch aSwitch = helper.getView(R.id.settings_switch);
        // Only the exact string "1" turns the switch on; null or any other value shows it off. A
        // recycled row drops its earlier item's listener first, so setting the switch changes no
        // item.
        aSwitch.setOnCheckedChangeListener(null);
        aSwitch.setChecked("1".equals(item.getCarer_property_value()));
        // Each toggle writes "1" or "0" back into the bound item, then posts that same item to the
        // default EventBus.
        aSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            item.setCarer_property_value(isChecked?"1":"0");
            EventBus.getDefault().post(item);
        });
    }
}
