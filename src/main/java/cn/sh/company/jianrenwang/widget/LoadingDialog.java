/*
 * A title-less dialog, built in code, with a spinner and a "加载中..." label, which serves as the
 * ILoadingView. Showing and hiding are skipped when the host Activity can no longer hold a window.
 */
package cn.sh.company.jianrenwang.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allen.library.interfaces.ILoadingView;

public class LoadingDialog extends Dialog implements ILoadingView {
    private final Context mContext;

    public LoadingDialog(Context context) {
        super(context);
        mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches leave the dialog open; the back key is not disabled here.
        setCanceledOnTouchOutside(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(context));
        TextView textView = new TextView(context);
        textView.setPadding(32, 0, 0, 0);
        textView.setText("加载中...");
        layout.addView(textView);
        setContentView(layout);
    }

    private boolean hostGone() {
        // Only an Activity context can count as gone; any other context always passes.
        return mContext instanceof Activity && (((Activity) mContext).isFinishing() || ((Activity) mContext).isDestroyed());
    }

    @Override
    public void showLoadingView() {
        if (!hostGone() && !isShowing()) {
            show();
        }
    }

    @Override
    public void hideLoadingView() {
        // Unlike show, this check ignores isFinishing, so an Activity that is finishing but not
        // yet destroyed still gets its dialog dismissed.
        if (isShowing() && !(mContext instanceof Activity && ((Activity) mContext).isDestroyed())) {
            dismiss();
        }
    }
}
