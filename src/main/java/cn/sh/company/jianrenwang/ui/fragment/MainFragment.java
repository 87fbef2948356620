/*
 * Builds the home screen: a five-tab pager of tourism lists and a five-column grid of navigation
 * shortcuts loaded from the server. init reads the starting tab from the arguments and builds
 * every view, including navigationAdapter, so it has to run before initData and initListener,
 * which both use that adapter. initData fills the grid from the navigation endpoint. initListener
 * wires the toolbar buttons to search and to editing, and each grid cell to a web page.
 */
package cn.sh.company.jianrenwang.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.decoration.CardViewItemDecoration;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.NavigationBeen;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.activity.EditTourismActivity;
import cn.sh.company.jianrenwang.ui.activity.SearchActivity;
import cn.sh.company.jianrenwang.ui.activity.WebActivity;
import cn.sh.company.jianrenwang.utils.ImageLoaderManager;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class MainFragment extends BaseFragment {

    private TabLayout mTableLayout;
    private ViewPager mViewPager;
    private Toolbar mToolbar;
    private List<Fragment> mFragments;
    private MyViewPagerAdapter mAdapter;
    private NavigationAdapter navigationAdapter;
    private List<NavigationBeen> navigationBeens;
    /**
     * Index of the tab selected when the view is built. It is read from the arguments and must
     * fall in 0–4, because the pager has exactly five tabs.
     */
    private int tabAtWidthMain;

    /**
     * One title per page, indexed by the same position as mFragments. getPageTitle indexes this
     * array with every position up to getCount, so both must keep the same length.
     */
    private String[] titles = new String[]{"订阅", "推荐", "时间", "最新", "热门"};
    private RecyclerView recyclerView;

    @Override
    protected void init(Bundle savedInstanceState) {
        // A Bundle without this key reads as 0, which selects the first tab.
        tabAtWidthMain = getArguments().getInt("tabAtWidthMain");
        initView();
    }

    @Override
    protected void initData() {
            // The grid changes only when the reply has code 0. Any other code, and any request
            // error, leave it as it was.
            RxHttpUtils.createApi(JianRenApi.class)
                    .getNavigation()
                    .compose(Transformer.switchSchedulers())
                    .subscribe(new MyDataObserver<BaseBeen<List<NavigationBeen>>>() {
                        @Override
                        protected void onSuccess(BaseBeen<List<NavigationBeen>> data) {
                            if (data.getCode() == 0) {
                                navigationBeens = data.getData();
                                // addData appends rather than replaces, so each successful call
                                // adds its entries after any already shown.
                                navigationAdapter.addData(navigationBeens);
                            }
                        }

                        @Override
                        protected void onError(String errorMsg) {

                        }
                    });
    }

    @Override
    protected void initListener() {
        rootView.findViewById(R.id.toolbar_left_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SearchActivity.class);
                intent.putExtra("isEditTourism",false);
                // Opens search with isEditTourism set to false and asks for a result under request
                // code 2000.
                startActivityForResult(intent,2000);
            }
        });
        rootView.findViewById(R.id.toolbar_right_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoActivity(EditTourismActivity.class);
            }
        });
        navigationAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Intent toWebIntent = new Intent(getActivity(),WebActivity.class);
                // URL and title come from the tapped entry in the adapter's own data, so they
                // match what the cell shows.
                toWebIntent.putExtra("url",navigationAdapter.getData().get(position).getUrl());
                toWebIntent.putExtra("title",navigationAdapter.getData().get(position).getTitle());
                startActivity(toWebIntent);

            }
        });
    }

    private void initView() {
        mToolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(mToolbar);
        mTableLayout = rootView.findViewById(R.id.tab_layout);
        mViewPager = rootView.findViewById(R.id.view_pager);
        // Fixed mode shares the bar width among all five tabs instead of scrolling.
        mTableLayout.setTabMode(TabLayout.MODE_FIXED);

        // Five separate instances, one per tab. They differ only by the "type" argument that
        // getItem sets.
        mFragments = new ArrayList<>();
        mFragments.add(new TourismFragment());
        mFragments.add(new TourismFragment());
        mFragments.add(new TourismFragment());
        mFragments.add(new TourismFragment());
        mFragments.add(new TourismFragment());

        mAdapter = new MyViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // Tabs are created from the adapter's page titles here, so this must follow setAdapter,
        // and getTabAt on the next line depends on those tabs already existing.
        mTableLayout.setupWithViewPager(mViewPager);
        mTableLayout.getTabAt(tabAtWidthMain).select();
        recyclerView =rootView.findViewById(R.id.recycler_view);
        recyclerView.addItemDecoration(new CardViewItemDecoration());
        // Five shortcut cells per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        navigationAdapter = new NavigationAdapter();
        recyclerView.setAdapter(navigationAdapter);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main;
    }

    private class MyViewPagerAdapter extends FragmentPagerAdapter {

        public MyViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // The prebuilt instance for position i is reused and given its position as "type". For
            // example, the "时间" tab at position 2 gets type 2.
            TourismFragment fragment = (TourismFragment) mFragments.get(i);
            Bundle bundle = new Bundle();
            bundle.putInt("type", i);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    private class NavigationAdapter extends BaseQuickAdapter<NavigationBeen, BaseViewHolder> {
        public NavigationAdapter() {
            super(R.layout.item_navigation,null);
        }

        @Override
        protected void convert(BaseViewHolder helper, NavigationBeen item) {
            helper.setText(R.id.text_view,item.getTitle());
            // The icon address is a fixed base address followed by the item's iconPath, drawn as a
            // circle.
            ImageLoaderManager.loadCircleImage(getContext(),"https://cdn-bucket.example/"+item.getIconPath(),(ImageView) helper.getView(R.id.image_view));
        }
    }
}
