/*
 * Fills item_hospital rows from HospitalModel data: name, level and address text, plus a check
 * image that reflects the item's selection flag. The name's maximum width is set again on every
 * bind, based on the screen width.
 */
package com.caldator.hospital.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldator.hospital.R;
import com.caldator.hospital.model.HospitalModel;
import com.mm.zdy.baselibrary.utils.DensityUtils;

import java.util.List;

public class HospitalHomeListAdapter extends BaseQuickAdapter<HospitalModel,BaseViewHolder> {

    public HospitalHomeListAdapter(@Nullable List<HospitalModel> data) {
        super(R.layout.item_hospital,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, HospitalModel item) {
        TextView hospital_name = helper.getView(R.id.hospital_name);
        // Caps the name at the screen width minus 100dp converted to pixels; for example, a 1080px
        // screen at density 3 gives 1080 − 300 = 780px.
        hospital_name.setMaxWidth((int) (DensityUtils.getWidth(hospital_name.getContext())-DensityUtils.dp2px(hospital_name.getContext(),100)));

        ImageView hospital_check = helper.getView(R.id.hospital_check);
        // Only is_select equal to 1 shows the checked icon; 0 or any other value shows the
        // unchecked one.
        hospital_check.setImageResource(item.getIs_select() == 1?R.mipmap.icon_check_true:
                R.mipmap.icon_check_false);

        helper.setText(R.id.hospital_name,item.getHospital_name());
        helper.setText(R.id.hospital_level,item.getLevel_name());
        helper.setText(R.id.hospital_address,item.getAddress());
    }
}
