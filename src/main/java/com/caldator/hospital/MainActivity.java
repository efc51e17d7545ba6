/*
 * Hosts the three-tab main screen and gates it on login. On each resume it checks the stored login
 * flag and token, sends the user to the login screen when either is missing, and otherwise asks
 * the presenter to check the token. A valid result is written to SharedPreferences, routed by
 * certification status, and passed on to the home and order fragments; while no INSTALLED flag is
 * stored, it also offers the guide. The ViewPager and TabLayout share one fragment list and three
 * parallel arrays of titles and icons, all indexed by tab position. The activity also registers
 * EventBus subscribers, a connectivity receiver and a bound RabbitService, and releases all of
 * them in onDestroy.
 */
package com.caldator.hospital;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.ToastUtils;
import com.caldator.hospital.activity.GuideActivity;
import com.caldator.hospital.activity.LoginActivity;
import com.caldator.hospital.activity.MessageListActivity;
import com.caldator.hospital.activity.RecognitionActivity;
import com.caldator.hospital.config.KeyInterface;
import com.caldator.hospital.contract.MainContract;
import com.caldator.hospital.fragment.FragmentHome;
import com.caldator.hospital.fragment.FragmentMine;
import com.caldator.hospital.fragment.FragmentOrder;
import com.caldator.hospital.model.CityModel;
import com.caldator.hospital.model.ReceiveMessage;
import com.caldator.hospital.model.UserInfo;
import com.caldator.hospital.receiver.NetworkChange;
import com.caldator.hospital.service.RabbitService;
import com.caldator.hospital.view.DialogNotice;
import com.mm.zdy.baselibrary.BaseMVPActivity;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 工程主页
 * */


public class MainActivity extends BaseMVPActivity<MainContract.MainPresenter> implements MainContract.MainView {
    /**
     * Holds the home, order and mine fragments in tab order. onResume and tokenValid cast indexes
     * 0 and 1 to FragmentHome and FragmentOrder, so this order must stay in step with
     * displayViewPager.
     */
    private List<Fragment> fragmentList;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * The title and both icon arrays are indexed by tab position, so each needs exactly one entry
     * per fragment in fragmentList for getTabView and updateMenu to work.
     */
    private String[] menuList = {"首页", "订单", "我的"};
    private int[] menuIconTrueList = {R.mipmap.icon_true_home, R.mipmap.icon_true_order, R.mipmap.icon_true_mine};
    private int[] menuIconFalseList = {R.mipmap.icon_false_home, R.mipmap.icon_false_order, R.mipmap.icon_false_mine};
    private ViewPagerAdapter fragmentsAdapter;
    /**
     * Index of the highlighted tab; it starts at 0 so the first updateMenu call highlights the
     * home tab.
     */
    private int selectPosition = 0;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show the hint.
     */
    private long exitTime = 0;
    /**
     * Stays null until onServiceConnected runs, so getRabbitService can return null shortly after
     * the screen starts.
     */
    private RabbitService rabbitService;
    private NetworkChange networkChange;
    private DialogNotice dialogNotice;

    /**
     * 初始化View
     */
    @Override
    public void initView() {

        viewPager = this.findViewById(R.id.main_viewPager);
        tabLayout = this.findViewById(R.id.main_tabLayout);

        // Runs after both views are found because it sets the adapter and tabs on them, and it
        // fills fragmentList, which onResume and tokenValid index.
        displayViewPager();
        // Needed for the exit and toMessage subscribers; it pairs with the unregister call in
        // onDestroy.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkChange = new NetworkChange();
        // Connectivity broadcasts reach NetworkChange until onDestroy unregisters it.
        registerReceiver(networkChange, intentFilter);
        bindServiceIntent();

    }

    private void bindServiceIntent() {
        Intent intent = new Intent(getApplicationContext(), RabbitService.class);
        // BIND_AUTO_CREATE starts the service if it is not running; binding is asynchronous, so
        // rabbitService is set later by serviceConnection.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A missing or false login flag sends the user to login and resets both data fragments;
        // the return skips the token check entirely.
        if (!SharedPreferencesUtils.getBoolean(getApplicationContext(), KeyInterface.LOGIN)) {
            turnToNextActivity(LoginActivity.class);
            ((FragmentHome) fragmentList.get(0)).logOut();
            ((FragmentOrder) fragmentList.get(1)).logOut();
            return;
        }
        // REFRESH is a one-shot flag: it is cleared before the fragments reset, so each time it is
        // set causes exactly one reset.
        if (SharedPreferencesUtils.getBoolean(getApplicationContext(), "REFRESH")) {
            SharedPreferencesUtils.setBoolean(getApplicationContext(), "REFRESH", false);
            ((FragmentHome) fragmentList.get(0)).logOut();
            ((FragmentOrder) fragmentList.get(1)).logOut();
        }
        String accessToken = SharedPreferencesUtils.getString(getApplicationContext(), "TOKEN");

        // TextUtils.isEmpty treats both null and "" as no token, so either case counts as logged
        // out.
        if (TextUtils.isEmpty(accessToken)) {
            turnToNextActivity(LoginActivity.class);
        } else {
            // tokenValid and tokenInValid are the MainView callbacks that handle the outcome of
            // this check.
            presenter.checkToken(accessToken, this);
        }
    }

