/*
 * Collects a complaint about a group. A radio group sets a numeric report type, the text must be
 * at least 10 characters, and up to three images can be attached. Images picked in Matisse are
 * uploaded at once, and the strings the server returns are appended to mSelectedImages, which the
 * horizontal list shows followed by an add tile. The toolbar's right button submits the user ID,
 * identifier, type, comma-joined image strings and text. The screen closes when the server answers
 * with code 0.
 */
package cn.sh.company.jianrenwang.ui.activity.im;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.espresso.core.internal.deps.guava.base.Joiner;

import butterknife.BindView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.adapter.AlbumSelectedShowAdapter;
import cn.sh.company.jianrenwang.decoration.SpaceItemDecoration;
import cn.sh.company.jianrenwang.module.reponse.BaseBeen;
import cn.sh.company.jianrenwang.net.JianRenApi;
import cn.sh.company.jianrenwang.net.MyDataObserver;
import cn.sh.company.jianrenwang.ui.activity.BaseActivity;
import cn.sh.company.jianrenwang.ui.activity.PhotoViewActivity;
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

public class ComplaintActivity extends BaseActivity {
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.rg)
    RadioGroup rg;
    @BindView(R.id.et_content)
    EditText etContent;

    /**
     * ID of the group being reported, read from the "identifier" extra.
     */
    private String identifier;
    /**
     * Starts at 1, the same value the default branch below uses.
     */
    private int reportType = 1;
    /**
     * Holds the strings returned by the upload, not local file paths. The same list is handed to
     * the adapter, and notifyDataSetChanged is called after appending.
     */
    private List<String> mSelectedImages=new ArrayList<>();
    private AlbumSelectedShowAdapter mSelectedShowAdapter;
    //权限请求
    private static final int REQUEST_CODE_SETTING = 1;
    //相册选择
    private static final int REQUEST_CODE_CHOOSE = 23;
    /**
     * Passed only to the upload's scheduler transformer, so it shows while images upload but not
     * while the complaint is submitted.
     */
    private ILoadingView mILoadingView;
    @Override
    public int getLayoutId() {
        return R.layout.activity_complaint;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        setToolbar("投诉",true,"提交");
        Bundle bundle = getIntent().getExtras();
        identifier=bundle.getString("identifier");
        PermissionUtil.init(this);
    }

    @Override
    protected void initView() {
        mILoadingView = new LoadingDialog(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this,RecyclerView.HORIZONTAL,false));
        //设置图片左右间距
        recyclerView.addItemDecoration(new SpaceItemDecoration(0,0,10,10));

        // The 3 here is the same cap used in maxSelectable below.
        mSelectedShowAdapter = new AlbumSelectedShowAdapter(this, R.layout.uri_item, R.layout.footer_image_add, mSelectedImages,3);
        recyclerView.setAdapter(mSelectedShowAdapter);
    }

    @Override
    protected void initListener() {

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Radio buttons map to types 1 to 4; any other ID falls back to 1.
                switch (checkedId) {
                    case R.id.rb_ad:
                        reportType = 1;
                        break;
                    case R.id.rb_sq:
                        reportType = 2;
                        break;
                    case R.id.rb_zp:
                        reportType = 3;
                        break;
                    case R.id.rb_ds:
                        reportType = 4;
                        break;
                    default:
                        reportType = 1;
                        break;
                }
            }

        });

        setOnRightClickListener(new BaseActivity.OnRightClickListener() {
            @Override
            public void onRightClick(View v) {
                // The text is not trimmed, so spaces count toward the 10-character minimum: "ab cd
                // ef g" is exactly 10 characters and passes.
                String content =etContent.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    showToast("请填写投诉内容");
                    return;
                } else if (content.length() < 10) {
                    showToast("请输入至少10个字");
                    return;

                }else {
                    doComplaint(content);
                }


            }
        });


        //已选图片点击
        mSelectedShowAdapter.setOnItemClickListener(new AlbumSelectedShowAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //做了两次点击的过滤
                if (!NoDoubleClickUtils.isDoubleClick()) {
                    //判断是否点击了最后一个
                    if (mSelectedImages.size() == position) {
                        // The add tile sits just after the images; with two images, positions 0
                        // and 1 are photos and position 2 opens the picker.
                        selectImage();
                    } else {
                        List<String> dataBean =new ArrayList<>();
                        // Only the tapped image is sent to the viewer, as a one-item list built by
                        // adding a fixed base URL before the stored name.
                        dataBean.add("https://images.example/normal/"+mSelectedImages.get(position));
                        Intent intent = new Intent(ComplaintActivity.this, PhotoViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("dataBean", (Serializable) dataBean);
                        intent.putExtra("currentPosition", position);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void doComplaint(String content) {
        // Images are joined with commas, so ["a.jpg", "b.jpg"] becomes "a.jpg,b.jpg", and an empty
        // list sends an empty string.
        RxHttpUtils.createApi(JianRenApi.class).reportGroup(mACacheUtil.getCacheUserId(), identifier,reportType,Joiner.on(",").join(mSelectedImages),content)
                .compose(Transformer.switchSchedulers())
                .subscribe(new MyDataObserver<BaseBeen>() {
                    @Override
                    protected void onSuccess(BaseBeen data) {
                        // The server message is shown for any reply; only code 0 closes the
                        // screen.
                        showToast(data.getMsg());
                        if (data.getCode() ==0) finish();

                    }

                    @Override
                    protected void onError(String errorMsg) {

                    }
                });
    }

    private void selectImage() {
        PermissionUtil.permission(new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted() {
                // The picker opens only after the camera and storage permissions are granted.
                // maxSelectable is 3 minus what is already attached, so with one image attached at
                // most two more can be picked.
                Matisse.from(ComplaintActivity.this)
                        .choose(MimeType.ofImage())//显示的数据类型
                        .capture(true) // 使用相机，
                        // 和 captureStrategy 一起使用，指定 FileProvider
                        .captureStrategy(new CaptureStrategy(true, "cn.sh.company.jianrenwang.fileprovider", "捡人app"))
                        .countable(true)//选择数字，false框选
                        .maxSelectable(3 - mSelectedImages.size())//最大的数目
                        .maxOriginalSize(10)
                        .thumbnailScale(0.85f)//缩略图的比例
                        .autoHideToolbarOnSingleTap(true)//是否在选中图片后隐藏toolbar和bottombar
                        .imageEngine(new Glide4Engine())//使用的图片加载引擎
                        .gridExpectedSize(getResources().getDimensionPixelSize(R.dimen.grid_expected_size))
                        .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)//锁定竖屏

                        .forResult(REQUEST_CODE_CHOOSE);
            }
        }, Manifest.permission.CAMERA
                , Manifest.permission.READ_EXTERNAL_STORAGE
                , Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed picker result starts an upload; a cancel leaves the list unchanged.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == RESULT_OK) {

            // The picked paths are turned into multipart parts and uploaded in one request, with
            // the loading dialog shown while it runs.
            RxHttpUtils.createApi(JianRenApi.class).imageFileUpload(getMultipartPart(Matisse.obtainPathResult(data)))
                    .compose(Transformer.switchSchedulers(mILoadingView))
                    .subscribe(new MyDataObserver<BaseBeen<List<String>>>() {
                        @Override
                        protected void onSuccess(BaseBeen<List<String>> data) {

                            // With a non-zero code, nothing is appended and the list stays as it
                            // was.
                            if(data.getCode()==0) {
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

    private List<MultipartBody.Part> getMultipartPart(List<String> filePaths){
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // Each path becomes one form part named "file" that carries the file's own name.
        for(int i=0;i<filePaths.size();i++){
            File file = new File(filePaths.get(i));
            RequestBody body = RequestBody.create(MediaType.parse("multipart/form-data"),file);
            builder.addFormDataPart("file",file.getName(),body);
        }
        // The parts are returned instead of the built body, because the upload call takes a list
        // of parts.
        return builder.build().parts();
    }
}
