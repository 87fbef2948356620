/*
 * Lets the user pick up to five cities from a two-level city tree and passes the picks on. The
 * left list shows the top-level entries of the loaded data. Tapping one rebuilds the right grid as
 * sections: a header for each second-level entry, followed by its third-level cities. Each city
 * toggles a select flag stored on the data object itself, so picks survive switching the left
 * list. Submit walks the whole tree for selected cities. It then either returns them to the caller
 * or opens SearchResultActivity with them.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.test.espresso.core.internal.deps.guava.base.Joiner;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.adapter.LeftAdapter;
import cn.sh.company.jianrenwang.adapter.SectionAdapter;
import cn.sh.company.jianrenwang.decoration.CardViewItemDecoration;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.CityBeen;
import cn.sh.company.jianrenwang.module.reponse.MySection;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private RecyclerView mRecyclerViewRight;
    private RefreshLayout mRefreshLayout;
    /**
     * Read once from the launching intent. When true, the picks go back to the caller as a result
     * instead of starting a search.
     */
    private boolean isEditTourism;

    @Override
    protected void init(Bundle savedInstanceState) {
        setToolbar("搜索订阅", true, "订阅记录");
        isEditTourism = getIntent().getBooleanExtra("isEditTourism", false);
    }

    @Override
    protected void initListener() {
        // Pull-to-refresh reloads the whole city tree. Every listener here uses views and adapters
        // created in initView, so initView must have run first.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                initData();
            }
        });

        findViewById(R.id.submit).setOnClickListener(v -> {
            // Both lists are rebuilt on every submit by walking all three levels, not just the
            // group now shown on the right.
            selectCityStr = new ArrayList<>();
            selectCityIdStr = new ArrayList<>();
            for (int i = 0; i < mCityBeens.size(); i++) {
                List<CityBeen.ChildrenBeanX> childrenX = mCityBeens.get(i).getChildren();
                for (int j = 0; j < childrenX.size(); j++) {
                    List<CityBeen.ChildrenBeanX.ChildrenBean> children = childrenX.get(j).getChildren();
                    for (int k = 0; k < children.size(); k++) {
                        if (children.get(k).isSelect()) {
                            selectCityStr.add(children.get(k).getName());
                            selectCityIdStr.add(children.get(k).getId() + "");
                        }
                    }
                }
            }
            // The check goes through selectCount, which the grid's click handler keeps in step
            // with the select flags.
            if (selectCount <= 0) {
                showToast("请至少选择一个城市");
                return;
            }
            if (isEditTourism) {
                Intent intent = new Intent();
                // Names and ids are collected in the same walk, so they pair by position; for
                // example, names "A,B" go with ids "3,7". The caller must check for result code
                // 1000.
                intent.putExtra("selectCityStr", Joiner.on(",").join(selectCityStr));
                intent.putExtra("selectCityIdStr", Joiner.on(",").join(selectCityIdStr));
                setResult(1000, intent);
                finish();
            } else {
                Intent intent = new Intent(this, SearchResultActivity.class);
                intent.putExtra("selectCityStr", Joiner.on(",").join(selectCityStr));
                intent.putExtra("selectCityIdStr", Joiner.on(",").join(selectCityIdStr));
                startActivity(intent);
            }
        });

        mLeftAdapter.setOnItemClickListener((adapter, view, position) -> {
            // The tapped position is kept so a later refresh rebuilds the right grid for the same
            // group.
            selectLeftPosition = position;
            mLeftAdapter.setThisPosition(position);
            mLeftAdapter.notifyDataSetChanged();
            mSectionAdapter.setNewInstance(getSampleData(mCityBeens, position));
        });

        mSectionAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // Header rows hold a second-level entry, not a city, so they cannot be selected.
                // The cast below is valid only for item rows.
                if (mSectionAdapter.getData().get(position).isHeader()) {
                    return;
                }
                CityBeen.ChildrenBeanX.ChildrenBean object =
                        (CityBeen.ChildrenBeanX.ChildrenBean) mSectionAdapter.getData().get(position).getObject();
                if (object.isSelect()) {
                    selectCount--;
                    object.setSelect(false);
                    mSectionAdapter.notifyItemChanged(position);
                } else {
                    // With selectCount at 5, a sixth tap only shows a toast. Deselecting is always
                    // allowed and frees a slot.
                    if (selectCount < 5) {
                        selectCount++;
                        object.setSelect(true);
                        mSectionAdapter.notifyItemChanged(position);
                    } else {
                        showToast("最多选择5个标签");
                    }
                }
            }
        });


        setOnRightClickListener(v -> {
            goActivity(SubscribeHistoryActivity.class);
        });
    }

    @Override
    protected void initData() {
        RxHttpUtils.createApi(JianRenApi.class)
                .getCityData()
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen<List<CityBeen>>>() {
                    @Override
                    protected void onSuccess(BaseBeen<List<CityBeen>> data) {
                        mCityBeens = data.getData();
                        // The count is reset because the objects whose flags it counted have just
                        // been replaced.
                        selectCount = 0;
                        mLeftAdapter.setNewInstance(mCityBeens);
                        // The right grid is rebuilt for the left position kept from the last tap,
                        // which starts at 0.
                        mSectionAdapter.setNewInstance(getSampleData(mCityBeens, selectLeftPosition));
                        mRefreshLayout.finishRefresh();
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        // False ends the pull animation as a failed refresh, and the earlier data
                        // stays shown.
                        mRefreshLayout.finishRefresh(false);
                    }
                });
    }

    @Override
    protected void initView() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRefreshLayout.setEnableLoadMore(false);///不支持上拉加载
        // The refresh started here reaches initData through the listener set in initListener.
        mRefreshLayout.autoRefresh();
        mRecyclerView = findViewById(R.id.recycler_view_left);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mLeftAdapter = new LeftAdapter();
        mRecyclerView.setAdapter(mLeftAdapter);

        mRecyclerViewRight = findViewById(R.id.recycler_view_right);
        mRecyclerViewRight.setLayoutManager(new GridLayoutManager(this, 3));
        mRecyclerViewRight.addItemDecoration(new CardViewItemDecoration());
        // Change animations are off, so notifyItemChanged on a toggled city redraws it in place.
        mRecyclerViewRight.getItemAnimator().setChangeDuration(0);
        ((SimpleItemAnimator) mRecyclerViewRight.getItemAnimator()).setSupportsChangeAnimations(false);
        mSectionAdapter = new SectionAdapter();
        mRecyclerViewRight.setAdapter(mSectionAdapter);
    }


    private SectionAdapter mSectionAdapter;
    private LeftAdapter mLeftAdapter;
    // Empty until the city list loads, so a submit before that finds no city.
    private List<CityBeen> mCityBeens = new ArrayList<>();
    private int selectLeftPosition = 0;
    private List<String> selectCityStr;
    private List<String> selectCityIdStr;
    private int selectCount;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search;
    }

    /**
     * 分组，mCityBeens.get(i).getChildren()就是一组
     *
     * @param position   第几组
     */
    private List<MySection> getSampleData(List<CityBeen> mCityBeens, int position) {
        // Builds the flat list the sectioned adapter needs, with each header placed directly
        // before its cities. For example, a group with two second-level entries of 3 and 2 cities
        // gives 2 headers and 5 items, 7 rows in all.
        List<MySection> data = new ArrayList<>();
        List<CityBeen.ChildrenBeanX> childrenX = mCityBeens.get(position).getChildren();
        for (int i = 0; i < childrenX.size(); i++) {
            CityBeen.ChildrenBeanX childrenBeanX = childrenX.get(i);
            ///组数据
            data.add(new MySection(true, childrenBeanX));
            List<CityBeen.ChildrenBeanX.ChildrenBean> children = childrenBeanX.getChildren();
            for (int j = 0; j < children.size(); j++) {
                ///item数据
                data.add(new MySection(false, children.get(j)));
            }

        }
        return data;
    }
}
