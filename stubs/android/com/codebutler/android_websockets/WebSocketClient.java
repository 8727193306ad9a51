/*
 * Stand-in for the android-websockets client, which no registry serves: the members the app
 * calls, handing the work on to Java-WebSocket's client.
 */
package com.codebutler.android_websockets;

import org.apache.http.message.BasicNameValuePair;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A websocket client that reports to a listener on its own threads. A close by the server is
 * reported with code 0, a close asked for by disconnect() with the close code.
 */
public class WebSocketClient {

    /**
     * Receives the socket's events.
     */
    public interface Listener {
        void onConnect();

        void onMessage(String message);

        void onMessage(byte[] data);

        void onDisconnect(int code, String reason);

        void onError(Exception error);
    }

    private final org.java_websocket.client.WebSocketClient client;

    public WebSocketClient(URI uri, final Listener listener, List<BasicNameValuePair> extraHeaders) {
        Map<String, String> headers = new HashMap<>();
        if (extraHeaders != null) {
            for (BasicNameValuePair header : extraHeaders) {
                headers.put(header.getName(), header.getValue());
            }
        }
        client = new org.java_websocket.client.WebSocketClient(uri, headers) {
            @Override
            public void onOpen(ServerHandshake handshake) {
                listener.onConnect();
            }

            @Override
            public void onMessage(String message) {
                listener.onMessage(message);
            }

            @Override
            public void onMessage(java.nio.ByteBuffer bytes) {
                byte[] data = new byte[bytes.remaining()];
                bytes.get(data);
                listener.onMessage(data);
            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                listener.onDisconnect(remote ? 0 : code, reason);
            }

            @Override
            public void onError(Exception error) {
                listener.onError(error);
            }
        };
    }

    public void connect() {
        client.connect();
    }

    public void disconnect() {
        client.close();
    }

    public void send(String message) {
        client.send(message);
    }
}
