/*
 * Shows a paged list of nearby users from the server, ordered around the device's current Baidu
 * location and optionally filtered by sex. init reads the cached user id, starts the location
 * client, builds the list and then wires the listeners, which need the refresh layout and adapter
 * from initView. Every location fix with a non-zero coordinate reloads page 1. Pull-to-refresh
 * restarts location and reloads, load-more asks for the next page, and the toolbar filter changes
 * sex and reloads. All of these go through initData, which shares curPage, sex, lat and lng.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.module.reponse.NearbyBeen;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.utils.ImageLoaderManager;
import cn.sh.company.jianrenwang.utils.RefreshDataSetUtils;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.List;

public class NearbyActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private NearbyAdapter mAdapter;
    /**
     * Current user's id from the cache, sent as the first argument of every nearby request.
     */
    private int cId;
    /**
     * 1-based number of the last requested page: initData moves it before the request and steps it
     * back if a load-more fails.
     */
    private int curPage = 1;
    private RefreshLayout mRefreshLayout;
    private int sex = 0;// 0查看全部 1只看男生 2只看女生
    private AlertDialog.Builder mBuilder;
    private AlertDialog mAlertDialog;
    private LocationClient mLocationClient = null;
    /**
     * Both coordinates stay 0.0 until the first fix arrives, so a refresh before then sends 0,0 to
     * the server.
     */
    private double lat;//纬度
    private double lng;//经度

    @Override
    protected void init(Bundle savedInstanceState) {
        cId = mACacheUtil.getCacheUserId();
        setToolbar("附近的人", true,"筛选");
        initLocation();
        initView();
        initListener();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_nearby;
    }

    @Override
    protected void initView() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .marginResId(R.dimen.leftmargin, R.dimen.rightmargin).build());
        mAdapter = new NearbyAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Page 1 on refresh, otherwise one past the last page; e.g. with curPage 3 a load-more asks
     * for page 4 with 10 rows per page, and longitude goes before latitude in the call.
     */
    private void initData(boolean isRefresh) {
        curPage = isRefresh ? 1 : curPage + 1;
        RxHttpUtils
                .createApi(JianRenApi.class)
                .getPeopleNearby(cId,sex,lng ,lat,10, curPage)
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen<List<NearbyBeen>>>() {

                    @Override
                    protected void onSuccess(BaseBeen<List<NearbyBeen>> data) {
                        // Only a zero code hands the page to the list. Any other code leaves the
                        // shown items as they are and fails the load like an error.
                        if (data.getCode() == 0) {
                            RefreshDataSetUtils.setData(isRefresh, data.getData(), mRefreshLayout, mAdapter);
                        } else {
                            showToast(data.getMsg());
                            // Calling onError here runs the same page rollback and indicator
                            // finish as a network failure.
                            onError(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                        // Only load-more advanced the page, so only it is undone: a failed request
                        // for page 4 leaves curPage at 3 and the next load-more asks for 4 again.
                        if (!isRefresh) curPage--;
                        // Both indicators are finished as failed because this observer does not
                        // know which gesture started the request.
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
                if (null != mLocationClient) {
                    // The restarted client delivers a new fix whose listener calls initData(true)
                    // again, so one pull can load page 1 twice: first with the old coordinates,
                    // then with the new ones.
                    mLocationClient.restart();//重新开启定位
                }
                initData(true);
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                initData(false);
            }
        });

        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            //跳转
            Intent intent = new Intent(NearbyActivity.this, CustomerInfoActivity.class);
            // The position indexes the adapter's current data, so the tapped row's user id goes
            // out under the key "ccid".
            intent.putExtra("ccid", mAdapter.getData().get(position).getCId());
            startActivity(intent);
        });

        // Dialog positions do not match the sex codes: position 0 sets sex 1, position 1 sets sex
        // 2 and position 2 sets sex 0.
        String[] recordArr = new String[]{"只看男生", "只看女生", "查看全部"};
        setOnRightClickListener(new OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                // A new builder and dialog are made on each tap, and the fields keep only the
                // latest.
                mBuilder = new AlertDialog.Builder(NearbyActivity.this)
                        .setTitle("筛选")
                        .setItems(recordArr, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {
                                switch (position) {
                                    case 0:
                                        sex = 1;
                                        break;
                                    case 1:
                                        sex = 2;
                                        break;
                                    case 2:
                                        sex = 0;
                                        break;
                                }
                                // Any choice, even the current one, reloads from page 1 with the
                                // new filter.
                                initData(true);
                            }
                        });
                mAlertDialog = mBuilder.create();
                mAlertDialog.show();
            }
        });

    }


    /**
     * 初始化定位
     */
    private void initLocation() {

        //声明LocationClient类
        mLocationClient = new LocationClient(this);
        //配置定位SDK参数
        LocationClientOption option = new LocationClientOption();
        //设置返回经纬度坐标类型
        //bd09ll：百度经纬度坐标；
        option.setCoorType("bd09ll");
        //设置使用gps
        option.setOpenGps(true);

        mLocationClient.setLocOption(option);
        //注册监听函数
        mLocationClient.registerLocationListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                //获取纬度信息
                lat = bdLocation.getLatitude();
                //获取经度信息
                lng = bdLocation.getLongitude();
                // Only a fix where both values are exactly 0 is skipped; any other fix reloads
                // page 1 at the new position.
                if (lat != 0 || lng != 0)
                    //刷新列表
                    initData(true);
            }
        });

        //开始定位
        mLocationClient.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the client ends the fixes, so the listener no longer calls initData after the
        // screen is gone.
        if (null != mLocationClient) {
            mLocationClient.stop();
        }
    }


    /**
     * Binds each NearbyBeen to an item_nearby row with nickname, badge, distance, bio, sex icon
     * and round avatar.
     */
    private class NearbyAdapter extends BaseQuickAdapter<NearbyBeen, BaseViewHolder> {
        public NearbyAdapter() {
            super(R.layout.item_nearby);
        }

        @Override
        protected void convert(BaseViewHolder helper, NearbyBeen item) {

            // The badge shows only when isVerified is 1, and the distance is shown as the server
            // sends it with 千米 appended.
            helper.setText(R.id.nickname, item.getNickname())
                    .setVisible(R.id.verified_badge, item.getIsVerified() == 1)// 是否认证
                    .setText(R.id.distance, item.getDistance() + "千米")
                    .setText(R.id.bio, item.getContent());
            TextView tvNickName = helper.getView(R.id.nickname);

            // Sex 1 gets the male icon and 2 the female icon. Any other value clears the icon.
            if (item.getSex() == 1) {
                setTextDrawable(tvNickName, R.drawable.sex_man, "right");
            } else if (item.getSex() == 2) {
                setTextDrawable(tvNickName, R.drawable.sex_girl, "right");
            } else {
                // Rows are recycled, so without this clear a row for an unknown sex would keep the
                // previous user's icon.
                tvNickName.setCompoundDrawables(null, null, null, null);
            }
            ImageLoaderManager.loadCircleImage(getContext(), item.getHeaderImage(), (ImageView) helper.getView(R.id.image_view));
        }

        /**
         * Sets the icon at its natural size on the left when type is "left" and on the right for
         * any other string; type must not be null, because equals is called on it.
         */
        private void setTextDrawable(TextView starTextView, int imgRes,
                                     String type) {
            Drawable drawable = getContext().getResources().getDrawable(imgRes);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            if (type.equals("left")) {
                starTextView.setCompoundDrawables(drawable, null, null, null);
            } else {
                starTextView.setCompoundDrawables(null, null, drawable, null);
            }
        }

    }
}
