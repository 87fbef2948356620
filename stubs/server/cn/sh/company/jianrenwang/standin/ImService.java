// Stand-in for the Tencent IM service behind com.tencent.imsdk.v2: sessions, profiles, messages, conversations, in memory.
package cn.sh.company.jianrenwang.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * POST /imsdk/{name} with a JSON body carrying me and tok (the session from login); answers
 * {code, desc, data}. Group membership is the store's, shared with the backend's groupInV2/groupQuit.
 */
public class ImService {
    private static final Gson G = new Gson();
    private static ImService current;

    private final Store store;
    /**
     * Sessions, profiles set through setSelfInfo, messages, conversations and pending deliveries
     * live only in this instance's memory and are gone once install makes a new one, whereas the
     * SDK's service keeps them on its own servers.
     */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, JsonObject> profiles = new HashMap<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final Map<String, Map<String, Conv>> convs = new HashMap<>();
    private final Map<String, List<Msg>> inbox = new HashMap<>();
    // user -> changed conversation id -> whether it is new since the last poll
    private final Map<String, Map<String, Boolean>> changed = new HashMap<>();
    private final Map<String, Integer> recvOpts = new HashMap<>();
    private long seq;

    static class Msg {
        long seq, timestamp;
        boolean self;
        String sender, to, userID, groupID, text, nickName, faceUrl;
    }

    static class Conv {
        int type, unreadCount;
        String conversationID, userID, groupID, showName, faceUrl;
        Msg lastMessage;
    }

    static class Err extends RuntimeException {
        final int code;

