/*
 * Binds each CityModel to an item_city row, showing only its area name in the city_name view.
 */
package com.caldator.hospital.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.caldator.hospital.R;
import com.caldator.hospital.model.CityModel;

import java.util.List;

public class CityListAdapter extends BaseQuickAdapter<CityModel,BaseViewHolder> {
    public CityListAdapter(@Nullable List<CityModel> data) {
        super(R.layout.item_city,data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CityModel item) {
        // A null area name passes straight to setText, which leaves the label blank.
        helper.setText(R.id.city_name,item.getArea_name());
    }
}
