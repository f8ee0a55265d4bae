// Stand-in for the RongCloud IM lib's RongIMClient: the connection status and connect callback types.
package io.rong.imlib;

public class RongIMClient {
    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED
        }
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);
    }
}
