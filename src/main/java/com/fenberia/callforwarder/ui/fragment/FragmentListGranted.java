/*
 * Shows granted and blocked phones from ListViewModel in a StatefulRecyclerView. onCreateView
 * builds the adapter with click handlers and attaches it; onActivityCreated, which runs later,
 * restores the adapter's own saved state and observes the granted list, and each change refreshes
 * the items and the enabled flag. Deletes and toggles are written on the view model's executor,
 * and Room's LiveData then brings the new list back here.
 */
package com.fenberia.callforwarder.ui.fragment;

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
import com.fenberia.callforwarder.ui.adapter.GrantAdapter;

/**
 * The phones that asked for remote access: granted (device id 4) or blocked (8). The toggle
 * switches between the two; toggles work only while remote access is allowed.
 */
public class FragmentListGranted extends BaseFragment<ListViewModel, BaseFragment.Host> {
    private GrantAdapter adapter;

    @BindView(R.id.recyclerViewId) public StatefulRecyclerView mRecyclerView;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter already exists because onCreateView runs before this; it reads back what
        // onSaveInstanceState wrote.
        if (savedInstanceState != null) {
            adapter.restoreStates(savedInstanceState);
        }

        getViewModel().getGrantedDeviceList().observe(this, infoList -> {
            Logger.logWarning(logTag, "onChanged, items:" + infoList.size());

            // The enabled flag is read again on every change, so a remote-access setting changed
            // elsewhere reaches the toggles with the next list update.
            adapter.setEnabled(getViewModel().isRemoteAccessEnabled());
            adapter.setItems(infoList);
            // notifyDataSetChanged also lets StatefulRecyclerView apply a pending scroll state
            // once the list has items.
            adapter.notifyDataSetChanged();
        });
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        adapter = new GrantAdapter(getContext(), null, getViewModel().isRemoteAccessEnabled(),
                new GrantAdapter.GrantActionListener() {
                    @Override
                    public void onItemClick(DeviceInfo info) {
                        Logger.logDebug(logTag, "onItemClick: " + info.getDbId());
                    }

                    @Override
                    public void onDeleteClick(DeviceInfo info) {
                        getViewModel().deleteDeviceInfo(info);
                    }

                    @Override
                    public void onToggleClick(DeviceInfo info) {
                        // 4 becomes 8 and every other id becomes 4; the row is changed in place
                        // and saved in the background.
                        info.setDeviceId((short) (info.getDeviceId() == 4 ? 8 : 4));
                        getViewModel().updateDevice(info);
                    }
                });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Adapter states go into the same bundle that onActivityCreated later passes to
        // restoreStates.
        adapter.saveStates(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public int getLayoutId() { return R.layout.fragment_list_granted; }
}
