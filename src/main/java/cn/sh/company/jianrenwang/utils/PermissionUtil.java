/*
 * Wraps RxPermissions in static helpers that share the two fields set by init, so init must run
 * before permission or showDialog, and a later init replaces the activity for every caller.
 * permission asks for all given permissions as one combined result and calls the listener only
 * when that result is granted. showDialog turns the permission strings into display names through
 * Permission.transformText and shows them, one per line, in a dialog that cannot be dismissed by
 * cancelling.
 */
package cn.sh.company.jianrenwang.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import cn.sh.company.jianrenwang.R;

import com.tbruyelle.rxpermissions2.RxPermissions;

import java.util.List;

public class PermissionUtil {

    /**
     * Set only by init to the same FragmentActivity that backs mRxPermissions; showDialog uses it
     * both for the names and as the dialog's context.
     */
    static Context mContext;
    static RxPermissions mRxPermissions;

    public static void init(FragmentActivity mFragmentActivity) {
        mRxPermissions = new RxPermissions(mFragmentActivity);
        mContext = mFragmentActivity;
    }

    public static void permission(PermissionListener permissionListener, String... permissions) {

        // requestEachCombined folds every requested permission into one Permission, whose granted
        // is true only when each of them is granted, so a single denial skips onGranted.
        mRxPermissions.requestEachCombined(permissions).subscribe(permission -> {
            if (permission.granted) {
                permissionListener.onGranted();
            } else {

                boolean shouldShowRequestPermissionRationale = permission.shouldShowRequestPermissionRationale;
            }
        });
    }

    public static void showDialog(String... permissions) {

        List<String> permissionNames = Permission.transformText(mContext, permissions);
        // The display names are joined with newlines and passed as the format argument of the
        // string resource, so three permissions give a three-line list inside the message.
        String message = mContext.getString(R.string.message_permission_always_failed,
                TextUtils.join("\n", permissionNames));

        // With setCancelable(false), back presses and outside touches do not close the dialog;
        // only its two buttons do.
        new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle("前往设置权限")
                .setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Callback for permission; only the all-granted outcome reaches it.
     */
    public interface PermissionListener {
        public void onGranted();
    }
}
