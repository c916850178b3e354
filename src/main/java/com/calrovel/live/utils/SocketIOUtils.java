/*
 * Keeps one Socket.IO connection to the server's /buyGrab namespace and sends room and purchase
 * messages over it. connect() replaces any previous socket and attaches a signed Authorization
 * header to transport requests. It also registers handlers that count reconnect attempts and keep
 * an authenticated flag set by the server's authenticated event. isConnected() needs both a live
 * socket and that flag. Once the count passes five, disconnect() closes and drops the socket,
 * after which the room and grab methods skip emitting until connect() runs again. Listeners for
 * authentication, disconnects and member-list refreshes are single fields replaced by their
 * setters.
 */
package com.calrovel.live.utils;

import android.text.TextUtils;
import android.util.Log;

import com.calrovel.live.application.App;
import com.calrovel.live.application.AppConfig;
import com.calrovel.live.utils.string.Encryption;

import io.socket.client.Ack;
import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;
import io.socket.engineio.client.Transport;

import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketIOUtils {

    private Socket socket;
    /**
     * Only counts above this value trigger disconnect(), so the sixth attempt is the first to
     * stop.
     */
    private final int maxReconnectAttempts = 5;
    /**
     * Reset to 0 by connect(), by a successful connection and by disconnect(); set on each
     * reconnect attempt.
     */
    private int reconnectCount;
    private AuthListener authListener;
    private RefreshMemberListener refreshMemberListener;

    public void setRefreshMemberListener(RefreshMemberListener refreshMemberListener) {
        this.refreshMemberListener = refreshMemberListener;
    }

    public void setAuthListener(AuthListener authListener) {
        this.authListener = authListener;
    }

    public boolean isConnected() {
        return socket != null && socket.connected() && authenticated;
    }

    /**
     * Holder idiom: the shared instance is built when the holder class is first loaded, which the
     * JVM does once and thread-safely.
     */
    public static SocketIOUtils getInstance() {
        return SocketIOUtilsHolder.instance;
    }

    public SocketIOUtils() {
    }

    private static class SocketIOUtilsHolder {
        private static SocketIOUtils instance = new SocketIOUtils();
    }

    public final String namespace = "/buyGrab";
    /**
     * Set true on authentication and cleared on disconnect or a new connect, so after a reconnect
     * isConnected waits for the server's authenticated event again.
     */
    private boolean authenticated;

    /**
     * 连接
     *
     * @param userId  用户id
     * @param signKey 签名用的密钥
     */
    public void connect(final String userId, final String signKey) {
        // With an empty serverHost the call does nothing; only URISyntaxException from IO.socket
        // is caught here.
        try {
            if (!TextUtils.isEmpty(AppConfig.serverHost)) {
                reconnectCount = 0;
                authenticated = false;
                if (socket != null) {
                    // off() removes every handler from the old socket first, so closing it reaches
                    // none of this class's handlers.
                    socket.off();
                    socket.close();
                }
                socket = IO.socket(AppConfig.serverHost + namespace);
                // The manager emits transport for each transport it creates, so the header hook is
                // added to each one.
                socket.io().on("transport", new Emitter.Listener() {
                    public void call(final Object... args) {
                        Transport transport = (Transport) args[0];
                        transport.on(Transport.EVENT_REQUEST_HEADERS, new Emitter.Listener() {
                            public void call(Object... args) {
                                Map map = (Map) args[0];
                                // The signature is rebuilt for every request. userId must parse as
                                // a long, and a null signature is still sent as a one-element
                                // list.
                                String sig = generateSignature(Long.valueOf(userId), signKey);
                                DebugLogs.print("socket--sig--->" + (sig != null ? "generated" : "null"));
                                map.put("Authorization", Arrays.asList(sig));
                            }
                        });
                    }
                });
                DebugLogs.print("socket-开始连接");
                socket.connect();
                socket.on(Socket.EVENT_CONNECT, connectedEmitter);
                socket.on(Socket.EVENT_DISCONNECT, disconnectEmitter);
                socket.on(Socket.EVENT_CONNECT_ERROR, connectErrorEmitter);
                socket.on(Socket.EVENT_CONNECT_TIMEOUT, connectTimeoutEmitter);
                socket.on(Socket.EVENT_PING, pingEmitter);
                socket.on(Socket.EVENT_RECONNECT_ATTEMPT, reconnectAttemptEmitter);
                socket.on("refreshMemberList", refreshMemberEmitter);
                socket.on("authenticated", authenticatedEmitter);
                socket.on("disconnect_request", new Emitter.Listener() {  //断开连接通知
                    public void call(Object... args) {
                        DebugLogs.log("服务端要你断开连接");
                    }
                });
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Emits only while a socket exists; after disconnect() the message is dropped without notice,
     * as in joinRoom and leaveRoom.
     */
    public void createRoom(String roomId) {
        JSONObject params = new JSONObject();
        try {
            params.put("rid", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugLogs.print("发送socket创建房间消息" + params.toString());
        if (socket != null) {
            socket.emit("createRoom", params);
        }
    }

    public void joinRoom(String roomId) {
        JSONObject params = new JSONObject();
        try {
            params.put("rid", roomId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DebugLogs.print("发送socket加入房间消息" + params.toString());
        if (socket != null) {
            socket.emit("join", params);
        }
    }


    public void leaveRoom(String roomId, String userId, String auid) {
        JSONObject params = new JSONObject();
        try {
            params.put("rid", roomId);
            params.put("uid", userId);
            params.put("auid", auid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (socket != null) {
            // The server's acknowledgment is only logged.
            socket.emit("leave", params, new Ack() {
                @Override
                public void call(Object... args) {
                    DebugLogs.print("socket 离开房间回调");
                    if (args.length > 0) {
                        DebugLogs.print("socket 离开房间回调 消息" + args[0].toString());
                    }
                }
            });
        }
    }

    /**
     * 发送抢购消息到房间
     */
    public void buyGrab(String auid, String roomNo, String grabid, String num, final GiftListener listener) {

        JSONObject params = new JSONObject();
        try {
            params.put("action", "buyGrab");
            // App.currentUser must be set, or this line throws before anything is sent.
            params.put("uid", App.currentUser.uid);  //动作发起者
            params.put("auid", auid); //动作接收者
            params.put("roomNo", roomNo);
            JSONObject extra = new JSONObject();
            extra.put("grabid", grabid); //抢购id
            extra.put("num", num); //购买数量
            extra.put("sp", 0);
            params.put("extra", extra);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (socket != null) {
            DebugLogs.log("SocketIOUtils---发送消息--->" + params.toString());
            // The acknowledgment's first argument, as text, goes to the listener; an ack with no
            // arguments reaches no listener.
            socket.emit("roomMsg", params, new Ack() {
                @Override
                public void call(Object... args) {
                    if (args.length > 0) {
                        String giftObj = args[0].toString();
                        DebugLogs.log("SocketIOUtils---收到消息 --->" + giftObj);
                        if (listener != null) {
                            listener.onGift(giftObj);
                        }
                    }
                }
            });
        }
    }

    /**
     * 刷新成员列表，有成员加入，退出等
     */
    private Emitter.Listener refreshMemberEmitter = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.d("socket", "socket-刷新成员列表");
            // Passes the first argument's string form to the member listener; events without
            // arguments are only logged.
            if (args.length > 0) {
                String obj = args[0].toString();
                if (refreshMemberListener != null) {
                    refreshMemberListener.onRefresh(obj);
                }
            }
        }
    };

    private Emitter.Listener connectedEmitter = new Emitter.Listener() {
        public void call(Object... args) {
            Log.e("socket", "socket-连接 成功");
            reconnectCount = 0;
        }
    };

    private Emitter.Listener authenticatedEmitter = new Emitter.Listener() {  //通知鉴权通过
        @Override
        public void call(Object... args) {
            DebugLogs.log("鉴权通过");
            // Setting the flag here is what lets isConnected() turn true.
            authenticated = true;
            if (args.length > 0) {
                DebugLogs.log("鉴权结果： " + args[0].toString());
            }
            if (authListener != null) {
                authListener.onAuthenticated();
            }
        }
    };

    private Emitter.Listener disconnectEmitter = new Emitter.Listener() {
        public void call(Object... args) {
            DebugLogs.log("断开socket连接回调 ");
            authenticated = false;
            // Uses the count from the latest reconnect attempt; if it has already passed five, the
            // socket is closed instead of being left to retry.
            if (reconnectCount > maxReconnectAttempts) {
                disconnect();
            }
            if (authListener != null) {
                authListener.onDisconnected();
            }
        }
    };

    private Emitter.Listener connectErrorEmitter = new Emitter.Listener() {
        public void call(Object... args) {
            // Connection errors are only logged; the stop decision is made in the reconnect
            // attempt handler.
            DebugLogs.log("socket--连接 失败" + args[0]);
        }
    };

    private Emitter.Listener connectTimeoutEmitter = new Emitter.Listener() {
        public void call(Object... args) {
            DebugLogs.log("socket--连接 超时" + args[0]);
        }
    };

    private Emitter.Listener pingEmitter = new Emitter.Listener() {
        public void call(Object... args) {
            DebugLogs.log("socket--连接 心跳包...");
        }
    };

    private Emitter.Listener reconnectAttemptEmitter = new Emitter.Listener() {  //开始重连
        public void call(Object... args) {
            // The attempt number passed by Socket.IO replaces the count; without it the count goes
            // up by one. For example, attempt 6 gives 6 > 5, so disconnect() runs.
            if (args.length > 0 && args[0] instanceof Integer) {
                reconnectCount = (Integer) args[0];
            } else {
                reconnectCount++;
            }
            DebugLogs.log("socket--开始重连 次数" + reconnectCount);
            if (reconnectCount > maxReconnectAttempts) {
                disconnect();
            }
        }
    };


    /**
     * Digit table for encodeBase62, indexed by each base-62 digit value.
     */
    private static final char[] ALPHABET = "0123456789abcdefghigklmnopqrstuvwxyzABCDEFGHIGKLMNOPQRSTUVWXYZ".toCharArray();

    /**
     * Builds "<base62 id>_<encrypted md5>": the MD5 of "userId%signKey" is passed to
     * Encryption.encrypt with the base-62 user id as the second argument. Any exception yields
     * null.
     */
    private String generateSignature(long userId, String signKey) {

        try {
            String id = userId + "%" + signKey;
            String md5 = Md5.md5(id);
            String userIdStr = encodeBase62(userId);
            return userIdStr + "_" + Encryption.encrypt(md5, userIdStr);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Repeated division by 62 pushes the remainders least significant first, and the stack pops
     * them in reading order. 125 gives remainders 1 then 2, so the output is ALPHABET[2] then
     * ALPHABET[1], "21". Zero gives an empty string, and a negative input indexes the table with a
     * negative value and throws.
     */
    public static String encodeBase62(long num) {

        Long number = num;

        // 用来将62进制的每一位上的数字先保存(逆序)起来
        Stack<Character> temp = new Stack<>();

        // 保存转换后的62进制数
        StringBuilder sb = new StringBuilder(0);

        // 保留数字
        Long n = number;
        while (n != 0) {
            // n - n / 62 * 62 is the remainder n % 62.
            temp.add(ALPHABET[new Long(n - n / 62 * 62).intValue()]);
            n /= 62;
        }

        // 组装62进制数
        while (!temp.isEmpty()) {
            sb.append(temp.pop());
        }

        return sb.toString();
    }


    /**
     * 断开连接
     */
    public void disconnect() {
        // A null socket makes this a no-op. Otherwise the server gets disconnect_request before
        // the socket closes, and the nulled field makes isConnected() false and the emits skip
        // until connect() runs.
        DebugLogs.log("socket--点击了断开连接");
        if (socket != null) {
            reconnectCount = 0;
            socket.emit("disconnect_request");
            socket.close();
            socket = null;
        }
    }

    public interface RefreshMemberListener {
        void onRefresh(String msg);
    }

    public interface GiftListener {
        void onGift(String msg);
    }

    public interface AuthListener {
        void onDisconnected();

        void onAuthenticated();
    }
}
