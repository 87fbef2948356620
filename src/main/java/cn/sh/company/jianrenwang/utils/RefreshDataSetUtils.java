/*
 * Applies one page of loaded data to a BaseQuickAdapter and settles the RefreshLayout: a refresh
 * replaces the list, a load-more appends, and a page shorter than 10 items stops further
 * load-more.
 */
package cn.sh.company.jianrenwang.utils;

import cn.sh.company.jianrenwang.R;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.List;

public class RefreshDataSetUtils {
    //刷新数据
    public static void setData(boolean isRefresh, List data, RefreshLayout mRefreshLayout, BaseQuickAdapter mAdapter) {
        // A null list is treated as empty, so it never reaches the adapter.
        final int size = data == null ? 0 : data.size();
        if (isRefresh) {
            // Re-enables load-more in case an earlier short page turned it off; the size check at
            // the end can turn it off again.
            mRefreshLayout.resetNoMoreData();
            mRefreshLayout.finishRefresh();
            if (size <= 0) {
                // An empty first page also drops the rows of an earlier load, so the empty view shows.
                mAdapter.setNewInstance(null);
                mAdapter.setEmptyView(R.layout.empty_view);
            } else {
                mAdapter.setNewInstance(data);
            }
        } else {
            if (size > 0) {
                mAdapter.addData(data);
            }
        }
        // Ten items count as a full page: a page of 7 ends paging, while a page of 10 keeps
        // load-more enabled.
        if (size < 10) {
            mRefreshLayout.finishLoadMoreWithNoMoreData();//将不会再次触发加载更多事件
        } else {
            mRefreshLayout.finishLoadMore();
        }
    }
}
