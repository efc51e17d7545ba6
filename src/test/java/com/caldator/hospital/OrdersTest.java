/*
 * Covers the carer's order flow against the test platform. It tests the Orders tab list with
 * paging and its empty state, and the order message list with grabbing, paging and a refresh on a
 * new push. It also tests the notice screen, where a grabbed order is priced, accepted, called
 * about or given up, and the order info screen, which takes an accepted order through start, end
 * and payment. Tests set platform orders directly with hold() instead of walking every earlier
 * step, then reach screens through MainActivity or directly with open(). Status follows the steps:
 * 0 open, 1 after a grab, 2 after accepting, 5 after giving up, and 4 or 6 after choosing online
 * or offline payment.
 */
package com.caldator.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.caldator.hospital.activity.MessageInfoActivity;
import com.caldator.hospital.activity.MessageListActivity;
import com.caldator.hospital.activity.OrderInfoActivity;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class OrdersTest extends AppTestBase {

    /**
     * An open order at hospital 101; its notice screen loads the map for hospital_id=101.
     */
    private static final String OPEN_AT_CHOSEN = "HG202612160005";
    /**
     * An open order at hospital 102, which shows up in the messages only after 102 is added to the
     * carer's hospital_ids.
     */
    private static final String OPEN_ELSEWHERE = "HG202612150004";

    private MainActivity activity;

    @Before
    public void signInWithoutGuide() {
        // Order times are formatted in the default time zone; fixing it keeps expected strings
        // such as 07:45 independent of the machine running the tests.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        SharedPreferencesUtils.setBoolean(app(), "INSTALLED", true);
        activity = signIn();
    }

    /** Puts an order in the carer's hands at the given status, as earlier steps would have. */
    private void hold(String orderId, int status, String price) {
        JSONObject order = platform.order(orderId);
        // 1001 is the signed-in carer whose orders the tab lists. A null price leaves the order
        // shown as negotiable, as the grabbed-order checks expect.
        order.put("carer_id", 1001);
        order.put("order_status", status);
        order.put("price", price);
        order.put("unit", 1);
    }

    private <T extends Activity> T open(Class<T> screen, String orderId) {
        // The order id travels as the "orderId" extra, and settle() lets the screen's load finish
        // before the test reads it.
        T opened = Robolectric.buildActivity(screen, new Intent(app(), screen).putExtra("orderId", orderId)).setup().get();
        settle();
        return opened;
    }

    @Test
    public void ordersTabListsTheCarersOrdersNewestFirstAndOpensThem() {
        RecyclerView list = activity.findViewById(R.id.fragment_order_list);
        // The carer starts with three orders, and row 0 is the newest, so the list is sorted
        // newest first.
        assertEquals(3, list.getAdapter().getItemCount());
        View newest = row(list, 0);
        assertEquals("杭州市第一人民医院", text(newest, R.id.item_order_hospital));
        assertEquals("待收款", text(newest, R.id.item_order_status));
        assertEquals("订单号：HG202612100003", text(newest, R.id.item_order_no));
        assertEquals("2026-12-10 07:45", text(newest, R.id.item_order_date));
        assertEquals("已取消", text(row(list, 1), R.id.item_order_status));
        tap(newest);
        follow(OrderInfoActivity.class);

        // Holding the open order at status 1 makes it the carer's newest order, and tapping a
        // grabbed order opens the notice screen instead of order info.
        hold(OPEN_AT_CHOSEN, 1, null);
        resumeMain();
        tap(row(list, 0));
        assertEquals(OPEN_AT_CHOSEN, follow(MessageInfoActivity.class).getIntent().getStringExtra("orderId"));

        // Taking carer 1001 off all four orders empties the list, which then shows a single
        // placeholder row with the no-orders text.
        for (String orderId : new String[]{OPEN_AT_CHOSEN, "HG202612010001", "HG202612050002", "HG202612100003"}) {
            platform.order(orderId).put("carer_id", 0);
        }
        resumeMain();
        assertEquals("您还没有订单哦", ((TextView) ((ViewGroup) row(list, 0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void ordersTabPagesOnAndStartsAgainOnReturn() throws Exception {
        // Worked numbers: 20 extra paid orders plus the carer's 3 make 23, so the first page holds
        // 20 and one scroll to the end loads the remaining 3.
        for (int i = 0; i < 20; i++) {
            hold(platform.newOrder(102, "13900000031", "住院部", "2026-12-20 08:00"), 6, "300.00");
        }
        resumeMain();
        RecyclerView list = activity.findViewById(R.id.fragment_order_list);
        assertEquals(20, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertEquals(23, list.getAdapter().getItemCount());
        // Resuming the tab starts again at page one, so the list is back to 20 rows.
        resumeMain();
        assertEquals(20, list.getAdapter().getItemCount());
        scrollToEnd(list);
        // The second scroll finds no further orders. The count of 24 is one more than the 23
        // orders, the extra row being the end footer checked next.
        scrollToEnd(list);
        assertEquals(24, list.getAdapter().getItemCount());
        assertEquals("没有更多了", footer(list));
    }

    @Test
    public void orderMessagesPageOnAndANewPushStartsAgainFromTheNewest() throws Exception {
        // The 21 new orders at hospital 101 join the one open order there, 22 messages in all: 20
        // on the first page and 2 after scrolling.
        for (int i = 0; i < 21; i++) {
            platform.newOrder(101, "13900000031", "住院部", "2026-12-20 08:00");
        }
        ActivityController<MessageListActivity> controller = Robolectric.buildActivity(MessageListActivity.class).setup();
        settle();
        RecyclerView list = controller.get().findViewById(R.id.message_list);
        assertEquals(20, list.getAdapter().getItemCount());
        scrollToEnd(list);
        assertEquals(22, list.getAdapter().getItemCount());

        platform.newOrder(101, "13900000032", "住院部", "2026-12-30 08:00");
        // Delivering a new intent to the running list reloads from page one, giving 20 rows again
        // with the latest order's start time on top.
        controller.newIntent(new Intent(app(), MessageListActivity.class));
        settle();
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("开始服务时间：2026-12-30 08:00", text(row(list, 0), R.id.item_message_duration));
    }

    @Test
    public void onlineCarerGrabsAnOrderFromTheMessages() {
        // Adding hospital 102 and setting hire_flag brings OPEN_ELSEWHERE into the messages beside
        // OPEN_AT_CHOSEN, for two rows.
        platform.carer(PHONE).getJSONArray("hospital_ids").add(102);
        platform.carer(PHONE).put("hire_flag", 1);
        resumeMain();
        tap(activity.findViewById(R.id.fragment_order_msg));
        MessageListActivity messages = follow(MessageListActivity.class);
        settle();
        RecyclerView list = messages.findViewById(R.id.message_list);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("杭州市第一人民医院", text(row(list, 0), R.id.item_message_price));
        assertEquals("开始服务时间：2026-12-19 08:00", text(row(list, 0), R.id.item_message_duration));
        assertEquals("抢单", text(row(list, 0), R.id.msg_status));

        // Both rows are tapped before settle(); afterwards only OPEN_AT_CHOSEN is grabbed at
        // status 1, while OPEN_ELSEWHERE is still 0.
        tap(row(list, 0));
        tap(row(list, 1));
        settle();
        assertEquals(1, platform.order(OPEN_AT_CHOSEN).getIntValue("order_status"));
        assertEquals(0, platform.order(OPEN_ELSEWHERE).getIntValue("order_status"));
        // A won grab disables its button, shows the taken label and opens the notice screen for
        // that order.
        assertEquals("已被抢", text(row(list, 0), R.id.msg_status));
        assertFalse(row(list, 0).findViewById(R.id.msg_status).isEnabled());
        assertEquals(OPEN_AT_CHOSEN, follow(MessageInfoActivity.class).getIntent().getStringExtra("orderId"));

        // Marking the order taken on the platform after the list has loaded makes the grab fail
        // with the taken toast, and the row keeps its grab label.
        platform.order(OPEN_ELSEWHERE).put("order_status", 1);
        tap(row(list, 1));
        settle();
        assertEquals("订单已被抢", toast());
        assertEquals("抢单", text(row(list, 1), R.id.msg_status));

        // With no hospitals chosen, a fresh message list shows only the empty placeholder row.
        platform.carer(PHONE).put("hospital_ids", new JSONArray());
        RecyclerView empty = Robolectric.buildActivity(MessageListActivity.class).setup().get().findViewById(R.id.message_list);
        settle();
        assertEquals("您还没有订单消息哦", ((TextView) ((ViewGroup) row(empty, 0)).getChildAt(0)).getText().toString());
    }

    @Test
    public void orderNoticeAcceptsAtAPriceAndUnit() {
        hold(OPEN_AT_CHOSEN, 1, null);
        MessageInfoActivity notice = open(MessageInfoActivity.class, OPEN_AT_CHOSEN);
        assertEquals("杭州市第一人民医院 急诊楼1楼2床", text(notice, R.id.order_notice_location));
        assertEquals("2026-12-19 08:00", text(notice, R.id.order_notice_date));
        assertTrue(shadowOf((WebView) notice.findViewById(R.id.order_notice_map)).getLastLoadedUrl().endsWith("/map?hospital_id=101"));
        // The call button is hidden on this order's notice, while the next test uses it on
        // OPEN_ELSEWHERE.
        assertEquals(View.GONE, notice.findViewById(R.id.order_notice_call).getVisibility());

        // Confirming before a price is entered is refused with the toast asking to agree a price
        // by phone first.
        tap(notice.findViewById(R.id.order_notice_confirm));
        assertEquals("请先与雇主电话协商价格后再接单，并填入上方价格栏中", toast());
        tap(notice.findViewById(R.id.order_notice_price_unit));
        // The unit dialog is found by its "SelectUnitDialog" tag, and choosing hour changes the
        // unit label to per hour.
        View hour = notice.getSupportFragmentManager().findFragmentByTag("SelectUnitDialog").getView().findViewById(R.id.select_unit_hour);
        tap(hour);
        assertEquals("元/小时", text(notice, R.id.order_notice_price_unit));
        type(notice, R.id.order_notice_price, "45");
        tap(notice.findViewById(R.id.order_notice_confirm));
        // The accept needs a second confirmation. Afterwards the typed 45 is stored as "45.00"
        // with unit 1 and status 2, order info opens, and the notice finishes.
        confirm(notice, true);
        JSONObject order = platform.order(OPEN_AT_CHOSEN);
        assertEquals(2, order.getIntValue("order_status"));
        assertEquals("45.00", order.getString("price"));
        assertEquals(1, order.getIntValue("unit"));
        assertEquals(OPEN_AT_CHOSEN, follow(OrderInfoActivity.class).getIntent().getStringExtra("orderId"));
        assertTrue(notice.isFinishing());
    }

    @Test
    public void orderNoticeCallsTheEmployerOrGivesTheOrderUp() {
        hold(OPEN_ELSEWHERE, 1, null);
        MessageInfoActivity notice = open(MessageInfoActivity.class, OPEN_ELSEWHERE);
        tap(notice.findViewById(R.id.order_notice_call));
        // Denying CALL_PHONE only shows the toast; the grant on the second tap starts an
        // ACTION_CALL to the employer's number.
        answerPermissions(notice, false, Manifest.permission.CALL_PHONE);
        assertEquals("您已拒绝电话相关权限，请前往设置中开通权限后使用该功能", toast());
        tap(notice.findViewById(R.id.order_notice_call));
        answerPermissions(notice, true, Manifest.permission.CALL_PHONE);
        Intent call = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000014", call.getDataString());

        tap(notice.findViewById(R.id.order_notice_cancel));
        // Giving the order up also needs confirmation; it moves the order to status 5 and opens
        // order info.
        confirm(notice, true);
        assertEquals(5, platform.order(OPEN_ELSEWHERE).getIntValue("order_status"));
        follow(OrderInfoActivity.class);
    }

    @Test
    public void carerServesAnOrderFromStartToPayment() {
        hold(OPEN_AT_CHOSEN, 2, "45.00");
        resumeMain();
        tap(row(activity.findViewById(R.id.fragment_order_list), 0));
        OrderInfoActivity info = follow(OrderInfoActivity.class);
        settle();
        assertEquals(OPEN_AT_CHOSEN, text(info, R.id.order_info_orderNo));
        assertEquals("杭州市第一人民医院 急诊楼1楼2床", text(info, R.id.order_info_address));
        // An accepted order shows its price per hour but no total yet, and it can still be
        // cancelled before service starts.
        assertEquals("45.00/小时", text(info, R.id.order_info_money));
        assertEquals(View.GONE, info.findViewById(R.id.order_info_total).getVisibility());
        assertEquals("开始服务", text(info, R.id.order_info_done));
        assertEquals(View.VISIBLE, info.findViewById(R.id.order_info_cancel).getVisibility());

        // The button moves from start to end to choose-payment, and ending needs confirmation.
        // Cancel disappears once service starts, and ending shows the 45.00 total and the end
        // time.
        tap(info.findViewById(R.id.order_info_done));
        settle();
        assertEquals("结束服务", text(info, R.id.order_info_done));
        assertEquals(View.GONE, info.findViewById(R.id.order_info_cancel).getVisibility());
        tap(info.findViewById(R.id.order_info_done));
        confirm(info, true);
        assertEquals("选择收款方式", text(info, R.id.order_info_done));
        assertEquals("45.00元", text(info, R.id.order_info_total));
        assertEquals(View.VISIBLE, info.findViewById(R.id.order_info_endtime).getVisibility());

        tap(info.findViewById(R.id.order_info_done));
        // Choosing online payment gives status 4 with pay_method 2 while the button still offers
        // payment; choosing offline afterwards gives status 6 and the paid label.
        tap(info.getSupportFragmentManager().findFragmentByTag("DialogPay").getView().findViewById(R.id.pay_type_online));
        settle();
        assertEquals(4, platform.order(OPEN_AT_CHOSEN).getIntValue("order_status"));
        assertEquals(2, platform.order(OPEN_AT_CHOSEN).getIntValue("pay_method"));
        tap(info.findViewById(R.id.order_info_done));
        tap(info.getSupportFragmentManager().findFragmentByTag("DialogPay").getView().findViewById(R.id.pay_type_offline));
        settle();
        assertEquals("已支付", text(info, R.id.order_info_done));
        assertEquals(6, platform.order(OPEN_AT_CHOSEN).getIntValue("order_status"));
    }

    @Test
    public void orderButtonsAndPriceFollowTheStatusAndRefusedMovesAreShown() {
        OrderInfoActivity paid = open(OrderInfoActivity.class, "HG202612010001");
        // The seeded paid order at 300.00 per day shows a total of 600.00, twice the daily price.
        assertEquals("300.00/日", text(paid, R.id.order_info_money));
        assertEquals("600.00元", text(paid, R.id.order_info_total));
        assertEquals("已支付", text(paid, R.id.order_info_done));

        hold(OPEN_AT_CHOSEN, 1, null);
        OrderInfoActivity grabbed = open(OrderInfoActivity.class, OPEN_AT_CHOSEN);
        // A grabbed order with no price shows negotiable and hides both actions.
        assertEquals("面议", text(grabbed, R.id.order_info_money));
        assertEquals(View.GONE, grabbed.findViewById(R.id.order_info_done).getVisibility());
        assertEquals(View.GONE, grabbed.findViewById(R.id.order_info_cancel).getVisibility());

        hold(OPEN_ELSEWHERE, 2, "300.00");
        OrderInfoActivity accepted = open(OrderInfoActivity.class, OPEN_ELSEWHERE);
        // The status changes on the platform after the screen has loaded, so the platform refuses
        // the cancel with the not-allowed toast; back at status 2 the cancel succeeds.
        platform.order(OPEN_ELSEWHERE).put("order_status", 3);
        tap(accepted.findViewById(R.id.order_info_cancel));
        settle();
        assertEquals("订单当前状态不能进行此操作", toast());
        platform.order(OPEN_ELSEWHERE).put("order_status", 2);
        tap(accepted.findViewById(R.id.order_info_cancel));
        settle();
        assertEquals("已取消", text(accepted, R.id.order_info_done));
        assertEquals(View.GONE, accepted.findViewById(R.id.order_info_cancel).getVisibility());
    }
}
