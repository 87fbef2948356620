/*
 * Lets the user type a new nickname and saves it to their own IM profile through the Tencent IM
 * SDK's setSelfInfo. The toolbar's right button triggers both validation and the save. On success
 * the new name goes back to the caller in the result intent; on failure a toast is shown and the
 * screen stays open.
 */
package cn.sh.company.jianrenwang.ui.activity.im;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.ui.activity.BaseActivity;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMUserFullInfo;

public class ChangeNameActivity extends BaseActivity {
    /**
     * Used as the result code itself rather than RESULT_OK, so the caller must compare against
     * 20004 to pick up the nickname extra.
     */
    public static final int CHANGE_NAME_CODE = 20004;

    @Override
    public int getLayoutId() {
        return R.layout.activity_change_name;
    }

    @BindView(R.id.et_name)
    EditText etName;

    private String nickname;
    private String groupId;
    private String userId;
    private V2TIMUserFullInfo v2TIMUserFullInfo;

    @Override
    protected void init(Bundle savedInstanceState) {
        setToolbar("修改本群昵称", true, "完成");
        // The launching intent must carry extras; if getExtras() returns null, the next line
        // throws.
        Bundle extras = getIntent().getExtras();
        groupId = extras.getString("identifier");
        userId = String.valueOf(mACacheUtil.getCacheUserId());
        v2TIMUserFullInfo = new V2TIMUserFullInfo();
    }

    @Override
    protected void initListener() {
        setOnRightClickListener(new OnRightClickListener() {
            @Override
            public void onRightClick(View view) {
                nickname = etName.getText().toString();
                if (TextUtils.isEmpty(nickname)) {
                    showToast("请输入昵称");
                    return;
                }
                // length() counts UTF-16 units, so the cap is 15 of those: a 16-character name is
                // rejected and a 15-character one passes.
                if (nickname.length() > 15) {
                    showToast("昵称最多15个字符");
                    return;
                }

                // Only the nickname is set on the info object created in init, so each save
                // carries just this field.
                v2TIMUserFullInfo.setNickname(nickname);
                V2TIMManager.getInstance().setSelfInfo(v2TIMUserFullInfo, new V2TIMCallback() {
                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent();
                        intent.putExtra("nickname", nickname);
                        setResult(CHANGE_NAME_CODE, intent);
                        finish();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        showToast("修改失败");
                    }
                });
            }
        });
    }
}
