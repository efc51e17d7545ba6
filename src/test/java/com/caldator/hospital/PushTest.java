/*
 * Checks live push delivery over a local RabbitMQ broker. Each test signs in, goes online from the
 * home tab and waits until rabbitService holds a connection. One test publishes a new order and
 * expects the push to lead to the message list. The other makes the broker drop the connection and
 * expects a new connection, then a ReconnectModel event and a NetWorkStatus event on EventBus.
 */
package com.caldator.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;

import com.caldator.hospital.activity.MessageListActivity;
import com.caldator.hospital.model.NetWorkStatus;
import com.caldator.hospital.model.ReconnectModel;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;

/** Needs the RabbitMQ broker on localhost (.ci/run starts Debian's rabbitmq-server). */
public class PushTest extends AppTestBase {

    /**
     * Both subscribers add to this list in arrival order, so index 0 is the first event received
     * after registering.
     */
    private final List<Object> events = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void goOnline() throws Exception {
        ConnectionFactory factory = new ConnectionFactory();
        try (Connection broker = factory.newConnection(); Channel channel = broker.createChannel()) {
            // Deleting the carer's queue first drops pushes left from earlier runs, so only this
            // test's orders arrive.
            channel.queueDelete("carer.1001");
        }
        SharedPreferencesUtils.setBoolean(app(), "INSTALLED", true);
        activity = signIn();
        tap(activity.findViewById(R.id.fragment_home_btn));
        confirm(activity, true);
        waitFor("the push connection", () -> connection() != null);
    }

    private Connection connection() {
        // Reads rabbitService's private connection field; it is null until going online has
        // connected.
        return field(rabbitService, "connection");
    }

    @Test
    public void newOrderAtAChosenHospitalArrivesAndOpensTheMessages() throws Exception {
        String orderId = platform.newOrder(101, "13900000021", "住院部9楼1床", "2026-12-21 08:00");
        waitFor("the order push", () -> nextScreen() == MessageListActivity.class);
        MessageListActivity messages = follow(MessageListActivity.class);
        settle();
        RecyclerView list = messages.findViewById(R.id.message_list);
        // The pushed order joins the open order already at the carer's hospital, making two rows
        // with the new one first.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("开始服务时间：2026-12-21 08:00", text(row(list, 0), R.id.item_message_duration));
        assertTrue(orderId.startsWith("HG"));
    }

    @Test
    public void droppedConnectionAndNetworkChangesReconnect() throws Exception {
        EventBus.getDefault().register(this);
        Connection first = connection();
        // Closes every broker connection with the reason "test"; an exit code of 0 shows the
        // command ran.
        Process close = new ProcessBuilder("rabbitmqctl", "close_all_connections", "test").inheritIO().start();
        assertEquals(0, close.waitFor());
        // The wait needs a different, open connection object, so the old closed connection cannot
        // satisfy it.
        waitFor("the reconnection", () -> connection() != first && connection() != null && connection().isOpen());
        assertTrue(events.get(0) instanceof ReconnectModel);
        assertNotSame(first, connection());

        // A connectivity broadcast must lead to a NetWorkStatus event and leave the connection
        // open.
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor("the network event", () -> events.get(events.size() - 1) instanceof NetWorkStatus);
        settle();
        assertTrue(connection().isOpen());
    }

    @Subscribe
    public void onReconnect(ReconnectModel event) {
        events.add(event);
    }

    @Subscribe
    public void onNetwork(NetWorkStatus event) {
        events.add(event);
    }
}
