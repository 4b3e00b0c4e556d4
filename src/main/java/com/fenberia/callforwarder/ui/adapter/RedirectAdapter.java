/*
 * Binds DeviceInfo records to RecyclerView rows that show an on or off status, the calling party
 * and the forwarding target, and passes row taps to a RedirectClickListener. Lists arrive through
 * the constructor or setItems, which inserts the whole list on first load and otherwise diffs by
 * database id and dispatches only the changes. Stable ids come from getDbId, so RecyclerView
 * matches rows by record rather than by position. Labels, colors and the phone number format are
 * read once at construction and reused in every bind.
 */
package com.fenberia.callforwarder.ui.adapter;

import android.content.Context;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenberia.callforwarder.R;
import com.fenberia.callforwarder.model.CallModels.DeviceInfo;

import java.util.List;

public class RedirectAdapter extends RecyclerView.Adapter<RedirectAdapter.RedirectViewHolder> {

    /**
     * Single callback fired when a whole row is tapped, with the item bound to that row.
     */
    public interface RedirectClickListener {

        void onItemClick(DeviceInfo info);

    }

    private List<DeviceInfo> items;
    private RedirectClickListener listener;

    private int colorOff;
    private int colorOn;
    private String textOn;
    private String textOff;
    /**
     * Applied with String.format to each shown phone number, which is passed as the only argument.
     */
    private String phoneNumberFormat;

    public RedirectAdapter(Context context, List<DeviceInfo> items, RedirectClickListener listener) {
        this.items = items;
        this.listener = listener;

        this.colorOff = context.getResources().getColor(R.color.redir_off);
        this.colorOn = context.getResources().getColor(R.color.redir_on);

        this.textOff = context.getString(R.string.redir_off);
        this.textOn = context.getString(R.string.redir_on);

        this.phoneNumberFormat = context.getString(R.string.redir_phone_number);

        // Stable ids from getItemId let RecyclerView keep rows matched to records across updates.
        super.setHasStableIds(true);
    }

    /**
     * With no list held yet, the new one is adopted and reported as inserted from position 0;
     * otherwise the two lists are diffed. For example, old ids [5,6] and new ids [6] give one
     * removal at position 0.
     */
    public void setItems(List<DeviceInfo> itemList) {
        if (items == null) {
            // first load
            this.items = itemList;
            notifyItemRangeInserted(0, itemList.size());

        } else {
            // The diff is computed before the swap because the callback reads the old list through
            // items.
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
                    // Identity is the database id only, so changed names update a row in place
                    // instead of removing and inserting it.
                    return oldItem.getDbId() == newItem.getDbId();
                }

                @Override
                public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                    DeviceInfo newItem = itemList.get(newItemPosition);
                    DeviceInfo oldItem = items.get(oldItemPosition);
                    // Two rows count as unchanged when their id and both names and numbers of
                    // callFrom and callTo are equal; the new item's strings must not be null.
                    return newItem.getDbId() == oldItem.getDbId()
                            && newItem.callFrom.name.equals(oldItem.callFrom.name)
                            && newItem.callFrom.number.equals(oldItem.callFrom.number)
                            && newItem.callTo.name.equals(oldItem.callTo.name)
                            && newItem.callTo.number.equals(oldItem.callTo.number);
                }

            });

            // Assigned before dispatching, since binds triggered by the notify calls read items.
            this.items = itemList;
            diffResult.dispatchUpdatesTo(this);
        }
    }

    @Override
    public RedirectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_list_item, parent, false);
        return new RedirectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RedirectViewHolder holder, final int position) {
        // The listener is handed over on each bind so the row's click handler always reports the
        // current item.
        holder.bind(items.get(position), listener);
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

    class RedirectViewHolder extends RecyclerView.ViewHolder {

        TextView statusText;
        TextView fromLabel;
        TextView fromNumber;
        TextView toLabel;
        TextView toNumber;

        RedirectViewHolder(View itemView) {
            super(itemView);

            statusText = itemView.findViewById(R.id.textViewId0);
            fromLabel = itemView.findViewById(R.id.textViewId1);
            fromNumber = itemView.findViewById(R.id.textViewId2);

            toLabel = itemView.findViewById(R.id.textViewId3);
            toNumber = itemView.findViewById(R.id.textViewId4);
        }

        void bind(final DeviceInfo item, final RedirectClickListener listener) {
            // toUpperCase without an argument uses the device's default locale.
            fromLabel.setText(item.callFrom.name.toUpperCase());
            // When isFromEqualToPair is true the caller's number is left blank and only the
            // upper-cased name is shown.
            if (item.isFromEqualToPair()) {
                fromNumber.setText("");
            } else {
                fromNumber.setText(String.format(phoneNumberFormat, item.callFrom.number));
            }

            toLabel.setText(item.callTo.name.toUpperCase());
            toNumber.setText(String.format(phoneNumberFormat, item.callTo.number));

            // mode 4 means the redirection is on
            if (item.getMode() == 4) {
                statusText.setText(textOn);
                statusText.setBackgroundResource(R.drawable.redir_on_bg);
            } else {
                // Every mode other than 4 lands here, not just a single off value, and shows the
                // off text and background.
                statusText.setText(textOff);
                statusText.setBackgroundResource(R.drawable.redir_off_bg);
            }

            // Set again on each bind so that a recycled view reports the item it currently shows.
            itemView.setOnClickListener(v -> listener.onItemClick(item));

        }

    }
}
