/*
 * Keyboard helpers for touch handling. One method tests whether a touch falls outside a given
 * EditText's on-screen bounds, and the other hides the soft keyboard for a window token.
 */
package cn.sh.company.jianrenwang.utils;

import android.content.Context;
import android.os.IBinder;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextUtils {

    /**
     * 获取View的Rect,判断触摸点是否在EditText之外
     */
    public static boolean isShouldHideSoftKeyBoard(View view, MotionEvent event) {
        // A null view or a view that is not an EditText always gives false.
        if ((view != null) && (view instanceof EditText)) {
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0], top = location[1],
                    bottom = top + view.getHeight(),
                    right = left + view.getWidth();
            // The comparisons are strict, so a touch exactly on an edge counts as outside and
            // returns true.
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏软键盘
     */
    public static void hideSoftKeyBoard(IBinder token, Context context) {
        // A null token does nothing.
        if (token != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(token,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

    }

}
