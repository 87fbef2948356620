/*
 * Shows a privacy-consent dialog built from the dialog_privacy_policy layout. It has body text
 * from a string resource, two links that each open WebActivity with a fixed page URL and
 * isFirstRegister set to true, and agree/disagree buttons. Either button dismisses the dialog
 * first and then reports the choice through the callback, if one is registered. The callback is
 * read at tap time, so it can be set after construction but must be set before the user taps.
 */
package cn.sh.company.jianrenwang.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.sh.company.jianrenwang.R;
import cn.sh.company.jianrenwang.ui.activity.WebActivity;

/**
 * 隐私政策弹窗
 */

public class PrivacyPolicyDialog extends Dialog {

    /**
     * Receives the user's choice; one method runs per button tap, after the dialog has already
     * been dismissed.
     */
    public interface OnResultCallback {
        void onConfirm();

        void onCancel();
    }

    private OnResultCallback mCallback;

    public PrivacyPolicyDialog(Activity activity) {
        super(activity);
        setContentView(R.layout.dialog_privacy_policy);

        TextView tvContent = findViewById(R.id.tvContent);
        // getText rather than getString keeps any styled spans defined in the resource.
        tvContent.setText(getContext().getResources().getText(R.string.privacy_policy));

        // tvPrivacyPolicy is bound to privacy_agreement and tvPolicyAgreement to user_agreement;
        // each link opens its own page.
        TextView tvPrivacyPolicy = findViewById(R.id.privacy_agreement);
        TextView tvPolicyAgreement = findViewById(R.id.user_agreement);
        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getContext(), WebActivity.class);
                mIntent.putExtra("url", "https://company.example/privacyAgreement.html");
                // WebActivity gets the same flag from both links.
                mIntent.putExtra("isFirstRegister", true);
                getContext().startActivity(mIntent);
            }
        });
        tvPolicyAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(getContext(), WebActivity.class);
                mIntent.putExtra("url", "https://company.example/userAgreement.html");
                mIntent.putExtra("isFirstRegister", true);
                getContext().startActivity(mIntent);
            }
        });

        Button btnCancel = findViewById(R.id.btnDisagree);
        Button btnConfirm = findViewById(R.id.btnAgree);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing before the callback means the caller's reaction runs with the dialog
                // already closed.
                dismiss();
                if (mCallback != null) {
                    mCallback.onConfirm();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (mCallback != null) {
                    mCallback.onCancel();
                }
            }
        });

    }


    /**
     * Replaces any earlier callback; passing null makes both buttons only dismiss.
     */
    public void setOnResultCallback(OnResultCallback callback) {
        mCallback = callback;
    }

}
