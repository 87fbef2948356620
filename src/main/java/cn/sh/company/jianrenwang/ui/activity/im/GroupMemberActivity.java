/*
 * Lists every member of one IM group in a five-column grid, with pull-to-refresh and page-by-page
 * loading of 50 members a page. The group id comes from the launch extras. A refresh starts again
 * from page 1, and a load-more asks for the next page. RefreshDataSetUtils decides how each result
 * goes into the adapter and the refresh layout. Tapping a member opens CustomerInfoActivity with
 * that member's id.
 */
package cn.sh.company.jianrenwang.ui.activity.im;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.adapter.MemberAdapter;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.GroupMember;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.activity.BaseActivity;
import cn.sh.company.jianrenwang.ui.activity.CustomerInfoActivity;
import cn.sh.company.jianrenwang.utils.RefreshDataSetUtils;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.List;

public class GroupMemberActivity extends BaseActivity {

    private String identifier;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    private MemberAdapter mAdapter;
    @BindView(R.id.refreshLayout)
    RefreshLayout mRefreshLayout;
    /**
     * The page most recently requested, stepped back after a failed load-more; pages are 1-based.
     */
    private int curPage = 1;

    @Override
    protected void init(Bundle savedInstanceState) {
        setToolbar("群成员", true, null);

        // The extras must carry the group id under identifier, as GroupInfoActivity sends it.
        identifier = getIntent().getExtras().getString("identifier");
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        mAdapter = new MemberAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initData() {
        getData(true);
    }

    @Override
    protected void initListener() {

        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getData(true);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                getData(false);
            }
        });
        mAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putInt("ccid",mAdapter.getData().get(position).getId());
                goActivity(CustomerInfoActivity.class,bundle);
            }
        });
    }

    private void getData(boolean isRefresh) {
        // The counter moves before the request. For example, after pages 1 and 2 have loaded
        // curPage is 2, a load-more sets it to 3, and a failure puts it back to 2.
        curPage =isRefresh ? 1 : curPage + 1;
        RxHttpUtils.createApi(JianRenApi.class)
                .getGroupMember(identifier, 50, curPage)
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen<List<GroupMember>>>() {
                    @Override
                    protected void onSuccess(BaseBeen<List<GroupMember>> data) {
                      // Only code 0 reaches the list. RefreshDataSetUtils receives the refresh
                      // flag so it can tell a first page from an appended one. Any other code is
                      // shown and handled as a failure.
                      if (data.getCode() == 0){
                          RefreshDataSetUtils.setData(isRefresh,data.getData(),mRefreshLayout,mAdapter);
                      } else {
                          showToast(data.getMsg());
                          // Goes through the error path, so a non-zero code also stops the
                          // spinners and steps the page back on a load-more.
                          onError(data.getMsg());
                      }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        // A failed load-more steps the counter back, so the next one asks for the
                        // same page again.
                        if (!isRefresh) curPage--;
                        // Both indicators are ended as failed whichever action started the load,
                        // so neither one keeps spinning.
                        mRefreshLayout.finishRefresh(false);
                        mRefreshLayout.finishLoadMore(false);
                    }
                });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_group_member;
    }
}
