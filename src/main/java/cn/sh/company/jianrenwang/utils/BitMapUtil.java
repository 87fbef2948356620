/*
 * Static helpers that combine two Bitmaps into an ARGB_8888 result, plus one that decodes a base64
 * image. Each merge returns null when either input is null or recycled and leaves its inputs
 * unchanged. The overlay methods draw onto a copy of the background, while the side-by-side and
 * stacked methods draw onto a newly allocated bitmap sized to hold both inputs.
 */
package cn.sh.company.jianrenwang.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Base64;
import android.util.Log;

public class BitMapUtil {

    /**
     * 将前景图绘制到背景图的副本上,水平居中并向下偏移100像素
     */
    public static Bitmap mergeBitmap(Bitmap backBitmap, Bitmap frontBitmap) {
        if (backBitmap == null || backBitmap.isRecycled()
                || frontBitmap == null || frontBitmap.isRecycled()) {
            return null;
        }
        // A mutable copy is drawn on, so backBitmap is never modified.
        Bitmap bitmap = backBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        Rect baseRect = new Rect(0, 0, backBitmap.getWidth(),
                backBitmap.getHeight());
        Rect frontRect = new Rect((backBitmap.getWidth() - frontBitmap.getWidth()) / 2,
                (backBitmap.getHeight() - frontBitmap.getHeight()) / 2,
                (backBitmap.getWidth() + frontBitmap.getWidth()) / 2,
                (backBitmap.getHeight() + frontBitmap.getHeight()) / 2);
        // x = |backW - frontW| / 2 and y = |backH - frontH| / 2 + 100, using integer division.
        // Example: a 1000x1600 background and a 400x400 front give x 300 and y 700. Anything past
        // the canvas edge is clipped.
        canvas.drawBitmap(frontBitmap, Math.abs(backBitmap.getWidth() - frontBitmap.getWidth()) / 2, Math.abs(backBitmap.getHeight() - frontBitmap.getHeight()) / 2 + 100, null);
        return bitmap;
    }

    /**
     * 将前景图绘制到背景图副本的左下角,边距40像素
     */
    public static Bitmap mergeBitmapLeftBottom(Bitmap backBitmap, Bitmap frontBitmap) {
        if (backBitmap == null || backBitmap.isRecycled()
                || frontBitmap == null || frontBitmap.isRecycled()) {
            return null;
        }
        Bitmap bitmap = backBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(bitmap);
        // x is fixed at 40 and y = |backH - frontH| - 40. Example: background height 1600 and
        // front height 300 give y 1260, so the front's bottom edge sits 40 px above the bottom.
        canvas.drawBitmap(frontBitmap, 40, Math.abs(backBitmap.getHeight() - frontBitmap.getHeight()) - 40, null);
        return bitmap;
    }

