/*
 * Asks the platform for message-centre login details, then opens a RabbitMQ connection and
 * consumes one queue, turning each delivery into a notification sound and a ReceiveMessage event
 * on the main thread. delayConnect signs and sends the lookup on an RxJava io thread, and the
 * reply runs connect on that same thread, because connect blocks on the network. The connecting
 * flag and the connection field are shared between the caller's thread, the io thread and
 * onDestroy, and the flag is cleared by onFailure and by connect's finally block. An unexpected
 * shutdown stores RABBIT_DISCONNECT as true and posts ReconnectModel, while the close in onDestroy
 * posts nothing.
 */
package com.caldator.hospital.service;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.example.networklibrary.BaseObserver;
import com.example.networklibrary.MD5;
import com.example.networklibrary.RxHttp;
import com.example.networklibrary.entity.RequestEntity;
import com.caldator.hospital.ContractApplication;
import com.caldator.hospital.api.SyncServerService;
import com.caldator.hospital.config.KeyInterface;
import com.caldator.hospital.model.RabbitUserInfo;
import com.caldator.hospital.model.ReceiveMessage;
import com.caldator.hospital.model.ReconnectModel;
import com.mm.zdy.baselibrary.utils.SharedPreferencesUtils;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.DefaultConsumer;
import com.rabbitmq.client.Envelope;

import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;

/**
 * Order pushes: consumes the carer's queue on the message centre (RabbitMQ) that the platform
 * names, and announces each notice with ReceiveMessage; a dropped connection announces
 * ReconnectModel.
 */
public class RabbitService extends Service {

    public class MyBinder extends Binder {
        public RabbitService getService() {
            return RabbitService.this;
        }
    }

    private final MyBinder binder = new MyBinder();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set while an attempt is running, so repeated delayConnect calls do not start a second
     * connection.
     */
    private final AtomicBoolean connecting = new AtomicBoolean();
    /**
     * Written on the io thread and read by callers and onDestroy, hence volatile.
     */
    private volatile Connection connection;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Connects off the main thread unless a connection is open or being opened.
     */
    public void delayConnect() {
        // compareAndSet tests and claims the flag in one step, so of two concurrent callers only
        // one proceeds.
        if ((connection != null && connection.isOpen()) || !connecting.compareAndSet(false, true)) {
            return;
        }
        RequestEntity<JSONObject> request = new RequestEntity<>();

        JSONObject body = new JSONObject();
        body.put("carer_id", SharedPreferencesUtils.getString(this, "USERID"));
        body.put("token", SharedPreferencesUtils.getString(this, "TOKEN"));
        request.setBody(body);

        JSONObject header = new JSONObject();
        header.put("request_seq", KeyInterface.REQUEST_SEQ);
        header.put("sign", "");
        header.put("sys_id", KeyInterface.SYS_ID);
        header.put("tra_code", KeyInterface.RABBIT_USER);
        request.setHeader(header);

        // header is the same object already held by the request, so the hash covers the envelope
        // with an empty sign, and put then overwrites that value.
        header.put("sign", MD5.getSign(JSONObject.toJSONString(request)));
        request.setHeader(header);

        String report = "";
        try {
            report = URLEncoder.encode(JSONObject.toJSONString(request), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // No observeOn is set, so the observer's callbacks run on the io thread, which keeps
        // connect's blocking calls off the main thread.
        RxHttp.getInstance().getSyncServer(SyncServerService.class)
                .getRabbitUser(ContractApplication.getBaseUrlInterface().returnBaseUrl(), report)
                .subscribeOn(Schedulers.io())
                .subscribe(new BaseObserver<RabbitUserInfo>() {
                    @Override
                    public void onSuccess(RabbitUserInfo info) {
                        connect(info);
                    }

                    @Override
                    public void onFailure(Throwable e, String errorMsg) {
                        Log.e("RabbitService", "message centre unavailable: " + errorMsg);
                        // BaseObserver also routes non-success reply codes here; clearing the flag
                        // lets a later delayConnect try again.
                        connecting.set(false);
                    }
                });
    }

    private void connect(RabbitUserInfo info) {
        try {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost(info.getHost());
            factory.setPort(info.getPort());
            factory.setVirtualHost(info.getVirtual_host());
            factory.setUsername(info.getUser_name());
            factory.setPassword(info.getPassword());
            // With recovery off, a dropped connection stays down and the listener below reports
            // it, leaving reconnection to whoever handles ReconnectModel.
            factory.setAutomaticRecoveryEnabled(false);
            Connection newConnection = factory.newConnection();
            newConnection.addShutdownListener(cause -> {
                // Closes made by this app, as in onDestroy, are skipped, so only drops from the
                // network or broker ask for a reconnect.
                if (!cause.isInitiatedByApplication()) {
                    SharedPreferencesUtils.setBoolean(this, "RABBIT_DISCONNECT", true);
                    mainHandler.post(() -> EventBus.getDefault().post(new ReconnectModel()));
                }
            });
            Channel channel = newConnection.createChannel();
            // Durable, not exclusive and not auto-deleted, so the queue exists even before the
            // platform creates it and survives a broker restart.
            channel.queueDeclare(info.getQueue_name(), true, false, false, null);
            // Auto-acknowledge removes each message on delivery; its body is ignored and each
            // delivery only triggers onNotice.
            channel.basicConsume(info.getQueue_name(), true, new DefaultConsumer(channel) {
                @Override
                public void handleDelivery(String consumerTag, Envelope envelope, AMQP.BasicProperties properties, byte[] message) {
                    onNotice();
                }
            });
            // Stored only once the consumer is registered; if any step above throws, the field
            // keeps its old value and the next delayConnect tries again.
            connection = newConnection;
            SharedPreferencesUtils.setBoolean(this, "RABBIT_DISCONNECT", false);
        } catch (Exception e) {
            Log.e("RabbitService", "connect failed", e);
        } finally {
            connecting.set(false);
        }
    }

    private void onNotice() {
        // Runs on the RabbitMQ client's delivery thread; the sound plays unless the setting was
        // stored as false.
        if (SharedPreferencesUtils.getBoolean(this, "SWITCH_NOTIFICATION_SOUND", true)) {
            Ringtone ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) {
                ringtone.play();
            }
        }
        // Posted through the main-thread handler so EventBus subscribers in the default posting
        // mode run on the main thread.
        mainHandler.post(() -> EventBus.getDefault().post(new ReceiveMessage()));
    }

    @Override
    public void onDestroy() {
        Connection open = connection;
        connection = null;
        if (open != null) {
            // close blocks on the network, so it runs on an io thread; being app-initiated, it
            // posts no ReconnectModel.
            Schedulers.io().scheduleDirect(() -> {
                try {
                    open.close();
                } catch (Exception e) {
                    Log.e("RabbitService", "close failed", e);
                }
            });
        }
        super.onDestroy();
    }
}
