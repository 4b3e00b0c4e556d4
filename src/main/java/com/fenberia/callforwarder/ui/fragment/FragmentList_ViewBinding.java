/*
 * Sets FragmentList's recycler view from the view with id recyclerViewId, failing when it is
 * missing or of another type, and unbind clears it again.
 */
package com.fenberia.callforwarder.ui.fragment;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenberia.baseapplib.ui.StatefulRecyclerView;
import com.fenberia.callforwarder.R;

/**
 * Wires the FragmentList recycler view.
 */
public class FragmentList_ViewBinding<T extends FragmentList> implements Unbinder {
  protected T target;

  public FragmentList_ViewBinding(final T target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerViewId, "field 'mRecyclerView'", StatefulRecyclerView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind may run once; target is null after that.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.mRecyclerView = null;

    this.target = null;
  }
}
