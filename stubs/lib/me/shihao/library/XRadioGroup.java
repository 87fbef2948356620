// Stand-in for XRadioGroup (me.shihao.library), not served by any registry: a LinearLayout keeping RadioButtons at any depth exclusive.
package me.shihao.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class XRadioGroup extends LinearLayout {
    private int checkedId = View.NO_ID;
    private OnCheckedChangeListener listener;
    private final CompoundButton.OnCheckedChangeListener childListener = (button, isChecked) -> {
        if (!isChecked) {
            return;
        }
        View old = checkedId == button.getId() ? null : findViewById(checkedId);
        checkedId = button.getId();
        if (old instanceof RadioButton) {
            ((RadioButton) old).setChecked(false);
        }
        if (listener != null) {
            listener.onCheckedChanged(this, checkedId);
        }
    };

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnHierarchyChangeListener(new OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                track(child);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    private void track(View view) {
        if (view instanceof RadioButton) {
            if (view.getId() == View.NO_ID) {
                view.setId(View.generateViewId());
            }
            if (((RadioButton) view).isChecked()) {
                checkedId = view.getId();
            }
            ((RadioButton) view).setOnCheckedChangeListener(childListener);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                track(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(XRadioGroup group, int checkedId);
    }
}
