/*
 * Static wrappers that load an image URL into an ImageView with Glide, as it is or cropped to a
 * circle or rounded corners. Each load is skipped when the context is null or a destroyed
 * activity.
 */
package cn.sh.company.jianrenwang.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ImageLoaderManager {

    // Glide refuses a destroyed activity; a detached fragment passes null.
    private static boolean unusable(Context context) {
        // && binds tighter than ||, so a non-activity context is always usable.
        return context == null || context instanceof Activity && ((Activity) context).isDestroyed();
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        if (unusable(context)) return;
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadCircleImage(Context context, String url, ImageView imageView) {
        if (unusable(context)) return;
        // bitmapTransform replaces any transformations already set with the circle crop.
        Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
    }

    public static void loadRoundImage(Context context, String url, ImageView imageView, int radius) {
        if (unusable(context)) return;
        // RoundedCorners takes the radius in pixels, so dp values need converting first.
        Glide.with(context).load(url).apply(RequestOptions.bitmapTransform(new RoundedCorners(radius))).into(imageView);
    }

    public static void pauseRequests(Context context) {
        // Pauses the application-level request manager, not one tied to an activity.
        if (context == null) return;
        Glide.with(context.getApplicationContext()).pauseRequests();
    }
}
