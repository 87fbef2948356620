/*
 * Binds a sectioned city list: header rows show a ChildrenBeanX name in item_city_title, and
 * normal rows show a ChildrenBean name in item_city_tag styled as a rounded tag. Each MySection
 * carries its bean in getObject(). The header and normal paths each cast it to the type they
 * expect, so a row's bean must match its kind or the cast throws.
 */
package cn.sh.company.jianrenwang.adapter;

import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.reponse.CityBeen;
import cn.sh.company.jianrenwang.module.reponse.MySection;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

public class SectionAdapter extends BaseSectionQuickAdapter<MySection, BaseViewHolder> {


    public SectionAdapter() {
        // Passing null starts the adapter with no items, so data has to be supplied later through
        // the base adapter.
        super(R.layout.item_city_title, null);
        setNormalLayout(R.layout.item_city_tag);
    }


    //  具体对section-head中相关内容进行设置
    @Override
    protected void convertHeader(BaseViewHolder helper, MySection item) {
        helper.setText(R.id.text_view, ((CityBeen.ChildrenBeanX) item.getObject()).getName());
    }

    @Override
    protected void convert(BaseViewHolder helper, MySection item) {
        CityBeen.ChildrenBeanX.ChildrenBean data = (CityBeen.ChildrenBeanX.ChildrenBean) item.getObject();
        helper.setText(R.id.text_view, data.getName());

        TextView view = helper.getView(R.id.text_view);

        // A new drawable on every bind keeps rows from sharing one background. The corner radius
        // is given in pixels, and the selection flag picks both the fill and the text colour.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(8);
        if (data.isSelect()){
            shape.setColor(getContext().getResources().getColor(R.color.primary));
            view.setTextColor(getContext().getResources().getColor(R.color.colorWhite));
        }else{
            shape.setColor(getContext().getResources().getColor(R.color.tag_bg));
            view.setTextColor(getContext().getResources().getColor(R.color.primary_text));
        }
        view.setBackground(shape);
    }
}
