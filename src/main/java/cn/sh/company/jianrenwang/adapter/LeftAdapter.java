/*
 * Left-side city menu in which one row is highlighted: that row gets a white background and a
 * visible line, and all other rows get the window background and a hidden line. The highlight
 * follows thisPosition, which is 0 until set, so the first row starts highlighted.
 */
package cn.sh.company.jianrenwang.adapter;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.reponse.CityBeen;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class LeftAdapter extends BaseQuickAdapter<CityBeen, BaseViewHolder> {
    /**
     * Adapter position of the highlighted row; an int field defaults to 0.
     */
    private int thisPosition;

    public int getThisPosition() {
        return thisPosition;
    }

    /**
     * Only stores the value; rows show the new highlight after they are rebound.
     */
    public void setThisPosition(int thisPosition) {
        this.thisPosition = thisPosition;
    }

    public LeftAdapter() {
        super(R.layout.item_city_menu, null);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, CityBeen item) {
        baseViewHolder.setText(R.id.text_view, item.getName());
        // Both branches set the background and the line, so a reused row never keeps the previous
        // row's highlight.
        if (baseViewHolder.getAdapterPosition() == getThisPosition()) {
            baseViewHolder.setBackgroundColor(R.id.text_view, getContext().getResources().getColor(R.color.colorWhite));
            baseViewHolder.setVisible(R.id.line, true);
        } else {
            baseViewHolder.setBackgroundColor(R.id.text_view, getContext().getResources().getColor(R.color.windowBackground));
            baseViewHolder.setVisible(R.id.line, false);
        }
    }
}
