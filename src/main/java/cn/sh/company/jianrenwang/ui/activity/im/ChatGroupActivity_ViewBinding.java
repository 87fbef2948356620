/*
 * Binds ChatGroupActivity's message field, send button, menu icon, recycler view and toolbar. It
 * also routes clicks on both the send button and the menu icon to the same onClick. Unbind nulls
 * all five fields and removes both listeners.
 */
package cn.sh.company.jianrenwang.ui.activity.im;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.sh.company.jianrenwang.R;

public class ChatGroupActivity_ViewBinding implements Unbinder {
  private ChatGroupActivity target;

  private View ivMenuView;
  /**
   * Like ivMenuView, held so unbind can detach the listener.
   */
  private View sendBtnView;

  @UiThread
  public ChatGroupActivity_ViewBinding(ChatGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ChatGroupActivity_ViewBinding(final ChatGroupActivity target, View source) {
    this.target = target;

    View view;
    target.etMessage = Utils.findRequiredViewAsType(source, R.id.et_message, "field 'etMessage'", EditText.class);
    // One lookup serves both the sendBtn field and the click listener.
    view = Utils.findRequiredView(source, R.id.send_btn, "field 'sendBtn' and method 'onClick'");
    // castView checks that the found view is a Button and throws with the field's name otherwise.
    target.sendBtn = Utils.castView(view, R.id.send_btn, "field 'sendBtn'", Button.class);
    sendBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Both buttons call one onClick, which must branch on the view's id.
        target.onClick(p0);
      }
    });
    // The menu icon gets the same field-plus-listener treatment as the send button.
    view = Utils.findRequiredView(source, R.id.iv_menu, "field 'ivMenu' and method 'onClick'");
    target.ivMenu = Utils.castView(view, R.id.iv_menu, "field 'ivMenu'", ImageView.class);
    ivMenuView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    ChatGroupActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etMessage = null;
    target.sendBtn = null;
    target.ivMenu = null;
    target.recyclerView = null;
    target.toolbar = null;

    // Clearing listeners here keeps the views from holding the activity after unbind.
    ivMenuView.setOnClickListener(null);
    ivMenuView = null;
    sendBtnView.setOnClickListener(null);
    sendBtnView = null;
  }
}
