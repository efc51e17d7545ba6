package com.caldator.hospital.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldator.hospital.model.NetWorkStatus;

import org.greenrobot.eventbus.EventBus;

/**
 * Tells the app when connectivity changes, so the order push can reconnect. The state replayed at
 * registration is not a change.
 */
public class NetworkChange extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (isInitialStickyBroadcast()) {
            return;
        }
        EventBus.getDefault().post(new NetWorkStatus());
    }
}
