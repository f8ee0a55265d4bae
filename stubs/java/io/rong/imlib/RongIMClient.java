// Stand-in for the RongCloud IM lib's RongIMClient: the connection status, connect callback and error types.
package io.rong.imlib;

public class RongIMClient {
    public interface ConnectionStatusListener {
        enum ConnectionStatus {
            CONNECTED, DISCONNECTED
        }
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public enum ErrorCode {
        NOT_INITIALIZED
    }
}
