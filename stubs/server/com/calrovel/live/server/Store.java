// Backend replacement for the app's server (own code): the in-memory state, seeded from seed.json,
// and the operations that the HTTP routes and the socket.io namespace share.
package com.calrovel.live.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.function.Predicate;

public class Store {
    static final long DAY = 86400000L;
    static final Gson GSON = new com.google.gson.GsonBuilder().disableHtmlEscaping().create();

    /** A registered account. Amounts are whole coins / shells / yuan. */
    public static class User {
        public int uid;
        public String cellphone = "", password = "", nickname = "", avatar = "", sex = "1", age = "", sign = "";
        public String token, sig, referer, openId, wechat;
        public long coin, shell, cashOuted, exp;
        public int vipLevel;
        public long vipExpire;
        public boolean anchor, manager, banned;
        /** "1" rejected, "2" reviewing, "3" not submitted, "4" verified. */
        public String authStatus = "3", realName = "", idCard = "", bizNo;
        public int familyId;
        public final Set<Integer> follows = new LinkedHashSet<>();
        public final Set<Integer> blacklist = new LinkedHashSet<>();
        public final Map<String, Integer> backpack = new LinkedHashMap<>();
        public String signDate = "";
        public int signNum;
        public final Set<String> claimed = new LinkedHashSet<>();
        public String claimedDay = "";
        public boolean onceMsgSeen;
        public long watchMs;
        public String watchDay = "";
        public long lastRoomEnter;
        public final List<Map<String, Object>> withdrawals = new ArrayList<>();
    }

    /** A host's room; its chatRoomId and avRoomId are the host uid. */
    public static class Room {
        public int host, rid;
        public String title = "", cover = "", address = "", longitude = "0", latitude = "0", password = "", tab = "rm";
        public boolean live;
        public long created, started, lastBeat, watchCount, admire, points, gain;
        /** When a rocket was last sent to the host (ms); it keeps the room on top of the hot list for rocketSeconds. */
        public long rocketAt;
        public final Set<Integer> members = new LinkedHashSet<>();
        public final Map<Integer, Long> blacklist = new LinkedHashMap<>();
        public final Map<Integer, Long> muted = new LinkedHashMap<>();
        public final Map<Integer, Long> admins = new LinkedHashMap<>();
        public final Set<Integer> unlocked = new LinkedHashSet<>();
        public final Set<Integer> linkMic = new LinkedHashSet<>();
        /** End of a timed mute (ms); a mute without an entry lasts until lifted. */
        public final Map<Integer, Long> muteEnd = new HashMap<>();

        public boolean isMuted(int uid) {
            Long end = muteEnd.get(uid);
            if (end != null && end < System.currentTimeMillis()) {
                muted.remove(uid);
                muteEnd.remove(uid);
            }
            return muted.containsKey(uid);
        }
    }

    public final JsonObject seed;
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Room> rooms = new LinkedHashMap<>();
    public final Map<String, String[]> sms = new HashMap<>();
    /** Every event that reports and rankings are computed from: type, ts, uid, to, amount... */
    public final List<Map<String, Object>> events = new ArrayList<>();
    public final List<Map<String, Object>> feedbacks = new ArrayList<>();
    public final List<Map<String, Object>> reports = new ArrayList<>();
    public final Map<String, byte[]> uploads = new HashMap<>();
    final Random random;
    final SecureRandom secure = new SecureRandom();
    String base = "", socketBase = "";
    /** Told when a room's member list changes (the socket pushes refreshMemberList). */
    java.util.function.Consumer<Room> membersListener;
    int nextUid = 10000, nextRid = 1000, nextSms = 1;

