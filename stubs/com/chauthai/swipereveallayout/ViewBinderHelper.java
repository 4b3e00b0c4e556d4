package com.chauthai.swipereveallayout;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the not-served SwipeRevealLayout library: keeps the open / closed state of
 * recycled SwipeRevealLayouts per item id, and saves the set of open ids in a Bundle. Only the
 * members this app calls.
 */
public class ViewBinderHelper {

    private static final String BUNDLE_OPEN_IDS = "ViewBinderHelper_open_ids";

    private final Set<String> openIds = new HashSet<>();
    private final Map<String, SwipeRevealLayout> layouts = new HashMap<>();

    /** Binds the layout to id: applies the stored state and records later changes for id. */
    public void bind(SwipeRevealLayout layout, final String id) {
        // a recycled layout forgets the id it was bound to before
        Iterator<Map.Entry<String, SwipeRevealLayout>> it = layouts.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue() == layout) {
                it.remove();
            }
        }
        layouts.put(id, layout);

        layout.setStateListener(null);
        applyState(id, layout);
        layout.setStateListener((bound, opened) -> {
            if (opened) {
                openIds.add(id);
            } else {
                openIds.remove(id);
            }
        });
    }

    public void saveStates(Bundle outState) {
        if (outState == null) {
            return;
        }
        outState.putStringArrayList(BUNDLE_OPEN_IDS, new ArrayList<>(openIds));
    }

    public void restoreStates(Bundle inState) {
        if (inState == null || !inState.containsKey(BUNDLE_OPEN_IDS)) {
            return;
        }
        openIds.clear();
        ArrayList<String> ids = inState.getStringArrayList(BUNDLE_OPEN_IDS);
        if (ids != null) {
            openIds.addAll(ids);
        }
        // the listeners record the same state again, which leaves openIds as restored
        for (Map.Entry<String, SwipeRevealLayout> entry : layouts.entrySet()) {
            applyState(entry.getKey(), entry.getValue());
        }
    }

    private void applyState(String id, SwipeRevealLayout layout) {
        if (openIds.contains(id)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }
}
