/*
 * Looks up FragmentStart's rule radio group and start button in a source view and stores them in
 * the target's fields. It sends debounced clicks on the button to the target's onBtnStartClicked.
 * unbind undoes each of these steps, so it can run only once.
 */
package com.fenberia.callforwarder.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenberia.callforwarder.R;

/**
 * Wires the FragmentStart views and the button's click handler.
 */
public class FragmentStart_ViewBinding<T extends FragmentStart> implements Unbinder {
  protected T target;

  private View btnStartView;

  public FragmentStart_ViewBinding(final T target, View source) {
    this.target = target;

    target.rulesGroup = Utils.findRequiredViewAsType(source, R.id.rgRulesId, "field 'rulesGroup'", RadioGroup.class);
    // One lookup serves both the field and the click listener; the description names both uses,
    // for the error raised when the view is absent.
    View view = Utils.findRequiredView(source, R.id.btnStartId, "field 'btnStart' and method 'onBtnStartClicked'");
    target.btnStart = Utils.castView(view, R.id.btnStartId, "field 'btnStart'", Button.class);
    btnStartView = view;
    // ButterKnife's debouncing listener drops a click that follows another too closely, so a fast
    // double tap calls onBtnStartClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnStartClicked();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.rulesGroup = null;
    target.btnStart = null;

    // Removing the listener stops the button from holding the anonymous listener, which still
    // refers to the target.
    btnStartView.setOnClickListener(null);
    btnStartView = null;

    this.target = null;
  }
}
