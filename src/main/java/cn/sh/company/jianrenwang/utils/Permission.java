/*
 * Maps Android permission names to short labels for display, merging related permissions and
 * removing duplicates.
 */
package cn.sh.company.jianrenwang.utils;

import android.Manifest;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Permission {

    public static List<String> transformText(Context context, String... permissions) {
        List<String> names = new ArrayList<>();
        for (String permission : permissions) {
            String name;
            // Both location permissions share one label, and so do both storage permissions.
            switch (permission) {
                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    name = "位置信息";
                    break;
                case Manifest.permission.CAMERA:
                    name = "相机";
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    name = "存储空间";
                    break;
                default:
                    // Permissions not listed here are shown by their raw manifest name.
                    name = permission;
            }
            // Requesting both location permissions yields a single entry, kept at the position
            // where it first appears.
            if (!names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
