// Stand-in for the Getui push SDK's PushManager: hands the registered GTIntentService a client id.
// Test hook: transmit(payload) delivers a transmitted message to it.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Context context;
    private GTIntentService service;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<? extends Service> userServiceClass) {
        this.context = context.getApplicationContext();
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
        final Context app = context.getApplicationContext();
        final GTIntentService receiver;
        try {
            receiver = serviceClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        receiver.attach(app);
        this.context = app;
        service = receiver;
        // The id comes from the package name, so it is the same on every device, unlike Getui's
        // server-assigned ids.
        final String clientId = UUID.nameUUIDFromBytes(app.getPackageName().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
        new Handler(Looper.getMainLooper()).post(() -> receiver.onReceiveClientId(app, clientId));
    }

    public static void transmit(String payload) {
        INSTANCE.service.onReceiveMessageData(INSTANCE.context, new GTTransmitMessage(payload.getBytes(StandardCharsets.UTF_8)));
    }
}