    /**
     * Bitmap 左右合并
     *
     * @param isBaseMax true以最大的高度,false以最小的高度
     */
    public static Bitmap mergeBitmap_LR(Bitmap leftBitmap, Bitmap rightBitmap, boolean isBaseMax) {
        if (leftBitmap == null || leftBitmap.isRecycled() || rightBitmap == null
                || rightBitmap.isRecycled()) {
            Log.d("bitmaputil", "leftBitmap=" + leftBitmap + ";rightBitmap=" + rightBitmap);
            return null;
        }
        int width = 0, height = 0;


        // The target height is the larger or the smaller of the two heights.
        if (isBaseMax) {
            height = leftBitmap.getHeight() > rightBitmap.getHeight() ? leftBitmap.getHeight() : rightBitmap.getHeight();
        } else {
            height = leftBitmap.getHeight() < rightBitmap.getHeight() ? leftBitmap.getHeight() : rightBitmap.getHeight();
        }

        //若左图片高度不等于目标高度则缩放
        if (leftBitmap.getHeight() != height) {
            float xRadio = (1.0f / (float) leftBitmap.getHeight());
            float scaleXWidth = xRadio * height;
            leftBitmap = Bitmap.createScaledBitmap(leftBitmap, (int) (scaleXWidth * leftBitmap.getWidth()), height, false);
        }
        //若右图片高度不等于目标高度则缩放
        else if (rightBitmap.getHeight() != height) {
            float xRadio = (1.0f / (float) rightBitmap.getHeight());
            float scaleXWidth = xRadio * height;
            rightBitmap = Bitmap.createScaledBitmap(rightBitmap, (int) (scaleXWidth * rightBitmap.getWidth()), height, false);
        }
        // The output is as wide as both images together, and the right image starts where the left
        // one ends.
        width = leftBitmap.getWidth() + rightBitmap.getWidth();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect baseRect = new Rect(0, 0, leftBitmap.getWidth(), leftBitmap.getHeight());
        Rect frontRect = new Rect(0, 0, rightBitmap.getWidth(), rightBitmap.getHeight());
        Rect right = new Rect(leftBitmap.getWidth(), 0, width, height);
        // Source and destination rects are the same, so the left image is copied without scaling.
        canvas.drawBitmap(leftBitmap, baseRect, baseRect, null);
        canvas.drawBitmap(rightBitmap, frontRect, right, null);
        return bitmap;
    }

    /**
     * Bitmap　上下合并
     *
     * @param isBaseMax true以最大的宽度,false以最小的宽度
     */
    public static Bitmap mergeBitmap_TB(Bitmap topBitmap, Bitmap bottomBitmap, boolean isBaseMax) {
        if (topBitmap == null || topBitmap.isRecycled() || bottomBitmap == null
                || bottomBitmap.isRecycled()) {
            Log.d("bitmaputil", "topBitmap=" + topBitmap + ";bottomBitmap=" + bottomBitmap);
            return null;
        }
        int width = 0, height = 0;


        // The target width is the larger or the smaller of the two widths.
        if (isBaseMax) {
            width = topBitmap.getWidth() > bottomBitmap.getWidth() ? topBitmap.getWidth() : bottomBitmap.getWidth();
        } else {
            width = topBitmap.getWidth() < bottomBitmap.getWidth() ? topBitmap.getWidth() : bottomBitmap.getWidth();
        }
        //若上图片宽度不等于目标宽度则缩放
        if (topBitmap.getWidth() != width) {
            float xRadio = (1.0f / (float) topBitmap.getWidth());
            float scaleXHeight = xRadio * width;
            topBitmap = Bitmap.createScaledBitmap(topBitmap, width, (int) (scaleXHeight * topBitmap.getHeight()), false);
        }
        //若下图片宽度不等于目标宽度则缩放
        else if (bottomBitmap.getWidth() != width) {
            float xRadio = (1.0f / (float) bottomBitmap.getWidth());
            float scaleXHeight = xRadio * width;
            bottomBitmap = Bitmap.createScaledBitmap(bottomBitmap, width, (int) (scaleXHeight * bottomBitmap.getHeight()), false);
        }
        height = topBitmap.getHeight() + bottomBitmap.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect baseRect = new Rect(0, 0, topBitmap.getWidth(), topBitmap.getHeight());
        Rect frontRect = new Rect(0, 0, bottomBitmap.getWidth(), bottomBitmap.getHeight());
        // The bottom image is drawn starting at the top image's height.
        Rect bottom = new Rect(0, topBitmap.getHeight(), width, height);
        canvas.drawBitmap(topBitmap, baseRect, baseRect, null);
        canvas.drawBitmap(bottomBitmap, frontRect, bottom, null);
        return bitmap;
    }

    /**
     * base64 转 bitmap
     */
    public static Bitmap stringToBitmap(String string) {
        Bitmap bitmap = null;
        try {
            //将字符串转换成Bitmap类型
            byte[] bitmapArray;
            // Malformed base64 or a null string throws and is caught, giving null. Bytes that
            // BitmapFactory cannot decode also leave the result null.
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
