package cn.sh.company.jianrenwang.utils;

/**
 * Reports a call as a double click when it comes within 500 ms of the previous call, and every
 * call resets the shared timestamp.
 */
public class NoDoubleClickUtils {
    private static long lastClickTime;//上次点击的时间
    private static final int SPACE_TIME = 500;//间隔时间 毫秒

    /**
     * 判断是否多次点击
     */
    public synchronized static boolean isDoubleClick() {
        long currentTime = System.currentTimeMillis();//当前系统时间
        boolean isDouble;
        isDouble = currentTime - lastClickTime <= SPACE_TIME;
        lastClickTime = currentTime;
        return isDouble;
    }
}
