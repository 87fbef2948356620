// Stand-in for the app backend's endpoints (the JianRenApi paths): the rules behind each call, working on Store.
package cn.sh.company.jianrenwang.standin;

import cn.sh.company.jianrenwang.standin.Store.Trip;
import cn.sh.company.jianrenwang.standin.Store.User;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

class Api {

    static class Reply {
        final int code;
        final String msg;
        final Object data;

        Reply(int code, String msg, Object data) {
            this.code = code;
            this.msg = msg;
            this.data = data;
        }
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static class Req {
        final Map<String, String> q;
        final byte[] body;
        final String type;

        Req(Map<String, String> q, byte[] body, String type) {
            this.q = q;
            this.body = body;
            this.type = type;
        }

        boolean has(String k) {
            return q.containsKey(k);
        }

        String s(String k) {
            String v = q.get(k);
            return v == null ? "" : v;
        }

        double d(String k) {
            try {
                return s(k).isEmpty() ? 0 : Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                throw new Fail(40001, "参数错误: " + k);
            }
        }

        int i(String k, int def) {
            return s(k).isEmpty() ? def : (int) d(k);
        }

        int i(String k) {
            return i(k, 0);
        }
    }

    interface H {
        Object run(Req r);
    }

    private static final long DAY = 86_400_000L;
    private static final int[] TOP_DAYS = {1, 3, 5, 7, 10};
    private static final int[][] TOP_PRICES = {{50, 136, 200, 245, 300}, {20, 54, 80, 98, 120}};
    private static final String[] LEVEL_NAMES = {"普通用户", "普通用户", "会员", "超级会员"};
    private final Map<String, H> routes = new HashMap<>();
    private final Store st;
    private final SecureRandom rnd = new SecureRandom();
    private final byte[] payKey = new byte[32];

    Reply call(String path, Req r) {
        H h = routes.get(path);
        if (h == null) return null;
        synchronized (st) {
            try {
                Object o = h.run(r);
                return o instanceof Reply ? (Reply) o : new Reply(0, "成功", o);
            } catch (Fail f) {
                return new Reply(f.code, f.getMessage(), null);
            }
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Reply ok(String msg, Object data) {
        return new Reply(0, msg, data);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static List<String> split(String s) {
        List<String> l = new ArrayList<>();
        for (String p : s.split(",")) if (!p.trim().isEmpty()) l.add(p.trim());
        return l;
    }

    private static LocalDate date(String s) {
        String[] p = s.split("-");
        try {
            return LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2].trim()));
        } catch (RuntimeException e) {
            throw new Fail(40001, "日期格式错误");
        }
    }

    private static <T> List<T> page(List<T> l, Req r, int limit) {
        int n = Math.max(1, r.i("limit", limit)), from = (Math.max(1, r.i("page", 1)) - 1) * n;
        return from >= l.size() ? new ArrayList<>() : new ArrayList<>(l.subList(from, Math.min(l.size(), from + n)));
    }

    private static double km(double lng1, double lat1, double lng2, double lat2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return Math.round(12742 * Math.asin(Math.sqrt(a)) * 100) / 100.0;
    }

    private User user(int id, int code) {
        User u = st.users.get(id);
        if (u == null) throw new Fail(code, "用户不存在或已注销");
        return u;
    }

    private User me(Req r) {
        return user(r.i("cId"), 40100);
    }

    private User find(Predicate<User> p) {
        for (User u : st.users.values()) if (p.test(u)) return u;
        return null;
    }

    private Store.Group group(Req r) {
        Store.Group g = st.groups.get(r.s("identifier"));
        if (g == null) throw new Fail(40400, "群不存在");
        return g;
    }

    private Map<String, Object> row(List<Map<String, Object>> l, int id, User owner) {
        for (Map<String, Object> x : l) {
            if (Objects.equals(x.get("id"), id)) {
                if (!Objects.equals(x.get("cId"), owner.id)) throw new Fail(40300, "无权操作");
                return x;
            }
        }
        throw new Fail(40400, "记录不存在");
    }

