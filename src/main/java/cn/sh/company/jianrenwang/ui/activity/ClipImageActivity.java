/*
 * Shows the image whose file path arrives in the "data" extra and, when the clip button is tapped,
 * cuts the largest centred square out of it. The square is written as a JPEG into the app cache,
 * and its file Uri is returned to the caller with RESULT_OK. If the write fails, it shows a toast
 * and the activity stays open.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import cn.sh.company.jianrenwang.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the image at the "data" path to its centre square and returns the file's Uri.
 */
public class ClipImageActivity extends BaseActivity {

    /**
     * Decoded once in init and reused by clip.
     */
    private Bitmap mBitmap;

    @Override
    public int getLayoutId() {
        return R.layout.activity_clip_image;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        mBitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("data"));
        ((ImageView) findViewById(R.id.iv_clip)).setImageBitmap(mBitmap);
        findViewById(R.id.btn_clip).setOnClickListener(v -> clip());
    }

    private void clip() {
        int size = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        // Offsets centre the square on the longer side, e.g. 800x600 gives size 600, x 100, y 0.
        Bitmap square = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - size) / 2, (mBitmap.getHeight() - size) / 2, size, size);
        // A fixed name, so each clip overwrites the previous result.
        File file = new File(getCacheDir(), "clip_image.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            showToast("图片保存失败");
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }
}