    /**
     * 获取P层
     */
    @Override
    protected MainContract.MainPresenter createPresenter() {
        return new MainContract.MainPresenter(this);
    }


    /**
     * ViewPager显示的页面
     */
    public void displayViewPager() {
        fragmentList = new ArrayList<>();
        fragmentList.add(new FragmentHome());
        fragmentList.add(new FragmentOrder());
        fragmentList.add(new FragmentMine());

        fragmentsAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(fragmentsAdapter);
        // setupWithViewPager creates one tab per adapter page, so it must come before the loop
        // that fetches tabs by index.
        tabLayout.setupWithViewPager(viewPager);
        // With three pages, a limit of 3 keeps every page attached while it is off screen.
        viewPager.setOffscreenPageLimit(3);
        // Replaces each tab's default view with the item_menu layout; updateMenu later looks up
        // menu_title and menu_icon inside it.
        for (int i = 0; i < fragmentsAdapter.getCount(); i++) {
            //  TabLayout 菜单添加自定义菜单样式
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(fragmentsAdapter.getTabView(i));
        }
        // 菜单选择监听
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                selectPosition = i;
                updateMenu();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Colors the tabs once for selectPosition 0, since the listener above only runs when the
        // page changes.
        updateMenu();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_main;
    }

    /**
     * 更新菜单
     */
    private void updateMenu() {
        // Restyles every tab on each selection. For example, with tab 1 selected, tab 1 gets
        // colorPrimary and its "true" icon, while tabs 0 and 2 get color_BEC5CC and their "false"
        // icons.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View view = tab.getCustomView();
            TextView titleView = view.findViewById(R.id.menu_title);
            ImageView iconView = view.findViewById(R.id.menu_icon);

            if (i == selectPosition) {
                titleView.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                iconView.setImageResource(menuIconTrueList[i]);
            } else {
                titleView.setTextColor(ContextCompat.getColor(this, R.color.color_BEC5CC));
                iconView.setImageResource(menuIconFalseList[i]);
            }
        }


    }

    /**
     * tableLayout适配器
     */
    public class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instances, so the pager shows the same fragments that
            // MainActivity casts and calls directly.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }


        public View getTabView(int position) {
            // Inflated with no parent. Every tab starts with its unselected icon, and updateMenu
            // applies the selected state afterwards.
            View tabView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_menu, null);
            TextView titleView = tabView.findViewById(R.id.menu_title);
            ImageView iconView = tabView.findViewById(R.id.menu_icon);

            titleView.setText(menuList[position]);
            iconView.setImageResource(menuIconFalseList[position]);

            return tabView;
        }
    }

    /**
     * Token有效
     */
    @Override
    public void tokenValid(UserInfo userInfo) {
        // Stores the profile JSON, the login flag, the online state taken from the hire flag, the
        // returned token, the user id and the API url, so later resumes and other screens read
        // fresh values.
        SharedPreferencesUtils.setString(getApplicationContext(), "USERINFO", JSONObject.toJSONString(userInfo));
        SharedPreferencesUtils.setBoolean(getApplicationContext(), KeyInterface.LOGIN, true);
        SharedPreferencesUtils.setInt(getApplicationContext(), "ONLINE", userInfo.getHire_flag());
        SharedPreferencesUtils.setString(getApplicationContext(), "TOKEN", userInfo.getToken());
        SharedPreferencesUtils.setString(getApplicationContext(), "USERID", "" + userInfo.getCarer_id());
        SharedPreferencesUtils.setString(getApplicationContext(), "ADD_2", userInfo.getApi_url());
        try {
            // A default city is stored only when none has been chosen; an existing SELECTCITY
            // value is kept.
            if (TextUtils.isEmpty(SharedPreferencesUtils.getString(this, "SELECTCITY"))) {
                CityModel cityModel = new CityModel();
                cityModel.setArea_name(userInfo.getDefault_city_name());
                cityModel.setCity_id(userInfo.getDefault_city_id());
                SharedPreferencesUtils.setString(this, "SELECTCITY", JSONObject.toJSONString(cityModel));
            }
            // Status "0" opens recognition, while "1" and "3" return to login with a toast, and
            // each returns before the fragment refresh. Any other value, including null, falls
            // through.
            if ("0".equals(userInfo.getCert_status())) {
                turnToNextActivity(RecognitionActivity.class);
                return;
            } else if ("1".equals(userInfo.getCert_status())) {
                turnToNextActivity(LoginActivity.class);
                ToastUtils.showShort("认证正在审核中");
                return;
            } else if ("3".equals(userInfo.getCert_status())) {
                turnToNextActivity(LoginActivity.class);
                ToastUtils.showShort("认证审核失败，请联系客服");
                return;
            }
        } catch (NullPointerException e) {
            // A NullPointerException in the block above is only logged, and the method carries on
            // to the fragment refresh.
            e.printStackTrace();
        }
        ((FragmentHome) fragmentList.get(0)).tokenValid();
        ((FragmentOrder) fragmentList.get(1)).tokenValid();
        // The INSTALLED flag is set right after the guide offer is shown, so later valid checks
        // skip the offer.
        if (!SharedPreferencesUtils.getBoolean(this, "INSTALLED")) {
            showDialog();
            SharedPreferencesUtils.setBoolean(this, "INSTALLED", true);
        }
    }

    /**
     * Token无效
     */
    @Override
    public void tokenInValid() {
        // Goes to login without clearing any stored values.
        turnToNextActivity(LoginActivity.class);
    }

    @Override
    public void showLoading() {
        showDialogLoading();
    }

    @Override
    public void disLoading() {
        disDialogLoading();
    }

    /**
     * 退出
     */
    @Override
    public void onBackPressed() {
        // For example, a first press at t=10000 ms shows the hint; a second press at t=11500 ms
        // differs by 1500, which is not over 2000, so the app exits.
        if (System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // Takes the same path as an "exit" String posted on EventBus.
            exit("exit");
        }
    }

    /**
     * Ends the whole process on the "exit" String posted on the default EventBus; other Strings,
     * such as the camera screen's "close", are left to their own screens.
     */
    @Subscribe
    public void exit(String str) {
        if (!"exit".equals(str)) {
            return;
        }
        finish();
        System.exit(0);
    }

    @Subscribe
    public void toMessage(ReceiveMessage receiveMessage) {

        // Any posted ReceiveMessage opens the message list; the event's content is not read.
        turnToNextActivity(MessageListActivity.class);
    }

    private void showDialog() {
        // The dialog is created lazily and reused; the isAdded check stops a second show while it
        // is already attached.
        if (dialogNotice == null) {
            dialogNotice = new DialogNotice();
        }
        if(dialogNotice.isAdded()){
            return;
        }
        // Only a confirm opens the guide, and AutoBack true makes the guide close itself shortly
        // after its last page is reached.
        dialogNotice.setListener(isConfirmed -> {
            if (!isConfirmed) {
                return;
            }
            Intent intent = new Intent(MainActivity.this, GuideActivity.class);
            Bundle bundle = new Bundle();
            bundle.putBoolean("AutoBack", true);
            intent.putExtras(bundle);
            startActivity(intent);
        });
        Bundle bundle = new Bundle();
        bundle.putString("title", "温馨提醒");
        bundle.putString("content", "是否进入新手引导？");
        bundle.putString("sub_content", "快速学习如何使用本应用");
        // The arguments are set before show so the dialog has its title and texts when it is
        // displayed.
        dialogNotice.setArguments(bundle);
        dialogNotice.show(getSupportFragmentManager(), "DialogNotice");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (networkChange != null) {
            unregisterReceiver(networkChange);
        }

        // Pairs with bindServiceIntent; the receiver is unregistered only when it was created.
        unbindService(serviceConnection);
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // rabbitService keeps its last value here; it is not reset to null on disconnect.
            Log.e("ServiceDisconnect", "onServiceDisconnected");
        }


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.e("ServiceDisconnect", "onServiceConnected");
            // The cast requires that the binder is RabbitService's MyBinder, which holds for a
            // local bind to that service.
            RabbitService.MyBinder binder = (RabbitService.MyBinder) service;
            rabbitService = binder.getService();
        }
    };

    public RabbitService getRabbitService() {
        return rabbitService;
    }
}
