package com.fenberia.callforwarder.ui;

import android.support.design.widget.FloatingActionButton;
import android.view.View;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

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
        view = b_2.a(source, R.id.fabBtnId, "field 'fabBtn' and method 'onFABClicked'");
        target.fabBtn = b_2.b(view, R.id.fabBtnId, "field 'fabBtn'", FloatingActionButton.class);
        fabView = view;
        view.setOnClickListener(new a_2() {
            @Override
            public void a(View view) {
                target.onFABClicked();
            }
        });
    }
}
