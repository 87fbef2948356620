/*
 * Static helpers that turn a Bitmap into JPEG bytes at quality 85 and build time-stamped
 * transaction strings.
 */
package cn.sh.company.jianrenwang.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXUtil {

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
        // Recycling happens only after compress, once the bytes are already in the stream.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }

    /**
     * A null type gives just the millisecond count; otherwise the type prefixes it.
     */
    public static String buildTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
