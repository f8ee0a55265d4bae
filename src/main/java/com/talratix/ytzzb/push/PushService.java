package com.talratix.ytzzb.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service class handed to the push SDK's initialize, in which the SDK runs its connection.
 */
public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
