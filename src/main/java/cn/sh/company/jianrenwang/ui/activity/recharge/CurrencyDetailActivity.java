/*
 * Shows the signed-in user's currency ledger as a paged list with pull-to-refresh and load-more.
 * init reads the user id from the cache, initView attaches a divider-decorated list and its
 * adapter, and initData and both refresh listeners all lead into getData. getData keeps the
 * current page in curPage and requests ten rows for that page. Rows from a successful request go
 * to RefreshDataSetUtils with the refresh flag; a failure rolls the page back and stops both
 * loading indicators.
 */
package cn.sh.company.jianrenwang.ui.activity.recharge;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.CurrencyDetail;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.activity.BaseActivity;
import cn.sh.company.jianrenwang.utils.RefreshDataSetUtils;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class CurrencyDetailActivity extends BaseActivity {


    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * User id sent with every ledger request; it is read once in init.
     */
    private int cId;
    /**
     * Last page requested; starts at 1 and is kept in step by getData, including the step back
     * after a failed load-more.
     */
    private int curPage = 1;
    private CurrencyDetailAdapter mAdapter;

    @Override
    protected void init(Bundle savedInstanceState) {
        setToolbar("捡人币收支明细", true, null);

        cId = mACacheUtil.getCacheUserId();
    }

    @Override
    protected void initView() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .marginResId(R.dimen.leftmargin, R.dimen.rightmargin)
                .build());
        mAdapter = new CurrencyDetailAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        // The first load counts as a refresh, so the list starts from page 1.
        getData(true);
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-down reloads from page 1.
                getData(true);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Scrolling past the end asks for the next page; getData does the increment, not
                // this listener.
                getData(false);
            }
        });
    }

    /**
     * A refresh resets to page 1. Load-more advances the page before the request is sent, 10 rows
     * per page, and steps back when that page fails. Example: after pages 1 and 2, one more
     * load-more asks for page 3.
     */
    private void getData(boolean isRefresh) {
        curPage = isRefresh ? 1 : curPage + 1;
        RxHttpUtils
                .createApi(JianRenApi.class)
                .getCurrencyLogInfo(cId, 10, curPage)
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen<List<CurrencyDetail>>>() {
                    @Override
                    protected void onSuccess(BaseBeen<List<CurrencyDetail>> data) {
                        // Only code 0 passes data to the list; any other code is shown and fails
                        // the load like an error.
                        if (data.getCode() == 0) {
                            // On success curPage stays advanced, so the next load-more continues
                            // from the page just loaded.
                            RefreshDataSetUtils.setData(isRefresh, data.getData(),
                                    mRefreshLayout, mAdapter);
                        } else {
                            showToast(data.getMsg());
                            // Reuses onError so that a non-zero code also undoes the page advance
                            // and stops the indicators.
                            onError(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        // Only load-more advanced the page, so only it steps back: a failed
                        // request for page 3 leaves curPage at 2, and the next load-more asks for
                        // page 3 again.
                        if (!isRefresh) curPage--;
                        // Both indicators are finished as failed because the observer doesn't
                        // track which one is running.
                        mRefreshLayout.finishRefresh(false);
                        mRefreshLayout.finishLoadMore(false);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_currency_detail;
    }

    /**
     * Binds one ledger entry per row from item_currency_detail; it starts with no data.
     */
    private class CurrencyDetailAdapter extends BaseQuickAdapter<CurrencyDetail, BaseViewHolder> {
        public CurrencyDetailAdapter() {
            super(R.layout.item_currency_detail, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, CurrencyDetail item) {
            // Time and memo are set as returned, while the two amounts go through String.valueOf
            // so they reach the text setter as text.
            helper
                    .setText(R.id.tv_time, item.getCreateTime())
                    .setText(R.id.tv_pay, String.valueOf(item.getCurrency()))
                    .setText(R.id.tv_recharge, String.valueOf(item.getTotalCurrency()))
                    .setText(R.id.tv_memo, item.getMemo());

        }
    }

}
