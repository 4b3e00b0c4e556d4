/*
 * Supplies the layout resource id that BaseFragment.onCreateView inflates.
 */
package com.fenberia.baseapplib.ui;

import android.support.annotation.LayoutRes;

public interface LayoutProvider {

    @LayoutRes
    int getLayoutId();

}
