/*
 * Lists the cached user's tourism subscriptions, with pull-to-refresh and a delete button on each
 * row; every row shows the travel dates and destination. Load-more is switched off in initView, so
 * loads come through the refresh listener, which fetches the whole list for cId and hands it to
 * setData. A delete tap calls the server with the row's ID and removes the row locally only when
 * the server returns code 0.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.decoration.SpaceItemDecoration;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.SubscribeBeen;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.widget.LoadingDialog;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.interfaces.ILoadingView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

public class SubscribeHistoryActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private RefreshLayout mRefreshLayout;
    private SubscribeAdapter mAdapter;
    private ILoadingView mILoadingView;
    /**
     * Cached user ID read in init; used for both the list request and each delete request.
     */
    private int cId;

    @Override
    protected void init(Bundle savedInstanceState) {
        setToolbar("我的订阅", true, null);
        cId = mACacheUtil.getCacheUserId();
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                initData(true);
            }
        });

        // Child-click callbacks fire only for registered view IDs, so the delete button must be
        // added here.
        mAdapter.addChildClickViewIds(R.id.delete);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                int id = view.getId();
                if (id == R.id.delete) {
                    // Deletes by the tapped row's ID; passing mILoadingView shows the loading
                    // dialog while the request runs.
                    RxHttpUtils.createApi(JianRenApi.class).
                            delSubscribeTourismById(mAdapter.getData().get(position).getId(),
                                    cId).
                            compose(Transformer.switchSchedulers(mILoadingView)).
                            subscribe(new MyDataObserver<BaseBeen>() {
                                @Override
                                protected void onSuccess(BaseBeen data) {
                                    if (data.getCode() == 0) {
                                        // The row is removed at the position captured when it was
                                        // tapped.
                                        mAdapter.getData().remove(position);
                                        mAdapter.notifyItemRemoved(position);
                                    } else {
                                        // On a non-zero code the row stays and the server message
                                        // is shown.
                                        showToast(data.getMsg());
                                    }
                                }

                                @Override
                                protected void onError(String msg) {
                                }
                            });
                }
            }

        });
    }

    /**
     * A refresh stops the refresh animation and either shows the empty layout or replaces the
     * adapter data; a non-refresh call only appends. A result shorter than 10 marks the end: 7
     * items finish load-more with no more data, while 10 items leave load-more open. A null list
     * counts as size 0.
     */
    private void setData(boolean isRefresh, List<SubscribeBeen.TourismBean> data) {
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            mRefreshLayout.finishRefresh();
            if (size <= 0) {
                mAdapter.setEmptyView(R.layout.empty_view);
            } else {
                mAdapter.setNewInstance(data);
            }
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }
        if (size < 10) {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            mRefreshLayout.finishLoadMore();
        }
    }

    @Override
    protected void initView() {
        mILoadingView = new LoadingDialog(this);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        // Only refresh loads run, since initData is only called with true, so the append branch in
        // setData is not reached from this screen.
        mRefreshLayout.setEnableLoadMore(false);
        // Starts the first load through the refresh listener registered in initListener.
        mRefreshLayout.autoRefresh();
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(10, 10, 0, 0));
        mAdapter = new SubscribeAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // Item change animations run with zero duration.
        mRecyclerView.getItemAnimator().setChangeDuration(0);
    }

    private void initData(final boolean isRefresh) {
        RxHttpUtils.createApi(JianRenApi.class).
                getSubscribeByCId(cId).
                compose(Transformer.switchSchedulers()).
                subscribe(new MyDataObserver<BaseBeen<SubscribeBeen>>() {
                    @Override
                    protected void onSuccess(BaseBeen<SubscribeBeen> data) {
                        if (data.getCode() == 0) {
                            // setData treats a null tourism list as empty.
                            setData(isRefresh, data.getData().getTourism());
                        } else {
                            showToast(data.getMsg());
                            // A failing code is passed to onError so the refresh animation still
                            // ends, marked as failed.
                            onError(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(String msg) {
                        mRefreshLayout.finishRefresh(false);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.common_toolbar_refresh_recycler_view;
    }

    /**
     * Starts with no data; each row binds the time-range and destination text.
     */
    private class SubscribeAdapter extends BaseQuickAdapter<SubscribeBeen.TourismBean, BaseViewHolder> {

        public SubscribeAdapter() {
            super(R.layout.item_customer_subscribe, null);
        }

        @Override
        protected void convert(BaseViewHolder helper, SubscribeBeen.TourismBean item) {
            helper.setText(R.id.tourism_time, "旅游时间：" + item.getStartTime() + "—" + item.getEndTime()).
                    setText(R.id.destination, "目的地：" + item.getDestination());
        }
    }

}
