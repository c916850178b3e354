// Backend replacement for the app's server (own code): the HTTP routes, one handler per route,
// grouped as the app uses them. Every answer is computed from Store; errors use the codes and
// messages the app's callers branch on.
package com.calrovel.live.server;

import com.calrovel.live.server.Backend.Fail;
import com.calrovel.live.server.Backend.Raw;
import com.calrovel.live.server.Backend.Req;
import com.calrovel.live.server.Store.Room;
import com.calrovel.live.server.Store.User;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.calrovel.live.server.Backend.fail;
import static com.calrovel.live.server.Backend.map;
import static com.calrovel.live.server.Backend.ok;
import static com.calrovel.live.server.Backend.page;
import static com.calrovel.live.server.Store.str;

/**
 * Maps every route path of the app's HTTP API to a handler that reads and changes the shared Store
 * and answers with Backend's ok, fail and page maps, or with Raw bytes for pages and files.
 * register() must run once after construction to fill Backend.routes. The handlers share users,
 * rooms, uploads and above all the events list: routes append typed events (uid, to, ts, amount
 * and extras), and task checks, rankings, live summaries, family statistics and the coin history
 * later scan it by type, user and time. Handlers that change an account resolve the caller through
 * me() first. It throws Fail, which ends the handler before any field is written.
 */
class Api {
    private final Backend b;
    private final Store s;
    /** Visitors of share pages so far, who are named by their number. */
    private int visitors;

    /**
     * Store is taken from the backend once, so a later change to b.store does not reach this
     * instance.
     */
    Api(Backend b) {
        this.b = b;
        this.s = b.store;
    }

    /**
     * Each comma-separated path is trimmed and lower-cased before it is stored, so
     * "/q101/newFinishtask,/q101/finishtask" becomes the two keys /q101/newfinishtask and
     * /q101/finishtask. Mixed-case paths such as /q100/getMultInfo are kept lower-case.
     * Registering a key a second time silently replaces the earlier handler.
     */
    private void on(String path, Backend.Route r) {
        for (String p : path.split(",")) b.routes.put(p.trim().toLowerCase(), r);
    }

    // ---------------------------------------------------------------- identity

    /**
     * The user named by a parameter, checked against the body token (or, without one, the
     * AUTHORIZECODE header when its LID names the same user). Fails with 401 on a mismatch.
     */
    private User me(Req q, String key) {
        // The user is looked up before any credential is read, so an unknown uid gets the "user
        // does not exist" 401 rather than the expired-login one.
        User u = s.user(q.s(key));
        if (u == null) throw new Fail("401", "用户不存在,请重新登录");
        String token = q.s("token");
        String lid = q.headers.getOrDefault("lid", ""), code = q.headers.getOrDefault("authorizecode", "");
        // Java's ?: binds loosest here. With a non-empty body token, that token must equal
        // u.token. Without one, the header check only applies when the lid header is this user's
        // uid and authorizecode is non-empty, and then the code must equal u.token. For example,
        // uid=5 with no token and lid=7 passes, and so does lid=5 with an empty authorizecode.
        if (!token.isEmpty() ? !token.equals(u.token) : lid.equals(String.valueOf(u.uid)) && !code.isEmpty() && !code.equals(u.token))
            throw new Fail("401", "登录已过期,请重新登录");
        // The ban check runs after the credential checks, so a banned user who sends a wrong token
        // gets 401, not 403.
        if (u.banned) throw new Fail("403", "账号已被封禁");
        return u;
    }

    /**
     * Most routes name the caller by uid; the two-argument form lets /q100/uinfo use muid instead.
     */
    private User me(Req q) {
        return me(q, "uid");
    }

    /**
     * Unlike me(), no token is checked. The named user may be anyone, so a missing one is a 404
     * and not a 401. q.any takes the first of the keys that is present.
     */
    private User target(Req q, String... keys) {
        User u = s.user(q.any(keys));
        if (u == null) throw new Fail("404", "用户不存在");
        return u;
    }

    /**
     * Builds the profile the app reads: level, experience and the distance to the next level,
     * coins, shells, VIP, identity and family status, follow counts, gift totals and the top three
     * contributors. viewer may be null. Only the account owner's own view keeps its token, sig,
     * phone number and balances.
     */
    private Map<String, Object> userJson(User u, User viewer) {
        Map<String, Object> m = new LinkedHashMap<>();
        // The level is derived once from exp and reused for "level" and for "nextexp", which is
        // expFor(level+1) minus the current exp, so it is the experience still missing rather than
        // a threshold.
        int lev = Store.level(u.exp);
        m.put("uid", String.valueOf(u.uid));
        m.put("nickname", u.nickname);
        m.put("avatar", s.avatar(u));
        m.put("sex", u.sex);
        m.put("age", u.age);
        m.put("sign", u.sign);
        m.put("cellphone", u.cellphone);
        m.put("level", String.valueOf(lev));
        m.put("exp", String.valueOf(u.exp));
        m.put("nextexp", String.valueOf(Store.expFor(lev + 1) - u.exp));
        m.put("coin", String.valueOf(u.coin));
        m.put("shell", String.valueOf(u.shell));
        m.put("vip_level", String.valueOf(s.vip(u)));
        m.put("xanchor", u.anchor ? "1" : "0");
        // Both spellings are sent on purpose of the reply shape: "xanchor" as "1"/"0" text and
        // "xAnchor" as a boolean, from the same flag.
        m.put("xAnchor", u.anchor);
        m.put("utype", u.anchor ? "2" : "1");
        m.put("auth", s.verified(u));
        m.put("authStatus", u.authStatus);
        m.put("authName", s.verified(u) ? "已认证" : "未认证");
        m.put("realName", s.verified(u));
        m.put("familyname", s.familyName(u));
        JsonObject fam = s.family(u.familyId);
        // A user is the agent only when the family's agent uid equals their own uid. With no
        // family, is_agent is false and agent_id is empty.
        m.put("is_agent", fam != null && fam.get("agent").getAsInt() == u.uid);
        m.put("agent_id", fam == null ? "" : fam.get("agent").getAsString());
        m.put("ismanager", u.manager);
        m.put("concern", String.valueOf(u.follows.size()));
        m.put("fans", String.valueOf(s.fans(u.uid)));
        // Passing 0 as the start sums gift events over all time. The true flag gives what the user
        // received ("gain") and false what the user gave ("give").
        m.put("gain", String.valueOf(s.sum("gift", 0, true, null).getOrDefault(u.uid, 0L)));
        m.put("give", String.valueOf(s.sum("gift", 0, false, null).getOrDefault(u.uid, 0L)));
        m.put("rename", "");
        m.put("myconcern", viewer != null && viewer.follows.contains(u.uid));
        List<Object> invester = new ArrayList<>();
        // s.users.get must find each contributor id, since its nickname is read without a null
        // check.
        for (int id : s.topContributors(u.uid, 3)) {
            User i = s.users.get(id);
            invester.add(map("uid", String.valueOf(id), "nickname", i.nickname, "avatar", s.avatar(i)));
        }
        m.put("invester", invester);
        // This is a reference comparison. The private fields survive only when the caller resolved
        // to the same User object that is being shown. In every other case the phone number is
        // blanked and coin and shell are removed.
        if (viewer == u) {
            m.put("token", u.token);
            m.put("sig", u.sig);
        } else {
            m.put("cellphone", "");
            m.remove("coin");
            m.remove("shell");
        }
        return m;
    }

    /**
     * Registration and password or third-party login reach here without me(), so the ban is
     * checked again. A "login" event is recorded. The reply is the user's own full profile,
     * including the token the app then sends on later calls.
     */
    private Map<String, Object> login(User u) {
        if (u.banned) throw new Fail("403", "账号已被封禁");
        s.event("login", u.uid, u.uid, 0);
        Map<String, Object> r = ok(userJson(u, u));
        r.put("message", "登录成功");
        return r;
    }

    /**
     * Accepts exactly eleven digits starting with 1, such as 13800138000. A leading country code
     * or spaces fail with 400.
     */
    private String checkPhone(String phone) {
        if (!phone.matches("1\\d{10}")) throw new Fail("400", "请输入正确的手机号");
        return phone;
    }

    /**
     * Takes, in this order, the multipart file named key, any other uploaded file, or a base64
     * string in the parameter of that name, optionally prefixed as a data: URL.
     */
    private byte[] image(Req q, String key) {
        if (q.files.containsKey(key)) return q.files.get(key);
        // With files present but none named key, whichever file the map iterates first is used.
        for (byte[] f : q.files.values()) return f;
        String text = q.s(key).replaceFirst("^data:[^,]*,", "");
        // Text of 64 characters or fewer is never decoded. Text that is not valid MIME base64 also
        // falls through, and both cases end in the 400 "no image" error.
        if (text.length() > 64) {
            try {
                return Base64.getMimeDecoder().decode(text);
            } catch (IllegalArgumentException ignored) {
            }
        }
        throw new Fail("400", "没有收到图片,请重新选择");
    }

    private String store(byte[] img) {
        String name = "/upload/" + s.newToken().substring(0, 12) + ".jpg";
        s.uploads.put(name, img);
        return name;
    }

    /**
     * A success reply whose code is the string "200" and which carries only a message, used where
     * the app needs no data back.
     */
    private static Map<String, Object> done(String message) {
        return map("code", "200", "message", message);
    }

    private static Map<String, Object> done(String message, Object data) {
        return map("code", "200", "message", message, "data", data);
    }

    /**
     * Returns the whole list as one page. npi -1 marks that there is no next page, and countNum is
     * the list's size.
     */
    private static Map<String, Object> list(List<?> l) {
        Map<String, Object> m = ok(l);
        m.put("npi", -1);
        m.put("countNum", l.size());
        return m;
    }

    // ---------------------------------------------------------------- routes

    void register() {
        // Each group adds its own paths. Because on() overwrites, a path added by two groups would
        // keep the handler of the later one in this order.
        startup();
        account();
        home();
        social();
        room();
        wallet();
        tasks();
        family();
        files();
    }

    private void startup() {
        // Host config (fetched from AppConfig.backupBaseUrl): the API base and the socket host.
        on("/,/hostconfig", q -> ok(map("huangguan", s.base, "hgsocket", s.socketBase)));
        // The seed's boot object is converted to plain maps and lists and passed through s.rebase
        // before it is sent.
        on("/q100/qidong", q -> ok(s.rebase(Store.GSON.fromJson(s.seed.get("boot"), Object.class))));
        on("/live/version", q -> {
            Map<String, Object> v = new LinkedHashMap<>();
            JsonObject o = s.seed.getAsJsonObject("version");
            v.put("code", str(o, "code", "1"));
            // The update url goes through s.url, so a relative seed path reaches the app in the
            // form s.url gives it; code and destxt fall back to "1" and "".
            v.put("url", s.url(str(o, "url", "")));
            v.put("destxt", str(o, "destxt", ""));
            return ok(v);
        });
        on("/q100/switchs", q -> {
            // posi must name a key of the seed's switches object. An unknown one is a 404 with the
            // name echoed, and a known one must hold a JSON boolean for getAsBoolean.
            JsonObject sw = s.seed.getAsJsonObject("switches");
            String posi = q.s("posi");
            if (!sw.has(posi)) return fail("404", "未知的开关: " + posi);
            return ok(map("switch", sw.get(posi).getAsBoolean(), "posi", posi));
        });
    }

