package cn.sh.company.jianrenwang.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

// Fixed pixel spacing around every item: (top, bottom, left, right), or the same on all sides.
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int top, bottom, left, right;

    public SpaceItemDecoration(int top, int bottom, int left, int right) {
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    public SpaceItemDecoration(int space) {
        this(space, space, space, space);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(left, top, right, bottom);
    }
}
