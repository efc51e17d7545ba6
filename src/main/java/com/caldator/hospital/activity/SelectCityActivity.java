/*
 * Shows a three-column grid of cities fetched by the presenter and lets the user pick one.
 * initView asks the presenter for the list using the stored ADD_2 and TOKEN preferences, and
 * showCityList fills the list the adapter already holds. Tapping a city saves it as JSON under
 * SELECTCITY, posts the same model on the default EventBus and closes the screen.
 */
package com.caldator.hospital.activity;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.ToastUtils;
import com.caldator.hospital.R;
import com.caldator.hospital.adapter.CityListAdapter;
import com.caldator.hospital.contract.CityContract;
import com.caldator.hospital.model.CityModel;
import com.caldator.hospital.util.FastDoubleClick;
import com.caldator.hospital.view.SimplePaddingDecoration;
import com.mm.zdy.baselibrary.BaseMVPActivity;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SelectCityActivity extends BaseMVPActivity<CityContract.CityPresenter> implements CityContract.CityView, View.OnClickListener {
    private ImageView cityListBack;
    private RecyclerView cityList;
    private CityListAdapter cityListAdapter;
    /**
     * The same list instance is handed to the adapter, so adapter positions index straight into it
     * and notifyDataSetChanged is enough after adding items.
     */
    private List<CityModel> cityModelList = new ArrayList<>();

    @Override
    protected CityContract.CityPresenter createPresenter() {
        return new CityContract.CityPresenter(this);
    }

    @Override
    public int getLayout() {
        return R.layout.activity_select_city;
    }

    @Override
    public void initView() {
        cityListBack = findViewById(R.id.city_list_back);
        cityList = findViewById(R.id.city_list);
        initRecyclerView();
        cityListBack.setOnClickListener(this);
        String token = SharedPreferencesUtils.getString(this, "TOKEN");
        presenter.loadCity(SharedPreferencesUtils.getString(this, "ADD_2"), token);
    }

    private void initRecyclerView() {
        cityList.setLayoutManager(new GridLayoutManager(this, 3));
        // Adds spacing of 40 between grid cells through SimplePaddingDecoration.
        cityList.addItemDecoration(new SimplePaddingDecoration(this, 40));
        cityList.setAdapter(cityListAdapter = new CityListAdapter(cityModelList));
        cityListAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The city is stored before the event is posted, so a subscriber that reads SELECTCITY
            // while handling the event already sees the new choice.
            SharedPreferencesUtils.setString(getApplicationContext(), "SELECTCITY", JSONObject.toJSONString(cityModelList.get(position)));
            EventBus.getDefault().post(cityModelList.get(position));
            finish();
        });
    }

    @Override
    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    @Override
    public void showCityList(List<CityModel> list) {
        // Appends to the current items rather than replacing them, and a null list leaves the grid
        // unchanged.
        if (null != list) {
            cityModelList.addAll(list);
            cityListAdapter.notifyDataSetChanged();
        }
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
    public void onClick(View v) {
        // Drops taps that follow too quickly on a previous one, so a double tap cannot finish the
        // screen twice.
        if (FastDoubleClick.isFastClick()) {
            return;
        }
        if (v.getId() == R.id.city_list_back) {
            finish();
        }
    }
}
