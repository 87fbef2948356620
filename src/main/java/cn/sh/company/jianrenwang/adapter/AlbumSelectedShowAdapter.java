/*
 * Shows the chosen images followed by one trailing "add" cell, so the adapter always has one more
 * row than its list. Each stored name is loaded as a small image under the configured image base
 * path plus "small/". The add cell is hidden once the number of images reaches the limit given to
 * the constructor. Click listeners are attached while rows are bound, so they must be set before
 * binding for rows already on screen to react. The list is kept by reference, so changes the
 * caller makes to it show up after a notify call.
 */
package cn.sh.company.jianrenwang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import cn.sh.company.jianrenwang.BuildConfig;
import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.utils.ImageLoaderManager;

import java.util.List;

public class AlbumSelectedShowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<String> mStringList;

    private LayoutInflater mLayoutInflater;

    /**
     * View type codes: getItemViewType returns one of them and onCreateViewHolder picks the layout
     * by comparing against TYPE_ADD.
     */
    private int TYPE_ADD = 0;
    private int TYPE_COMMON = 1;
    private int imgLayout;
    private int addImgLayout;
    private OnItemClickListener mOnItemClickListener;
    private OnItemChildClickListener mOnItemChildClickListener;
    /**
     * Upper limit on images; with a limit of 9 and 9 images, the add cell sits at position 9, and
     * 9 >= 9 hides it.
     */
    private int mMaxAlbum;

    public AlbumSelectedShowAdapter(Context context, int imgLayout, int addImgLayout, List<String> stringList, int imgCount) {
        this.context = context;
        this.mStringList = stringList;
        this.mMaxAlbum = imgCount;
        mLayoutInflater = LayoutInflater.from(context);
        this.imgLayout = imgLayout;
        this.addImgLayout = addImgLayout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == TYPE_ADD)
            return new ItemViewHolderAdd(mLayoutInflater.inflate(addImgLayout, viewGroup, false));

        return new ItemViewHolderCommon(mLayoutInflater.inflate(imgLayout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        View itemClickView = null;
        View itemChildClickView = null;
        if (holder instanceof ItemViewHolderAdd) {
            // The add cell's position equals the image count, so this compares the number of
            // images to the limit.
            if (position >= mMaxAlbum) {
                ((ItemViewHolderAdd) holder).itemView.setVisibility(View.GONE);
            } else {
                ((ItemViewHolderAdd) holder).itemView.setVisibility(View.VISIBLE);
                itemClickView = ((ItemViewHolderAdd) holder).itemView;
            }
        } else if (holder instanceof ItemViewHolderCommon) {
            // Here position is always below the list size, because the one position equal to the
            // size is bound as the add cell.
            String url = mStringList.get(position);
            // A stored name such as "a.jpg" becomes the base path plus "small/a.jpg".
            String path = BuildConfig.BASE_IMAGE_PATH + "small/" + url;
            ImageLoaderManager.loadImage(context, path, (((ItemViewHolderCommon) holder).ivCommon));
            itemClickView = ((ItemViewHolderCommon) holder).itemView;
            itemChildClickView = ((ItemViewHolderCommon) holder).ivClose;
        }
        // A hidden add cell and an add cell never get a child click target, so only visible rows
        // receive a click listener here.
        if (mOnItemClickListener != null && itemClickView != null) {
            itemClickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not when the row was bound, so
                    // it stays correct after items move without a rebind.
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(holder.itemView, layoutPosition);
                }
            });
        }

        if (mOnItemChildClickListener != null && itemChildClickView != null) {
            itemChildClickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemChildClickListener.onItemChildClick(v, layoutPosition);
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 images, positions 0 to 2 are images and position 3 is the add cell.
        return position == mStringList.size() ? TYPE_ADD : TYPE_COMMON;
    }

    @Override
    public int getItemCount() {

        // The extra row is the add cell; an empty list still gives a count of 1, showing only the
        // add cell.
        return mStringList.size() + 1;
    }

    private class ItemViewHolderAdd extends RecyclerView.ViewHolder {
        public ItemViewHolderAdd(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the image view and the close view that serves as the child click target.
     */
    private class ItemViewHolderCommon extends RecyclerView.ViewHolder {
        private ImageView ivCommon;
        private ImageView ivClose;

        public ItemViewHolderCommon(View itemView) {
            super(itemView);
            ivCommon = (ImageView) itemView.findViewById(R.id.image_view);
            ivClose = itemView.findViewById(R.id.close);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    /**
     * Called with the close view that was tapped and the row's current layout position.
     */
    public interface OnItemChildClickListener {
        void onItemChildClick(View view, int position);
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        this.mOnItemChildClickListener = onItemChildClickListener;
    }
}
