/*
 * Finds the two top-option rows in the activity's view tree and assigns them to its
 * ButterKnife-annotated fields, then clears them again on unbind. The one-argument constructor
 * searches the window's decor view, so the content view must already be set.
 */
package cn.sh.company.jianrenwang.ui.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.sh.company.jianrenwang.R;

public class EditTourismResultActivity_ViewBinding implements Unbinder {
  private EditTourismResultActivity target;

  public EditTourismResultActivity_ViewBinding(EditTourismResultActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public EditTourismResultActivity_ViewBinding(EditTourismResultActivity target, View source) {
    this.target = target;

    // The lookup throws if the id is missing or the view is not a LinearLayout.
    target.llTop50 = Utils.findRequiredViewAsType(source, R.id.ll_top50, "field 'llTop50'", LinearLayout.class);
    target.llTop20 = Utils.findRequiredViewAsType(source, R.id.ll_top20, "field 'llTop20'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EditTourismResultActivity target = this.target;
    // Clearing target before the fields makes a second unbind fail here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llTop50 = null;
    target.llTop20 = null;
  }
}
