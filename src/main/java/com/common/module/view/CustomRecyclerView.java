/*
 * Keeps the list and its empty view opposite each other, so only one of them shows at a time.
 * setAdapter moves one AdapterDataObserver to each new adapter, and the observer calls
 * checkIfEmpty on changes, inserts and removals. setEmptyView also rechecks. Until an empty view
 * is set, visibility is left alone.
 */
package com.common.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvelia.signalstrength.R;

/**
 * Shows its empty view instead of the list while the adapter has no items.
 */
public class CustomRecyclerView extends RecyclerView {

    private View emptyView;

    /**
     * Moves and range changes keep the item count the same, so those callbacks are not overridden.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public CustomRecyclerView(Context context) {
        super(context);
        init(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The super constructor has already applied any layoutManager XML attribute. This fallback to
     * a vertical LinearLayoutManager applies only when none was given.
     */
    private void init(Context context) {
        if (getLayoutManager() == null) {
            setLayoutManager(new LinearLayoutManager(context));
        }
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // Taken off the old adapter first, so that adapter's later changes no longer toggle this
        // view.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Registering does not fire onChanged, so the state is checked at once; a null adapter
        // counts as empty.
        checkIfEmpty();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    /**
     * setEmptyView must have been called first, and that view must contain tvEmptyTitle and
     * pbLoader. For example, ("Loading", true) shows the text with the spinner, and ("No data",
     * false) hides the spinner.
     */
    public void setEmptyData(String text, boolean loading) {
        ((TextView) emptyView.findViewById(R.id.tvEmptyTitle)).setText(text);
        emptyView.findViewById(R.id.pbLoader).setVisibility(loading ? VISIBLE : GONE);
    }

    private void checkIfEmpty() {
        if (emptyView != null) {
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            // Example: an adapter with 0 items shows the empty view and hides the list; inserting
            // 3 items reverses both.
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
