/*
 * Shows the view model's list of forwarding entries in a recycler view and reports taps to the
 * host. onCreateView builds the adapter from the list's current value. onActivityCreated then
 * observes the same LiveData and replaces the adapter's items on each change. A tap passes the
 * entry's database id to the host through ListCallback, but only while the fragment is at least
 * started.
 */
package com.fenberia.callforwarder.ui.fragment;

import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.fenberia.baseapplib.ui.BaseFragment;
import com.fenberia.baseapplib.ui.StatefulRecyclerView;
import com.fenberia.baseapplib.util.Logger;
import com.fenberia.callforwarder.R;
import com.fenberia.callforwarder.model.CallModels.DeviceInfo;
import com.fenberia.callforwarder.model.ListViewModel;
import com.fenberia.callforwarder.ui.adapter.RedirectAdapter;

public class FragmentList extends BaseFragment<ListViewModel, FragmentList.ListCallback> {
    private RedirectAdapter adapter;

    @BindView(R.id.recyclerViewId) public StatefulRecyclerView mRecyclerView;

    private void onDeviceClicked(DeviceInfo info) {
        Logger.logDebug(logTag, "onItemClick: " + info.getDbId());
        // Taps that arrive while the fragment is below STARTED are dropped, as are taps with no
        // host attached.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            if (getHostListener() != null) {
                getHostListener().onDeviceSelected(info.getDbId());
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Each emission replaces all items and refreshes the whole list rather than individual
        // rows.
        getViewModel().getLocalDeviceList().observe(this, infoList -> {
            Logger.logWarning(logTag, "onChanged, items:" + infoList.size());

            adapter.setItems(infoList);
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The base class inflates the layout, which mRecyclerView needs before it can be used
        // below.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Seeded with the LiveData's current value so an already loaded list shows at once; later
        // changes come through the observer.
        adapter = new RedirectAdapter(getContext(), getViewModel().getLocalDeviceList().getValue(),
                new RedirectAdapter.RedirectClickListener() {
                    @Override
                    public void onItemClick(DeviceInfo info) {
                        onDeviceClicked(info);
                    }
                });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public int getLayoutId() { return R.layout.fragment_list; }

    /**
     * Host callback that receives the database id of the tapped entry.
     */
    public interface ListCallback extends BaseFragment.Host {
        void onDeviceSelected(long dbId);
    }
}
