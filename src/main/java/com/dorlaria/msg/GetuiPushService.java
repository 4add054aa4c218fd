package com.dorlaria.msg;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The push service handed to PushManager.initialize; the push SDK runs its connection in it.
 */
public class GetuiPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
