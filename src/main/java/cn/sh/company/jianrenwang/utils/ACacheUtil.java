/*
 * Wraps one ACache store, bound to the application instance, in a lazily created singleton that
 * stores the user object, flags and strings under the fixed keys below. Each getter has a fallback
 * for a missing entry: null for the user, -1 for the id and false for a boolean.
 */
package cn.sh.company.jianrenwang.utils;

import cn.sh.company.jianrenwang.MyApp;
import cn.sh.company.jianrenwang.module.reponse.User;
import cn.sh.company.mylibrary.cache.ACache;

public class ACacheUtil {
    public static final String USER_KEY = "user";
    public static final String IS_LOGIN_KEY = "isLogin";
    public static final String IS_FIRST_REGISTER_KEY = "isFirstRegister";
    public static final String IM_SIGN_SRT_KEY = "imSign";
    public static final String IS_SET_PUSH_ALIAS = "isSetPushAlias";

    private ACache mACache;
    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile ACacheUtil instance = null;


    private ACacheUtil() {
        mACache = ACache.get(MyApp.getInstance());
    }

    public static ACacheUtil getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from
            // creating two instances.
            synchronized (ACacheUtil.class) {
                if (instance == null) {
                    instance = new ACacheUtil();
                }
            }

        }
        return instance;
    }

    //保存用户信息
    public void saveUser(User user) {
        mACache.put(USER_KEY, user);
    }

    //获取用户信息
    public User getCacheUser() {
        if (mACache.getAsObject(USER_KEY) != null) {
            return (User) mACache.getAsObject(USER_KEY);
        } else {
            return null;
        }
    }

    //获取用户ID
    public int getCacheUserId() {
        // Returns -1 when no user has been saved.
        if (mACache.getAsObject(USER_KEY) != null) {
            return ((User) mACache.getAsObject(USER_KEY)).getId();
        } else {
            return -1;
        }
    }

    //保存boolean
    public void putBoolean(String key, boolean val) {
        mACache.put(key, val);
    }

    public void putString(String key, String val) {
        mACache.put(key, val);
    }

    //获取boolean
    public boolean getBoolean(String key) {
        if (mACache.getAsObject(key) != null) {
            // The stored object is unboxed to boolean, so a key holding a non-Boolean value throws
            // ClassCastException.
            return (boolean) mACache.getAsObject(key);
        } else {
            return false;
        }
    }

    //获取String
    public String getString(String key) {
        return mACache.getAsString(key);
    }

    //移除缓存
    public boolean remove(String key) {
        return mACache.remove(key);
    }

    //清空缓存
    public void clear() {
        mACache.clear();

    }
}