    private static List<Map<String, Object>> rows(List<Map<String, Object>> l, String key, int id) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> x : l) if (Objects.equals(x.get(key), id)) out.add(0, x);
        return out;
    }

    private Set<Integer> set(Map<Integer, Set<Integer>> m, int k) {
        return m.computeIfAbsent(k, x -> new java.util.LinkedHashSet<>());
    }

    private boolean blocked(int a, int b) {
        return set(st.blocks, a).contains(b) || set(st.blocks, b).contains(a);
    }

    private Set<Integer> stars(int tripId) {
        return st.stars.computeIfAbsent("1:" + tripId, k -> new HashSet<>());
    }

    private Trip trip(Req r, String key, User owner) {
        Trip t = st.trips.get(r.i(key));
        if (t == null) throw new Fail(40400, "帖子不存在");
        if (owner != null && t.cId != owner.id) throw new Fail(40300, "只能操作自己的帖子");
        return t;
    }

    private void push(int to, int actor, String content) {
        if (to != actor) st.pushes.add(m("id", st.newId(), "toCid", to, "cId", actor, "content", content, "createTime", now(), "isRead", 0));
    }

    private void images(List<String> names) {
        for (String n : names) if (!st.files.containsKey(n)) throw new Fail(40400, "图片不存在: " + n);
    }

    private void checkCode(String phone, String code, boolean consume) {
        Store.Sms s = st.sms.get(phone);
        if (s == null || now() > s.expires) throw new Fail(40003, "验证码已失效，请重新获取");
        if (!s.code.equals(code)) throw new Fail(40002, "验证码错误");
        if (consume) st.sms.remove(phone);
    }

    private static String phone(Req r) {
        if (!r.s("phone").matches("1\\d{10}")) throw new Fail(40001, "请输入正确的手机号");
        return r.s("phone");
    }

    private Reply login(User u, boolean created, Req r) {
        u.source = r.i("source");
        boolean first = created || u.nickname.isEmpty();
        return new Reply(first ? 2001 : 0, first ? "注册成功，请完善资料" : "登录成功", m("id", u.id, "loginName", u.loginName,
                "unionid", u.unionid, "wechatNo", u.wechatNo, "level", st.level(u), "jianCurrency", u.jianCurrency,
                "nickname", u.nickname, "headerImage", u.headerImage, "sex", u.sex));
    }

    private Map<String, Object> mine(Trip t, User viewer) {
        return m("id", t.id, "content", t.content, "startTime", t.startTime, "endTime", t.endTime,
                "destination", t.destination, "destinationId", t.destinationId, "location", t.location,
                "imageList", t.imageList, "watch", t.watch, "star", stars(t.id).size(), "isStar", stars(t.id).contains(viewer.id) ? 1 : 0,
                "createTime", Store.time(t.createTime, "yyyy-MM-dd HH:mm"));
    }

    private Map<String, Object> jian(Trip t, User viewer, boolean top) {
        User a = st.users.get(t.cId);
        boolean located = (viewer.lng != 0 || viewer.lat != 0) && (t.lng != 0 || t.lat != 0);
        return m("id", t.id, "cId", t.cId, "type", 1, "headerImage", a.headerImage, "nickname", a.nickname, "sex", a.sex,
                "isVerified", a.isVerified, "content", t.content, "distance", located ? km(viewer.lng, viewer.lat, t.lng, t.lat) : 0,
                "startTime", t.startTime, "endTime", t.endTime, "destination", t.destination, "location", t.location,
                "imageList", t.imageList, "watch", t.watch, "star", stars(t.id).size(), "isStar", stars(t.id).contains(viewer.id) ? 1 : 0,
                "isTop", top ? 1 : 0, "createTime", Store.time(t.createTime, "yyyy-MM-dd HH:mm"));
    }

    private boolean topped(Trip t, int type) {
        return type != 0 && t.topType == type && t.topUntil > now();
    }

    private void locate(User u, Req r) {
        if (r.d("lng") != 0 || r.d("lat") != 0) {
            u.lng = r.d("lng");
            u.lat = r.d("lat");
        }
    }

    private static Map<String, Object> brief(User x) {
        return m("id", x.id, "nickname", x.nickname, "isVerified", x.isVerified, "bio", x.bio, "sex", x.sex, "headerImage", x.headerImage);
    }

    private Map<String, Object> order(User u, String kind, String amount, int payType) {
        Map<String, Object> o = m("id", st.newId(), "cId", u.id, "kind", kind, "amount", amount, "payType", payType,
                "status", "PENDING", "createTime", now());
        st.orders.add(o);
        return o;
    }

    private String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(payKey, "HmacSHA256"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", b));
            return sb.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String join(Map<String, Object> p, boolean encode) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> e : p.entrySet()) {
                String v = String.valueOf(e.getValue());
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(encode ? URLEncoder.encode(v, "UTF-8") : v);
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    // WeChat Pay app prepay parameters (MchPayApp) for a pending order; nothing ever confirms the payment.
    private Map<String, Object> wxPay(Map<String, Object> order) {
        Map<String, Object> p = new TreeMap<>();
        p.put("appid", st.wxAppId);
        p.put("partnerid", st.mchId);
        // A made-up id built from the order's time and id. WeChat Pay issues prepay ids from its
        // unified-order call, which is never made here.
        p.put("prepayid", "wx" + order.get("createTime") + order.get("id"));
        p.put("package", "Sign=WXPay");
        p.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
        p.put("timestamp", String.valueOf(now() / 1000));
        // WeChat Pay checks a sign made over this sorted string with the merchant API key appended
        // as key=. This one is HMAC-SHA256 keyed by payKey, which is random for each run.
        p.put("sign", sign(join(p, false)));
        p.put("package_", "Sign=WXPay");
        order.put("prepayid", p.get("prepayid"));
        return p;
    }

    // Alipay app order string (what PayTask.payV2 takes) for a pending order.
    private String aliPay(Map<String, Object> order, String subject) {
        Map<String, Object> p = new TreeMap<>();
        p.put("app_id", st.alipayAppId);
        p.put("biz_content", "{\"out_trade_no\":\"" + order.get("id") + "\",\"total_amount\":\"" + order.get("amount")
                + "\",\"subject\":\"" + subject + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}");
        p.put("charset", "utf-8");
        p.put("method", "alipay.trade.app.pay");
        // Alipay accepts only RSA or RSA2 signatures on app orders. This string is signed with
        // HMAC-SHA256 under the per-run random payKey instead.
        p.put("sign_type", "HMAC-SHA256");
        p.put("timestamp", Store.time(now(), "yyyy-MM-dd HH:mm:ss"));
        p.put("version", "1.0");
        String s = join(p, false);
        p.put("sign", sign(s));
        return join(p, true);
    }

    private static int indexOf(byte[] b, byte[] pat, int from) {
        outer:
        for (int i = from; i <= b.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (b[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private List<String> upload(Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(r.type == null ? "" : r.type);
        if (!bm.find()) throw new Fail(40001, "请用multipart上传文件");
        byte[] b = r.body, sep = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1), crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<String> names = new ArrayList<>();
        for (int p = indexOf(b, sep, 0), next; p >= 0; p = next) {
            next = indexOf(b, sep, p + sep.length);
            int h = indexOf(b, crlf2, p);
            if (next < 0 || h < 0 || h > next) break;
            Matcher fm = Pattern.compile("filename=\"([^\"]*)\"").matcher(new String(b, p, h - p, StandardCharsets.UTF_8));
            if (!fm.find()) continue;
            Matcher ext = Pattern.compile("\\.[A-Za-z0-9]{1,5}$").matcher(fm.group(1));
            String name = UUID.randomUUID().toString().replace("-", "") + (ext.find() ? ext.group().toLowerCase() : "");
            st.files.put(name, Arrays.copyOfRange(b, h + 4, next - 2));
            names.add(name);
        }
        if (names.isEmpty()) throw new Fail(40001, "请选择图片");
        return names;
    }

    // A PNG made from page?scene: its UTF-8 bits as a square grid of black modules (no QR library is on the class path).
    private String code(Req r) {
        if (r.s("scene").isEmpty() || r.s("page").isEmpty()) throw new Fail(40001, "缺少scene或page");
        byte[] bits = (r.s("page") + "?scene=" + r.s("scene")).getBytes(StandardCharsets.UTF_8);
        int w = Math.max(64, Math.min(1280, r.i("width", 280))), n = Math.max(21, (int) Math.ceil(Math.sqrt(bits.length * 8))), cell = Math.max(1, w / (n + 2));
        BufferedImage img = new BufferedImage(w, w, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < w; y++) {
            for (int x = 0; x < w; x++) {
                int cx = x / cell - 1, cy = y / cell - 1, k = cy * n + cx;
                boolean on = cx >= 0 && cx < n && cy >= 0 && k < bits.length * 8 && (bits[k / 8] >> (7 - k % 8) & 1) == 1;
                img.setRGB(x, y, on ? 0 : 0xFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private void on(String path, H h) {
        routes.put(path, h);
    }

    Api(Store st) {
        this.st = st;
        rnd.nextBytes(payKey);

        // Account and login
        on("im/sendSMSCode", r -> {
            String phone = phone(r);
            Store.Sms old = st.sms.get(phone), s = new Store.Sms();
            if (old != null && now() - old.sent < st.smsIntervalMs) throw new Fail(42900, "验证码发送太频繁，请稍后再试");
            s.code = String.format("%06d", rnd.nextInt(1_000_000));
            s.sent = now();
            s.expires = s.sent + st.smsTtlMs;
            st.sms.put(phone, s);
            // No text message is sent here: the code only goes to standard output and back as the
            // reply's data.
            System.out.println("[standin] SMS code for " + phone + ": " + s.code);
            return ok("验证码已发送", s.code);
        });
        on("weixin/phoneLogin", r -> {
            String phone = phone(r);
            checkCode(phone, r.s("code"), true);
            User u = find(x -> x.loginName.equals(phone));
            if (u != null) return login(u, false, r);
            u = st.newUser();
            u.loginName = phone;
            return login(u, true, r);
        });
        // No WeChat API here: the OAuth code is taken as the WeChat identity itself.
        on("weixin/appLogin", r -> {
            String code = r.s("code");
            if (code.isEmpty()) throw new Fail(40001, "微信授权失败");
            User u = find(x -> x.unionid.equals(code));
            if (u != null) return login(u, false, r);
            u = st.newUser();
            u.unionid = code;
            return login(u, true, r);
        });
        on("bindWechat", r -> {
            String code = r.s("code");
            if (code.isEmpty()) throw new Fail(40001, "微信授权失败");
            User u = me(r), o = find(x -> x.unionid.equals(code));
            if (o != null && o != u) {
                st.pendingWx.put(u.id, code);
                throw new Fail(20003, "该微信已绑定其他账号");
            }
            u.unionid = code;
            return ok("绑定成功", null);
        });
        on("reBindWechat", r -> {
            User u = me(r);
            String code = st.pendingWx.remove(u.id);
            if (code == null) throw new Fail(40400, "没有待绑定的微信");
            User o = find(x -> x.unionid.equals(code));
            if (o != null) o.unionid = "";
            u.unionid = code;
            return ok("绑定成功", null);
        });
        on("bindPhone", r -> {
            String phone = phone(r);
            User u = me(r), o = find(x -> x.loginName.equals(phone));
            checkCode(phone, r.s("code"), o == null || o == u);
            if (o != null && o != u) throw new Fail(20003, "该手机号已绑定其他账号");
            u.loginName = phone;
            return ok("绑定成功", null);
        });
        on("reBindPhone", r -> {
            String phone = phone(r);
            User u = me(r), o = find(x -> x.loginName.equals(phone));
            checkCode(phone, r.s("code"), true);
            if (o != null) o.loginName = "";
            u.loginName = phone;
            return ok("绑定成功", null);
        });
        on("customer/clearAccount", r -> {
            int id = me(r).id;
            st.users.remove(id);
            st.trips.values().removeIf(t -> t.cId == id);
            st.stars.keySet().removeIf(k -> !st.trips.containsKey(Integer.parseInt(k.substring(2))));
            st.stars.values().forEach(s -> s.remove(id));
            for (List<Map<String, Object>> l : Arrays.asList(st.subscriptions, st.pushes, st.coinLogs, st.gallery, st.orders))
                l.removeIf(x -> Objects.equals(x.get("cId"), id) || Objects.equals(x.get("toCid"), id));
            for (Map<Integer, Set<Integer>> rel : Arrays.asList(st.follows, st.blocks)) {
                rel.remove(id);
                rel.values().forEach(s -> s.remove(id));
            }
            st.grants.removeIf(g -> g.startsWith(id + ":") || g.endsWith(":" + id));
            st.pendingWx.remove(id);
            st.groupMembers.values().forEach(s -> s.remove(id));
            st.userSigs.remove(String.valueOf(id));
            return ok("注销成功", null);
        });

        // Profile and gallery
        on("getCustomerById", r -> {
            User me = me(r), u = user(r.i("ccid"), 40400);
            int lv = st.level(u), fans = 0;
            for (Set<Integer> f : st.follows.values()) if (f.contains(u.id)) fans++;
            Map<String, Object> m = brief(u);
            m.putAll(m("wechatNo", u.wechatNo, "jianNo", String.valueOf(100000 + u.id), "age", u.age, "residentialCity", u.residentialCity,
                    "nativePlace", u.nativePlace, "tourismExperience", u.tourismExperience, "tourismPlan", u.tourismPlan,
                    "isFollow", set(st.follows, me.id).contains(u.id) ? 1 : 0, "level", lv, "levelName", LEVEL_NAMES[Math.min(lv, 3)],
                    "following", set(st.follows, u.id).size(), "followers", fans, "jianCurrency", u.jianCurrency));
            return m;
        });
        on("editCustomer", r -> {
            User u = user(r.i("id"), 40100);
            if (r.has("nickname") && r.s("nickname").trim().isEmpty()) throw new Fail(40001, "请输入昵称");
            if (r.has("sex") && r.i("sex") != u.sex) {
                if (u.isVerified == 1) throw new Fail(40300, "已认证用户不能修改性别");
                if (r.i("sex") != 1 && r.i("sex") != 2) throw new Fail(40001, "性别错误");
                u.sex = r.i("sex");
            }
            for (String k : new String[]{"nickname", "age", "bio", "wechatNo", "residentialCity", "nativePlace", "tourismExperience", "tourismPlan", "headerImage"}) {
                if (!r.has(k)) continue;
                try {
                    User.class.getField(k).set(u, r.s(k));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            return ok("保存成功", null);
        });
        on("imageFileUpload", this::upload);
        on("uploadCustomerGallery", r -> {
            User u = me(r);
            List<String> names = split(r.s("imagePaths"));
            if (names.isEmpty()) throw new Fail(40001, "请选择图片");
            images(names);
            for (String n : names) st.gallery.add(m("id", st.newId(), "cId", u.id, "imagePath", n, "type", 1, "time", now()));
            return ok("上传成功", null);
        });
        // The user's own images (type 1, deletable) and the images of their trips (type 2), newest first.
        on("getCustomerGallery", r -> {
            User u = me(r);
            List<Map<String, Object>> l = new ArrayList<>(st.gallery);
            l.removeIf(x -> !Objects.equals(x.get("cId"), u.id));
            for (Trip t : st.trips.values())
                if (t.cId == u.id) for (String n : split(t.imageList)) l.add(m("id", 0, "cId", u.id, "imagePath", n, "type", 2, "time", t.createTime));
            l.sort(Comparator.comparingLong(x -> -(long) x.get("time")));
            return page(l, r, 20);
        });
        on("delCustomerImage", r -> {
            st.gallery.remove(row(st.gallery, r.i("id"), me(r)));
            return ok("删除成功", null);
        });

        // Trips, subscriptions, stars
        on("editTourismWidthCurrency", r -> {
            User u = me(r);
            String content = r.s("content").trim();
            List<String> imgs = split(r.s("imageList")), dest = split(r.s("destination"));
            if (content.length() < 10) throw new Fail(40001, "内容不能少于10个字");
            if (imgs.isEmpty() || imgs.size() > 3) throw new Fail(40001, "请上传1到3张图片");
            images(imgs);
            LocalDate s = date(r.s("startTime")), e = date(r.s("endTime"));
            if (!s.isBefore(e)) throw new Fail(40001, "结束时间不能小于开始时间");
            if (e.isBefore(LocalDate.now())) throw new Fail(40001, "结束时间已过");
            if (dest.isEmpty() || dest.size() > 5) throw new Fail(40001, "请选择1到5个目的地");
            if (u.wechatNo.isEmpty() && r.s("wechat").isEmpty()) throw new Fail(40001, "请输入您的微信号");
            Trip t;
            if (r.has("id")) {
                t = trip(r, "id", u);
            } else {
                int cost = st.level(u) > 1 || u.posted < st.freePosts ? 0 : st.postCost;
                if (u.jianCurrency < cost) throw new Fail(50001, "免费发帖次数已用完，发帖需要" + cost + "个捡人币，您还有" + u.jianCurrency + "个");
                t = new Trip();
                t.id = st.newId();
                t.cId = u.id;
                t.createTime = now();
                st.trips.put(t.id, t);
                u.posted++;
                if (cost > 0) st.coins(u, -cost, "发帖");
            }
            if (!r.s("wechat").isEmpty()) u.wechatNo = r.s("wechat");
            t.content = content;
            t.imageList = String.join(",", imgs);
            t.startTime = s.toString();
            t.endTime = e.toString();
            t.destination = String.join(",", dest);
            t.destinationId = r.s("destinationId");
            t.lng = r.d("lng");
            t.lat = r.d("lat");
            t.location = r.s("location");
            // differ: how many trips rank ahead of this one in the 热门 tab (what a top placement would skip).
            int differ = 0;
            for (Trip o : st.trips.values())
                if (o != t && (topped(o, 2) || stars(o.id).size() > stars(t.id).size())) differ++;
            return ok("发布成功", m("id", t.id, "differ", differ));
        });
        on("getTourismByCId", r -> {
            User me = me(r), owner = user(r.i("ccid"), 40400);
            List<Trip> l = new ArrayList<>();
            for (Trip t : st.trips.values()) if (t.cId == owner.id) l.add(0, t);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Trip t : page(l, r, 10)) {
                if (me != owner) t.watch++;
                out.add(mine(t, me));
            }
            return out;
        });
        on("delTourismById", r -> {
            Trip t = trip(r, "id", me(r));
            st.trips.remove(t.id);
            st.stars.remove("1:" + t.id);
            return ok("删除成功", null);
        });
        on("getTourismByConditions", r -> {
            User u = me(r);
            locate(u, r);
            String sort = r.s("conditions['sort']"), theme = r.s("conditions['theme']");
            List<String> dest = split(r.s("conditions['destination']"));
            boolean located = u.lng != 0 || u.lat != 0;
            int top = sort.equals("distance") ? 1 : sort.equals("startCount") ? 2 : 0;
            List<Trip> l = new ArrayList<>();
            for (Trip t : st.trips.values()) {
                if (!blocked(u.id, t.cId) && (dest.isEmpty() || !Collections.disjoint(dest, split(t.destination))) && t.content.contains(theme))
                    l.add(t);
            }
            Comparator<Trip> newest = Comparator.comparingLong(t -> -t.createTime), c = newest;
            if (sort.equals("startTime")) c = Comparator.comparing((Trip t) -> t.startTime);
            if (sort.equals("startCount")) c = Comparator.comparingInt((Trip t) -> -stars(t.id).size());
            if (sort.equals("distance") && located) c = Comparator.comparingDouble((Trip t) -> km(u.lng, u.lat, t.lng, t.lat));
            l.sort(Comparator.comparingInt((Trip t) -> topped(t, top) ? 0 : 1).thenComparing(c).thenComparing(newest));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Trip t : page(l, r, 10)) out.add(jian(t, u, topped(t, top)));
            return out;
        });
        // Other users' trips that share a destination with one of the caller's subscriptions and overlap its dates.
        on("getHomeSubscribeByCId", r -> {
            User u = me(r);
            List<Map<String, Object>> subs = rows(st.subscriptions, "cId", u.id);
            if (subs.isEmpty()) return new Reply(10002, "您还没有订阅", new ArrayList<>());
            List<Trip> l = new ArrayList<>();
            for (Trip t : st.trips.values()) {
                if (t.cId == u.id || blocked(u.id, t.cId)) continue;
                for (Map<String, Object> s : subs) {
                    if (!Collections.disjoint(split((String) s.get("destination")), split(t.destination))
                            && t.startTime.compareTo((String) s.get("endTime")) <= 0 && t.endTime.compareTo((String) s.get("startTime")) >= 0) {
                        l.add(0, t);
                        break;
                    }
                }
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (Trip t : page(l, r, 10)) out.add(jian(t, u, false));
            return out;
        });
        on("subscribeTourism", r -> {
            User u = me(r);
            List<String> dest = split(r.s("destination"));
            LocalDate s = date(r.s("startTime")), e = date(r.s("endTime"));
            if (dest.isEmpty()) throw new Fail(40001, "请选择目的地");
            if (e.isBefore(s)) throw new Fail(40001, "结束时间不能小于开始时间");
            st.subscriptions.add(m("id", st.newId(), "cId", u.id, "startTime", s.toString(), "endTime", e.toString(), "destination", String.join(",", dest)));
            return ok("订阅成功", null);
        });
        on("getSubscribeByCId", r -> m("tourism", rows(st.subscriptions, "cId", me(r).id)));
        on("delSubscribeTourismById", r -> {
            st.subscriptions.remove(row(st.subscriptions, r.i("id"), me(r)));
            return ok("删除成功", null);
        });
        on("starJian", r -> {
            User u = me(r);
            if (r.i("type") != 1) throw new Fail(40001, "不支持的类型");
            Trip t = trip(r, "typeId", null);
            if (stars(t.id).remove(u.id)) return ok("已取消", null);
            stars(t.id).add(u.id);
            push(t.cId, u.id, "赞了你的旅途");
            return ok("点赞成功", null);
        });
        on("editTourismTopping", r -> {
            User u = me(r);
            Trip t = trip(r, "id", u);
            int type = r.i("topType"), d = Arrays.binarySearch(TOP_DAYS, r.i("topDay"));
            if (type < 1 || type > 2 || d < 0) throw new Fail(40001, "置顶参数错误");
            int price = TOP_PRICES[type - 1][d];
            if (u.jianCurrency < price) throw new Fail(50001, "捡人币不足，需要" + price + "个");
            st.coins(u, -price, (type == 1 ? "距离置顶" : "热门置顶") + TOP_DAYS[d] + "天");
            t.topUntil = (t.topType == type ? Math.max(now(), t.topUntil) : now()) + TOP_DAYS[d] * DAY;
            t.topType = type;
            return ok("置顶成功", null);
        });

        // Follows, blacklist, reports, nearby
        on("customer/follow", r -> {
            User u = me(r), o = user(r.i("ccid"), 40400);
            if (u == o) throw new Fail(40001, "不能关注自己");
            if (set(st.follows, u.id).remove(o.id)) return ok("已取消关注", null);
            set(st.follows, u.id).add(o.id);
            push(o.id, u.id, "关注了你");
            return ok("关注成功", null);
        });
        // type 1: whom cId follows, 2: cId's fans, 3: cId's blacklist.
        on("customer/getFollows", r -> {
            User u = me(r);
            int type = r.i("type");
            List<Integer> ids = new ArrayList<>(type == 3 ? set(st.blocks, u.id) : set(st.follows, u.id));
            Collections.reverse(ids);
            if (type == 2) {
                ids.clear();
                for (Map.Entry<Integer, Set<Integer>> e : st.follows.entrySet()) if (e.getValue().contains(u.id)) ids.add(e.getKey());
            }
            List<Map<String, Object>> out = new ArrayList<>();
            for (int id : page(ids, r, 10)) if (st.users.containsKey(id)) out.add(brief(st.users.get(id)));
            return out;
        });
        on("blacklist", r -> {
            User u = me(r), o = user(r.i("ccid"), 40400);
            if (u == o) throw new Fail(40001, "不能拉黑自己");
            set(st.blocks, u.id).add(o.id);
            return ok("拉黑成功", null);
        });
        on("report", r -> {
            User u = me(r), o = user(r.i("ccid"), 40400);
            if (r.s("content").trim().length() < 10) throw new Fail(40001, "举报内容不能少于10个字");
            images(split(r.s("imagePath")));
            st.reports.add(m("id", st.newId(), "cId", u.id, "ccid", o.id, "imagePath", r.s("imagePath"), "content", r.s("content"), "createTime", now()));
            return ok("举报成功", null);
        });
        on("getPeopleNearby", r -> {
            User u = me(r);
            locate(u, r);
            int sex = r.i("sex");
            List<User> l = new ArrayList<>();
            for (User x : st.users.values())
                if (x != u && (x.lng != 0 || x.lat != 0) && (sex == 0 || x.sex == sex) && !blocked(u.id, x.id)) l.add(x);
            if (u.lng == 0 && u.lat == 0) l.clear();
            l.sort(Comparator.comparingDouble(x -> km(u.lng, u.lat, x.lng, x.lat)));
            List<Map<String, Object>> out = new ArrayList<>();
            for (User x : page(l, r, 10))
                out.add(m("cId", x.id, "nickname", x.nickname, "isVerified", x.isVerified, "distance", km(u.lng, u.lat, x.lng, x.lat),
                        "content", x.bio, "sex", x.sex, "headerImage", x.headerImage));
            return out;
        });

        // Private-message quota and system messages. A member (level > 1) or a pair already granted chats freely;
        // others use dailyMessages grants a day.
        on("privateMessageWithDetect", r -> {
            User u = me(r), o = chatPeer(r, u);
            if (st.level(u) > 1 || st.grants.contains(u.id + ":" + o.id) || st.grants.contains(o.id + ":" + u.id)) return new Reply(1, "成功", null);
            return ok("成功", left(u));
        });
        on("doPrivateMessage", r -> {
            User u = me(r), o = chatPeer(r, u);
            if (st.level(u) > 1 || st.grants.contains(u.id + ":" + o.id) || st.grants.contains(o.id + ":" + u.id)) return ok("成功", null);
            left(u);
            u.pmUsed++;
            st.grants.add(u.id + ":" + o.id);
            push(o.id, u.id, "想和你私信聊天");
            return ok("成功", null);
        });
        on("getPushData", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, Object> p : page(rows(st.pushes, "toCid", me(r).id), r, 10)) {
                Map<String, Object> x = brief(st.users.get((Integer) p.get("cId")));
                x.putAll(p);
                out.add(x);
            }
            return out;
        });
        on("setPushRead", r -> {
            User u = me(r);
            for (Map<String, Object> p : rows(st.pushes, "toCid", u.id)) {
                if (Objects.equals(p.get("id"), r.i("id"))) {
                    p.put("isRead", 1);
                    return ok("成功", null);
                }
            }
            throw new Fail(40400, "消息不存在");
        });

        // IM user sig and groups (membership shared with the IM stand-in through Store.groupMembers)
        on("im/getUserSig", r -> {
            int id;
            try {
                id = Integer.parseInt(r.s("identifier"));
            } catch (NumberFormatException e) {
                throw new Fail(40001, "identifier错误");
            }
            user(id, 40100);
            // Random bytes kept in Store.userSigs. A Tencent IM UserSig is instead signed with the
            // app's secret key and carries an expiry.
            byte[] b = new byte[24];
            rnd.nextBytes(b);
            String sig = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
            st.userSigs.put(String.valueOf(id), sig);
            return sig;
        });
        on("group/getImGroupDetail", r -> {
            Store.Group g = group(r);
            return m("identifier", g.identifier, "name", g.name, "groupNo", g.groupNo, "introduction", g.introduction,
                    "member", st.members(g.identifier).size(), "maxMember", g.maxMember);
        });
        on("group/getGroupMember", r -> {
            Set<Integer> mem = st.members(group(r).identifier);
            List<Integer> ids;
            synchronized (mem) {
                ids = new ArrayList<>(mem);
            }
            ids.removeIf(id -> !st.users.containsKey(id));
            List<Map<String, Object>> out = new ArrayList<>();
            for (int id : page(ids, r, 20)) out.add(m("id", id, "nickname", st.users.get(id).nickname, "headerImage", st.users.get(id).headerImage));
            return out;
        });
        on("group/groupInV2", r -> {
            User u = me(r);
            Store.Group g = group(r);
            Set<Integer> mem = st.members(g.identifier);
            if (mem.contains(u.id)) return ok("已在群中", null);
            if (mem.size() >= g.maxMember) throw new Fail(40901, "群成员已满");
            if (st.level(u) <= 1) {
                if (g.vipOnly) throw new Fail(60004, "该群仅限会员加入，开通会员即可加入");
                int in = 0;
                for (Set<Integer> s : st.groupMembers.values()) if (s.contains(u.id)) in++;
                if (in >= st.freeGroups) throw new Fail(60001, "非会员最多加入" + st.freeGroups + "个群，开通会员可加入更多群");
            }
            mem.add(u.id);
            return ok("加入成功", null);
        });
        on("group/groupQuit", r -> {
            User u = me(r);
            if (!st.members(group(r).identifier).remove(u.id)) throw new Fail(40400, "您不在该群中");
            return ok("退出成功", null);
        });
        on("group/reportGroup", r -> {
            User u = me(r);
            Store.Group g = group(r);
            if (r.i("type") < 1 || r.i("type") > 4) throw new Fail(40001, "请选择投诉原因");
            if (r.s("content").trim().length() < 10) throw new Fail(40001, "投诉内容不能少于10个字");
            images(split(r.s("imagePath")));
            st.reports.add(m("id", st.newId(), "cId", u.id, "identifier", g.identifier, "type", r.i("type"), "imagePath", r.s("imagePath"),
                    "content", r.s("content"), "createTime", now()));
            return ok("投诉成功", null);
        });

        // VIP, coins, pay (orders stay PENDING: nothing marks them paid)
        on("getVipPrice", r -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Store.Plan p : st.plans) out.add(m("id", p.id, "title", p.title, "price", p.price, "days", p.days));
            return out;
        });
        on("weixin/getLevelInf", r -> {
            User u = me(r);
            int lv = st.level(u);
            return m("level", lv, "validityDay", lv > 1 ? (int) Math.ceil((u.vipUntil - now()) / (double) DAY) : 0);
        });
        on("pay/vip", r -> {
            User u = me(r);
            int type = r.i("payType");
            Store.Plan plan = null;
            for (Store.Plan p : st.plans) if (p.id == r.i("id")) plan = p;
            if (plan == null) throw new Fail(40400, "会员套餐不存在");
            if (type != 1 && type != 2) throw new Fail(40001, "支付方式错误");
            Map<String, Object> o = order(u, "VIP", plan.price, type);
            o.put("planId", plan.id);
            return type == 1 ? wxPay(o) : aliPay(o, plan.title);
        });
        on("weixin/appPayJianCurrency", r -> {
            User u = me(r);
            BigDecimal fee;
            try {
                fee = new BigDecimal(r.s("totalFee"));
            } catch (NumberFormatException e) {
                throw new Fail(40001, "金额错误");
            }
            if (fee.signum() <= 0) throw new Fail(40001, "金额错误");
            return wxPay(order(u, "CURRENCY", fee.toPlainString(), 1));
        });
        on("getCurrencyLogInfo", r -> page(rows(st.coinLogs, "cId", me(r).id), r, 10));
        on("weixin/getwxacodeunlimit", this::code);

        // Configuration from seed.json
        on("getCityData", r -> st.cities);
        on("getNav", r -> st.nav);
        on("getAdSplash", r -> {
            if (st.splash == null || st.splash.isJsonNull()) throw new Fail(40400, "暂无广告");
            return st.splash;
        });
    }

    private User chatPeer(Req r, User u) {
        User o = user(r.i("ccid"), 40400);
        if (o == u) throw new Fail(40001, "不能私信自己");
        if (blocked(u.id, o.id)) throw new Fail(40300, "对方暂时无法接收你的私信");
        return o;
    }

    private int left(User u) {
        long day = LocalDate.now().toEpochDay();
        if (u.pmDay != day) {
            u.pmDay = day;
            u.pmUsed = 0;
        }
        int n = st.dailyMessages - u.pmUsed;
        if (n <= 0) throw new Fail(42901, "今天的私信次数已用完，开通会员不限制私信");
        return n;
    }
}
