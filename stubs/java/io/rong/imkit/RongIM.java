// Stand-in for RongCloud IM's RongIM: connect() reports success once init() has run, else an error; startConversation() sends the rong:// intent.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.Locale;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;

public class RongIM {
    private static final RongIM INSTANCE = new RongIM();
    private ConnectionStatus status = ConnectionStatus.DISCONNECTED;
    private boolean initialized;

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context) {
        INSTANCE.initialized = true;
    }

    /**
     * Any token is accepted and no server is reached, so onTokenIncorrect is never called, and
     * onSuccess gets the token itself where RongCloud's SDK passes the user id.
     */
    public static void connect(final String token, final RongIMClient.ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!INSTANCE.initialized) {
                if (callback != null) {
                    callback.onError(RongIMClient.ErrorCode.NOT_INITIALIZED);
                }
                return;
            }
            INSTANCE.status = ConnectionStatus.CONNECTED;
            if (callback != null) {
                callback.onSuccess(token);
            }
        });
    }

    public ConnectionStatus getCurrentConnectionStatus() {
        return status;
    }

    public void disconnect() {
        status = ConnectionStatus.DISCONNECTED;
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        Uri uri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                .appendPath("conversation").appendPath(type.name().toLowerCase(Locale.US))
                .appendQueryParameter("targetId", targetId).appendQueryParameter("title", title).build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