        Err(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private ImService(Store store) {
        this.store = store;
    }

    public static void install(HttpServer http, Store store) {
        ImService s = current = new ImService(store);
        http.createContext("/imsdk/", ex -> {
            Map<String, Object> r = new HashMap<>();
            try {
                JsonObject b = G.fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
                synchronized (s) {
                    r.put("data", s.handle(ex.getRequestURI().getPath().substring(7), b));
                }
                r.put("code", 0);
            } catch (RuntimeException e) {
                r.put("code", e instanceof Err ? ((Err) e).code : 500);
                r.put("desc", String.valueOf(e.getMessage()));
            }
            byte[] out = G.toJson(r).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        });
    }

    /** For tests: a text message from one user to another (to), or to a group (groupID, to null). */
    public static void send(String from, String to, String groupID, String text) {
        synchronized (current) {
            current.post(from, to, groupID, text);
        }
    }

    /** For tests: the unread count of a user's conversation ("c2c_"+userID or "group_"+groupID), 0 if none. */
    public static int unread(String userID, String conversationID) {
        synchronized (current) {
            Conv c = current.convs.getOrDefault(userID, Collections.emptyMap()).get(conversationID);
            return c == null ? 0 : c.unreadCount;
        }
    }

    private Object handle(String path, JsonObject b) {
        String me = str(b, "me"), t = sessions.get(me), gid = str(b, "groupID"), conv = str(b, "conv");
        if (path.equals("login")) {
            // A sig passes only if it equals the one the store holds for the user right now,
            // whereas the SDK's service checks a signed sig and the expiry time inside it.
            String sig = me == null ? null : store.userSigs.get(me);
            if (sig == null || !sig.equals(str(b, "sig"))) {
                throw new Err(70001, "userSig invalid");
            }
            inbox.remove(me);
            changed.remove(me);
            // A new token replaces the user's earlier one, so an earlier client learns it was
            // kicked (6208) only on its next call here, whereas the SDK pushes the kick to it at
            // once.
            sessions.put(me, t = UUID.randomUUID().toString());
            return t;
        }
        if (t == null || !t.equals(str(b, "tok"))) {
            throw t == null ? new Err(6014, "not logged in") : new Err(6208, "kicked offline");
        }
        if (!store.userSigs.containsKey(me)) {
            // The user's sig is no longer valid (expired or revoked): the session ends.
            sessions.remove(me);
            throw new Err(70001, "userSig expired");
        }
        Map<String, Conv> mine = convs.computeIfAbsent(me, k -> new HashMap<>());
        List<Object> list = new ArrayList<>();
        Map<String, Object> r = new HashMap<>();
        switch (path) {
            case "logout":
                sessions.remove(me);
                return null;
            // Takes the place of what the SDK pushes over its connection: new messages and
            // conversation changes wait in inbox and changed until the user polls, and each is
            // handed over once because the poll removes them.
            case "poll": {
                List<Object> fresh = new ArrayList<>();
                Map<String, Boolean> d = changed.remove(me);
                if (d != null) {
                    d.forEach((id, f) -> {
                        Conv c = mine.get(id);
                        if (c != null) {
                            (f ? fresh : list).add(out(c));
                        }
                    });
                }
                List<Msg> m = inbox.remove(me);
                r.put("msgs", m == null ? new ArrayList<>() : m);
                r.put("fresh", fresh);
                r.put("convs", list);
                r.put("total", mine.values().stream().mapToInt(c -> c.unreadCount).sum());
                return r;
            }
            case "setSelfInfo": {
                JsonObject p = profiles.computeIfAbsent(me, k -> new JsonObject());
                b.getAsJsonObject("info").entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
                return null;
            }
            case "send":
                return post(me, str(b, "to"), gid, str(b, "text"));
            case "history": {
                long before = b.get("before").getAsLong();
                if (conv.startsWith("group_")) {
                    member(conv.substring(6), me);
                }
                for (int i = msgs.size() - 1; i >= 0 && list.size() < b.get("count").getAsInt(); i--) {
                    Msg m = msgs.get(i);
                    String id = m.groupID != null ? "group_" + m.groupID
                            : "c2c_" + (me.equals(m.sender) ? m.to : me.equals(m.to) ? m.sender : null);
                    if ((before == 0 || m.seq < before) && conv.equals(id)) {
                        list.add(view(m, me));
                    }
                }
                return list;
            }
            case "read": {
                Conv c = mine.get(conv);
                if (c != null && c.unreadCount > 0) {
                    c.unreadCount = 0;
                    mark(me, conv, false);
                }
                return null;
            }
            case "recvOpt":
                recvOpts.put(me + "|" + gid, b.get("opt").getAsInt());
                return null;
            case "convs": {
                List<Conv> all = new ArrayList<>(mine.values());
                all.sort((x, y) -> Long.compare(y.lastMessage.seq, x.lastMessage.seq));
                // next is read as a plain index into the list sorted by newest last message first,
                // and nextSeq comes back as the end index, whereas the SDK's nextSeq is a cursor
                // that is only meant to be passed back.
                int from = (int) Math.min(b.get("next").getAsLong(), all.size());
                int to = Math.min(from + b.get("count").getAsInt(), all.size());
                for (Conv c : all.subList(from, to)) {
                    list.add(out(c));
                }
                r.put("conversationList", list);
                r.put("nextSeq", to);
                r.put("finished", to == all.size());
                return r;
            }
            case "delConv":
                mine.remove(conv);
                return null;
            case "groupsInfo":
                // Everyone gets the info; a user who is not a member gets the group's own result code 10007.
                for (JsonElement e : b.getAsJsonArray("groupIDs")) {
                    String g = e.getAsString();
                    Map<String, Object> i = new HashMap<>();
                    i.put("groupID", g);
                    i.put("groupName", store.groupName(g));
                    i.put("recvOpt", recvOpts.getOrDefault(me + "|" + g, 0));
                    Map<String, Object> result = map("groupInfo", i);
                    if (!isMember(g, me)) {
                        result.put("resultCode", 10007);
                    }
                    list.add(result);
                }
                return list;
            case "members":
                member(gid, me);
                for (JsonElement e : b.getAsJsonArray("userIDs")) {
                    if (isMember(gid, e.getAsString())) {
                        list.add(prof(e.getAsString()));
                    }
                }
                return list;
            case "friends":
                for (JsonElement e : b.getAsJsonArray("userIDs")) {
                    list.add(map("friendInfo", map("userProfile", prof(e.getAsString()))));
                }
                return list;
            default:
                throw new Err(404, "no such call " + path);
        }
    }

    private Msg post(String from, String to, String gid, String text) {
        Object[] users = gid == null ? new Object[]{from, to} : member(gid, from).toArray();
        Msg m = new Msg();
        m.seq = ++seq;
        m.timestamp = System.currentTimeMillis() / 1000;
        m.sender = from;
        m.to = to;
        m.groupID = gid;
        m.text = text;
        JsonObject p = prof(from);
        m.nickName = str(p, "nickName");
        m.faceUrl = str(p, "faceUrl");
        msgs.add(m);
        for (Object o : users) {
            String u = o.toString(), id = gid == null ? "c2c_" + (u.equals(from) ? to : from) : "group_" + gid;
            Conv c = convs.computeIfAbsent(u, k -> new HashMap<>()).computeIfAbsent(id, k -> new Conv());
            boolean fresh = c.conversationID == null;
            c.conversationID = id;
            c.type = gid == null ? 1 : 2;
            c.groupID = gid;
            c.userID = gid == null ? id.substring(4) : null;
            c.lastMessage = view(m, u);
            if (!u.equals(from)) {
                c.unreadCount++;
            }
            if (sessions.containsKey(u)) {
                mark(u, id, fresh);
                if (!u.equals(from) && recvOpts.getOrDefault(u + "|" + gid, 0) != 1) {
                    inbox.computeIfAbsent(u, k -> new ArrayList<>()).add(c.lastMessage);
                }
            }
        }
        return view(m, from);
    }

    private void mark(String user, String conv, boolean fresh) {
        changed.computeIfAbsent(user, k -> new LinkedHashMap<>()).merge(conv, fresh, Boolean::logicalOr);
    }

    private boolean isMember(String g, String user) {
        Set<Integer> s = store.groupMembers.get(g);
        return s != null && user.matches("\\d+") && s.contains(Integer.valueOf(user));
    }

    private Set<Integer> member(String g, String user) {
        if (!isMember(g, user)) {
            throw new Err(10007, "not a group member");
        }
        return store.groupMembers.get(g);
    }

    private static Msg view(Msg m, String user) {
        Msg v = G.fromJson(G.toJson(m), Msg.class);
        v.self = m.sender.equals(user);
        v.userID = m.groupID != null ? null : v.self ? m.to : m.sender;
        return v;
    }

    private Conv out(Conv c) {
        JsonObject p = c.groupID == null ? prof(c.userID) : null;
        c.showName = p == null ? store.groupName(c.groupID) : str(p, "nickName");
        c.faceUrl = p == null ? null : str(p, "faceUrl");
        return c;
    }

    /** IM profile: setSelfInfo's fields over the backend user's nickname, avatar, sex and verified flag. */
    private JsonObject prof(String id) {
        JsonObject p = new JsonObject();
        p.addProperty("userID", id);
        Map<String, Object> u = id.matches("\\d+") ? store.user(Integer.parseInt(id)) : null;
        if (u != null) {
            p.addProperty("nickName", (String) u.get("nickname"));
            p.addProperty("faceUrl", (String) u.get("headerImage"));
            p.addProperty("gender", (Number) u.get("sex"));
            p.addProperty("role", (Number) u.get("isVerified"));
        }
        JsonObject s = profiles.get(id);
        if (s != null) {
            s.entrySet().forEach(e -> p.add(e.getKey(), e.getValue()));
        }
        return p;
    }

    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