    private void account() {
        on("/live/sendsms", q -> {
            // The phone number is validated before the type, so a bad number fails first even when
            // the type is also wrong.
            String phone = checkPhone(q.s("cellphone")), type = q.s("type");
            User owner = s.byPhone(phone);
            // Each type demands a registration state: 1 (register) and 4 (bind) need a number that
            // no account uses, 3 and 6 need one that an account does. For example, type 3 for an
            // unused number fails before any code is issued. Any other type is refused.
            switch (type) {
                case "1": if (owner != null) return fail("400", "该手机号已注册"); break;
                case "3": if (owner == null) return fail("400", "该手机号未注册"); break;
                case "4": if (owner != null) return fail("400", "该手机号已绑定其他账号"); break;
                case "6": if (owner == null) return fail("400", "该手机号未绑定"); break;
                default: return fail("400", "短信类型错误");
            }
            // The returned smsid is what the app later sends back as cid or smsid, so that
            // s.checkSms can pair it with the phone number and the code.
            Map<String, Object> r = ok(map("smsid", s.issueSms(phone, type)));
            r.put("message", "验证码已发送");
            return r;
        });
        on("/live/ureg", q -> {
            // The checks run as format, duplicate, password length, then SMS code. A wrong code is
            // therefore only reported once the other fields pass.
            String phone = checkPhone(q.s("cellphone"));
            if (s.byPhone(phone) != null) return fail("400", "该手机号已注册");
            if (q.s("password").length() < 6) return fail("400", "密码长度不能少于6位");
            if (!s.checkSms(phone, q.s("code"), q.s("cid"))) return fail("400", "验证码错误");
            // The default nickname ends with the phone number's last four digits: 13800138000
            // gives the suffix 8000.
            User u = s.newUser("用户" + phone.substring(7));
            u.cellphone = phone;
            u.password = q.s("password");
            // The "register" event is logged before login() adds its "login" event, so a new
            // account has both.
            s.event("register", u.uid, u.uid, 0);
            return login(u);
        });
        on("/live/lostpasswd", q -> {
            String phone = checkPhone(q.s("cellphone"));
            User u = s.byPhone(phone);
            if (u == null) return fail("400", "该手机号未注册");
            if (q.s("password").length() < 6) return fail("400", "密码长度不能少于6位");
            if (!s.checkSms(phone, q.s("code"), q.s("cid"))) return fail("400", "验证码错误");
            // The new password replaces the old one directly. The SMS code check above is the only
            // proof of ownership.
            u.password = q.s("password");
            return done("密码修改成功");
        });
        on("/live/login", q -> {
            String account = q.s("account");
            // An account that looks like a phone number is looked up by phone, and anything else
            // by s.user, so a uid also works as the login name.
            User u = account.matches("1\\d{10}") ? s.byPhone(account) : s.user(account);
            // Accounts created through third-party login have an empty password and are answered
            // as not existing, so they cannot use this route.
            if (u == null || u.password.isEmpty()) return fail("400", "account does not exist");
            if (!u.password.equals(q.s("password"))) return fail("400", "密码错误");
            return login(u);
        });
        on("/live/openclientlogin", q -> {
            String referer = q.s("referer"), openId = q.s("token");
            // Only qq, weixin and weibo are accepted, and the openId travels in the token
            // parameter.
            if (!referer.matches("qq|weixin|weibo") || openId.isEmpty()) return fail("400", "第三方登录信息不完整");
            for (User u : s.users.values())
                if (referer.equals(u.referer) && openId.equals(u.openId) || "weixin".equals(referer) && openId.equals(u.wechat)) return login(u);
            // With no match a new account is made, named by the nickname given or by the referer
            // followed by the "user" suffix.
            User u = s.newUser(q.s("nickname").isEmpty() ? referer + "用户" : q.s("nickname"));
            u.referer = referer;
            u.openId = openId;
            if ("weixin".equals(referer)) u.wechat = openId;
            if (!q.s("headimgurl").isEmpty()) u.avatar = q.s("headimgurl");
            // Only "2" or the female character give sex "2"; every other value, including an empty
            // one, gives "1".
            u.sex = q.s("sex").equals("2") || q.s("sex").equals("女") ? "2" : "1";
            s.event("register", u.uid, u.uid, 0);
            return login(u);
        });
        // me() does all the checking, so a valid token and uid sign the user in again without a
        // password.
        on("/live/autologin", q -> login(me(q)));
        // The token stays valid: the app's auth headers keep the first token for the whole process.
        on("/live/logout", q -> {
            // me() still authenticates the caller, so a logout with a bad token fails with 401
            // instead of succeeding.
            s.event("logout", me(q).uid, 0, 0);
            return done("已退出登录");
        });
        // uid is the user shown; muid (when given) is the viewer, whose token the body carries.
        on("/q100/uinfo", q -> {
            // The viewer path is taken only when muid is non-empty and differs from uid. For
            // example muid=uid=5 falls through to the owner path and returns user 5's full private
            // profile.
            if (!q.s("muid").isEmpty() && !q.s("muid").equals(q.s("uid"))) {
                User viewer = me(q, "muid");
                return ok(userJson(target(q, "uid"), viewer));
            }
            User u = me(q);
            return ok(userJson(u, u));
        });
        on("/q100/settingcenter", q -> {
            User u = me(q);
            return ok(userJson(u, u));
        });
        // The edit-profile page caches this reply and reads its sex as the text it shows (男/女).
        on("/q100/getMultInfo", q -> {
            User u = me(q);
            Map<String, Object> m = userJson(u, u);
            // Only this reply replaces the "1"/"2" code with the displayed character; userJson
            // itself keeps the code.
            m.put("sex", "2".equals(u.sex) ? "女" : "男");
            return ok(m);
        });
        on("/q100/homepage", q -> {
            // The viewer is resolved without a token check and only affects myconcern. Without
            // muid the view is a stranger's, so the phone number and balances are hidden even from
            // the owner.
            User viewer = q.s("muid").isEmpty() ? null : s.user(q.s("muid"));
            return ok(userJson(target(q, "uid"), viewer));
        });
        on("/q100/updateUserInfo", q -> {
            User u = me(q);
            // A multipart request or any uploaded file makes this an avatar-only update. Text
            // fields sent alongside it are ignored.
            if (q.headers.getOrDefault("content-type", "").contains("multipart") || !q.files.isEmpty()) {
                u.avatar = store(image(q, "avatar"));
                return ok(map("avatar", s.avatar(u)));
            }
            // An empty field is one the page did not edit; a save that changes nothing is refused.
            String nick = q.s("nickname"), sign = q.s("sign"), age = q.s("age"), sex = q.s("sex");
            if (!nick.isEmpty()) {
                // length() counts UTF-16 units, so 16 Chinese characters pass and 17 do not. The
                // uniqueness check compares against every other user.
                if (nick.length() > 16) return fail("400", "昵称不能超过16个字");
                for (User o : s.users.values()) if (o != u && nick.equals(o.nickname)) return fail("400", "昵称已被使用");
            }
            // Only a non-empty field that differs from the stored value counts, and sex counts
            // only as "1" or "2". For example, sending the current nickname with everything else
            // empty is refused as "no change".
            boolean changed = !nick.isEmpty() && !nick.equals(u.nickname) || !sign.isEmpty() && !sign.equals(u.sign)
                    || !age.isEmpty() && !age.equals(u.age) || sex.matches("[12]") && !sex.equals(u.sex);
            if (!changed) return fail("400", "资料无修改");
            if (!nick.isEmpty()) u.nickname = nick;
            if (!sign.isEmpty()) u.sign = sign;
            if (!age.isEmpty()) u.age = age;
            if (sex.matches("[12]")) u.sex = sex;
            Map<String, Object> r = ok(userJson(u, u));
            r.put("message", "修改成功");
            return r;
        });
        on("/q100/bindMobilePhone", q -> {
            User u = me(q);
            String phone = checkPhone(q.s("cellphone"));
            User owner = s.byPhone(phone);
            // The caller may bind a number they already own again, but not one that belongs to
            // another account.
            if (owner != null && owner != u) return fail("400", "该手机号已绑定其他账号");
            // The SMS id is read from smsid first and then cid.
            if (!s.checkSms(phone, q.s("code"), q.any("smsid", "cid"))) return fail("400", "验证码错误");
            u.cellphone = phone;
            return done("绑定成功");
        });
        on("/live/cancelBindPhone", q -> {
            User u = me(q);
            String phone = checkPhone(q.s("cellphone"));
            // The number given must be the bound one. Unbinding also needs a fresh SMS code for
            // it, after which the phone field is empty.
            if (!phone.equals(u.cellphone)) return fail("400", "该手机号不是当前绑定的手机号");
            if (!s.checkSms(phone, q.s("code"), q.any("cid", "smsid"))) return fail("400", "验证码错误");
            u.cellphone = "";
            return done("解绑成功");
        });
        on("/third_user/uidBindWeiXin", q -> {
            User u = me(q);
            String union = q.s("unionid");
            if (union.isEmpty()) return fail("400", "微信授权信息为空");
            // A WeChat id may belong to only one account. A non-null u.wechat is what the sign-in
            // and reward-task routes require before paying out.
            for (User o : s.users.values()) if (o != u && union.equals(o.wechat)) return fail("400", "该微信已绑定其他账号");
            u.wechat = union;
            return done("绑定成功");
        });
        on("/q100/getAuthInfo", q -> {
            User u = me(q);
            // realName is sent as stored. It is only set by /openauth/zmauth.
            return ok(map("authName", s.verified(u) ? "已认证" : "未认证", "authStatus", u.authStatus, "realName", u.realName));
        });
        on("/openauth/zmauth", q -> {
            User u = me(q);
            // The card number is upper-cased first, so a lowercase final x passes the check.
            String name = q.s("name"), card = q.s("card").toUpperCase();
            if (name.isEmpty()) return fail("400", "请输入真实姓名");
            if (!idCardValid(card)) return fail("400", "身份证号码不正确");
            // A card number already used by another account blocks this one only when that other
            // account is verified. An unverified earlier attempt does not block it.
            for (User o : s.users.values()) if (o != u && card.equals(o.idCard) && s.verified(o)) return fail("422", "该身份证已认证其他账号");
            u.realName = name;
            u.idCard = card;
            u.bizNo = "ZM" + s.newToken().substring(0, 16);
            // authStatus "2" and a fresh bizNo mark a pending request. The authURL points at
            // /openauth/page with that bizNo.
            u.authStatus = "2";
            return ok(map("bizNo", u.bizNo, "authURL", s.base + "/openauth/page?bizNo=" + u.bizNo));
        });
        on("/openauth/zmauthstatus", q -> {
            User u = me(q);
            // The bizNo sent must equal the pending one.
            if (u.bizNo == null || !u.bizNo.equals(q.s("bizNo"))) return fail("400", "认证记录不存在");
            // The provider (an outside verification service) has passed only the users it approved (Backend.approveIdentity).
            if (!s.verified(u)) return fail("400", "未认证");
            // The pending number is cleared on success, so a second poll with the same bizNo fails
            // as "no such record".
            u.bizNo = null;
            return done("认证成功");
        });
    }

