// Stand-in for the app backend's database: everything the stand-in server keeps, in memory, loaded from seed.json.
package cn.sh.company.jianrenwang.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Store {

    public static class User {
        public int id, sex, isVerified, level = 1, jianCurrency, source, posted;
        public String loginName = "", unionid = "", wechatNo = "", nickname = "", headerImage = "", age = "", bio = "",
                residentialCity = "", nativePlace = "", tourismExperience = "", tourismPlan = "";
        public long vipUntil, pmDay;
        public int pmUsed;
        public double lng, lat;
    }

    public static class Trip {
        public int id, cId, watch, topType;
        public String content = "", imageList = "", startTime = "", endTime = "", destination = "", destinationId = "", location = "";
        public double lng, lat;
        public long createTime, topUntil;
    }

    public static class Group {
        public String identifier, groupNo = "", name = "", introduction = "";
        public int maxMember = 200;
        public boolean vipOnly;
        List<Integer> members;
    }

    static class Plan {
        int id, days, level;
        String title, price;
    }

    static class Sms {
        String code;
        long expires, sent;
    }

    static class Seed {
        List<User> users;
        List<Trip> trips;
        List<Group> groups;
        List<Plan> vipPrices;
        JsonElement cities, nav, splash;
        String wxAppId, mchId, alipayAppId;
    }

    // Rules the code leaves open (tests may change them). VipActivity's table says "发帖: 非会员 3个, 会员 不限制", so a
    // non-member posts freePosts trips for nothing and pays postCost coins for each one after that (50001 when short);
    // new accounts therefore start with 0 coins.
    public int freePosts = 3, postCost = 10, dailyMessages = 3, freeGroups = 3;
    public long smsTtlMs = 5 * 60_000, smsIntervalMs = 60_000;

    public final Map<String, Set<Integer>> groupMembers = new ConcurrentHashMap<>();
    public final Map<String, String> userSigs = new ConcurrentHashMap<>();
    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Trip> trips = new LinkedHashMap<>();
    public final Map<String, Group> groups = new LinkedHashMap<>();
    public final List<Map<String, Object>> subscriptions = new ArrayList<>(), pushes = new ArrayList<>(),
            coinLogs = new ArrayList<>(), gallery = new ArrayList<>(), reports = new ArrayList<>(), orders = new ArrayList<>();
    final Map<Integer, Set<Integer>> follows = new HashMap<>(), blocks = new HashMap<>();
    final Map<String, Set<Integer>> stars = new HashMap<>();
    final Set<String> grants = new HashSet<>();
    final Map<Integer, String> pendingWx = new HashMap<>();
    final Map<String, Sms> sms = new HashMap<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    final List<Plan> plans = new ArrayList<>();
    JsonElement cities, nav;
    public JsonElement splash;
    String wxAppId, mchId, alipayAppId;
    private int nextId = 1000;

    static Store load() {
        Store s = new Store();
        Seed seed = new Gson().fromJson(new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8), Seed.class);
        for (User u : seed.users) s.users.put(u.id, u);
        for (Trip t : seed.trips) {
            t.createTime = System.currentTimeMillis() - (seed.trips.size() - s.trips.size()) * 3_600_000L;
            s.trips.put(t.id, t);
        }
        for (Group g : seed.groups) {
            s.groups.put(g.identifier, g);
            Set<Integer> m = s.members(g.identifier);
            if (g.members != null) m.addAll(g.members);
        }
        s.plans.addAll(seed.vipPrices);
        s.cities = seed.cities;
        s.nav = seed.nav;
        s.splash = seed.splash;
        s.wxAppId = seed.wxAppId;
        s.mchId = seed.mchId;
        s.alipayAppId = seed.alipayAppId;
        return s;
    }

    synchronized int newId() {
        return ++nextId;
    }

    Set<Integer> members(String group) {
        return groupMembers.computeIfAbsent(group, k -> Collections.synchronizedSet(new LinkedHashSet<>()));
    }

    synchronized User newUser() {
        User u = new User();
        u.id = newId();
        users.put(u.id, u);
        return u;
    }

    static String time(long ms, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(ms));
    }

    int level(User u) {
        return u.level > 1 && u.vipUntil > System.currentTimeMillis() ? u.level : 1;
    }

    void coins(User u, int delta, String memo) {
        u.jianCurrency += delta;
        coinLogs.add(Api.m("id", newId(), "cId", u.id, "createTime", time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"),
                "currency", delta, "totalCurrency", u.jianCurrency, "memo", memo));
    }

    public synchronized Map<String, Object> user(int id) {
        User u = users.get(id);
        return u == null ? null : Api.m("id", u.id, "nickname", u.nickname, "headerImage", u.headerImage, "sex", u.sex, "isVerified", u.isVerified);
    }

    public synchronized String groupName(String groupId) {
        Group g = groups.get(groupId);
        return g == null ? null : g.name;
    }

    public synchronized void setLevel(int userId, int level, int days) {
        User u = users.get(userId);
        u.level = level;
        u.vipUntil = System.currentTimeMillis() + days * 86_400_000L;
    }

    public synchronized void addCoins(int userId, int n) {
        coins(users.get(userId), n, "充值");
    }

    public synchronized int addUser(String phone, String nickname, int sex) {
        User u = newUser();
        u.loginName = phone;
        u.nickname = nickname;
        u.sex = sex;
        u.age = "25";
        return u.id;
    }

    public synchronized void setLocation(int userId, double lng, double lat) {
        User u = users.get(userId);
        u.lng = lng;
        u.lat = lat;
    }

    public synchronized void follow(int userId, int otherId) {
        follows.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(otherId);
    }

    public synchronized int addTrip(int cId, String content, String startTime, String endTime, String destination, double lng, double lat) {
        Trip t = new Trip();
        t.id = newId();
        t.cId = cId;
        t.content = content;
        t.startTime = startTime;
        t.endTime = endTime;
        t.destination = destination;
        t.lng = lng;
        t.lat = lat;
        t.createTime = System.currentTimeMillis();
        trips.put(t.id, t);
        return t.id;
    }

    public synchronized String smsCode(String phone) {
        Sms s = sms.get(phone);
        return s == null ? null : s.code;
    }
}
