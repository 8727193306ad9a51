/*
 * Part of the stand-in backend (see StubServer): the live-trip socket.
 */
package stub;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The socket that pushes trip updates: a client registers with "REG`userId`deviceToken`session"
 * and gets "SRE"; then each change of its trips comes as "PCB," and the trip's JSON.
 */
class TripSocket extends WebSocketServer {

    private final StubServer server;
    private final Map<String, WebSocket> sockets = new ConcurrentHashMap<>();

    TripSocket(StubServer server, InetSocketAddress address) {
        super(address);
        this.server = server;
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket socket, ClientHandshake handshake) {
    }

    @Override
    public void onMessage(WebSocket socket, String message) {
        String[] fields = message.split("`", -1);
        if (fields.length == 4 && fields[0].equals("REG")) {
            synchronized (server) {
                if (fields[1].equals(server.sessions.get(fields[3]))) {
                    sockets.put(fields[1], socket);
                    socket.send("SRE");
                    return;
                }
            }
        }
        socket.send("CLOSE");
        socket.close();
    }

    @Override
    public void onClose(WebSocket socket, int code, String reason, boolean remote) {
        sockets.values().remove(socket);
    }

    @Override
    public void onError(WebSocket socket, Exception error) {
    }

    @Override
    public void onStart() {
    }

    /**
     * Sends a message to the user's registered socket, if there is one.
     */
    boolean send(String userId, String message) {
        WebSocket socket = sockets.get(userId);
        if (socket != null && socket.isOpen()) {
            socket.send(message);
            return true;
        }
        return false;
    }
}
