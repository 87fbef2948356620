/*
 * Shows the current user's own posts in a pull-to-refresh list, ten per page, and lets each post
 * be pinned, shared to WeChat, edited, deleted or starred. The user id comes from the cache in
 * init. autoRefresh in initView starts the first load through the refresh listener set in
 * initListener, which calls initData(true). curPage is shared by refresh and load-more: refresh
 * resets it, load-more advances it and a failure rolls it back. Item actions look up the post by
 * adapter position, so they act on whatever the adapter holds at that index when the dialog choice
 * or response arrives.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.adapter.TourismAdapter;
import cn.sh.company.jianrenwang.decoration.SpaceItemDecoration;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.TourismMineBeen;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.activity.recharge.TourismTopActivity;
import cn.sh.company.jianrenwang.utils.RefreshDataSetUtils;
import cn.sh.company.jianrenwang.utils.WXShareUtil;
import cn.sh.company.jianrenwang.widget.LoadingDialog;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.interfaces.ILoadingView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

/**
 * 我发布的捡人帖子
 */
public class CustomerTourismActivity extends BaseActivity {
    private TourismAdapter mAdapter;
    /**
     * Cached id of the current user; it fills both user arguments of the page query and is the
     * user for the delete and star calls.
     */
    private int cId;
    /**
     * One-based number of the last page requested. After a refresh it is 1 and two load-mores make
     * it 3; if the second load-more fails it drops back to 2.
     */
    private int curPage = 1;
    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    /**
     * WeChat handle passed to the two share helpers in the item menu.
     */
    private IWXAPI api;
    /**
     * Loading dialog shown during a delete and handed to the timeline share helper.
     */
    private ILoadingView mILoadingView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setToolbar("捡人帖子", true, null);
        cId = mACacheUtil.getCacheUserId();
        //微信
        api = WXAPIFactory.createWXAPI(this, null);
        // Registers this app id with the WeChat client so the share helpers can send through api.
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void initView() {
        mILoadingView = new LoadingDialog(this);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        // No separate first request is made; this refresh goes through the refresh listener, and
        // its results arrive later on the subscriber.
        mRefreshLayout.autoRefresh();
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(10, 10, 0, 0));
        mAdapter = new TourismAdapter(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initData(boolean isRefresh) {
        // The page number changes before the request is sent, so onError can undo it for a
        // load-more. For example, a load-more after page 2 asks for page 3.
        curPage = isRefresh ? 1 : curPage + 1;
        // Asks for ten posts per page, passing cId for both user arguments; switchSchedulers sets
        // the threads the request and the callbacks run on.
        RxHttpUtils.createApi(JianRenApi.class)
                .getTourismByCId(cId, cId, 10, curPage)
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen<List<TourismMineBeen>>>() {
                    @Override
                    protected void onSuccess(BaseBeen<List<TourismMineBeen>> data) {
                        // Only code 0 updates the list; other codes show the server's message and,
                        // like errors, leave the current data untouched.
                        if (data.getCode() == 0) {
                            // The helper gets isRefresh with the new rows and the refresh layout,
                            // so it handles both the list update and the refresh or load-more
                            // state for this request.
                            RefreshDataSetUtils.setData(isRefresh, data.getData(), mRefreshLayout, mAdapter);
                        } else {
                            showToast(data.getMsg());
                            // Reusing onError means a rejected load-more also gives back its page
                            // and stops the layout's refresh and load-more states.
                            onError(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        // A failed load-more gives its page back, so the next one asks for it again.
                        if (!isRefresh) curPage--;
                        // Both states are ended as failed, because one handler serves refresh and
                        // load-more alike.
                        mRefreshLayout.finishRefresh(false);
                        mRefreshLayout.finishLoadMore(false);
                    }
                });
    }

    @Override
    protected void initListener() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                initData(true);
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                initData(false);
            }
        });

        // The order of these labels fixes the which index in the dialog handler: 0 and 1 pin, 2
        // and 3 share, 4 edits and 5 deletes.
        final String[] dialogArr = {"置顶到首页距离", "置顶到首页热门", "分享微信群加速", "分享朋友圈加速", "修改", "删除"};
        // Only the menu and star views inside a row raise item child clicks.
        mAdapter.addChildClickViewIds(R.id.menu, R.id.star);
        mAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.menu:
                        new AlertDialog.Builder(CustomerTourismActivity.this).setTitle("操作")
                                .setItems(dialogArr, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The id is read when an option is picked, using the
                                        // position captured when the menu was tapped.
                                        int id = mAdapter.getData().get(position).getId();
                                        switch (which) {
                                            case 0: {
                                                Bundle bundle = new Bundle();
                                                // Type 1 here and type 2 in the next case tell
                                                // TourismTopActivity which pin to offer, along with
                                                // the post id and a screen title.
                                                bundle.putInt("type", 1);
                                                bundle.putInt("id", id);
                                                bundle.putString("title", "距离置顶");
                                                goActivity(TourismTopActivity.class, bundle);
                                                break;
                                            }
                                            case 1: {
                                                Bundle bundle = new Bundle();
                                                bundle.putInt("type", 2);
                                                bundle.putInt("id", id);
                                                bundle.putString("title", "热门置顶");
                                                goActivity(TourismTopActivity.class, bundle);
                                                break;
                                            }
                                            case 2: {
                                                // Both share helpers get the post id; the timeline
                                                // one also gets the loading view.
                                                WXShareUtil.speedToWechat(api, getApplicationContext(), mAdapter.getData().get(position).getId());
                                                break;
                                            }
                                            case 3: {
                                                WXShareUtil.speedToTimeLine(api, getApplicationContext(), mAdapter.getData().get(position).getId(), mILoadingView);
                                                break;
                                            }
                                            case 4: {
                                                editTourism(position);
                                                break;
                                            }
                                            case 5: {
                                                deleteTourism(position);
                                                break;
                                            }
                                        }
                                    }
                                })
                                .create().show();
                        break;
                    case R.id.star:
                        starJian(position);
                        break;
                }
            }
        });
    }

    /**
     * 修改
     */
    private void editTourism(int position) {
        Intent intent = new Intent(this, EditTourismActivity.class);
        // The whole post goes to the edit screen as a JSON string under "tourism", so that screen
        // can rebuild it from the extra.
        intent.putExtra("tourism", new Gson().toJson(mAdapter.getData().get(position)));
        this.startActivity(intent);
    }

    /**
     * 删除
     */
    private void deleteTourism(final int position) {
        // Sends the user id and post id; switchSchedulers with mILoadingView shows the loading
        // dialog while the call runs.
        RxHttpUtils.createApi(JianRenApi.class)
                .delTourismById(cId, mAdapter.getData().get(position).getId())
                .compose(Transformer.switchSchedulers(mILoadingView))
                .subscribe(new MyDataObserver<BaseBeen>() {
                    @Override
                    protected void onSuccess(BaseBeen data) {
                        if (data.getCode() == 0) {
                            // The row is removed locally only when the server returns code 0,
                            // while the server's message is shown as a toast either way.
                            // notifyDataSetChanged redraws every row, so rows below the removed
                            // one show their new positions.
                            mAdapter.getData().remove(position);
                            mAdapter.notifyDataSetChanged();
                        }
                        showToast(data.getMsg());
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    private void starJian(final int position) {
        RxHttpUtils.createApi(JianRenApi.class)
                .starJian(cId, mAdapter.getData().get(position).getId(), 1)
                .compose(Transformer.<BaseBeen>switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen>() {
                    @Override
                    protected void onSuccess(BaseBeen data) {
                        if (data.getCode() == 0) {
                            TourismMineBeen been = mAdapter.getData().get(position);
                            // isStar 1 means starred. Starting from isStar 1 with 5 stars, the row
                            // becomes 0 and 4; from isStar 0 with 5, it becomes 1 and 6.
                            boolean isStar = been.getIsStar() == 1;
                            //设置状态
                            been.setIsStar(isStar ? 0 : 1);
                            //设置收藏数量
                            been.setStar(isStar ? been.getStar() - 1 : been.getStar() + 1);
                            // Only the one changed row is rebound, not the whole list.
                            mAdapter.notifyItemChanged(position);
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    @Override
    public int getLayoutId() {
        // This shared layout must contain the refreshLayout and recycler_view ids that initView
        // looks up.
        return R.layout.common_toolbar_refresh_recycler_view;
    }
}
