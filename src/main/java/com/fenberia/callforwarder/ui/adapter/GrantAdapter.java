/*
 * Shows a list of DeviceInfo records in a RecyclerView whose rows can be swiped open to reveal
 * delete and toggle buttons, and passes row, delete and toggle taps to a GrantActionListener.
 * Lists arrive through the constructor or setItems, which inserts the whole first list or else
 * diffs old against new by database id and dispatches only the changes. Row ids come from getDbId,
 * so ids stay stable and the ViewBinderHelper can remember each row's swipe state by record across
 * rebinds, and across recreation when saveStates and restoreStates are given the host's Bundle.
 * The enabled flag is read at bind time to decide whether status text shows and whether the toggle
 * button can be used.
 */
package com.fenberia.callforwarder.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.fenberia.callforwarder.R;
import com.fenberia.callforwarder.model.CallModels.DeviceInfo;

import java.util.List;

/**
 * An adapter that binds the Device Information Model to the granted list.
 */
public class GrantAdapter extends RecyclerView.Adapter<GrantAdapter.GrantViewHolder>  {

    /**
     * Callbacks fired from row views; each receives the DeviceInfo that was bound to that row when
     * the click listener was attached.
     */
    public interface GrantActionListener {

        void onItemClick(DeviceInfo info);

        void onDeleteClick(DeviceInfo info);

        void onToggleClick(DeviceInfo info);
    }

    /**
     * Keeps the open or closed swipe state per row key; one instance lives for the whole adapter,
     * so states survive view recycling.
     */
    private final ViewBinderHelper viewBinderHelper;

    private GrantActionListener listener;
    private List<DeviceInfo> items;
    /**
     * Read on every bind: when false the status text is blanked and the toggle button is disabled.
     */
    private boolean enabled;

    /**
     * Strings and colors are resolved once in the constructor so that bind does no resource
     * lookups.
     */
    private String textGranted;
    private String textBlocked;
    private int colorPrimary;
    private int colorSecondary;

    public GrantAdapter(Context context, List<DeviceInfo> items, boolean enabled, GrantActionListener listener) {
        this.viewBinderHelper = new ViewBinderHelper();

        this.items = items;
        this.enabled = enabled;
        this.listener = listener;

        this.textGranted = context.getString(R.string.remote_phone_granted);
        this.textBlocked = context.getString(R.string.remote_phone_blocked);

        this.colorPrimary = context.getResources().getColor(R.color.text_primary);
        this.colorSecondary = context.getResources().getColor(R.color.text_secondary);

        // Stable ids let RecyclerView match rows by getItemId, the database id, across data
        // changes, so each row needs a distinct id.
        super.setHasStableIds(true);
    }

    /**
     * Only stores the flag; rows already on screen keep their current look until they are bound
     * again, for example by a notify call or by scrolling.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A null current list counts as the first load: the new list is adopted and reported as one
     * range insert from position 0. Otherwise DiffUtil compares the lists; for example, old ids
     * [1,2,3] and new ids [1,3,4] give a removal at position 1 and an insertion at the end.
     */
    public void setItems(List<DeviceInfo> itemList) {
        if (items == null) {
            // first load
            this.items = itemList;
            notifyItemRangeInserted(0, itemList.size());

        } else {
            // The diff is computed before items is replaced, because the callback reads the old
            // list through that field.
            final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {

                @Override
                public int getOldListSize() {
                    return items.size();
                }

                @Override
                public int getNewListSize() {
                    return itemList.size();
                }

                @Override
                public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                    DeviceInfo oldItem = items.get(oldItemPosition);
                    DeviceInfo newItem = itemList.get(newItemPosition);
                    // Identity is the database id alone, so a row whose names change is reported
                    // as changed rather than removed and inserted again.
                    return oldItem.getDbId() == newItem.getDbId();
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    DeviceInfo newItem = itemList.get(newItemPosition);
                    DeviceInfo oldItem = items.get(oldItemPosition);
                    // Calls equals on the new item's name and number strings, so those fields must
                    // not be null.
                    return newItem.getDbId() == oldItem.getDbId() &&
                            newItem.callFrom.name.equals(oldItem.callFrom.name) &&
                            newItem.callFrom.number.equals(oldItem.callFrom.number) &&
                            newItem.callTo.name.equals(oldItem.callTo.name) &&
                            newItem.callTo.number.equals(oldItem.callTo.number);
                }
            });

            // The field must hold the new list before dispatching, because the notify calls that
            // follow can trigger binds that read items.
            this.items = itemList;
            diffResult.dispatchUpdatesTo(this);
        }
    }

    @Override
    public GrantViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the row itself while the row still
        // gets the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_list_granted_item, parent, false);
        return new GrantViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GrantViewHolder holder, final int position) {
        DeviceInfo item = items.get(position);
        // The key is the database id as a string, which ties the saved swipe state to the record
        // and not to the adapter position.
        viewBinderHelper.bind(holder.swipeLayout, Long.toString(item.getDbId()));
        holder.bind(item, listener);
    }

    /**
     * Brings back the swipe states written by saveStates; rows bound after this open or close as
     * they were saved.
     */
    public void restoreStates(Bundle savedInstanceState){
        viewBinderHelper.restoreStates(savedInstanceState);
    }

    public void saveStates(Bundle outState){
        viewBinderHelper.saveStates(outState);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 when there is no data; otherwise position must lie within items.
        if (items == null || items.size() == 0) return -1;
        return items.get(position).getDbId();
    }

    class GrantViewHolder extends RecyclerView.ViewHolder {

        final SwipeRevealLayout swipeLayout;
        final TextView statusText;
        final TextView fromLabel;
        final TextView fromNumber;
        final Button deleteButton;
        final Button toggleButton;

        GrantViewHolder(View itemView) {
            super(itemView);

            fromLabel = itemView.findViewById(R.id.textViewId0);
            fromNumber = itemView.findViewById(R.id.textViewId1);

            statusText = itemView.findViewById(R.id.textViewId2);

            deleteButton = itemView.findViewById(R.id.btnId1);
            toggleButton  = itemView.findViewById(R.id.btnId0);
            swipeLayout = itemView.findViewById(R.id.swipeRevealLayoutId);
        }

        void bind(final DeviceInfo item, final GrantActionListener listener) {
            fromLabel.setText(item.callFrom.name);
            fromNumber.setText(item.callFrom.number);

            // Only the status text is hidden here when disabled; the toggle button is disabled at
            // the end of bind.
            if (!enabled) {
                statusText.setText("");
            } else {
                // 4 = granted, 8 = blocked
                if (item.getDeviceId() == 4) {
                    statusText.setText(textGranted);
                    statusText.setTextColor(colorPrimary);
                } else if (item.getDeviceId() == 8) {
                    statusText.setText(textBlocked);
                    statusText.setTextColor(colorSecondary);
                } else {
                    statusText.setText(Integer.toString(item.getDeviceId()));
                }
            }

            // Listeners are set again on every bind so that a recycled view reports the item it
            // now shows.
            itemView.setOnClickListener(v -> listener.onItemClick(item));

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDeleteClick(item);
                }
            });

            toggleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onToggleClick(item);
                }
            });

            // The label offers the opposite action: a granted entry offers block and a blocked one
            // offers grant.
            if (item.getDeviceId() == 4) {
                toggleButton.setText(R.string.btn_block);
            } else if (item.getDeviceId() == 8) {
                toggleButton.setText(R.string.btn_grant);
            }

            toggleButton.setEnabled(enabled);
        }

    }
}
