// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2, native-only): called members only, over HTTP.
package com.tencent.imsdk.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Server base: system property standin.im.base; endpoints under imsdk/. Every call runs off the
 * main thread and answers on it. After login a daemon thread polls the server every 500 ms.
 */
public class V2TIMManager {
    public static final int V2TIM_STATUS_LOGINED = 1;
    public static final int V2TIM_STATUS_LOGINING = 2;
    public static final int V2TIM_STATUS_LOGOUT = 3;

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final Gson G = new Gson();
    private static final OkHttpClient HTTP = new OkHttpClient();
    private static final ExecutorService EX = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "imsdk");
        t.setDaemon(true);
        return t;
    });

    final List<V2TIMAdvancedMsgListener> msgListeners = new CopyOnWriteArrayList<>();
    V2TIMConversationListener convListener;
    private V2TIMSDKListener sdkListener;
    private volatile String me, tok;
    private volatile int status = V2TIM_STATUS_LOGOUT, gen;
    private long total;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return new V2TIMMessageManager();
    }

    public static V2TIMConversationManager getConversationManager() {
        return new V2TIMConversationManager();
    }

    public static V2TIMGroupManager getGroupManager() {
        return new V2TIMGroupManager();
    }

    public static V2TIMFriendshipManager getFriendshipManager() {
        return new V2TIMFriendshipManager();
    }

    /** Starts afresh: listeners of an earlier init and any login are dropped. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        // The context, app ID and config are ignored in this stub, and init always reports
        // success, whereas the real SDK uses the app ID to reach Tencent's servers.
        stop();
        msgListeners.clear();
        convListener = null;
        sdkListener = listener;
        return true;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        stop();
        status = V2TIM_STATUS_LOGINING;
        int started = gen;
        req("login", new V2TIMValueCallback<String>() {
            @Override
            public void onSuccess(String token) {
                if (started != gen) {
                    return; // logged out or in again meanwhile
                }
                me = userID;
                tok = token;
                status = V2TIM_STATUS_LOGINED;
                total = -1;
                int g = ++gen;
                EX.execute(() -> poll(g));
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (started != gen) {
                    return;
                }
                status = V2TIM_STATUS_LOGOUT;
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        }, String.class, "me", userID, "sig", userSig);
    }

    public void logout(V2TIMCallback callback) {
        req("logout", callback, null);
        stop();
    }

    public int getLoginStatus() {
        return status;
    }

    public void setSelfInfo(V2TIMUserFullInfo info, V2TIMCallback callback) {
        req("setSelfInfo", callback, null, "info", info);
    }

    public void sendC2CTextMessage(String text, String userID, V2TIMValueCallback<V2TIMMessage> callback) {
        req("send", callback, V2TIMMessage.class, "to", userID, "text", text);
    }

    /**
     * The priority is not sent in this stub; the real SDK passes it on so the server can rank the
     * message.
     */
    public void sendGroupTextMessage(String text, String groupID, int priority, V2TIMValueCallback<V2TIMMessage> callback) {
        req("send", callback, V2TIMMessage.class, "groupID", groupID, "text", text);
    }

    private void stop() {
        gen++;
        me = tok = null;
        status = V2TIM_STATUS_LOGOUT;
    }

    private static class Poll {
        List<V2TIMMessage> msgs;
        List<V2TIMConversation> fresh, convs;
        long total;
    }

    private void poll(int g) {
        while (g == gen) {
            try {
                Thread.sleep(500);
                // Read before the check, so a poll of an ended login never uses a newer login's session.
                Map<String, Object> b = body();
                if (g != gen) {
                    return;
                }
                JsonObject r = call("poll", b);
                int code = r.get("code").getAsInt();
                if (g != gen) {
                    return;
                }
                if (code != 0) {
                    // 6208: a newer login of this user elsewhere replaced this session; 70001: its sig expired.
                    stop();
                    if (code == 6208 && sdkListener != null) {
                        main(sdkListener::onKickedOffline);
                    } else if (code == 70001 && sdkListener != null) {
                        main(sdkListener::onUserSigExpired);
                    }
                    return;
                }
                Poll p = G.fromJson(r.get("data"), Poll.class);
                main(() -> deliver(p, g));
            } catch (Exception e) {
                // Network trouble: try again on the next round.
            }
        }
    }

    private void deliver(Poll p, int g) {
        if (g != gen) {
            return;
        }
        for (V2TIMMessage m : p.msgs) {
            for (V2TIMAdvancedMsgListener l : msgListeners) {
                l.onRecvNewMessage(m);
            }
        }
        if (convListener != null) {
            if (!p.fresh.isEmpty()) {
                convListener.onNewConversation(p.fresh);
            }
            if (!p.convs.isEmpty()) {
                convListener.onConversationChanged(p.convs);
            }
            if (p.total != total) {
                convListener.onTotalUnreadMessageCountChanged(p.total);
            }
        }
        total = p.total;
    }

    static Type list(Class<?> c) {
        return TypeToken.getParameterized(List.class, c).getType();
    }

    private static Map<String, Object> body(Object... kv) {
        Map<String, Object> b = new HashMap<>();
        b.put("me", INSTANCE.me);
        b.put("tok", INSTANCE.tok);
        for (int i = 0; i < kv.length; i += 2) {
            b.put((String) kv[i], kv[i + 1]);
        }
        return b;
    }

    private static JsonObject call(String path, Map<String, Object> b) throws Exception {
        Request q = new Request.Builder().url(System.getProperty("standin.im.base") + "imsdk/" + path)
                .post(RequestBody.create(MediaType.get("application/json; charset=utf-8"), G.toJson(b))).build();
        try (Response r = HTTP.newCall(q).execute()) {
            return G.fromJson(r.body().string(), JsonObject.class);
        }
    }

    /** cb is a V2TIMCallback, a V2TIMValueCallback or null; type says how to read the answer's data. */
    static void req(String path, Object cb, Type type, Object... kv) {
        Map<String, Object> b = body(kv);
        EX.execute(() -> {
            try {
                JsonObject r = call(path, b);
                int code = r.get("code").getAsInt();
                done(cb, code, code == 0 ? null : r.get("desc").getAsString(),
                        code == 0 && type != null ? G.fromJson(r.get("data"), type) : null);
            } catch (Exception e) {
                // Any network or parsing failure is reported here as code -1 with a desc naming
                // the exception; the real SDK reports its own error codes instead.
                done(cb, -1, "network error: " + e, null);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static void done(Object cb, int code, String desc, Object data) {
        main(() -> {
            if (cb instanceof V2TIMCallback) {
                if (code == 0) {
                    ((V2TIMCallback) cb).onSuccess();
                } else {
                    ((V2TIMCallback) cb).onError(code, desc);
                }
            } else if (cb != null) {
                V2TIMValueCallback<Object> c = (V2TIMValueCallback<Object>) cb;
                if (code == 0) {
                    c.onSuccess(data);
                } else {
                    c.onError(code, desc);
                }
            }
        });
    }

    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
