// Stand-in for HideKeyboard (com.yinglan.keyboard), not served by any registry: called members only, over InputMethodManager.
package com.yinglan.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

public class HideUtil {

    public static void init(Activity activity) {
        watch(activity, activity.findViewById(android.R.id.content));
    }

    @SuppressLint("ClickableViewAccessibility")
    private static void watch(final Activity activity, View view) {
        if (!(view instanceof ViewGroup)) {
            return;
        }
        view.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                hideSoftKeyboard(activity);
            }
            return false;
        });
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            watch(activity, group.getChildAt(i));
        }
    }

    public static void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