    Store(String seedJson) {
        seed = new JsonParser().parse(seedJson).getAsJsonObject();
        random = new Random(seed.has("randomSeed") ? seed.get("randomSeed").getAsLong() : 7L);
        long now = System.currentTimeMillis();
        for (JsonElement e : arr("users")) {
            JsonObject o = e.getAsJsonObject();
            User u = new User();
            u.uid = o.get("uid").getAsInt();
            u.cellphone = str(o, "cellphone", "");
            u.password = str(o, "password", "");
            u.nickname = str(o, "nickname", "用户" + u.uid);
            u.avatar = str(o, "avatar", "/img/avatar.png");
            u.sex = str(o, "sex", "1");
            u.age = str(o, "age", "");
            u.sign = str(o, "sign", "");
            u.coin = o.has("coin") ? o.get("coin").getAsLong() : 0;
            u.shell = o.has("shell") ? o.get("shell").getAsLong() : 0;
            u.exp = o.has("exp") ? o.get("exp").getAsLong() : 0;
            u.vipLevel = o.has("vip_level") ? o.get("vip_level").getAsInt() : 0;
            if (u.vipLevel > 0) u.vipExpire = now + 30 * DAY;
            u.anchor = o.has("xanchor") && o.get("xanchor").getAsBoolean();
            u.manager = o.has("ismanager") && o.get("ismanager").getAsBoolean();
            u.authStatus = str(o, "authStatus", "3");
            u.realName = str(o, "realName", "");
            u.familyId = o.has("family") ? o.get("family").getAsInt() : 0;
            if (o.has("follows")) for (JsonElement f : o.getAsJsonArray("follows")) u.follows.add(f.getAsInt());
            if (o.has("backpack")) for (Map.Entry<String, JsonElement> b : o.getAsJsonObject("backpack").entrySet()) u.backpack.put(b.getKey(), b.getValue().getAsInt());
            u.token = newToken();
            u.sig = newToken();
            users.put(u.uid, u);
            nextUid = Math.max(nextUid, u.uid + 1);
        }
        for (JsonElement e : arr("rooms")) {
            JsonObject o = e.getAsJsonObject();
            Room r = room(o.get("host").getAsInt());
            r.title = str(o, "title", "");
            r.cover = str(o, "cover", "");
            r.address = str(o, "address", "");
            r.longitude = str(o, "longitude", "0");
            r.latitude = str(o, "latitude", "0");
            r.password = str(o, "password", "");
            r.tab = str(o, "tab", "rm");
            r.watchCount = o.has("watch") ? o.get("watch").getAsLong() : 0;
            r.points = o.has("points") ? o.get("points").getAsLong() : 0;
            long ago = (o.has("minutesAgo") ? o.get("minutesAgo").getAsLong() : 30) * 60000L;
            r.created = now - ago;
            if (!o.has("live") || o.get("live").getAsBoolean()) {
                r.live = true;
                r.rid = nextRid++;
                r.started = r.lastBeat = now - ago;
            }
        }
    }

    // ---------------------------------------------------------------- seed access

    JsonArray arr(String key) {
        return seed.has(key) ? seed.getAsJsonArray(key) : new JsonArray();
    }

