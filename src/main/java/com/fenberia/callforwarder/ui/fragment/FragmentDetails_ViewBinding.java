/*
 * Fills the fragment's view fields and click handlers from a root view, and clears them again on
 * unbind. The constructor looks up each required id, casts it to the field's type, and wires the
 * four buttons to the fragment's click methods through debouncing listeners. The button views are
 * kept here only so that unbind can remove those listeners. unbind nulls the fragment's fields and
 * this object's references, and a second call throws.
 */
package com.fenberia.callforwarder.ui.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenberia.callforwarder.R;

public class FragmentDetails_ViewBinding<T extends FragmentDetails> implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; a null value marks the bindings as already
   * cleared.
   */
  protected T target;

  /**
   * Button views kept only so unbind can detach their click listeners.
   */
  private View fromBtnView;

  private View toBtnView;

  private View btnActionView;

  private View btnSaveView;

  public FragmentDetails_ViewBinding(final T target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the view is missing or has
    // another type.
    target.fromNumber = Utils.findRequiredViewAsType(source, R.id.etFromId, "field 'fromNumber'", EditText.class);
    target.fromName = Utils.findRequiredViewAsType(source, R.id.tvFromId, "field 'fromName'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.btnFromId, "field 'fromBtn' and method 'onBtnFromClicked'");
    target.fromBtn = Utils.castView(view, R.id.btnFromId, "field 'fromBtn'", Button.class);
    fromBtnView = view;
    // The debouncing listener drops rapid repeat clicks before they reach the fragment's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnFromClicked();
      }
    });
    target.toNumber = Utils.findRequiredViewAsType(source, R.id.etToId, "field 'toNumber'", EditText.class);
    target.toName = Utils.findRequiredViewAsType(source, R.id.tvToId, "field 'toName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnToId, "field 'toBtn' and method 'onBtnToClicked'");
    target.toBtn = Utils.castView(view, R.id.btnToId, "field 'toBtn'", Button.class);
    toBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnToClicked();
      }
    });
    // The action and save buttons are wired the same way, each to its own fragment handler.
    view = Utils.findRequiredView(source, R.id.btnActionId, "field 'btnAction' and method 'onBtnActionClicked'");
    target.btnAction = Utils.castView(view, R.id.btnActionId, "field 'btnAction'", Button.class);
    btnActionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnActionClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSaveId, "field 'btnSave' and method 'onBtnSaveClicked'");
    target.btnSave = Utils.castView(view, R.id.btnSaveId, "field 'btnSave'", Button.class);
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnSaveClicked();
      }
    });
    target.verifyPanel = Utils.findRequiredViewAsType(source, R.id.verifyPanelId, "field 'verifyPanel'", LinearLayout.class);
    target.tvVerify = Utils.findRequiredViewAsType(source, R.id.tvVerifyId, "field 'tvVerify'", TextView.class);
    target.actionPanel = Utils.findRequiredView(source, R.id.actionPanelId, "field 'actionPanel'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Guards against a second unbind, since the fields below would already be null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.fromNumber = null;
    target.fromName = null;
    target.fromBtn = null;
    target.toNumber = null;
    target.toName = null;
    target.toBtn = null;
    target.btnAction = null;
    target.btnSave = null;
    target.verifyPanel = null;
    target.tvVerify = null;
    target.actionPanel = null;

    // Listeners are removed so the views no longer call into the fragment after unbinding.
    fromBtnView.setOnClickListener(null);
    fromBtnView = null;
    toBtnView.setOnClickListener(null);
    toBtnView = null;
    btnActionView.setOnClickListener(null);
    btnActionView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;

    this.target = null;
  }
}
