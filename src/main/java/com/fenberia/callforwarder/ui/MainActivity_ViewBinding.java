package com.fenberia.callforwarder.ui;

import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenberia.callforwarder.R;

/**
 * Wires the fabBtnId view into target.fabBtn and sends its clicks to target.onFABClicked. fabView
 * keeps that view for this binding.
 */
public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder {
    protected T target;

    private View fabView;

    public MainActivity_ViewBinding(final T target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.fabBtnId, "field 'fabBtn' and method 'onFABClicked'");
        target.fabBtn = Utils.castView(view, R.id.fabBtnId, "field 'fabBtn'", FloatingActionButton.class);
        fabView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onFABClicked();
            }
        });
    }

    @Override
    public void unbind() {
        T target = this.target;
        // target is set to null only at the end of unbind, so this guards against a second call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.fabBtn = null;

        // Clearing the listener stops the view from keeping the activity reachable after unbind.
        fabView.setOnClickListener(null);
        fabView = null;

        this.target = null;
    }
}