    static String str(JsonObject o, String key, String def) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
    }

    /** Seed list with "/..." image and link values rebased onto this server's own URL. */
    List<Object> list(String key) {
        List<Object> out = new ArrayList<>();
        for (JsonElement e : arr(key)) out.add(rebase(GSON.fromJson(e, Object.class)));
        return out;
    }

    @SuppressWarnings("unchecked")
    Object rebase(Object v) {
        if (v instanceof String && ((String) v).startsWith("/")) return url((String) v);
        if (v instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) m.put(e.getKey(), rebase(e.getValue()));
            return m;
        }
        if (v instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object o : (List<Object>) v) l.add(rebase(o));
            return l;
        }
        return v;
    }

    String url(String path) {
        return path == null || path.isEmpty() || !path.startsWith("/") ? path : base + path;
    }

    long num(String key, long def) {
        return seed.has(key) ? seed.get(key).getAsLong() : def;
    }

    // ---------------------------------------------------------------- users

    String newToken() {
        byte[] b = new byte[16];
        secure.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    User user(String uid) {
        if (uid == null) return null;
        try {
            return users.get(Integer.valueOf(uid.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    User byPhone(String phone) {
        for (User u : users.values()) if (phone != null && !phone.isEmpty() && phone.equals(u.cellphone)) return u;
        return null;
    }

    User newUser(String nickname) {
        User u = new User();
        u.uid = nextUid++;
        u.nickname = nickname;
        u.avatar = url("/img/avatar.png");
        u.coin = num("newUserCoins", 0);
        u.token = newToken();
        u.sig = newToken();
        users.put(u.uid, u);
        return u;
    }

    /** Level from experience: level n needs 100*n*(n-1)/2 experience. */
    static int level(long exp) {
        int n = 1;
        while (100L * (n + 1) * n / 2 <= exp) n++;
        return n;
    }

    static long expFor(int level) {
        return 100L * level * (level - 1) / 2;
    }

    int vip(User u) {
        if (u.vipLevel > 0 && u.vipExpire < System.currentTimeMillis()) u.vipLevel = 0;
        return u.vipLevel;
    }

    String avatar(User u) {
        return url(u.avatar);
    }

    String familyName(User u) {
        JsonObject f = family(u.familyId);
        return f == null ? "" : f.get("name").getAsString();
    }

    JsonObject family(int id) {
        for (JsonElement e : arr("families")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    int fans(int uid) {
        int n = 0;
        for (User u : users.values()) if (u.follows.contains(uid)) n++;
        return n;
    }

    boolean verified(User u) {
        return "4".equals(u.authStatus);
    }

    // ---------------------------------------------------------------- SMS codes

    /** Issues a 6-digit code for the phone and returns its smsid. */
    String issueSms(String phone, String type) {
        String code = String.format("%06d", secure.nextInt(1000000));
        String smsid = "s" + (nextSms++) + Integer.toHexString(secure.nextInt(0xfffff));
        sms.put(phone, new String[]{code, smsid, type, String.valueOf(System.currentTimeMillis())});
        return smsid;
    }

    /** Checks and consumes the code last issued for this phone; smsid is checked when given. */
    boolean checkSms(String phone, String code, String smsid) {
        String[] s = sms.get(phone);
        if (s == null || code == null || !s[0].equals(code.trim())) return false;
        if (smsid != null && !smsid.isEmpty() && !smsid.equals(s[1])) return false;
        if (System.currentTimeMillis() - Long.parseLong(s[3]) > 10 * 60000L) return false;
        sms.remove(phone);
        return true;
    }

    // ---------------------------------------------------------------- rooms

    Room room(int host) {
        Room r = rooms.get(host);
        if (r == null) {
            r = new Room();
            r.host = host;
            r.created = System.currentTimeMillis();
            rooms.put(host, r);
        }
        return r;
    }

    Room roomOf(String id) {
        User h = user(id);
        return h == null ? null : rooms.get(h.uid);
    }

    String streamId(Room r) {
        return r.host + "_" + r.rid;
    }

    String host() {
        return base.replaceFirst("^https?://", "").replaceFirst(":\\d+$", "");
    }

    List<String> streamUrls(Room r) {
        List<String> l = new ArrayList<>();
        l.add("rtmp://" + host() + "/live/" + streamId(r));
        l.add(base + "/live/" + streamId(r) + ".flv");
        l.add(base + "/live/" + streamId(r) + ".m3u8");
        return l;
    }

    Map<String, Object> liveModel(Room r) {
        User h = users.get(r.host);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("type", "0");
        m.put("rid", r.live ? String.valueOf(r.rid) : "");
        m.put("isShow", r.live);
        m.put("createTime", String.valueOf((r.live ? r.started : r.created) / 1000));
        m.put("title", r.title);
        m.put("cover", r.cover.isEmpty() ? avatar(h) : url(r.cover));
        m.put("lbs", Backend.map("longitude", r.longitude, "latitude", r.latitude, "address", r.address));
        m.put("host", Backend.map("uid", String.valueOf(h.uid), "avatar", avatar(h), "username", h.nickname));
        m.put("admireCount", r.admire);
        m.put("chatRoomId", String.valueOf(h.uid));
        m.put("avRoomId", String.valueOf(h.uid));
        m.put("timeSpan", r.live ? (int) ((System.currentTimeMillis() - r.started) / 1000) : 0);
        m.put("watchCount", r.watchCount);
        m.put("xanchor", h.anchor ? "1" : "0");
        m.put("level", level(h.exp));
        m.put("vip_level", String.valueOf(vip(h)));
        m.put("accumulatePoints", String.valueOf(r.points));
        m.put("steamurl", r.live ? streamUrls(r) : new ArrayList<String>());
        m.put("room_password", r.password.isEmpty() ? "0" : "1");
        String fam = familyName(h);
        m.put("family", fam.isEmpty() ? "暂无家族" : fam);
        m.put("pre", "0");
        return m;
    }

    List<Room> liveRooms(Predicate<Room> filter) {
        List<Room> l = new ArrayList<>();
        for (Room r : rooms.values()) if (r.live && filter.test(r)) l.add(r);
        return l;
    }

    boolean rocketOn(Room r) {
        return r.rocketAt > 0 && System.currentTimeMillis() - r.rocketAt < num("rocketSeconds", 600) * 1000;
    }

    /** The four parts of a live room's hot value, each {detail, points}: pearls this session, viewers, new fans and shares today. */
    long[][] hotParts(Room r) {
        long day = since("daily");
        long[] counts = {r.gain, sum("enter", day, true, null).getOrDefault(r.host, 0L),
                sum("follow", day, true, null).getOrDefault(r.host, 0L), sum("share", day, true, null).getOrDefault(r.host, 0L)};
        long[] weights = {1, 10, 50, 20};
        long[][] parts = new long[4][];
        for (int i = 0; i < 4; i++) parts[i] = new long[]{counts[i], counts[i] * weights[i]};
        return parts;
    }

    long hotValue(Room r) {
        long v = 0;
        for (long[] p : hotParts(r)) v += p[1];
        return v;
    }

    void leaveRoom(Room r, int uid) {
        if (r.members.remove(uid)) {
            User u = users.get(uid);
            if (u != null && u.lastRoomEnter > 0) {
                watchTick(u);
                u.lastRoomEnter = 0;
            }
        }
    }

    /** Adds the time watched since the last tick to today's watch time. */
    void watchTick(User u) {
        long now = System.currentTimeMillis();
        if (!today().equals(u.watchDay)) {
            u.watchDay = today();
            u.watchMs = 0;
        }
        if (u.lastRoomEnter > 0) {
            u.watchMs += now - u.lastRoomEnter;
            u.lastRoomEnter = now;
        }
    }

    Map<String, Object> member(Room r, int uid, Map<Integer, Long> contrib) {
        User u = users.get(uid);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", String.valueOf(uid));
        m.put("avatar", avatar(u));
        m.put("nickname", u.nickname);
        m.put("xanchor", u.anchor ? "1" : "0");
        m.put("vip_level", String.valueOf(vip(u)));
        m.put("my_agent", isAgentOf(u, r.host));
        int top = 0, i = 1;
        for (Integer c : topContributors(r.host, 3)) {
            if (c == uid) top = i;
            i++;
        }
        m.put("onTop", top);
        m.put("ismanager", u.manager || r.admins.containsKey(uid));
        m.put("isNewAgent", false);
        return m;
    }

    void membersChanged(Room r) {
        if (membersListener != null) membersListener.accept(r);
    }

    /** Members of a live room, biggest contributors first: the {code, data, count} reply. */
    Map<String, Object> memberList(Room r) {
        List<Object> l = new ArrayList<>();
        List<Integer> order = new ArrayList<>(r.members);
        final Map<Integer, Long> given = given(r.host, 0);
        order.sort((a, b) -> Long.compare(given.getOrDefault(b, 0L), given.getOrDefault(a, 0L)));
        for (int uid : order) if (users.containsKey(uid)) l.add(member(r, uid, given));
        Map<String, Object> out = Backend.ok(l);
        out.put("count", r.watchCount);
        out.put("countNum", r.members.size());
        out.put("frequence", 20);
        return out;
    }

    boolean isAgentOf(User u, int host) {
        User h = users.get(host);
        JsonObject f = h == null ? null : family(h.familyId);
        return f != null && f.get("agent").getAsInt() == u.uid;
    }

    // ---------------------------------------------------------------- events, gifts, rankings

    Map<String, Object> event(String type, int uid, int to, long amount) {
        Map<String, Object> e = new LinkedHashMap<>();
        e.put("type", type);
        e.put("ts", System.currentTimeMillis());
        e.put("uid", uid);
        e.put("to", to);
        e.put("amount", amount);
        events.add(e);
        return e;
    }

    static long since(String period) {
        long now = System.currentTimeMillis();
        if (period == null) return 0;
        switch (period) {
            case "daily": case "day": return startOfDay(now);
            case "week": return startOfDay(now) - 6 * DAY;
            case "month": return startOfDay(now) - 29 * DAY;
            default: return 0;
        }
    }

    static long startOfDay(long ts) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
            return f.parse(f.format(new Date(ts))).getTime();
        } catch (Exception e) {
            return ts - ts % DAY;
        }
    }

    static String today() {
        return day(System.currentTimeMillis());
    }

    static String day(long ts) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ts));
    }

    /** Sum of event amounts of a type since a time, keyed by the sender (byTo false) or receiver. */
    Map<Integer, Long> sum(String type, long from, boolean byTo, Predicate<Map<String, Object>> f) {
        Map<Integer, Long> m = new HashMap<>();
        for (Map<String, Object> e : events) {
            if (!type.equals(e.get("type")) || (Long) e.get("ts") < from || (f != null && !f.test(e))) continue;
            int k = (Integer) e.get(byTo ? "to" : "uid");
            m.put(k, m.getOrDefault(k, 0L) + (Long) e.get("amount"));
        }
        return m;
    }

    /** Coins each user gave to one receiver since a time. */
    Map<Integer, Long> given(final int to, long from) {
        return sum("gift", from, false, e -> (Integer) e.get("to") == to);
    }

    List<Integer> topContributors(int host, int n) {
        return top(given(host, 0), n);
    }

    static List<Integer> top(final Map<Integer, Long> m, int n) {
        List<Integer> l = new ArrayList<>(m.keySet());
        l.sort((a, b) -> Long.compare(m.get(b), m.get(a)));
        return l.size() > n ? l.subList(0, n) : l;
    }

    JsonObject gift(String id) {
        for (String k : new String[]{"gifts", "coinGrabs"})
            for (JsonElement e : arr(k)) if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        return null;
    }

    /**
     * Sends num of a gift from sender to receiver inside host's room: the buygrab reply
     * {code, message, data:{remainCoins, mutil, ...}}; data is present on every outcome.
     */
    Map<String, Object> buyGift(User sender, String receiverId, String grabId, String numText, String hostId) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("remainCoins", String.valueOf(sender == null ? 0 : sender.coin));
        data.put("mutil", "0");
        if (sender == null) return Backend.fail("401", "请先登录", data);
        User to = user(receiverId);
        JsonObject g = gift(grabId);
        int num;
        try {
            num = Integer.parseInt(numText.trim());
        } catch (Exception e) {
            num = 0;
        }
        if (to == null) return Backend.fail("404", "接收礼物的用户不存在", data);
        if (g == null) return Backend.fail("404", "礼物不存在", data);
        if (num < 1) return Backend.fail("400", "礼物数量不正确", data);
        if (to.uid == sender.uid) return Backend.fail("400", "不能给自己送礼物", data);
        long price = g.get("price").getAsLong();
        boolean lucky = "1".equals(str(g, "is_luck", "0"));
        if (lucky) {
            JsonArray caps = arr("luckyGrabsPrivileges");
            int v = Math.min(vip(sender), caps.size() - 1);
            if (caps.size() > 0 && price > caps.get(v).getAsLong()) return Backend.fail("403", "当前级别贵族无法赠送此礼物", data);
        }
        long cost = price * num;
        if (sender.coin < cost) return Backend.fail("402", "金币不足,请先充值", data);
        sender.coin -= cost;
        sender.exp += cost;
        long assign = Long.parseLong(str(g, "charge_assign", "100"));
        long shell = cost * assign / 100;
        to.shell += shell;
        to.exp += cost / 10;
        Room r = roomOf(hostId == null || hostId.isEmpty() ? receiverId : hostId);
        if (r != null && r.host == to.uid) {
            r.points += cost;
            if (r.live) r.gain += shell;
        }
        if (r != null && r.host == to.uid && "火箭".equals(str(g, "name", ""))) r.rocketAt = System.currentTimeMillis();
        event("gift", sender.uid, to.uid, cost).put("shell", shell);
        int mutil = 0;
        if (lucky) {
            int[] table = {0, 0, 0, 0, 0, 0, 0, 1, 1, 2, 5, 10};
            mutil = table[random.nextInt(table.length)];
            if (mutil > 0) {
                long win = price * mutil;
                sender.coin += win;
                event("luck", sender.uid, to.uid, win);
                notice("normal_luckGrab", grabNotice(sender, to, g, mutil));
            }
        } else if (cost >= num("bigGrabCoins", 100000)) {
            notice("normal_bigGrab", grabNotice(sender, to, g, 0));
        }
        data.put("remainCoins", String.valueOf(sender.coin));
        data.put("mutil", String.valueOf(mutil));
        data.put("grabid", grabId);
        data.put("num", String.valueOf(num));
        data.put("price", String.valueOf(price));
        data.put("name", str(g, "name", ""));
        data.put("img", url(str(g, "img", "")));
        data.put("uid", String.valueOf(sender.uid));
        data.put("auid", String.valueOf(to.uid));
        data.put("shell", String.valueOf(shell));
        Map<String, Object> ok = Backend.ok(data);
        ok.put("message", "赠送成功");
        return ok;
    }

    Map<String, Object> grabNotice(User s, User to, JsonObject g, int mutil) {
        return Backend.map("uid", String.valueOf(s.uid), "nickname", s.nickname, "avatar", avatar(s), "level", String.valueOf(level(s.exp)),
                "contents", Backend.map("grab", str(g, "name", ""), "grab_img", url(str(g, "img", "")), "anchor", to.nickname, "mutil", String.valueOf(mutil)));
    }

    /** Sends a site-wide notice to everyone signed in to the IM, in its wire form: Base64 of {"type", "msgBody": JSON string}. */
    void notice(String type, Object body) {
        Map<String, Object> m = Backend.map("type", type, "msgBody", GSON.toJson(body));
        system(Base64.getEncoder().encodeToString(GSON.toJson(m).getBytes(StandardCharsets.UTF_8)));
    }

    /** Sends a text to the IM's System conversation, which reaches everyone signed in. */
    void system(String s) {
        TIMTextElem text = new TIMTextElem();
        text.setText(s);
        im(TIMConversationType.System, "", text);
    }

    /** Sends a message from the server's own IM account ("admin") to the System conversation or to a room's group. */
    void im(TIMConversationType type, String peer, TIMElem elem) {
        TIMManager admin = TIMManager.getInstanceById("admin");
        admin.login("admin", "admin", null);
        TIMMessage message = new TIMMessage();
        message.addElement(elem);
        admin.getConversation(type, peer).sendMessage(message, null);
    }

    /** Ranking rows for /q101/chart. */
    List<Object> chart(String posi, String period, String familyId) {
        long from = since(period);
        Map<Integer, Long> score;
        boolean families = false;
        if ("family".equals(posi) && familyId != null && !familyId.isEmpty() && family(parseInt(familyId)) != null) {
            final int fid = parseInt(familyId);
            score = sum("gift", from, true, e -> users.get((Integer) e.get("to")).familyId == fid);
            for (User u : users.values()) if (u.familyId == fid && u.anchor && !score.containsKey(u.uid)) score.put(u.uid, 0L);
        } else if ("family".equals(posi)) {
            Map<Integer, Long> byAnchor = sum("gift", from, true, null);
            score = new HashMap<>();
            for (JsonElement e : arr("families")) score.put(e.getAsJsonObject().get("id").getAsInt(), 0L);
            for (Map.Entry<Integer, Long> e : byAnchor.entrySet()) {
                int f = users.get(e.getKey()).familyId;
                if (score.containsKey(f)) score.put(f, score.get(f) + e.getValue());
            }
            families = true;
        } else if ("recharge".equals(posi)) {
            score = sum("gift", from, false, null);
        } else if ("spend".equals(posi)) {
            score = sum("luck", from, false, null);
        } else {
            score = sum("gift", from, true, null);
        }
        List<Object> rows = new ArrayList<>();
        for (int id : top(score, 50)) {
            if (families) {
                JsonObject f = family(id);
                User agent = users.get(f.get("agent").getAsInt());
                rows.add(Backend.map("uid", String.valueOf(id), "nickname", f.get("name").getAsString(), "avatar", agent == null ? "" : avatar(agent),
                        "level", "1", "numval", String.valueOf(score.get(id)), "familyname", f.get("name").getAsString()));
            } else {
                User u = users.get(id);
                rows.add(Backend.map("uid", String.valueOf(id), "nickname", u.nickname, "avatar", avatar(u), "level", String.valueOf(level(u.exp)),
                        "numval", String.valueOf(score.get(id)), "familyname", familyName(u)));
            }
        }
        return rows;
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    static <T> List<T> page(Collection<T> all, int cpi, int size) {
        List<T> l = new ArrayList<>(all);
        int from = Math.max(0, (Math.max(cpi, 1) - 1) * size);
        return from >= l.size() ? new ArrayList<T>() : l.subList(from, Math.min(l.size(), from + size));
    }
}
