/*
 * Binds ChatActivity's recycler view, toolbar, message field and send button, and wires the menu
 * icon's clicks to the activity's onClick. Unbind nulls the fields and detaches that click
 * listener.
 */
package cn.sh.company.jianrenwang.ui.activity.im;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sh.company.jianrenwang.R;

public class ChatActivity_ViewBinding implements Unbinder {
  private ChatActivity target;

  /**
   * Kept only so unbind can remove the listener; the activity has no field for this view.
   */
  private View ivMenuView;

  @UiThread
  public ChatActivity_ViewBinding(ChatActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatActivity_ViewBinding(final ChatActivity target, View source) {
    this.target = target;

    View view;
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", EditText.class);
    target.sendBtn = Utils.findRequiredViewAsType(source, R.id.send_btn, "field 'sendBtn'", Button.class);
    // findRequiredView is used without a cast because only a listener, not a field, needs this
    // view.
    view = Utils.findRequiredView(source, R.id.iv_menu, "method 'onClick'");
    ivMenuView = view;
    // Butterknife's debouncing listener drops further clicks until the first one has been handled
    // on the main thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The activity's onClick receives the clicked view and can tell it apart by id.
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    ChatActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mToolbar = null;
    target.message = null;
    target.sendBtn = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;
  }
}
