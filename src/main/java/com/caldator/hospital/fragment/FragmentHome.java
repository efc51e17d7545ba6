/*
 * Shows a searchable, paged list of hospitals for one city and lets the user pick hospitals while
 * offline, then go online or offline for order pushes. The presenter fetches hospital pages, the
 * online hospital IDs and the pending orders, and answers through the view callbacks here, which
 * update hospitalModelList, selectHospitalId and the bottom button. SharedPreferences holds shared
 * state under keys such as "ONLINE", "DEALLING_ORDER", "HOSPITAL_IDS", "SELECTCITY", "TOKEN",
 * "USERID" and "ADD_2", and refreshBtn repaints from those values. EventBus delivers city changes
 * and reconnect or network events between registration in initView and unregistration in
 * onDestroyView. tokenValid, refreshData and refreshBtn touch views, so initView must have run
 * first.
 */
package com.caldator.hospital.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.example.networklibrary.ToastUtils;
import com.caldator.hospital.MainActivity;
import com.caldator.hospital.R;
import com.caldator.hospital.activity.MessageInfoActivity;
import com.caldator.hospital.activity.OrderInfoActivity;
import com.caldator.hospital.activity.SelectCityActivity;
import com.caldator.hospital.adapter.HospitalHomeListAdapter;
import com.caldator.hospital.constant.OrderStatus;
import com.caldator.hospital.contract.HomeFragmentContract;
import com.caldator.hospital.model.CityModel;
import com.caldator.hospital.model.HospitalModel;
import com.caldator.hospital.model.NetWorkStatus;
import com.caldator.hospital.model.OnLine;
import com.caldator.hospital.model.OrderInfoModel;
import com.caldator.hospital.model.OrderModel;
import com.caldator.hospital.model.ReconnectModel;
import com.caldator.hospital.util.FastDoubleClick;
import com.caldator.hospital.view.DialogNotice;
import com.caldator.hospital.view.SimplePaddingDecoration;
import com.mm.zdy.baselibrary.BaseMVPFragment;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FragmentHome extends BaseMVPFragment<HomeFragmentContract.HomePresenter> implements HomeFragmentContract.HomeView, View.OnClickListener {

    private TextView fragmentHomeAddress;
    private EditText fragmentHomeEdit;
    private TextView fragmentHomeTip;
    private RecyclerView fragmentHospitalList;
    private Button fragmentHomeBtn;
    private AppCompatActivity activity;
    private List<HospitalModel> hospitalModelList;
    private HospitalHomeListAdapter hospitalHomeListAdapter;
    /**
     * Page number sent to getHospitalList, starting at 1; showHospitalList clears the list only
     * when it is 1, so every new search, city change or text edit resets it.
     */
    private int index = 1;
    /**
     * Online flag, where 0 means offline; showOnLine only sets 0 or 1, and it is also reloaded
     * from the "ONLINE" preference.
     */
    private int onLine = 0;

    /**
     * Stays 0 until a city is read from "SELECTCITY" or posted through selectCity; the default
     * label set by setCity does not change it.
     */
    private int cityId = 0;
    private Intent rabbitServiceIntent;
    private int userId;
    /**
     * Becomes true after the first explicit search; after that, emptying the search box reloads
     * the unfiltered list.
     */
    private boolean doSearch = false;

    /**
     * Hospital IDs picked while offline and sent to startWork; getHospitalId replaces the whole
     * list, and item taps edit it one ID at a time.
     */
    private List<Integer> selectHospitalId = new ArrayList<>();
    private DialogNotice dialogNotice;

    @Override
    protected HomeFragmentContract.HomePresenter createPresenter() {
        return new HomeFragmentContract.HomePresenter(this);
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_home;
    }

    @Override
    public void initView(View rootView) {
        activity = (AppCompatActivity) getActivity();
        fragmentHomeAddress = rootView.findViewById(R.id.fragment_home_address);
        fragmentHomeEdit = rootView.findViewById(R.id.fragment_home_edit);
        fragmentHomeTip = rootView.findViewById(R.id.fragment_home_tip);
        fragmentHospitalList = rootView.findViewById(R.id.fragment_home_list);
        fragmentHomeBtn = rootView.findViewById(R.id.fragment_home_btn);
        fragmentHomeAddress.setOnClickListener(this);
        initSearchKey();
        hospitalModelList = new ArrayList<>();
        fragmentHospitalList.setLayoutManager(new LinearLayoutManager(activity));
        fragmentHospitalList.addItemDecoration(new SimplePaddingDecoration(getContext()));
        hospitalHomeListAdapter = new HospitalHomeListAdapter(hospitalModelList);
        fragmentHospitalList.setAdapter(hospitalHomeListAdapter);
        hospitalHomeListAdapter.disableLoadMoreIfNotFullPage(fragmentHospitalList);
        hospitalHomeListAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Taps are ignored while online, so the selection cannot change until the user goes
            // offline.
            if (onLine != 0)
                return;
            HospitalModel hospitalModel = hospitalModelList.get(position);
            // Flip the flag first; updateSelectHospitalId reads the new value to keep
            // selectHospitalId in step with the list.
            hospitalModel.setIs_select(hospitalModel.getIs_select() == 0 ? 1 : 0);
            hospitalHomeListAdapter.notifyItemChanged(position);
            updateSelectHospitalId(hospitalModel);
        });
        hospitalHomeListAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page counter is raised before refreshData, which sends it as the page to
                // fetch.
                index++;
                refreshData();
            }
        }, fragmentHospitalList);
        fragmentHomeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going online needs at least one selected hospital; going offline needs none.
                if (onLine == 0 && selectHospitalId.size() == 0) {
                    Snackbar.make(fragmentHospitalList, "请先选择医院", Snackbar.LENGTH_SHORT).show();
                    return;
                }
                showDialog();
            }
        });
        // Paired with the unregister call in onDestroyView, so events only reach a fragment whose
        // views exist.
        EventBus.getDefault().register(this);

    }

    private void initSearchKey() {
        fragmentHomeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int keyCode, KeyEvent event) {
                // Both ENTER down and up are consumed, but only the up event runs the search, so
                // one key press makes one request. The soft keyboard's action key comes without a
                // key event and searches at once.
                if (event == null || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        // Page 1 makes showHospitalList replace the old results instead of
                        // appending to them.
                        index = 1;
                        doSearch = true;
                        // Hides the keyboard before the request; getCurrentFocus must not be null
                        // here, or getWindowToken throws.
                        InputMethodManager imm = (InputMethodManager) fragmentHomeEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        refreshData();
                    }
                    return true;
                }
                return false;
            }
        });
        fragmentHomeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit resets paging, so the next load, from load-more or a search, starts
                // again at page 1.
                index = 1;
                // Example: after searching "abc", deleting all of its text reloads page 1 with an
                // empty keyword; before any search, clearing the box loads nothing.
                if (doSearch && TextUtils.isEmpty(s.toString())) {
                    refreshData();
                }
            }
        });
    }

    /**
     * Reads the user and token from preferences; "USERID" must hold a decimal integer, or
     * Integer.parseInt throws NumberFormatException. With an empty list it loads page one and the
     * online hospital IDs, and otherwise it fetches the pending orders and reconnects when online.
     */
    public void tokenValid() {
        setCity();
        String stringUserId = SharedPreferencesUtils.getString(activity == null ? getActivity() : activity, "USERID");
        String token = SharedPreferencesUtils.getString(activity == null ? getActivity() : activity, "TOKEN");
        onLine = SharedPreferencesUtils.getInt(activity, "ONLINE");
        userId = Integer.parseInt(stringUserId);
        if (hospitalModelList == null || hospitalModelList.isEmpty()) {
            refreshData();
            presenter.getHospitalOnline(SharedPreferencesUtils.getString(activity, "ADD_2"), userId, token);
        } else {
            presenter.getBookOrderList(SharedPreferencesUtils.getString(activity, "ADD_2"), userId, token);
            if (onLine == 1) {
                registerMsg();
            }
        }
    }

    /**
     * With no saved city only the default label is shown and cityId keeps its current value;
     * otherwise the saved JSON sets both the ID and the label.
     */
    private void setCity() {
        String cityJson = SharedPreferencesUtils.getString(activity, "SELECTCITY");
        if (TextUtils.isEmpty(cityJson)) {
            fragmentHomeAddress.setText("杭州");
        } else {
            CityModel cityModel = JSONObject.parseObject(cityJson, CityModel.class);
            cityId = cityModel.getCity_id();
            fragmentHomeAddress.setText(cityModel.getArea_name());
        }
    }

    /**
     * Sends the current box text and page; the answer arrives in showHospitalList.
     */
    private void refreshData() {
        String keyword = fragmentHomeEdit.getText().toString();
        presenter.getHospitalList(activity, SharedPreferencesUtils.getString(getContext(), "ADD_2"), cityId, userId, keyword, index);
    }


    @Override
    public void showToast(String msg) {
        ToastUtils.showShort(msg);
    }

    /**
     * Only the first order is kept as the pending order, and a null or empty list clears it;
     * refreshBtn then reads this key to show or hide the tip strip.
     */
    @Override
    public void showOrderList(List<OrderModel> orderList) {
        if (orderList != null && !orderList.isEmpty()) {
            SharedPreferencesUtils.setString(activity, "DEALLING_ORDER", JSONObject.toJSONString(orderList.get(0)));
        } else {
            SharedPreferencesUtils.setString(activity, "DEALLING_ORDER", "");
        }
        refreshBtn();
    }

    /**
     * Example: at index 3 a 10-item page is appended and load-more completes; at index 1 an empty
     * page clears the list, ends paging and shows the no-result footer.
     */
    @Override
    public void showHospitalList(List<HospitalModel> modelList) {
        if (index == 1) {
            hospitalModelList.clear();
        }
        if (modelList != null)
            hospitalModelList.addAll(modelList);

        // An empty page ends paging. An empty first page shows the no-result text. Later empty
        // pages add the footer with its layout text.
        if (modelList == null || modelList.isEmpty()) {
            hospitalHomeListAdapter.loadMoreEnd();
            hospitalHomeListAdapter.removeAllFooterView();
            TextView textView = (TextView) LayoutInflater.from(activity).inflate(R.layout.layout_footer_view, null);
            if (index != 1) {
                hospitalHomeListAdapter.addFooterView(textView);
            } else {
                textView.setText("未查询到结果");
                hospitalHomeListAdapter.addFooterView(textView);
            }
        } else {
            hospitalHomeListAdapter.removeAllFooterView();
            hospitalHomeListAdapter.loadMoreComplete();
        }
        hospitalHomeListAdapter.notifyDataSetChanged();
        hospitalHomeListAdapter.disableLoadMoreIfNotFullPage();
    }

    /**
     * Toggles the online state. Going offline saves 0, repaints the button and posts OnLine. Going
     * online saves 1 and asks for the online hospital IDs, whose reply in getHospitalId repaints
     * the button and connects.
     */
    @Override
    public void showOnLine() {
        if (onLine != 0) {
            onLine = 0;
            SharedPreferencesUtils.setInt(activity, "ONLINE", onLine);
            refreshBtn();
            EventBus.getDefault().post(new OnLine());
        } else {
            onLine = 1;
            SharedPreferencesUtils.setInt(activity, "ONLINE", onLine);
            String token = SharedPreferencesUtils.getString(activity, "TOKEN");
            presenter.getHospitalOnline(SharedPreferencesUtils.getString(activity, "ADD_2"), userId, token);
        }
    }

    /**
     * Replaces the selection with the server's IDs, saves it as JSON under "HOSPITAL_IDS", and
     * connects when the stored flag is 1.
     */
    @Override
    public void getHospitalId(List<Integer> ids) {
        selectHospitalId = ids;
        SharedPreferencesUtils.setString(activity, "HOSPITAL_IDS", JSONObject.toJSONString(selectHospitalId));
        refreshBtn();
        onLine = SharedPreferencesUtils.getInt(activity, "ONLINE");
        if (onLine == 1)
            registerMsg();
    }

    /**
     * Runs after the item's flag was flipped. Example: tapping hospital 7 sets is_select to 1 and
     * adds 7; tapping it again sets 0 and finds 7, so it is removed.
     */
    private void updateSelectHospitalId(HospitalModel hospitalModel) {
        if (selectHospitalId.contains(hospitalModel.getHospital_id())) {
            // This local index hides the page counter field, so paging is not touched. Removal is
            // by the position that indexOf returns.
            int index = selectHospitalId.indexOf(hospitalModel.getHospital_id());
            selectHospitalId.remove(index);
        } else {
            // Adds the ID only when the item is now selected, so a deselected item whose ID is
            // absent leaves the list unchanged.
            if (hospitalModel.getIs_select() == 1) {
                selectHospitalId.add(hospitalModel.getHospital_id());
            }
        }
    }

    /**
     * The host must be a MainActivity, or the cast throws ClassCastException; delayConnect starts
     * the message connection through its service.
     */
    private void registerMsg() {
        ((MainActivity) getActivity()).getRabbitService().delayConnect();
    }


    /**
     * Reads "ONLINE" from preferences rather than the field, so the button shows the last saved
     * state. While online, search and city choice are disabled.
     */
    private void refreshBtn() {
        int onLine = SharedPreferencesUtils.getInt(activity, "ONLINE");
        fragmentHomeBtn.setBackgroundResource(onLine == 0 ? R.drawable.drawable_btn_primary_shadow_bg : R.drawable.drawable_btn_gray_shadow_bg);
        fragmentHomeBtn.setText(onLine == 0 ? "上线接单" : "停止接单");
        fragmentHomeEdit.setFocusable(onLine == 0);
        fragmentHomeEdit.setFocusableInTouchMode(onLine == 0);
        fragmentHomeAddress.setEnabled(onLine == 0);


        String dealingOrder = SharedPreferencesUtils.getString(activity, "DEALLING_ORDER");

        ViewGroup.LayoutParams param = fragmentHomeTip.getLayoutParams();

        // With no pending order the tip strip shrinks to 20 pixels with no background, and the
        // button is shown.
        if (TextUtils.isEmpty(dealingOrder)) {
            fragmentHomeTip.setBackground(null);
            param.height = 20;
            fragmentHomeTip.setLayoutParams(param);
            fragmentHomeBtn.setVisibility(View.VISIBLE);
            return;
        }

        // The JSON was written from an OrderModel and is read back as OrderInfoModel; fastjson
        // fills the fields whose names match.
        OrderInfoModel orderInfoModel = JSONObject.parseObject(dealingOrder, OrderInfoModel.class);

        // The online button is hidden while the pending order has the STATUS_1, STATUS_2 or
        // STATUS_3 code.
        fragmentHomeBtn.setVisibility(
                orderInfoModel.getOrder_status() == OrderStatus.STATUS_1.getCode() ||
                        orderInfoModel.getOrder_status() == OrderStatus.STATUS_2.getCode() ||
                        orderInfoModel.getOrder_status() == OrderStatus.STATUS_3.getCode() ?
                        View.GONE : View.VISIBLE);

        fragmentHomeTip.setText("您有一条订单未处理");
        param.height = 100;
        fragmentHomeTip.setPadding(0, 20, 0, 20);
        fragmentHomeTip.setBackgroundColor(ContextCompat.getColor(activity, R.color.color_E5BF55));
        // A tap on the tip opens MessageInfoActivity for STATUS_1 and OrderInfoActivity for every
        // other status, passing the order ID.
        fragmentHomeTip.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("orderId", orderInfoModel.getOrder_id());
            if (OrderStatus.STATUS_1.getCode() == orderInfoModel.getOrder_status())
                ((MainActivity) activity).turnToNextActivity(MessageInfoActivity.class, bundle);
            else
                ((MainActivity) activity).turnToNextActivity(OrderInfoActivity.class, bundle);
        });
    }

    /**
     * One dialog instance is reused; the isAdded check stops a second show while it is still
     * attached.
     */
    private void showDialog() {
        if (dialogNotice == null) {
            dialogNotice = new DialogNotice();
        }

        if (dialogNotice.isAdded()) {
            return;
        }

        dialogNotice.setListener(new DialogNotice.ISureListener() {
            @Override
            public void onSureClick(boolean sure) {
                if (!sure)
                    return;
                String token = SharedPreferencesUtils.getString(getContext(), "TOKEN");
                // Passes the current onLine value, so the presenter knows which way to switch,
                // together with the current selection.
                presenter.startWork(SharedPreferencesUtils.getString(getContext(), "ADD_2"), onLine, userId, selectHospitalId, token);
            }
        });
        Bundle bundle = new Bundle();
        // Title and texts follow the direction of the switch, chosen by the current onLine value.
        bundle.putString("title", onLine == 0 ? "上线确认" : "下线确认");
        bundle.putString("content", onLine == 0 ? "将为您推送所选医院的订单" : "您确定要停止接收推送信息吗？");
        bundle.putString("sub_content", onLine == 0 ? "上线后请不要关闭app" : "下线后可关闭app");
        dialogNotice.setArguments(bundle);
        dialogNotice.show(activity.getSupportFragmentManager(), "DialogNotice");
    }

    /**
     * Resets paging, empties the list at once so the old city's rows vanish, and reloads; the
     * address label is not changed here.
     */
    @Subscribe
    public void selectCity(CityModel cityModel) {
        cityId = cityModel.getCity_id();
        index = 1;
        hospitalModelList.clear();
        hospitalHomeListAdapter.notifyDataSetChanged();
        refreshData();
    }


    @Override
    public void onClick(View v) {
        // Repeated fast taps are dropped, so the city screen is not opened twice.
        if (FastDoubleClick.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.fragment_home_address:
                ((MainActivity) activity).turnToNextActivity(SelectCityActivity.class);
                break;
        }
    }

    @Override
    public void showLoading() {
        ((MainActivity) activity).showDialogLoading();
    }

    @Override
    public void disLoading() {
        ((MainActivity) activity).disDialogLoading();
    }


    /**
     * Any reconnect request restarts the message connection through MainActivity.
     */
    @Subscribe
    public void reconnectRabbitmq(ReconnectModel reconnectModel) {
        registerMsg();
    }

    /**
     * Each network status event also restarts the connection, whatever the status holds.
     */
    @Subscribe
    public void networkStatus(NetWorkStatus netWorkStatus) {
        registerMsg();
    }


    @Override
    public void onDestroyView() {
        // Unregisters before the view is torn down, since the handlers touch views and the
        // adapter.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    /**
     * An empty list makes the next tokenValid take its first-load branch, reloading page one and
     * the online hospital IDs.
     */
    public void logOut() {
        if (hospitalModelList != null) {
            hospitalModelList.clear();
        }
    }

    private void test() {
        // Fires after 2 seconds, then every 3 seconds, and stops after five ticks; each tick calls
        // presenter.postMsg.
        Observable.interval(2, 3, TimeUnit.SECONDS)
                .take(5)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        presenter.postMsg();
                    }
                });
    }

}