    /** 18-character resident ID with the ISO 7064 MOD 11-2 check character. */
    static boolean idCardValid(String id) {
        // Exactly 17 digits followed by a digit or X. Any other length or character fails before
        // the checksum.
        if (!id.matches("\\d{17}[0-9X]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        // The remainder indexes the check table: 0 gives '1', 1 gives '0', 2 gives 'X' and 3 gives
        // '9'. For example, a weighted sum of 189 has remainder 2, so the 18th character must be
        // X.
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private void home() {
        on("/live/livelist", q -> {
            // u may be null. Every filter below must allow for a caller who is not signed in.
            final User u = s.user(q.s("uid"));
            String posi = q.s("posi");
            List<Room> rooms;
            switch (posi) {
                case "gz":
                    // "gz" (followed) lists only rooms whose host the caller follows, newest start
                    // first, and is always empty without a caller.
                    rooms = s.liveRooms(r -> u != null && u.follows.contains(r.host));
                    rooms.sort((a, c) -> Long.compare(c.started, a.started));
                    break;
                case "xx":
                    // "xx" keeps hosts whose level is at most newStarLevel (10 when the seed gives
                    // none), newest first. It reads s.users for every live host.
                    rooms = s.liveRooms(r -> Store.level(s.users.get(r.host).exp) <= s.num("newStarLevel", 10));
                    rooms.sort((a, c) -> Long.compare(c.started, a.started));
                    break;
                case "tj":
                    rooms = s.liveRooms(r -> true);
                    // "tj" sorts by room points, highest first.
                    rooms.sort((a, c) -> Long.compare(c.points, a.points));
                    break;
                case "rm":
                    rooms = s.liveRooms(r -> true);
                    // "rm" weights each present member as ten watches. For example, 100 watches
                    // and 3 members score 130, which beats 125 watches and no members.
                    rooms.sort((a, c) -> Long.compare(c.watchCount + c.members.size() * 10L, a.watchCount + a.members.size() * 10L));
                    break;
                default:
                    // Any other posi is taken as a seed tab name. Those rooms keep the order
                    // s.liveRooms gives them.
                    rooms = s.liveRooms(r -> posi.equals(r.tab));
            }
            List<Object> models = new ArrayList<>();
            // Rooms whose host the caller has blacklisted are hidden on every tab.
            for (Room r : rooms) if (u == null || !u.blacklist.contains(r.host)) models.add(s.liveModel(r));
            // The hot list ends with the seed's ads, if it has any ({img, href, title}; type "1": tapping one opens its page).
            if ("rm".equals(posi)) for (JsonElement e : s.arr("ads")) {
                JsonObject ad = e.getAsJsonObject();
                models.add(map("type", "1", "title", str(ad, "title", ""), "ad_href", s.url(str(ad, "href", "")), "cover", s.url(str(ad, "img", "")),
                        "lbs", map("address", ""), "host", map("uid", "0", "username", str(ad, "title", ""), "avatar", ""), "room_password", "0",
                        "family", "", "accumulatePoints", "0", "steamurl", new ArrayList<String>()));
            }
            // limit is raised to at least 1, and the ads appended for "rm" are paged together with
            // the rooms.
            return page(models, q.i("cpi", 1), Math.max(1, q.i("limit", 20)));
        });
        on("/q100/lunbo", q -> list(s.list("banners")));
        on("/q100/roomLunbo", q -> list(s.list("roomBanners")));
        on("/q100/announce", q -> list(s.list("announce")));
        // These three lists are paged 20 at a time, unlike the banners above, which go out whole.
        on("/q100/systemmsg", q -> page(s.list("systemmsg"), q.i("cpi", 1), 20));
        on("/q101/servicecontact", q -> page(s.list("serviceContacts"), q.i("cpi", 1), 20));
        on("/q101/activecolumn", q -> page(s.list("active"), q.i("cpi", 1), 20));
        on("/q101/thirdapps", q -> list(s.list("thirdapps")));
        on("/q101/downloadCallback", q -> {
            // Store.parseInt is used because uid may be absent. The event has no target (0) and
            // keeps the app id as an extra "aid" field.
            s.event("download", Store.parseInt(q.s("uid")), 0, 0).put("aid", q.s("aid"));
            return ok(null);
        });
        // Shown once per user; later calls answer without a url, so no popup.
        on("/q101/oncemsg", q -> {
            // An unknown uid gets an empty map and changes nothing. A known one is flagged before
            // the message is built, so even a failure afterwards would not show it again.
            User u = s.user(q.s("uid"));
            if (u == null || u.onceMsgSeen) return ok(map());
            u.onceMsgSeen = true;
            return ok(s.rebase(Store.GSON.fromJson(s.seed.get("onceMsg"), Object.class)));
        });
        on("/q100/searchintlis", q -> {
            User u = s.user(q.s("uid"));
            List<User> anchors = new ArrayList<>();
            // Only anchors are suggested, and never the caller. They are sorted by fan count and
            // cut to the first ten.
            for (User a : s.users.values()) if (a.anchor && a != u) anchors.add(a);
            anchors.sort((a, c) -> Integer.compare(s.fans(c.uid), s.fans(a.uid)));
            List<Object> l = new ArrayList<>();
            for (User a : anchors.subList(0, Math.min(10, anchors.size()))) l.add(searchModel(a, u));
            return list(l);
        });
        on("/q100/search", q -> {
            User u = s.user(q.s("uid"));
            // The keyword may arrive under any of four names and is lower-cased. It matches an
            // exact uid or any part of a nickname, ignoring case.
            String kw = q.any("kws", "keyword", "keywords", "kw").toLowerCase();
            if (kw.isEmpty()) return fail("400", "请输入搜索内容");
            List<Object> l = new ArrayList<>();
            for (User a : s.users.values())
                if (String.valueOf(a.uid).equals(kw) || a.nickname.toLowerCase().contains(kw)) l.add(searchModel(a, u));
            // No match is a 404 error rather than an empty page.
            if (l.isEmpty()) return fail("404", "没有找到相关用户");
            return page(l, q.i("cpi", 1), 20);
        });
        on("/q101/chart", q -> list(s.chart(q.s("posi"), q.s("type"), q.s("uid"))));
        on("/q100/guardlist", q -> {
            User anchor = target(q, "uid");
            // The period comes from type through Store.since, and given maps each giver to what
            // they gave this anchor in it.
            Map<Integer, Long> given = s.given(anchor.uid, Store.since(q.s("type")));
            List<Object> l = new ArrayList<>();
            long total = 0;
            for (int id : Store.top(given, 100)) {
                User g = s.users.get(id);
                // total adds up all of the top 100 givers, not just the 20 on the requested page.
                total += given.get(id);
                l.add(map("uid", String.valueOf(id), "ouid", String.valueOf(anchor.uid), "nickname", g.nickname, "avatar", s.avatar(g),
                        "level", String.valueOf(Store.level(g.exp)), "amount", String.valueOf(given.get(id))));
            }
            Map<String, Object> r = page(l, q.i("cpi", 1), 20);
            r.put("total", String.valueOf(total));
            return r;
        });
        on("/q101/feedBack", q -> {
            User u = me(q);
            if (q.s("content").isEmpty()) return fail("400", "请输入反馈内容");
            // Feedback is only stored in s.feedbacks, with the caller's uid and the time in
            // milliseconds.
            s.feedbacks.add(map("uid", u.uid, "contact", q.s("contact"), "content", q.s("content"), "ts", System.currentTimeMillis()));
            return done("感谢您的反馈");
        });
        on("/q100/report", q -> {
            User u = s.user(q.s("uid"));
            // The reporter only has to exist, with no token check. The reported user must exist
            // too, or target() answers 404.
            if (u == null) return fail("401", "请先登录");
            User bad = target(q, "ruid");
            s.reports.add(map("uid", u.uid, "ruid", bad.uid, "reason", q.s("reason"), "is_anchor", q.s("is_anchor"), "ts", System.currentTimeMillis()));
            return done("举报成功,我们会尽快处理");
        });
    }

    private Map<String, Object> searchModel(User a, User viewer) {
        Room r = s.rooms.get(a.uid);
        return map("uid", String.valueOf(a.uid), "nickname", a.nickname, "avatar", s.avatar(a), "fans", String.valueOf(s.fans(a.uid)),
                "level", String.valueOf(Store.level(a.exp)), "follow", viewer != null && viewer.follows.contains(a.uid),
                "avroom", r != null && r.live ? s.liveModel(r) : map());
    }

    private void social() {
        on("/q100/follow", q -> {
            User u = me(q);
            // Any type other than "cancel" follows.
            boolean follow = !"cancel".equals(q.s("type"));
            int done = 0;
            // Several ids may be sent, separated by commas. Unknown ids are skipped.
            for (String id : q.any("followuid", "fuid").split(",")) {
                User t = s.user(id);
                if (t == null) continue;
                // Naming oneself fails the whole request. Follows already applied earlier in the
                // same request stay applied.
                if (t == u) return fail("400", "不能关注自己");
                if (follow) {
                    if (!u.follows.add(t.uid)) {
                        // Only a comma list sent as followuid skips an id that is already
                        // followed. A single id, or a list sent as fuid, fails on the first one
                        // already followed.
                        if (q.s("followuid").contains(",")) continue;
                        return fail("400", "已经关注过了");
                    }
                    s.event("follow", u.uid, t.uid, 1);
                } else if (!u.follows.remove(t.uid)) {
                    return fail("400", "还没有关注");
                } else {
                    s.event("unfollow", u.uid, t.uid, 1);
                }
                done++;
            }
            // done counts the ids actually changed. When every id was unknown the answer is 404.
            if (done == 0) return fail("404", "用户不存在");
            return done(follow ? "关注成功" : "已取消关注");
        });
        on("/q100/myconcern", q -> {
            // Anyone's follow list is readable: target() checks no token. Each followed id must
            // still exist in s.users.
            User u = target(q, "uid");
            List<Object> l = new ArrayList<>();
            for (int id : u.follows) l.add(concern(s.users.get(id)));
            return page(l, q.i("cpi", 1), 20);
        });
        on("/q100/myfans", q -> {
            User u = target(q, "uid");
            List<Object> l = new ArrayList<>();
            // Fans are found by scanning every user's follow set for this uid.
            for (User f : s.users.values()) if (f.follows.contains(u.uid)) l.add(concern(f));
            return page(l, q.i("cpi", 1), 20);
        });
        on("/live/recommendanchor", q -> {
            User u = s.user(q.s("uid"));
            List<Object> l = new ArrayList<>();
            // Recommends every anchor except the caller and those the caller already follows. With
            // no caller, every anchor is listed.
            for (User a : s.users.values())
                if (a.anchor && a != u && (u == null || !u.follows.contains(a.uid)))
                    l.add(map("uid", String.valueOf(a.uid), "nickname", a.nickname, "avatar", s.avatar(a)));
            return list(l);
        });
        on("/live/dellblacklist", q -> {
            User u = me(q);
            User t = target(q, "buid", "auid", "touid");
            if (t == u) return fail("400", "不能拉黑自己");
            // "cancel" or "del" removes; any other command adds.
            if ("cancel".equals(q.s("command")) || "del".equals(q.s("command"))) {
                if (!u.blacklist.remove(t.uid)) return fail("400", "该用户不在黑名单中");
                return done("已移出黑名单");
            }
            if (!u.blacklist.add(t.uid)) return fail("400", "该用户已在黑名单中");
            // Blacklisting also drops the caller's follow of that user. Removing it later does not
            // restore the follow.
            u.follows.remove(t.uid);
            return done("已加入黑名单");
        });
        // inx is the page (from 1), seq the client's cursor; the reply names the next page.
        on("/live/blacklist", q -> {
            User u = me(q);
            // Pages start at 1, and a smaller value is raised to 1.
            int inx = Math.max(1, q.i("inx", 1));
            List<Object> l = new ArrayList<>();
            for (int id : Store.page(u.blacklist, inx, 20)) {
                User t = s.users.get(id);
                l.add(map("uid", String.valueOf(id), "nickname", t.nickname, "avatar", s.avatar(t), "level", String.valueOf(Store.level(t.exp)), "sex", t.sex));
            }
            // Without seq the current time in seconds is used, and the value is echoed back
            // unchanged for the app's next call.
            long seq = q.s("seq").isEmpty() ? System.currentTimeMillis() / 1000 : Store.parseLong(q.s("seq"));
            // inx stays the same when this page came back empty and otherwise names the following
            // page.
            return ok(map("inx", l.isEmpty() ? inx : inx + 1, "seq", seq, "list", l));
        });
        on("/live/prelive", q -> {
            User host = target(q, "auid", "anchor_id", "touid");
            Room r = s.rooms.get(host.uid);
            // A host without a room gets a placeholder built from their avatar and level, marked
            // pre "1".
            Map<String, Object> data = r == null ? map("title", "", "admireCount", 0, "cover", s.avatar(host), "watchCount", 0, "createTime", "",
                    "level", Store.level(host.exp), "room_password", "0", "family", "暂无家族", "accumulatePoints", "0", "steamurl", new ArrayList<>(), "pre", "1")
                    : s.liveModel(r);
            // A room that exists but is not live also gets pre "1" on top of its normal model.
            if (r != null && !r.live) data.put("pre", "1");
            // avroom_id is the session's rid only while live, and 0 otherwise.
            return ok(map("avroom_id", r != null && r.live ? r.rid : 0, "liveData", data));
        });
    }

    private Map<String, Object> concern(User f) {
        return map("uid", String.valueOf(f.uid), "nickname", f.nickname, "avatar", s.avatar(f), "sign", f.sign,
                "level", String.valueOf(Store.level(f.exp)), "fans", String.valueOf(s.fans(f.uid)));
    }

    // ---------------------------------------------------------------- live rooms

    /** The room of the host named by the first present key (created for an existing user). */
    private Room liveRoom(Req q, String... keys) {
        User h = s.user(q.any(keys));
        if (h == null) throw new Fail("404", "直播间不存在");
        // s.room is used, so a host who never had a room gets one here instead of a 404.
        return s.room(h.uid);
    }

    /** The host, a super manager, a room admin, or the agent of the host's family (the app's my_agent). */
    private boolean canManage(Room r, User u) {
        return u.uid == r.host || u.manager || r.admins.containsKey(u.uid) || s.isAgentOf(u, r.host);
    }

    private Map<String, Object> manageRows(Room r, Map<Integer, Long> set, String keyword) {
        List<Object> l = new ArrayList<>();
        // Each muted id is checked through isMuted on a copy of the keys, so the loop below stays
        // valid should isMuted change r.muted.
        if (set == r.muted) for (Integer id : new ArrayList<>(set.keySet())) r.isMuted(id);
        for (Map.Entry<Integer, Long> e : set.entrySet()) {
            User t = s.users.get(e.getKey());
            // A non-empty keyword keeps rows whose uid is exactly the keyword or whose nickname
            // contains it. Case matters here, unlike /q100/search.
            if (!keyword.isEmpty() && !String.valueOf(t.uid).equals(keyword) && !t.nickname.contains(keyword)) continue;
            // join_time is the millisecond time the entry was added.
            l.add(map("uid", String.valueOf(t.uid), "nickname", t.nickname, "avatar", s.avatar(t), "join_time", String.valueOf(e.getValue())));
        }
        return list(l);
    }

    private void room() {
        on("/live/avroom", q -> {
            User u = me(q);
            // Only verified users get a room. The room and chat ids are both the user's own uid.
            if (!s.verified(u)) return fail("403", "请先完成实名认证");
            s.room(u.uid);
            return ok(map("avRoomId", String.valueOf(u.uid), "chatRoomId", String.valueOf(u.uid)));
        });
        on("/live/startlive", q -> {
            User u = s.user(q.s("uid"));
            Map<String, Object> err = null;
            // The token is only compared when one is sent, so a request without it passes this
            // check. The error cases are collected here rather than thrown so that they can carry
            // the extra errorCode and errorInfo fields.
            if (u == null || !q.s("token").isEmpty() && !q.s("token").equals(u.token)) err = fail("401", "登录已过期,请重新登录");
            else if (u.banned) err = fail("403", "账号已被封禁");
            else if (!s.verified(u)) err = fail("403", "请先完成实名认证");
            else if (!q.s("room_password").isEmpty() && s.vip(u) < 3) err = fail("403", "贵族3级及以上才能开启私密直播");
            if (err != null) {
                err.put("errorCode", err.get("code"));
                err.put("errorInfo", err.get("message"));
                return err;
            }
            Room r = s.room(u.uid);
            // Starting while already live first ends the old session, so its "live" event and
            // summary are recorded before the fields are overwritten.
            if (r.live) endLive(r);
            r.title = q.s("title");
            r.cover = q.s("cover");
            r.address = q.s("address");
            r.longitude = q.s("longitude").isEmpty() ? "0" : q.s("longitude");
            r.latitude = q.s("latitude").isEmpty() ? "0" : q.s("latitude");
            r.password = q.s("room_password");
            r.live = true;
            // Each session gets a new rid from the shared counter, so rids are never reused within
            // the process.
            r.rid = s.nextRid++;
            // started and lastBeat start from the same instant.
            r.started = r.lastBeat = System.currentTimeMillis();
            r.gain = r.admire = 0;
            // Members and unlocked users are cleared, so viewers of a password room must enter the
            // password again for the new session.
            r.members.clear();
            r.unlocked.clear();
            // Going live once makes the user an anchor for good. endLive does not clear the flag.
            u.anchor = true;
            Map<String, Object> out = ok(map("countGainCoins", s.sum("gift", 0, true, null).getOrDefault(u.uid, 0L), "rid", r.rid, "steamurl", s.streamUrls(r),
                    "xanchor", "1", "expireDoubleLevel", 0, "pushres", "", "vip_level", String.valueOf(s.vip(u))));
            out.put("errorCode", "0");
            out.put("errorInfo", "");
            out.put("message", "开播成功");
            return out;
        });
        on("/live/endlive", q -> {
            User u = s.user(q.s("uid"));
            Room r = u == null ? null : s.rooms.get(u.uid);
            if (r == null) return map("code", "404", "message", "直播间不存在", "errorCode", "404", "errorInfo", "直播间不存在");
            // Ending twice is harmless: a room that is not live repeats the summary of its last
            // session.
            Map<String, Object> summary = r.live ? endLive(r) : lastSummary(r);
            Map<String, Object> out = ok(summary);
            out.put("errorCode", "0");
            out.put("errorInfo", "");
            return out;
        });
        on("/live/heartbeat", q -> {
            User u = s.user(q.s("uid"));
            Room r = u == null ? null : s.rooms.get(u.uid);
            if (r == null || !r.live) return fail("404", "直播已结束");
            // The heartbeat only refreshes lastBeat. The counts come back so the host's screen can
            // show them.
            r.lastBeat = System.currentTimeMillis();
            return ok(map("watchCount", r.watchCount, "members", r.members.size()));
        });
        on("/slive/mypushurl", q -> {
            User u = s.user(q.s("uid"));
            Room r = u == null ? null : s.rooms.get(u.uid);
            if (r == null || !r.live) return fail("400", "请先开播");
            // The secret in the push url is the token's first eight characters, so the token must
            // be at least that long. playUrl is the second entry of s.streamUrls, which must
            // therefore hold at least two.
            return ok(map("pushUrl", "rtmp://" + s.host() + "/live/" + s.streamId(r) + "?txSecret=" + u.token.substring(0, 8), "playUrl", s.streamUrls(r).get(1)));
        });
        on("/slive/smpushurl", q -> {
            Room r = liveRoom(q, "muid");
            User guest = target(q, "suid");
            if (!r.live) return fail("400", "主播已下播");
            if (guest.uid == r.host) return fail("400", "主播不能和自己连麦");
            // At most three guests may link at once. A guest already linked may ask again even
            // when the list is full.
            if (r.linkMic.size() >= 3 && !r.linkMic.contains(guest.uid)) return fail("400", "连麦人数已满");
            r.linkMic.add(guest.uid);
            // Each guest's stream is named after the host's stream id plus "_" and the guest's
            // uid.
            String stream = s.streamId(r) + "_" + guest.uid;
            return ok(map("pushUrl", "rtmp://" + s.host() + "/live/" + stream + "?txSecret=" + guest.token.substring(0, 8), "playUrl", "rtmp://" + s.host() + "/live/" + stream));
        });
        on("/slive/rtmpaccurl", q -> {
            Room r = liveRoom(q, "muid");
            if (!r.live) return fail("400", "主播已下播");
            // user=suid asks for a linked guest's stream, and anything else for the host's.
            if ("suid".equals(q.s("user"))) {
                User guest = target(q, "suid");
                if (!r.linkMic.contains(guest.uid)) return fail("400", "该用户没有在连麦");
                return ok(map("playUrl", "rtmp://" + s.host() + "/live/" + s.streamId(r) + "_" + guest.uid + "?bizid=acc"));
            }
            return ok(map("playUrl", "rtmp://" + s.host() + "/live/" + s.streamId(r) + "?bizid=acc"));
        });
        on("/live/checkpwdroom", q -> {
            User u = me(q);
            Room r = liveRoom(q, "rid", "roomid", "avRoomId");
            // The host, and everyone in a room without a password, is unlocked as well. enterroom
            // reads this set later.
            if (r.password.isEmpty() || r.password.equals(q.s("password")) || u.uid == r.host) {
                r.unlocked.add(u.uid);
                return done("密码正确");
            }
            return fail("400", "房间密码错误");
        });
        on("/live/groupmanage", q -> {
            Room r = liveRoom(q, "uid");
            String command = q.s("command"), type = q.s("type"), who = q.s("dellUid");
            // "nowords" works on the mute list and every other command on the room blacklist.
            Map<Integer, Long> set = "nowords".equals(command) ? r.muted : r.blacklist;
            // Listing and searching need no admin or token.
            if ("search".equals(type) || "get".equals(type)) return manageRows(r, set, "get".equals(type) ? "" : who);
            User admin = s.user(q.s("adminUid"));
            // Changes need the admin's exact token, so an empty or missing token is refused.
            if (admin == null || !q.s("token").equals(admin.token)) return fail("401", "登录已过期,请重新登录");
            if (!canManage(r, admin)) return fail("403", "你不是该直播间的管理员");
            User t = s.user(who);
            if (t == null) return fail("404", "用户不存在");
            if ("add".equals(type)) {
                // The host and super managers cannot be muted or blacklisted.
                if (t.uid == r.host || t.manager) return fail("403", "不能对主播或超管操作");
                if (set.containsKey(t.uid)) return fail("400", "nowords".equals(command) ? "该用户已被禁言" : "该用户已在黑名单中");
                set.put(t.uid, System.currentTimeMillis());
                // A blacklisted user is also removed from the room and the member list is
                // refreshed. A mute leaves them inside.
                if (set == r.blacklist) {
                    s.leaveRoom(r, t.uid);
                    s.membersChanged(r);
                }
            } else if ("del".equals(type)) {
                // Any timed mute end is cleared before the removal, even when the user turns out
                // not to be on the list.
                r.muteEnd.remove(t.uid);
                if (set.remove(t.uid) == null) return fail("400", "nowords".equals(command) ? "该用户没有被禁言" : "该用户不在黑名单中");
            } else {
                return fail("400", "操作类型错误");
            }
            Map<String, Object> out = manageRows(r, set, "");
            out.put("message", "操作成功");
            return out;
        });
        on("/live/groupadmin", q -> {
            User u = me(q);
            // Admins always belong to the caller's own room, which is created if missing.
            Room r = s.room(u.uid);
            String type = q.s("type");
            // The numeric types 1 to 4 are mapped to add, del, get and search; other values pass
            // through unchanged.
            type = type.equals("1") ? "add" : type.equals("2") ? "del" : type.equals("3") ? "get" : type.equals("4") ? "search" : type;
            if ("get".equals(type) || "search".equals(type)) return manageRows(r, r.admins, "get".equals(type) ? "" : q.s("adminUid"));
            User t = s.user(q.s("adminUid"));
            if (t == null) return fail("404", "用户不存在");
            if ("add".equals(type)) {
                if (t == u) return fail("400", "不能设置自己为管理员");
                if (r.admins.containsKey(t.uid)) return fail("400", "该用户已经是管理员");
                // The cap comes from maxRoomAdmins, 5 by default. With five admins already,
                // another add is refused.
                if (r.admins.size() >= s.num("maxRoomAdmins", 5)) return fail("400", "管理员人数已满");
                r.admins.put(t.uid, System.currentTimeMillis());
            } else if ("del".equals(type)) {
                if (r.admins.remove(t.uid) == null) return fail("400", "该用户不是管理员");
            } else {
                return fail("400", "操作类型错误");
            }
            Map<String, Object> out = manageRows(r, r.admins, "");
            out.put("message", "操作成功");
            return out;
        });
        on("/live/mymanagergroup,/live/managerlist", q -> {
            User u = s.user(q.s("uid"));
            if (u == null) return fail("401", "请先登录");
            List<Object> l = new ArrayList<>();
            for (Room r : s.rooms.values()) {
                // Lists every room where the user is an admin, with the time they were made one.
                // Needs no token.
                Long t = r.admins.get(u.uid);
                if (t == null) continue;
                User h = s.users.get(r.host);
                l.add(map("uid", String.valueOf(h.uid), "nickname", h.nickname, "avatar", s.avatar(h), "join_time", String.valueOf(t)));
            }
            return page(l, q.i("cpi", 1), 20);
        });
        // No token in the body and the room only in a header the app fixes once: the room is the one
        // the admin manages that the target is in.
        on("/live/setnospeaking", q -> {
            User admin = s.user(q.s("adminUid")), t = s.user(q.s("uid"));
            if (admin == null || t == null) return fail("404", "用户不存在");
            // endTS arrives in seconds and is turned into milliseconds. It must lie in the future.
            long end = Store.parseLong(q.s("endTS")) * 1000;
            if (end <= System.currentTimeMillis()) return fail("400", "禁言时间不正确");
            // The lid header's room is used when the target is in it and the admin may manage it.
            // Otherwise every room is scanned, and the last matching room in iteration order wins.
            Room r = s.roomOf(q.headers.getOrDefault("lid", ""));
            if (r == null || !r.members.contains(t.uid) || !canManage(r, admin))
                for (Room c : s.rooms.values()) if (c.members.contains(t.uid) && canManage(c, admin)) r = c;
            if (r == null || !canManage(r, admin)) return fail("403", "你不是该直播间的管理员");
            if (t.uid == r.host || t.manager) return fail("403", "不能对主播或超管操作");
            // The mute is added to the same list as /live/groupmanage and also gets its end time
            // in muteEnd.
            r.muted.put(t.uid, System.currentTimeMillis());
            r.muteEnd.put(t.uid, end);
            return done("禁言成功");
        });
        on("/live/enterroom", q -> {
            User u = me(q);
            Room r = liveRoom(q, "rid", "chatRoomId", "avRoomId");
            // The blacklist is checked before the password, and the host bypasses the password.
            if (r.blacklist.containsKey(u.uid)) return fail("403", "你已被主播拉黑,无法进入直播间");
            if (!r.password.isEmpty() && u.uid != r.host && !r.unlocked.contains(u.uid)) return fail("403", "请输入房间密码");
            // Only the first entry of a session counts. A repeated enter does not raise
            // watchCount, log another event or reset the watch timer.
            if (r.members.add(u.uid)) {
                r.watchCount++;
                // watchTick runs before lastRoomEnter is set, so the time since the previous entry
                // is settled first.
                s.watchTick(u);
                u.lastRoomEnter = System.currentTimeMillis();
                s.event("enter", u.uid, r.host, 1);
                s.membersChanged(r);
            }
            boolean followed = u.follows.contains(r.host), agent = s.isAgentOf(u, r.host);
            // vipLevel and vip_level carry the same value. noWords uses isMuted, so a timed mute
            // that has ended reads as not muted.
            return ok(map("accumulate_points", String.valueOf(r.points), "vipLevel", String.valueOf(s.vip(u)), "vip_level", String.valueOf(s.vip(u)),
                    "followed", followed, "isFollowed", followed, "my_agent", agent, "newAgent", false, "isNewAgent", false,
                    "noWords", r.isMuted(u.uid), "isLive", r.live));
        });
        on("/live/outroom", q -> {
            User u = s.user(q.s("uid"));
            // No token is needed. The room is found by rid or chatRoomId, and leaving also ends
            // any linked mic.
            Room r = s.roomOf(q.any("rid", "chatRoomId"));
            if (u == null || r == null) return fail("404", "直播间不存在");
            s.leaveRoom(r, u.uid);
            r.linkMic.remove(u.uid);
            s.membersChanged(r);
            return ok(null);
        });
        on("/live/roommember", q -> {
            Room r = liveRoom(q, "rid", "chatRoomId");
            // The member list comes from Store as it is, not wrapped in ok().
            return s.memberList(r);
        });
        on("/live/enterexception", q -> {
            // Playback errors are only logged as events; the app gets an empty success.
            s.event("playbackError", Store.parseInt(q.s("uid")), Store.parseInt(q.s("auid")), 1);
            return ok(null);
        });
        on("/live/guidelog", q -> ok(null));
        // Records a "share" event from the sharer to the host. This is what share tasks and the
        // family sharetimes report count.
        on("/q101/sharecallback", q -> {
            User host = s.user(q.s("uid")), sharer = s.user(q.s("sharer"));
            if (host == null || sharer == null) return fail("404", "用户不存在");
            s.event("share", sharer.uid, host.uid, 1);
            return done("分享成功");
        });
        // The share page the app hands out (AppConfig.shareUrl + host uid). Opened in WeChat's, QQ's or Weibo's own
        // browser, told by its User-Agent, it tells everyone signed in that a visitor came in from there: "host|weixin|visitor".
        on("/share/*", q -> {
            User host = s.user(q.path.substring("/share/".length()));
            // An unknown host yields null, which the backend turns into its answer for a missing
            // page.
            if (host == null) return null;
            String ua = q.headers.getOrDefault("user-agent", "");
            // The checks run in order, so a user agent containing both MicroMessenger and QQ
            // counts as WeChat. Ordinary browsers are not announced.
            String from = ua.contains("MicroMessenger") ? "weixin" : ua.contains(" QQ/") ? "qq" : ua.contains("Weibo") ? "weibo" : null;
            // The counter is increased before use, so the first visitor is number 1. It only
            // counts visits from recognised apps and lives as long as this object.
            if (from != null) s.system(host.uid + "|" + from + "|" + ++visitors);
            return html(host.nickname + "的直播间", "<p>" + host.nickname + "(" + host.uid + ")正在直播,打开 App 观看。</p>");
        });
        on("/q101/showranking", q -> {
            User host = target(q, "uid");
            Map<Integer, Long> charm = s.sum("gift", Store.since("daily"), true, null);
            List<Integer> order = Store.top(charm, 100);
            // rank is 1-based, and 0 when the host is not in today's top 100.
            int rank = order.indexOf(host.uid) + 1;
            long mine = charm.getOrDefault(host.uid, 0L);
            // differ is what the host needs to pass the one ranked just above. For example, with
            // 200 then 150 and the host at 150, it is 200-150+1=51. Outside the top 100 it is the
            // gap to the last entry plus one, or 1 when the list is empty.
            long differ = rank == 1 ? 0 : rank > 1 ? charm.get(order.get(rank - 2)) - mine + 1 : order.isEmpty() ? 1 : charm.get(order.get(order.size() - 1)) - mine + 1;
            Map<Integer, Long> luck = s.sum("luck", Store.since("daily"), true, null);
            List<Integer> lorder = Store.top(luck, 100);
            int lrank = lorder.indexOf(host.uid) + 1;
            // Outside the luck top 100, or at first place, the luck gap is 0.
            long ldiff = lrank > 1 ? luck.get(lorder.get(lrank - 2)) - luck.get(host.uid) + 1 : 0;
            return ok(map("rank", rank, "differ_points", String.valueOf(differ), "luck_rank", lrank, "differ_coins", String.valueOf(ldiff), "frequence", 300));
        });
        on("/q101/hotrank", q -> {
            Room r = liveRoom(q, "uid");
            List<Room> hot = s.liveRooms(x -> true);
            // Rooms with an active rocket come first, then higher hot value.
            hot.sort((a, b) -> s.rocketOn(a) != s.rocketOn(b) ? (s.rocketOn(a) ? -1 : 1) : Long.compare(s.hotValue(b), s.hotValue(a)));
            int i = hot.indexOf(r);
            if (i < 0) return fail("404", "主播未在直播");
            long[][] p = s.hotParts(r);
            String[] parts = new String[4];
            for (int k = 0; k < 4; k++) parts[k] = p[k][0] + "," + p[k][1];
            // last is the room ranked just above and next the one just below. Their expire_time is
            // only a boolean, unlike the current room's.
            Room last = i > 0 ? hot.get(i - 1) : null, next = i + 1 < hot.size() ? hot.get(i + 1) : null;
            // The current room's rocket expiry is in seconds: rocketAt in seconds plus
            // rocketSeconds (600 by default).
            return ok(map("current", map("inx", String.valueOf(i + 1), "charm_val", String.valueOf(s.hotValue(r)),
                            "expire_time", s.rocketOn(r) ? String.valueOf(r.rocketAt / 1000 + s.num("rocketSeconds", 600)) : "", "hlz", parts[0], "rqz", parts[1], "mxz", parts[2], "hrz", parts[3]),
                    "last", map("charm_val", last == null ? "0" : String.valueOf(s.hotValue(last)), "expire_time", last != null && s.rocketOn(last)),
                    "next", map("charm_val", next == null ? "0" : String.valueOf(s.hotValue(next)), "expire_time", next != null && s.rocketOn(next))));
        });
        on("/q100/familyliver", q -> {
            User host = target(q, "uid");
            List<Object> l = new ArrayList<>();
            // Hosts without a family (familyId 0) get an empty list. Otherwise the list holds the
            // family's other live rooms.
            if (host.familyId != 0)
                for (Room r : s.liveRooms(r -> s.users.get(r.host).familyId == host.familyId && r.host != host.uid)) l.add(s.liveModel(r));
            return ok(map("liveList", l, "familyname", s.familyName(host)));
        });
        on("/q100/uploadimg", q -> {
            // me() only authenticates; its result is unused. message and data both carry the
            // image's full url.
            me(q);
            String url = s.url(store(image(q, "cover")));
            return map("code", "200", "message", url, "data", url);
        });
    }

    /** Ends a live session and returns its summary (EndLiveModel). */
    private Map<String, Object> endLive(Room r) {
        // The duration is computed before the room is closed, in whole seconds.
        long now = System.currentTimeMillis(), secs = (now - r.started) / 1000;
        r.live = false;
        // leaveRoom is called on a copy of the members so that changes to r.members do not break
        // the loop.
        for (int m : new ArrayList<>(r.members)) s.leaveRoom(r, m);
        r.linkMic.clear();
        s.membersChanged(r);
        // The "live" event holds the duration as its amount plus gain, watch count, cover and
        // title. lastSummary reads it back as the latest live event.
        Map<String, Object> e = s.event("live", r.host, r.host, secs);
        e.put("gain", r.gain);
        e.put("watch", r.watchCount);
        e.put("cover", r.cover);
        e.put("title", r.title);
        // The summary is built after the event is added, so it describes the session that just
        // ended.
        return lastSummary(r);
    }

    private Map<String, Object> lastSummary(Room r) {
        Map<String, Object> last = null;
        long todaySecs = 0, from = Store.since("daily");
        // The scan keeps the host's latest live event and adds up the seconds of every session
        // that started today.
        for (Map<String, Object> e : s.events)
            if ("live".equals(e.get("type")) && (Integer) e.get("uid") == r.host) {
                last = e;
                if ((Long) e.get("ts") >= from) todaySecs += (Long) e.get("amount");
            }
        long todayGain = 0;
        for (Map<String, Object> e : s.events)
            if ("gift".equals(e.get("type")) && (Integer) e.get("to") == r.host && (Long) e.get("ts") >= from) todayGain += (Long) e.get("shell");
        User h = s.users.get(r.host);
        // Without a cover the host's avatar is used.
        String cover = r.cover.isEmpty() ? s.avatar(h) : s.url(r.cover);
        Map<String, Object> record = map("cover", cover, "title", r.title, "watchCount", String.valueOf(r.watchCount),
                "timeSpan", String.valueOf(last == null ? 0 : last.get("amount")));
        return map("record", record, "todayTimeSpan", String.valueOf(todaySecs), "todayGain", String.valueOf(todayGain),
                "currentLiveGain", String.valueOf(last == null ? 0 : last.get("gain")));
    }

    // ---------------------------------------------------------------- gifts, props, wallet, VIP

    private void wallet() {
        on("/q100/grablist", q -> {
            // The gift list goes out whole, and three more seed lists are attached to the same
            // reply.
            Map<String, Object> out = list(s.list("gifts"));
            out.put("multiLick", s.list("multiLick"));
            out.put("luckyGrabsPrivileges", s.list("luckyGrabsPrivileges"));
            out.put("coinGrabs", s.list("coinGrabs"));
            return out;
        });
        // Everything is delegated to Store.buyGift. The recipient, gift and room each accept two
        // or three parameter names.
        on("/q100/buygrab", q -> s.buyGift(me(q), q.any("auid", "touid"), q.any("grabid", "giftid"), q.s("num"), q.any("roomNo", "rid", "hostuid")));
        on("/q101/mycoinremain", q -> ok(map("coin_ramin", String.valueOf(me(q).coin))));
        on("/q100/allprice", q -> {
            JsonObject p = s.seed.getAsJsonObject("props");
            // Works without sign-in: remainCoins is "0" when the uid is unknown.
            User u = s.user(q.s("uid"));
            return ok(map("barrage", str(p, "barrage", "0"), "broadcast", str(p, "broadcast", "0"), "transfer", str(p, "transfer", "0"),
                    "remainCoins", u == null ? "0" : String.valueOf(u.coin)));
        });
        on("/q100/useprop", q -> {
            User u = me(q);
            String field = q.s("field"), text = q.any("contents", "content");
            JsonObject p = s.seed.getAsJsonObject("props");
            // field must be a key of the seed's props prices, such as barrage, broadcast or
            // transfer.
            if (!p.has(field)) return fail("400", "道具类型错误");
            if (text.isEmpty()) return fail("400", "请输入内容");
            // When auid names a room, a caller muted there cannot use props.
            if (!q.s("auid").isEmpty() && s.rooms.containsKey(Store.parseInt(q.s("auid"))) && s.rooms.get(Store.parseInt(q.s("auid"))).isMuted(u.uid))
                return fail("403", "你已被禁言");
            String bagItem = propName(field);
            // A matching backpack item is used up before any coins are spent. propName gives ""
            // when the catalogue has no item for this field, which forces the coin path.
            Integer have = u.backpack.get(bagItem);
            if (have != null && have > 0) {
                u.backpack.put(bagItem, have - 1);
            } else {
                long price = p.get(field).getAsLong();
                if (u.coin < price) return fail("402", "金币不足,请先充值");
                u.coin -= price;
                // Coins spent on props also become experience, one point per coin.
                u.exp += price;
                // Only paid use is logged, so the coin history shows coin spending and not items
                // taken from the backpack.
                s.event("prop", u.uid, Store.parseInt(q.s("auid")), price).put("field", field);
            }
            Map<String, Object> who = map("uid", String.valueOf(u.uid), "nickname", u.nickname, "avatar", s.avatar(u), "level", String.valueOf(Store.level(u.exp)));
            // Broadcasts and transfers are sent to everyone through s.notice. Barrage needs
            // nothing beyond the payment.
            if ("broadcast".equals(field)) {
                who.put("contents", text);
                s.notice("normal_broadcast", who);
            } else if ("transfer".equals(field)) {
                Room r = s.roomOf(q.s("auid"));
                // A transfer carries the host's room model as JSON text, or "" when auid names no
                // room.
                who.put("contents", map("show_msg", text, "living", r == null ? "" : Store.GSON.toJson(s.liveModel(r))));
                s.notice("normal_transfer", who);
            }
            JsonObject pr = s.seed.getAsJsonObject("props");
            return ok(map("barrage", str(pr, "barrage", "0"), "broadcast", str(pr, "broadcast", "0"), "transfer", str(pr, "transfer", "0"), "remainCoins", String.valueOf(u.coin)));
        });
        on("/q101/rucksack", q -> {
            User u = me(q);
            List<Object> l = new ArrayList<>();
            for (JsonElement e : s.arr("propCatalogue")) {
                JsonObject o = e.getAsJsonObject();
                // Catalogue items the user has none of are left out.
                int n = u.backpack.getOrDefault(o.get("prop").getAsString(), 0);
                if (n > 0) l.add(map("prid", o.get("id").getAsString(), "id", o.get("id").getAsString(), "prop", o.get("prop").getAsString(), "num", String.valueOf(n), "img", s.url(str(o, "img", ""))));
            }
            return list(l);
        });
        on("/q101/useprop", q -> {
            User u = me(q);
            String prid = q.any("prid", "propid", "id");
            for (JsonElement e : s.arr("propCatalogue")) {
                JsonObject o = e.getAsJsonObject();
                // The item is matched by its catalogue id, given as prid, propid or id.
                if (!o.get("id").getAsString().equals(prid)) continue;
                String name = o.get("prop").getAsString();
                int n = u.backpack.getOrDefault(name, 0);
                if (n <= 0) return fail("400", "道具数量不足");
                u.backpack.put(name, n - 1);
                // Items with a coins value turn into that many coins when used. Others are just
                // used up.
                long coins = o.has("coins") ? o.get("coins").getAsLong() : 0;
                u.coin += coins;
                return done(coins > 0 ? "使用成功,获得" + coins + "金币" : "使用成功");
            }
            return fail("404", "道具不存在");
        });
        on("/q100/mycapital", q -> {
            User u = me(q);
            return ok(capital(u));
        });
        on("/q100/cashoutapply", q -> {
            User u = me(q);
            // money is in yuan. A missing or invalid value becomes whatever Store.parseLong gives
            // and then fails the range check.
            long money = Store.parseLong(q.s("money"));
            Map<String, Object> data = map("remainCash", String.valueOf(cash(u)));
            // Every failure still reports the withdrawable cash, so the app can show it.
            if (!s.verified(u)) return fail("403", "请先完成实名认证", data);
            if (q.s("aliaccount").isEmpty() || q.s("aliaccount_name").isEmpty()) return fail("400", "请填写支付宝账号和真实姓名", data);
            // Only multiples of 100 from 100 up: 150 and 50 both fail.
            if (money < 100 || money % 100 != 0) return fail("400", "额度为100的倍数才可以提现!", data);
            if (money > cash(u)) return fail("400", "可提现金额不足", data);
            // Shells are converted at shellPerYuan (10 by default). With 2500 shells, cash is 250,
            // and taking 200 leaves 500 shells, or 50 cash.
            u.shell -= money * s.num("shellPerYuan", 10);
            u.cashOuted += money;
            Map<String, Object> w = map("date", String.valueOf(System.currentTimeMillis()), "money", String.valueOf(money), "type", "审核中",
                    "aliaccount", q.s("aliaccount"), "aliaccount_name", q.s("aliaccount_name"), "cellphone", q.s("cellphone"));
            // New requests go first, so the log reads newest first. They stay in the pending state
            // shown here.
            u.withdrawals.add(0, w);
            s.event("withdraw", u.uid, u.uid, money);
            return done("提交成功", map("remainCash", String.valueOf(cash(u))));
        });
        on("/q100/cashoutlog", q -> page(me(q).withdrawals, q.i("cpi", 1), 20));
        on("/q100/shell2coinList", q -> list(s.list("shell2coin")));
        on("/q100/shell2coin", q -> {
            User u = me(q);
            for (JsonElement e : s.arr("shell2coin")) {
                JsonObject o = e.getAsJsonObject();
                // The entry is matched on the seed's shell value as text, so "100" matches and
                // "0100" does not.
                if (!o.get("shell").getAsString().equals(q.s("shell"))) continue;
                long shell = o.get("shell").getAsLong(), coin = o.get("coin").getAsLong();
                if (u.shell < shell) return fail("400", "珍珠不足");
                u.shell -= shell;
                u.coin += coin;
                s.event("exchange", u.uid, u.uid, shell).put("coin", coin);
                // coin and cashouted go out as numbers, not strings, unlike the shell field beside
                // them.
                Map<String, Object> r = ok(map("shell", String.valueOf(u.shell), "coin", u.coin, "cash", cash(u), "cashouted", u.cashOuted));
                r.put("message", "兑换成功");
                return r;
            }
            return fail("404", "兑换项不存在");
        });
        on("/q100/vip_level", q -> {
            User u = me(q);
            List<Object> items = new ArrayList<>();
            for (JsonElement e : s.arr("vip")) {
                JsonObject o = e.getAsJsonObject();
                items.add(map("id", str(o, "level", ""), "coin", str(o, "coin", "0"), "base_recharge", str(o, "base_recharge", "0"), "more_recharge", str(o, "more_recharge", "0"), "honor", str(o, "honor", "")));
            }
            // The expiry is a day string, and empty when the user has no VIP level.
            return ok(map("viplevel", map("vip_level", String.valueOf(s.vip(u)), "expire_time", s.vip(u) == 0 ? "" : Store.day(u.vipExpire),
                    "url", "/recharge/appbuyvip"), "nowmoeny", String.valueOf(u.coin), "items", items));
        });
        on("/q101/viphonor", q -> {
            User u = me(q);
            List<Object> vips = new ArrayList<>(), honors = new ArrayList<>();
            for (JsonElement e : s.arr("vip")) {
                JsonObject o = e.getAsJsonObject();
                vips.add(map("level", str(o, "level", ""), "honor", str(o, "honor", ""), "quarterly_price", str(o, "quarterly_price", "0"),
                        "semi_annually_price", str(o, "semi_annually_price", "0"), "annually_price", str(o, "annually_price", "0")));
            }
            // Honor tiers depend on what the user gave in gifts this month.
            long spent = s.sum("gift", Store.since("month"), false, null).getOrDefault(u.uid, 0L);
            String honorLevel = "0", honorName = "", next = "0", keep = "0";
            for (JsonElement e : s.arr("honors")) {
                JsonObject o = e.getAsJsonObject();
                honors.add(s.rebase(Store.GSON.fromJson(o, Object.class)));
                long need = o.get("base_recharge").getAsLong();
                // Every tier the spending reaches replaces the previous one, so the last reached
                // tier in seed order wins. next is the gap to the first tier not reached. For
                // example, spending 300 against tiers of 100, 500 and 1000 gives the 100 tier and
                // next 200.
                if (spent >= need) {
                    honorLevel = str(o, "level", "0");
                    honorName = str(o, "honor", "");
                    keep = str(o, "more_recharge", "0");
                } else if ("0".equals(next)) {
                    next = String.valueOf(need - spent);
                }
            }
            String vipName = "";
            for (JsonElement e : s.arr("vip")) if (str(e.getAsJsonObject(), "level", "").equals(String.valueOf(s.vip(u)))) vipName = str(e.getAsJsonObject(), "honor", "");
            return ok(map("viphonor", map("vip", vips, "honor", honors),
                    "vip", map("vip_level", String.valueOf(s.vip(u)), "honor", vipName, "expire_time", s.vip(u) == 0 ? "0" : String.valueOf(u.vipExpire)),
                    "honor", map("vip_level", honorLevel, "honor", honorName, "expire_time", String.valueOf(Store.startOfDay(System.currentTimeMillis()) + 30 * Store.DAY)),
                    "keep", keep, "next", next));
        });
        // The buy-VIP page, opened with uid, token, agentId (the room's host, or "0") and vipLevel: it offers the level for
        // 1, 3, 6 or 12 months; an offer's link (months) buys it with coins.
        on("/recharge/appbuyvip", q -> {
            User u = me(q);
            String level = q.any("vipLevel", "level");
            int[] spans = {1, 3, 6, 12};
            String[] keys = {"coin", "quarterly_price", "semi_annually_price", "annually_price"};
            for (JsonElement e : s.arr("vip")) {
                JsonObject o = e.getAsJsonObject();
                if (!str(o, "level", "").equals(level)) continue;
                // spans is sorted, so binarySearch gives its index: months=3 gives 1, the
                // quarterly price. 2, 0 or a missing value give a negative index.
                int span = java.util.Arrays.binarySearch(spans, q.i("months", 0));
                // Without months the page lists the four offers, each a link back to this route
                // with the same parameters and one months value.
                if (q.s("months").isEmpty()) {
                    StringBuilder offers = new StringBuilder("<h3>开通" + str(o, "honor", "") + "</h3>");
                    for (int i = 0; i < 4; i++)
                        offers.append("<p><a href=\"").append(q.path).append("?uid=").append(u.uid).append("&token=").append(q.s("token")).append("&agentId=").append(q.s("agentId"))
                                .append("&vipLevel=").append(level).append("&months=").append(spans[i]).append("\">").append(spans[i]).append("个月 ")
                                .append(str(o, keys[i], "0")).append("金币</a></p>");
                    return html("开通贵族", offers.toString());
                }
                if (span < 0) return html("开通贵族", "购买时长错误");
                long price = o.get(keys[span]).getAsLong();
                // level is the seed's level string, which must parse as an integer here.
                int lv = Integer.parseInt(level);
                // A user cannot buy a level below their current one. Buying the same or a higher
                // one is allowed.
                if (s.vip(u) > lv) return html("开通贵族", "不能购买低于当前等级的贵族");
                if (u.coin < price) return html("开通贵族", "金币不足,请先充值");
                u.coin -= price;
                // Renewing the same level extends from the later of the current expiry and now. A
                // higher level starts from now and replaces the old expiry.
                long from = s.vip(u) == lv ? Math.max(u.vipExpire, System.currentTimeMillis()) : System.currentTimeMillis();
                u.vipLevel = lv;
                // A month counts as 30 days, so 3 months adds 90 days.
                u.vipExpire = from + spans[span] * 30 * Store.DAY;
                s.event("vip", u.uid, u.uid, price);
                // bought from a live room (agentId its host): the host gets a share, and the site hears of the new noble's arrival
                Room r = s.roomOf(q.s("agentId"));
                if (r != null && r.live && r.host != u.uid) {
                    // The host's share is vipAgentPercent (10 by default) of the price, rounded
                    // down: 3000 coins gives 300 shells. The same amount is added to the host's
                    // shells and to the room's points.
                    long shell = price * s.num("vipAgentPercent", 10) / 100;
                    s.users.get(r.host).shell += shell;
                    r.points += shell;
                    // The avatar is sent with the server base removed.
                    s.notice("normal_viphonor", map("uid", String.valueOf(u.uid), "nickname", u.nickname, "avatar", s.avatar(u).replace(s.base, ""),
                            "level", String.valueOf(Store.level(u.exp)), "contents", str(o, "honor", "") + "驾到", "agent_id", String.valueOf(r.host), "shell", String.valueOf(shell)));
                }
                return html("开通贵族", "购买成功," + str(o, "honor", "") + "有效期至" + Store.day(u.vipExpire) + ",剩余" + u.coin + "金币");
            }
            return html("开通贵族", "贵族等级不存在");
        });
    }

    private long cash(User u) {
        // Integer division rounds down: 25 shells at 10 per yuan are 2 yuan.
        return u.shell / s.num("shellPerYuan", 10);
    }

    private Map<String, Object> capital(User u) {
        long pending = 0;
        // Pending cash adds up the withdrawals still marked as under review. The amounts are
        // stored as strings and parsed back here.
        for (Map<String, Object> w : u.withdrawals) if ("审核中".equals(w.get("type"))) pending += Store.parseLong((String) w.get("money"));
        return map("coin", String.valueOf(u.coin), "shell", String.valueOf(u.shell), "cash", String.valueOf(cash(u)),
                "cashout", String.valueOf(pending), "cashOuted", String.valueOf(u.cashOuted));
    }

    private String propName(String field) {
        // Maps a props price key to the catalogue's backpack item name. It gives "" when no entry
        // has that field.
        for (JsonElement e : s.arr("propCatalogue")) if (field.equals(str(e.getAsJsonObject(), "field", ""))) return e.getAsJsonObject().get("prop").getAsString();
        return "";
    }

    // ---------------------------------------------------------------- tasks, sign-in, levels

    private void resetClaims(User u) {
        // Claims are kept per day. The first task call of a new day clears them, so every task
        // route calls this before reading claimed.
        if (!Store.today().equals(u.claimedDay)) {
            u.claimed.clear();
            u.claimedDay = Store.today();
        }
    }

    /** Whether a daily task's rule holds today for the user. */
    private boolean taskDone(User u, String rule) {
        long from = Store.since("daily");
        switch (rule) {
            // Most rules name an event type. Three rules are checked from the profile instead:
            // signed in today, a signature with an uploaded avatar, and a bound phone.
            case "sign": return Store.today().equals(u.signDate);
            case "profile": return !u.sign.isEmpty() && !u.avatar.endsWith("/img/avatar.png");
            case "bindphone": return !u.cellphone.isEmpty();
            default:
                // Any event of the rule's type by this user since the start of the day completes
                // the task, for example one "share" or "enter" event.
                for (Map<String, Object> e : s.events)
                    if (rule.equals(e.get("type")) && (Integer) e.get("uid") == u.uid && (Long) e.get("ts") >= from) return true;
                return false;
        }
    }

    private long todayTaskGain(User u) {
        long g = 0;
        for (Map<String, Object> e : s.events)
            if ("task".equals(e.get("type")) && (Integer) e.get("uid") == u.uid && (Long) e.get("ts") >= Store.since("daily")) g += (Long) e.get("amount");
        return g;
    }

    private void tasks() {
        on("/q100/dailyTask", q -> {
            User u = me(q);
            resetClaims(u);
            List<Object> l = new ArrayList<>();
            for (JsonElement e : s.arr("tasks")) {
                JsonObject o = e.getAsJsonObject();
                String tid = o.get("tid").getAsString();
                // Status is 2 when claimed today, 1 when done but not claimed, and 0 otherwise.
                int status = u.claimed.contains("task" + tid) ? 2 : taskDone(u, o.get("rule").getAsString()) ? 1 : 0;
                l.add(map("tid", tid, "tname", str(o, "tname", ""), "reward", str(o, "reward", "0"), "shell", str(o, "shell", "0"), "status", status));
            }
            Map<String, Object> out = list(l);
            out.put("todayGain", todayTaskGain(u));
            return out;
        });
        on("/q100/completeDailyTask", q -> {
            User u = me(q);
            resetClaims(u);
            for (JsonElement e : s.arr("tasks")) {
                JsonObject o = e.getAsJsonObject();
                if (!o.get("tid").getAsString().equals(q.s("tid"))) continue;
                // The claim is checked before completion, so a task done and already claimed
                // reports "already claimed".
                if (u.claimed.contains("task" + q.s("tid"))) return fail("403", "今天已经领取过了");
                if (!taskDone(u, o.get("rule").getAsString())) return fail("403", "任务还没有完成");
                long coins = o.get("reward").getAsLong(), shell = Store.parseLong(str(o, "shell", "0"));
                // The claim key is "task" plus the tid, which keeps it apart from the "watch" and
                // "share" keys of the other task list.
                u.claimed.add("task" + q.s("tid"));
                u.coin += coins;
                u.shell += shell;
                s.event("task", u.uid, u.uid, coins);
                return done("领取成功,获得" + coins + "金币");
            }
            return fail("404", "任务不存在");
        });
        on("/q101/dailytask", q -> {
            User u = me(q);
            resetClaims(u);
            // watchTick runs first so that time spent in a room counts right away.
            s.watchTick(u);
            // Watch time counts only when it was recorded today. Otherwise it reads as zero.
            long watched = Store.today().equals(u.watchDay) ? u.watchMs / 1000 : 0;
            int shares = shareCount(u);
            List<Object> watch = new ArrayList<>(), share = new ArrayList<>();
            for (JsonElement e : s.arr("watchTasks")) {
                JsonObject o = e.getAsJsonObject();
                int inx = o.get("inx").getAsInt();
                // A watch task's inx is in minutes: inx 30 needs 1800 seconds watched today.
                int status = u.claimed.contains("watch" + inx) ? 2 : watched >= inx * 60L ? 1 : 0;
                watch.add(map("cate", "watch", "coins", str(o, "coins", "0"), "desctxt", str(o, "desctxt", ""), "inx", inx, "status", status, "have_watch_time", watched));
            }
            for (JsonElement e : s.arr("shareTasks")) {
                JsonObject o = e.getAsJsonObject();
                int inx = o.get("inx").getAsInt();
                // A share task's inx is a number of shares today: inx 3 needs three share events.
                int status = u.claimed.contains("share" + inx) ? 2 : shares >= inx ? 1 : 0;
                share.add(map("cate", "share", "coins", str(o, "coins", "0"), "desctxt", str(o, "desctxt", ""), "inx", inx, "status", status));
            }
            return ok(map("watch", watch, "share", share));
        });
        on("/q101/newFinishtask,/q101/finishtask", q -> {
            User u = me(q);
            resetClaims(u);
            String cate = q.s("cate");
            int inx = q.i("inx", -1);
            s.watchTick(u);
            // An unknown cate gives an empty list and so the 404 "no such task".
            JsonArray list = "share".equals(cate) ? s.arr("shareTasks") : "watch".equals(cate) ? s.arr("watchTasks") : new JsonArray();
            for (JsonElement e : list) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("inx").getAsInt() != inx) continue;
                // Rewards need a bound WeChat id; this is checked only once a matching task is
                // found.
                if (u.wechat == null) return fail("403", "请先绑定微信");
                if (u.claimed.contains(cate + inx)) return fail("400", "今天已经领取过了");
                boolean done = "share".equals(cate) ? shareCount(u) >= inx : Store.today().equals(u.watchDay) && u.watchMs / 1000 >= inx * 60L;
                if (!done) return fail("400", "任务还没有完成");
                long coins = o.get("coins").getAsLong();
                // The claim key joins cate and inx, as in "watch30".
                u.claimed.add(cate + inx);
                u.coin += coins;
                s.event("task", u.uid, u.uid, coins);
                return done("领取成功,获得" + coins + "金币");
            }
            return fail("404", "任务不存在");
        });
        on("/q100/newSignLog,/q100/signlog", q -> {
            User u = me(q);
            // num is the current streak, 0 once a day was missed.
            return ok(map("date", u.signDate, "coin_list", s.list("signCoins"), "num", streak(u)));
        });
        on("/q100/newUserSign,/q100/usersign", q -> {
            User u = me(q);
            // 403: rewards go to accounts with WeChat bound (the app then offers the binding)
            if (u.wechat == null) return fail("403", "请先绑定微信");
            if (Store.today().equals(u.signDate)) return fail("400", "今天已经签到过了");
            // Days run 1 to 7 and then start again: a streak of 7 gives day 1, and a broken streak
            // also gives day 1.
            int num = streak(u) % 7 + 1;
            // signCoins must hold at least seven entries, indexed from day 1 at position 0.
            long coins = s.arr("signCoins").get(num - 1).getAsLong();
            u.signNum = num;
            u.signDate = Store.today();
            u.coin += coins;
            s.event("sign", u.uid, u.uid, coins);
            return done("签到成功,获得" + coins + "金币");
        });
        on("/q100/ulevel", q -> {
            User u = me(q);
            int lev = Store.level(u.exp);
            // nextexp: what is still missing to the next level
            return ok(map("exp", u.exp, "lev", lev, "nextexp", Store.expFor(lev + 1) - u.exp));
        });
    }

    /** Consecutive sign-in days still counting today (0 once a day was missed). */
    private int streak(User u) {
        // The streak survives when the last sign-in was today or yesterday. It is compared as day
        // strings.
        String yesterday = Store.day(System.currentTimeMillis() - Store.DAY);
        return Store.today().equals(u.signDate) || yesterday.equals(u.signDate) ? u.signNum : 0;
    }

    private int shareCount(User u) {
        int n = 0;
        // Counts today's share events sent by this user, whoever the host was.
        for (Map<String, Object> e : s.events)
            if ("share".equals(e.get("type")) && (Integer) e.get("uid") == u.uid && (Long) e.get("ts") >= Store.since("daily")) n++;
        return n;
    }

    // ---------------------------------------------------------------- families and agents

    private JsonObject agentFamily(User u) {
        // The caller must be the agent of a seeded family; the first matching family is used.
        // Otherwise a 403 is thrown, which ends every agent route.
        for (JsonElement e : s.arr("families")) if (e.getAsJsonObject().get("agent").getAsInt() == u.uid) return e.getAsJsonObject();
        throw new Fail("403", "你还不是家族长");
    }

    private List<User> familyAnchors(JsonObject f, String auid) {
        List<User> l = new ArrayList<>();
        int id = f.get("id").getAsInt();
        for (User a : s.users.values())
            if (a.familyId == id && a.anchor && (auid.isEmpty() || String.valueOf(a.uid).equals(auid))) l.add(a);
        return l;
    }

    /** Start and end (exclusive) of the day of a millisecond timestamp (what the app sends) or yyyy-MM-dd, or of today. */
    private long[] dayRange(String date) {
        long start;
        try {
            // A number is taken as milliseconds and cut to the start of its day. Otherwise it is
            // parsed as yyyy-MM-dd in the default time zone.
            start = date.matches("\\d+") ? Store.startOfDay(Long.parseLong(date)) : new java.text.SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
        } catch (Exception e) {
            // An empty or unparsable date falls back to today.
            start = Store.since("daily");
        }
        return new long[]{start, start + Store.DAY};
    }

    private long count(String type, int uid, boolean byTo, long[] range) {
        long n = 0;
        for (Map<String, Object> e : s.events)
            if (type.equals(e.get("type")) && (Integer) e.get(byTo ? "to" : "uid") == uid && (Long) e.get("ts") >= range[0] && (Long) e.get("ts") < range[1]) n += (Long) e.get("amount");
        return n;
    }

    private void family() {
        on("/q101/joinfamily", q -> {
            User u = me(q);
            // A user can belong to only one family and must be removed before joining another.
            if (u.familyId != 0) return fail("400", "你已经加入了家族");
            for (JsonElement e : s.arr("families")) {
                JsonObject f = e.getAsJsonObject();
                // Invite codes compare without regard to case.
                if (!f.get("code").getAsString().equalsIgnoreCase(q.s("code"))) continue;
                u.familyId = f.get("id").getAsInt();
                return done("成功加入" + f.get("name").getAsString());
            }
            return fail("404", "家族邀请码不存在");
        });
        on("/q101/familycode", q -> ok(map("code", agentFamily(me(q)).get("code").getAsString())));
        on("/q100/agentanchor", q -> {
            JsonObject f = agentFamily(me(q));
            List<Object> l = new ArrayList<>();
            for (User a : familyAnchors(f, ""))
                l.add(map("uid", String.valueOf(a.uid), "nickname", a.nickname, "percentage", str(f, "percentage", "0") + "%"));
            return page(l, q.i("cpi", 1), 20);
        });
        on("/q100/anchr_dell", q -> {
            JsonObject f = agentFamily(me(q));
            User a = target(q, "anchor_id", "auid");
            if (a.familyId != f.get("id").getAsInt()) return fail("400", "该主播不在你的家族");
            // Setting familyId to 0 removes the anchor; the anchor's other data stays.
            a.familyId = 0;
            return done("解除成功");
        });
        on("/q100/agentlive", q -> {
            JsonObject f = agentFamily(me(q));
            long[] range = dayRange(q.s("date"));
            List<Object> l = new ArrayList<>();
            // timeSpan is the anchor's live seconds on the chosen day.
            for (User a : familyAnchors(f, "")) l.add(map("uid", String.valueOf(a.uid), "nickname", a.nickname, "timeSpan", String.valueOf(count("live", a.uid, false, range))));
            return page(l, q.i("cpi", 1), 20);
        });
        on("/q101/newfansnum", q -> {
            JsonObject f = agentFamily(me(q));
            long[] range = dayRange(q.s("date"));
            List<Object> l = new ArrayList<>();
            // newfans counts follow events aimed at each anchor that day.
            for (User a : familyAnchors(f, q.s("auid"))) l.add(map("uid", String.valueOf(a.uid), "nickname", a.nickname, "newfans", String.valueOf(count("follow", a.uid, true, range))));
            return page(l, q.i("cpi", 1), 20);
        });
        on("/q101/newaccessnum", q -> {
            JsonObject f = agentFamily(me(q));
            long[] range = dayRange(q.s("date"));
            List<Object> l = new ArrayList<>();
            for (User a : familyAnchors(f, q.s("auid"))) l.add(map("uid", String.valueOf(a.uid), "nickname", a.nickname, "weixin_num", String.valueOf(count("enter", a.uid, true, range))));
            return page(l, q.i("cpi", 1), 20);
        });
        on("/q101/sharetimes", q -> {
            JsonObject f = agentFamily(me(q));
            long[] range = dayRange(q.s("date"));
            List<Object> l = new ArrayList<>();
            for (User a : familyAnchors(f, q.s("auid"))) l.add(map("uid", String.valueOf(a.uid), "nickname", a.nickname, "times", String.valueOf(count("share", a.uid, true, range))));
            return page(l, q.i("cpi", 1), 20);
        });
        on("/q101/percentagedetail", q -> {
            JsonObject f = agentFamily(me(q));
            // The range runs from the start of begin's day, or today, to the end of end's day. It
            // has no upper bound when end is empty.
            long from = dayRange(q.s("begin"))[0], to = q.s("end").isEmpty() ? Long.MAX_VALUE : dayRange(q.s("end"))[1];
            long pct = Store.parseLong(str(f, "percentage", "0")), total = 0;
            List<Object> l = new ArrayList<>();
            for (User a : familyAnchors(f, q.s("auid"))) {
                long shell = shellBetween(a.uid, from, to);
                // Integer percentage, rounded down: 1234 shells at 15 percent give 185.
                long gain = shell * pct / 100;
                // countGain adds up every listed anchor, not only those on the requested page.
                total += gain;
                l.add(map("uid", String.valueOf(a.uid), "shell", String.valueOf(shell), "gain", String.valueOf(gain)));
            }
            Map<String, Object> r = page(l, q.i("cpi", 1), 20);
            r.put("countGain", String.valueOf(total));
            return r;
        });
    }

    private long shellBetween(int anchor, long from, long to) {
        long n = 0;
        for (Map<String, Object> e : s.events)
            if ("gift".equals(e.get("type")) && (Integer) e.get("to") == anchor && (Long) e.get("ts") >= from && (Long) e.get("ts") < to) n += (Long) e.get("shell");
        return n;
    }

    // ---------------------------------------------------------------- images and pages

    /** Coin record types: sign of the coin change, then the label. */
    private static final Map<String, Object> COIN_RECORDS = map("gift", "-送出礼物", "prop", "-使用道具", "vip", "-开通贵族", "luck", "+幸运礼物中奖",
            "task", "+任务奖励", "sign", "+签到奖励", "exchange", "+珍珠兑换");

    private static Raw html(String title, String body) {
        // The title and body are inserted into the page as given.
        return new Raw("text/html; charset=utf-8", ("<html><head><title>" + title + "</title></head><body>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private void files() {
        on("/upload/*", q -> {
            // Serves what store() saved under this path. An unknown path gives null.
            byte[] img = s.uploads.get(q.path);
            return img == null ? null : new Raw("image/jpeg", img);
        });
        // The image for any /img path comes from Backend.png.
        on("/img/*", q -> new Raw("image/png", Backend.png(q.path)));
        // Update and app packages (the version reply's url, third-party apps): a zip naming the package and version.
        on("/download/*", q -> {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            // The zip is closed by try-with-resources before the bytes are read. Without that
            // close the archive's central directory would be missing from out.
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("version.txt"));
                zip.write((q.path + " " + str(s.seed.getAsJsonObject("version"), "code", "1")).getBytes(StandardCharsets.UTF_8));
            }
            return new Raw("application/vnd.android.package-archive", out.toByteArray());
        });
        // Recharge pages: no payment provider stands behind this server, so nothing can be paid.
        on("/wxpay,/txpay", q -> new Raw("text/html; charset=utf-8", "<html><body>充值暂不可用,未完成支付</body></html>".getBytes(StandardCharsets.UTF_8)));
        // These pages only show their own path.
        on("/web/*,/webview/*", q -> new Raw("text/html; charset=utf-8", ("<html><body><h3>" + q.path + "</h3></body></html>").getBytes(StandardCharsets.UTF_8)));
        // Coin history (AppConfig.rewardUrl): the user's coin records, newest first.
        on("/reward", q -> {
            User u = me(q);
            StringBuilder rows = new StringBuilder("<table>");
            // Events are read from the newest back, and only the caller's events of a type in
            // COIN_RECORDS are shown.
            for (int i = s.events.size() - 1; i >= 0; i--) {
                Map<String, Object> e = s.events.get(i);
                String what = (String) COIN_RECORDS.get(e.get("type"));
                if (what == null || (Integer) e.get("uid") != u.uid) continue;
                // An exchange's amount is in shells, so its coin field is shown instead.
                Object coins = "exchange".equals(e.get("type")) ? e.get("coin") : e.get("amount");
                rows.append("<tr><td>").append(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date((Long) e.get("ts"))))
                        .append("</td><td>").append(what.substring(1)).append("</td><td>").append(what.charAt(0)).append(coins).append("</td></tr>");
            }
            return html("金币历史", rows.append("</table><p>余额 ").append(u.coin).append(" 金币</p>").toString());
        });
        // The room's 8-hour rank (AppConfig.eightHourRankUrl): hosts by coins received in the last eight hours.
        on("/ranking", q -> {
            // Looks at the eight hours up to now, with hosts ranked by gift coins received and cut
            // to 50.
            Map<Integer, Long> got = s.sum("gift", System.currentTimeMillis() - 8 * 3600000L, true, null);
            StringBuilder rows = new StringBuilder("<ol>");
            for (int id : Store.top(got, 50)) rows.append("<li>").append(s.users.get(id).nickname).append(" ").append(got.get(id)).append("</li>");
            return html("八小时排行榜", rows.append("</ol>").toString());
        });
        // The fish game is another server's page, not rebuilt here.
        on("/q101/fishgroup", q -> html("捕鱼游戏", "<p>捕鱼游戏的替身页:游戏的服务器不在这个后端里,这里不能玩。</p>"));
        // Shows only the bizNo it was given.
        on("/openauth/page", q -> new Raw("text/html; charset=utf-8", ("<html><body>认证单号 " + q.s("bizNo") + "</body></html>").getBytes(StandardCharsets.UTF_8)));
    }
}
