// Stand-in for the ADSuyi ad SDK (cn.admobiletop.adsuyi), not served by any registry.
package cn.admobiletop.adsuyi.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ADSuyiToastUtil {
    public static void show(Context context, String text) {
        if (context != null && !TextUtils.isEmpty(text)) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
