/*
 * Report form for another user: text of at least 10 characters plus up to 3 images, sent with the
 * reporter's and the reported user's ids. Images are picked with Matisse after the camera and
 * storage permissions are granted. Each pick is uploaded at once as multipart, and the names the
 * server returns are added to mSelectedImages, which the horizontal adapter shows. Submitting
 * joins those names with commas; on success it posts EventReport and closes.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.espresso.core.internal.deps.guava.base.Joiner;

import butterknife.BindView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.adapter.AlbumSelectedShowAdapter;
import cn.sh.company.jianrenwang.decoration.SpaceItemDecoration;
import cn.sh.company.jianrenwang.module.event.EventReport;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.utils.Glide4Engine;
import cn.sh.company.jianrenwang.utils.NoDoubleClickUtils;
import cn.sh.company.jianrenwang.utils.PermissionUtil;
import cn.sh.company.jianrenwang.widget.LoadingDialog;

import com.allen.library.RxHttpUtils;
import com.allen.library.interceptor.Transformer;
import com.allen.library.interfaces.ILoadingView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;

/**
 * 我要举报
 */
public class ReportUserActivity extends BaseActivity {


    /**
     * Matched in onActivityResult to tell the picker's result from other results.
     */
    private static final int REQUEST_CODE_CHOOSE = 23;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.et_content)
    EditText etContent;
    /**
     * Id of the reported user, read from the "ccid" extra.
     */
    private int ccId;
    private String contentStr;

    private int cId;
    private AlbumSelectedShowAdapter mSelectedShowAdapter;
    /**
     * Holds server-returned image names, not local paths; the adapter shows this same list.
     */
    private List<String> mSelectedImages = new ArrayList<>();
    /**
     * Loading dialog shown while upload and report requests run.
     */
    private ILoadingView mILoadingView;

    @Override
    protected void init(Bundle savedInstanceState) {
        setToolbar("举报", true, "提交");
        // Set up here so selectImage can request permissions later.
        PermissionUtil.init(this);
        cId = mACacheUtil.getCacheUserId();
        // Extras are required: a null bundle throws at getInt, and a missing "ccid" key gives 0.
        Bundle bundle = getIntent().getExtras();
        cId = mACacheUtil.getCacheUserId();
        ccId = bundle.getInt("ccid");
    }

    @Override
    protected void initView() {
        mILoadingView = new LoadingDialog(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, 0, 10, 10));
        // The trailing 3 matches the cap selectImage enforces with 3 minus the current count.
        mSelectedShowAdapter = new AlbumSelectedShowAdapter(this, R.layout.uri_item, R.layout.footer_image_add, mSelectedImages, 3);
        recyclerView.setAdapter(mSelectedShowAdapter);
    }

    @Override
    protected void initListener() {
        mSelectedShowAdapter.setOnItemClickListener(new AlbumSelectedShowAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (NoDoubleClickUtils.isDoubleClick()) {
                    return;
                }
                // The add footer sits just after the last image, so with two images position 2
                // opens the picker.
                if (mSelectedImages.size() == position) {
                    selectImage();
                } else {
                    List<String> dataBeans = new ArrayList<>();
                    // Only the tapped image goes to the preview, as the stored name: the viewer adds
                    // the image base.
                    dataBeans.add(mSelectedImages.get(position));
                    Intent intent = new Intent(ReportUserActivity.this, PhotoViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("dataBean", (Serializable) dataBeans);
                    intent.putExtra("currentPosition", 0);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        mSelectedShowAdapter.setOnItemChildClickListener(new AlbumSelectedShowAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(View view, int position) {
                if (view.getId() == R.id.close) {
                    // Removes the entry only on this screen; nothing is sent to the server.
                    mSelectedImages.remove(position);
                    mSelectedShowAdapter.notifyDataSetChanged();
                }
            }
        });
        setOnRightClickListener(new OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                if (NoDoubleClickUtils.isDoubleClick()) {
                    return;
                } else {
                    report();
                }
            }
        });
    }

    private void report() {
        contentStr = etContent.getText().toString();
        // Text shorter than 10 characters is rejected before any request; e.g. 9 characters shows
        // the toast.
        if (TextUtils.isEmpty(contentStr) || contentStr.length() < 10) {
            showToast("请输入10字以上内容");
            return;
        }
        RxHttpUtils
                .createApi(JianRenApi.class)
                .report(cId, ccId, Joiner.on(",").join(mSelectedImages), contentStr)
                .compose(Transformer.switchSchedulers(mILoadingView))
                .subscribe(new MyDataObserver<BaseBeen>() {

                    @Override
                    protected void onSuccess(BaseBeen data) {
                        if (data.getCode() == 0) {
                            //通知更新
                            EventBus.getDefault().post(new EventReport());
                            ReportUserActivity.this.finish();
                        } else {
                            // On a non-zero code the form stays open with its text and images.
                            showToast(data.getMsg());
                        }
                    }

                    @Override
                    protected void onError(String errorMsg) {
                    }
                });
    }

    /**
     * 页面跳转从相册或拍照上传图片
     */
    private void selectImage() {
        // The picker opens only after the camera and storage permissions are granted.
        PermissionUtil.permission(new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted() {
                Matisse.from(ReportUserActivity.this)
                        .choose(MimeType.ofAll())// 选择 mime 的类型
                        .capture(true) // 显示拍照按钮
                        .captureStrategy(new CaptureStrategy(true, "cn.sh.company.jianrenwang.fileprovider", "捡人app"))//拍照保存路径，拍照功能必须设置，否则无法拍照
                        .countable(true)// true:选中后显示数字;false:选中后显示对号
                        .maxSelectable(3 - mSelectedImages.size()) // 最大选择数量
                        .maxOriginalSize(10) // 最大原始大小，仅当original原始按钮选中
                        .thumbnailScale(0.85f) //缩放比例 0.0 - 1.0 之间
                        .autoHideToolbarOnSingleTap(true) // 单击切换工具栏
                        .imageEngine(new Glide4Engine())
                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size)) // 适配图片大小
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) // 图片方向，竖屏
                        .forResult(REQUEST_CODE_CHOOSE);
            }
        }, Manifest.permission.CAMERA
                , Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 多文件上传
     */
    private List<MultipartBody.Part> getMultipartPart(List<String> filePaths) {
        // Every file becomes a form part under the same key "file" with its own file name; the
        // parts are taken from the built body.
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        String paramsKey = "file";
        for (int i = 0; i < filePaths.size(); i++) {
            File file = new File(filePaths.get(i));
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            builder.addFormDataPart(paramsKey, file.getName(), requestBody);
        }
        return builder.build().parts();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or any other request is ignored.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            // 获取结果
            List<String> paths = Matisse.obtainPathResult(data);
            // 上传图片
            RxHttpUtils
                    .createApi(JianRenApi.class)
                    .imageFileUpload(getMultipartPart(paths))
                    .compose(Transformer.switchSchedulers(mILoadingView))
                    .subscribe(new MyDataObserver<BaseBeen<List<String>>>() {

                        @Override
                        protected void onSuccess(BaseBeen<List<String>> data) {
                            if (data.getCode() == 0) {
                                // Names from the server are appended after any earlier ones; a
                                // failed upload adds nothing.
                                mSelectedImages.addAll(data.getData());
                                mSelectedShowAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        protected void onError(String errorMsg) {
                        }
                    });
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_report_user;
    }

    @Override
    protected void initData() {
    }
}
