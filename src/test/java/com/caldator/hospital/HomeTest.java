/*
 * Drives the home tab after sign-in against the seeded platform data: choosing hospitals and going
 * online and offline, keyword search, the pending-order tip, and city selection with paging. Each
 * test runs signInWithoutGuide first, which sets INSTALLED before signIn and then keeps the tab's
 * hospital list. Assertions check the app's views, its shared preferences and the platform's
 * stored carer and order records, so a change on either side shows up here.
 */
package com.caldator.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caldator.hospital.activity.MessageInfoActivity;
import com.caldator.hospital.activity.OrderInfoActivity;
import com.caldator.hospital.activity.SelectCityActivity;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class HomeTest extends AppTestBase {

    private MainActivity activity;
    private RecyclerView list;

    @Before
    public void signInWithoutGuide() {
        // Set before signIn so MainActivity already sees it on its first launch.
        SharedPreferencesUtils.setBoolean(app(), "INSTALLED", true);
        activity = signIn();
        list = activity.findViewById(R.id.fragment_home_list);
    }

    /**
     * A row counts as chosen when its check image was created from icon_check_true; row lays the
     * list out first so the holder exists.
     */
    private boolean checked(int position) {
        ImageView mark = row(list, position).findViewById(R.id.hospital_check);
        return shadowOf(mark.getDrawable()).getCreatedFromResId() == R.mipmap.icon_check_true;
    }

    @Test
    public void carerPicksHospitalsAndGoesOnlineAndOffline() {
        assertEquals("杭州", text(activity, R.id.fragment_home_address));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("杭州市第一人民医院", text(row(list, 0), R.id.hospital_name));
        assertEquals("三甲", text(row(list, 0), R.id.hospital_level));
        assertEquals("上城区浣纱路261号", text(row(list, 0), R.id.hospital_address));
        // The first hospital starts chosen and the second does not; tapping row 1 chooses it too,
        // giving two chosen rows.
        assertTrue(checked(0));
        assertFalse(checked(1));
        tap(row(list, 1));
        assertTrue(checked(1));

        tap(activity.findViewById(R.id.fragment_home_btn));
        confirm(activity, true);
        assertEquals(1, SharedPreferencesUtils.getInt(app(), "ONLINE"));
        // Going online sends the chosen ids, here 101 and 102 from rows 0 and 1, and the platform
        // stores them on the carer.
        assertEquals(Arrays.asList(101, 102), platform.carer(PHONE).getJSONArray("hospital_ids"));
        assertEquals("停止接单", text(activity, R.id.fragment_home_btn));
        // While online the city label is disabled and the search box unfocusable, and tapping row
        // 2 leaves it unchosen.
        assertFalse(activity.findViewById(R.id.fragment_home_address).isEnabled());
        assertFalse(activity.findViewById(R.id.fragment_home_edit).isFocusable());
        tap(row(list, 2));
        assertFalse(checked(2));
        // After a resume the order message view is visible while online; after going offline it is
        // gone.
        resumeMain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_order_msg).getVisibility());

        tap(activity.findViewById(R.id.fragment_home_btn));
        confirm(activity, true);
        // Going offline writes ONLINE 0 locally and hire_flag 0 on the platform's carer record.
        assertEquals(0, SharedPreferencesUtils.getInt(app(), "ONLINE"));
        assertEquals(0, platform.carer(PHONE).getIntValue("hire_flag"));
        assertEquals("上线接单", text(activity, R.id.fragment_home_btn));
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_order_msg).getVisibility());
    }

    @Test
    public void keywordSearchEmptyResultAndNoHospitalChosen() {
        EditText edit = activity.findViewById(R.id.fragment_home_edit);
        edit.requestFocus();
        // The shadow activity is told the focus explicitly before the search action is fired.
        shadowOf(activity).setCurrentFocus(edit);
        edit.setText("中医");
        // IME_ACTION_SEARCH runs the query; this keyword matches one hospital.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("杭州市中医院", text(row(list, 0), R.id.hospital_name));
        edit.setText("不存在");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
        // With no match the list holds one row whose first child shows the no-result text instead
        // of a hospital.
        assertEquals("未查询到结果", ((TextView) ((ViewGroup) row(list, 0)).getChildAt(0)).getText().toString());
        // Clearing the text, without any editor action, brings back all three hospitals once
        // settled.
        edit.setText("");
        settle();
        assertEquals(3, list.getAdapter().getItemCount());

        // Tapping row 0 unchooses the one preselected hospital, so the online button shows the
        // choose-a-hospital snackbar instead of a dialog.
        tap(row(list, 0));
        tap(activity.findViewById(R.id.fragment_home_btn));
        assertEquals("请先选择医院", text(activity, android.support.design.R.id.snackbar_text));
    }

    @Test
    public void pendingOrderTipOpensTheOrderByItsStatus() {
        // The order tip is filled on resume; with the seeded data it names one pending order and
        // the online button stays visible.
        resumeMain();
        assertEquals("您有一条订单未处理", text(activity, R.id.fragment_home_tip));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_home_btn).getVisibility());
        tap(activity.findViewById(R.id.fragment_home_tip));
        assertEquals("HG202612100003", follow(OrderInfoActivity.class).getIntent().getStringExtra("orderId"));

        // Setting status 1 and carer 1001, the signed-in user, on the platform's order makes the
        // next resume hide the online button and route the tip to MessageInfoActivity instead of
        // OrderInfoActivity.
        JSONObject grabbed = platform.order("HG202612160005");
        grabbed.put("order_status", 1);
        grabbed.put("carer_id", 1001);
        resumeMain();
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_home_btn).getVisibility());
        tap(activity.findViewById(R.id.fragment_home_tip));
        assertEquals("HG202612160005", follow(MessageInfoActivity.class).getIntent().getStringExtra("orderId"));
    }

    @Test
    public void chosenCityFillsTheHospitalList() {
        tap(activity.findViewById(R.id.fragment_home_address));
        SelectCityActivity cities = follow(SelectCityActivity.class);
        settle();
        RecyclerView grid = cities.findViewById(R.id.city_list);
        // The city picker is a grid three columns wide holding three cities.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(3, grid.getAdapter().getItemCount());
        tap(row(grid, 1));
        assertTrue(cities.isFinishing());
        settle();
        // The chosen city is stored as JSON under SELECTCITY; index 1 is Shanghai, whose list has
        // two hospitals.
        assertEquals("上海", JSONObject.parseObject(SharedPreferencesUtils.getString(app(), "SELECTCITY")).getString("area_name"));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("上海市第六人民医院", text(row(list, 0), R.id.hospital_name));
        resumeMain();
        // The address label shows the new city only after a resume.
        assertEquals("上海", text(activity, R.id.fragment_home_address));
    }

    @Test
    public void cityHospitalsPageOnAndAnotherCityEmptiesTheListAtOnce() {
        // Reaches into the platform's hospital array and appends 21 copies of the entry at index
        // 3, with ids 300 to 320.
        JSONArray hospitals = field(platform, "hospitals");
        for (int i = 0; i < 21; i++) {
            JSONObject hospital = (JSONObject) hospitals.getJSONObject(3).clone();
            hospital.put("hospital_id", 300 + i);
            hospitals.add(hospital);
        }
        tap(activity.findViewById(R.id.fragment_home_address));
        SelectCityActivity cities = follow(SelectCityActivity.class);
        settle();
        tap(row(cities.findViewById(R.id.city_list), 1));
        settle();
        // The first page holds 20 rows; each scroll to the end asks for more, and the count stops
        // at 24 with the no-more footer as its last row.
        assertEquals(20, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertEquals(23, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertEquals(24, list.getAdapter().getItemCount());
        assertEquals("没有更多了", footer(list));

        // Another city is picked while the list stands scrolled down; it is scrolled before the
        // new city's hospitals arrive.
        scrollToEnd(list);
        tap(activity.findViewById(R.id.fragment_home_address));
        cities = follow(SelectCityActivity.class);
        settle();
        // performClick skips tap's idling, and the list scrolls up 400 pixels before settle, so
        // the scroll lands while the new city's request is still pending; the first city's three
        // hospitals must then fill the list.
        row(cities.findViewById(R.id.city_list), 0).performClick();
        list.scrollBy(0, -400);
        settle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("杭州市第一人民医院", text(row(list, 0), R.id.hospital_name));
    }
}
