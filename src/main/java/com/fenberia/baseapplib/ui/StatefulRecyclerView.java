package com.fenberia.baseapplib.ui;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A RecyclerView that keeps its restored scroll state until its adapter has items. A plain one
 * applies the state at the first layout, which comes before data that loads later and so is lost.
 */
public class StatefulRecyclerView extends RecyclerView {

    private Parcelable pendingLayoutState;

    public StatefulRecyclerView(Context context) {
        super(context);
    }

    public StatefulRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        if (getLayoutManager() != null) {
            pendingLayoutState = getLayoutManager().onSaveInstanceState();
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    restoreLayoutState();
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    restoreLayoutState();
                }
            });
        }
    }

    private void restoreLayoutState() {
        if (pendingLayoutState != null && getLayoutManager() != null && getAdapter().getItemCount() > 0) {
            getLayoutManager().onRestoreInstanceState(pendingLayoutState);
            pendingLayoutState = null;
        }
    }
}
