// Backend replacement for the app's server (own code): the socket.io namespace /buyGrab
// (Engine.IO 3, what socket.io-client-java 1.0.0 speaks) for room membership and gift sends.
package com.calrovel.live.server;

import com.calrovel.live.server.Store.Room;
import com.calrovel.live.server.Store.User;
import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIONamespace;
import com.corundumstudio.socketio.SocketIOServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class GrabSocket {
    /** The app's base 62 alphabet: "g" stands at both 16 and 19, "G" at both 42 and 45. */
    private static final String ALPHABET = "0123456789abcdefghigklmnopqrstuvwxyzABCDEFGHIGKLMNOPQRSTUVWXYZ";
    private final Store store;
    private SocketIOServer server;
    private SocketIONamespace ns;
    /** Sends "authenticated" just after the namespace's connect reply, which the server writes after the connect listeners. */
    private final java.util.concurrent.ScheduledExecutorService later = java.util.concurrent.Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "backend-socket");
        t.setDaemon(true);
        return t;
    });

    GrabSocket(Store store) {
        this.store = store;
    }

    /** Starts on a free loopback port and returns it. */
    int start() throws IOException {
        RuntimeException last = null;
        for (int attempt = 0; attempt < 5; attempt++) {
            int port;
            try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                port = probe.getLocalPort();
            }
            Configuration c = new Configuration();
            c.setHostname("127.0.0.1");
            c.setPort(port);
            server = new SocketIOServer(c);
            ns = server.addNamespace("/buyGrab");
            listen();
            try {
                server.start();
                return port;
            } catch (RuntimeException e) {
                last = e;
                server.stop();
            }
        }
        throw new IOException("socket.io server did not start", last);
    }

    void stop() {
        if (server != null) server.stop();
        later.shutdownNow();
        synchronized (store) {
            store.membersListener = null;
        }
    }

    private void listen() {
        synchronized (store) {
            store.membersListener = r -> ns.getRoomOperations(String.valueOf(r.host)).sendEvent("refreshMemberList", store.memberList(r));
        }
        ns.addConnectListener(client -> {
            Integer uid = uidFrom(client.getHandshakeData().getHttpHeaders().get("Authorization"));
            if (uid != null) client.set("uid", uid);
            later.schedule(() -> client.sendEvent("authenticated", Backend.map("code", "200", "uid", uid == null ? "" : String.valueOf(uid))),
                    100, java.util.concurrent.TimeUnit.MILLISECONDS);
        });
        ns.addDisconnectListener(client -> {
            Integer uid = client.get("uid");
            synchronized (store) {
                for (String rid : new ArrayList<>(client.getAllRooms())) {
                    Room r = store.roomOf(rid);
                    if (r != null && uid != null && r.members.contains(uid) && uid != r.host) {
                        store.leaveRoom(r, uid);
                        store.membersChanged(r);
                    }
                }
            }
        });
        ns.addEventListener("createRoom", Map.class, (client, data, ack) -> enter(client, data));
        ns.addEventListener("join", Map.class, (client, data, ack) -> enter(client, data));
        ns.addEventListener("leave", Map.class, (client, data, ack) -> {
            String rid = String.valueOf(data.get("rid"));
            client.leaveRoom(rid);
            Object reply;
            synchronized (store) {
                Room r = store.roomOf(rid);
                User u = store.user(String.valueOf(data.get("uid")));
                if (r != null && u != null) {
                    store.leaveRoom(r, u.uid);
                    store.membersChanged(r);
                }
                reply = r == null ? Backend.fail("404", "直播间不存在") : Backend.ok(null);
            }
            if (ack.isAckRequested()) ack.sendAckData(reply);
        });
        ns.addEventListener("roomMsg", Map.class, (client, data, ack) -> roomMsg(client, data, ack));
        ns.addEventListener("disconnect_request", Object.class, (client, data, ack) -> client.disconnect());
    }

    private void enter(SocketIOClient client, Map<?, ?> data) {
        String rid = String.valueOf(data.get("rid"));
        client.joinRoom(rid);
        synchronized (store) {
            Room r = store.roomOf(rid);
            if (r != null) client.sendEvent("refreshMemberList", store.memberList(r));
        }
    }

    private void roomMsg(SocketIOClient client, Map<?, ?> data, AckRequest ack) {
        Object reply;
        synchronized (store) {
            Integer authed = client.get("uid");
            User sender = store.user(String.valueOf(data.get("uid")));
            Object extra = data.get("extra");
            Map<?, ?> x = extra instanceof Map ? (Map<?, ?>) extra : new java.util.HashMap<>();
            if (!"buyGrab".equals(data.get("action"))) reply = Backend.fail("400", "未知的消息类型");
            else if (sender == null || authed != null && authed != sender.uid) reply = store.buyGift(null, "", "", "", "");
            else reply = store.buyGift(sender, String.valueOf(data.get("auid")), String.valueOf(x.get("grabid")), String.valueOf(x.get("num")), String.valueOf(data.get("roomNo")));
        }
        if (ack.isAckRequested()) ack.sendAckData(reply);
    }

    /** The uid named by "base62(uid)_signature", choosing among the readings of "g" one that exists. */
    private Integer uidFrom(String header) {
        if (header == null || header.indexOf('_') <= 0) return null;
        List<Long> values = new ArrayList<>();
        values.add(0L);
        for (char ch : header.substring(0, header.indexOf('_')).toCharArray()) {
            List<Long> next = new ArrayList<>();
            for (int d = 0; d < ALPHABET.length(); d++)
                if (ALPHABET.charAt(d) == ch) for (long v : values) next.add(v * 62 + d);
            if (next.isEmpty()) return null;
            values = next;
        }
        synchronized (store) {
            for (long v : values) if (v <= Integer.MAX_VALUE && store.users.containsKey((int) v)) return (int) v;
        }
        return null;
    }
}
