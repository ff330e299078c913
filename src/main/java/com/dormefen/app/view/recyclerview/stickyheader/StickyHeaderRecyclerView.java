/*
 * Adds a StickyHeaderItemDecoration whenever the adapter it gets implements StickyHeaderListener,
 * and removes the decoration that was added for the earlier adapter.
 */
package com.dormefen.app.view.recyclerview.stickyheader;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class StickyHeaderRecyclerView extends RecyclerView {

    public StickyHeaderRecyclerView(@NonNull Context context) {
        super(context);
    }

    public StickyHeaderRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StickyHeaderRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private StickyHeaderItemDecoration stickyHeaderItemDecoration;

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // This runs first so that getAdapter below returns the new adapter.
        super.setAdapter(adapter);
        // The decoration of an earlier adapter goes with it.
        if (stickyHeaderItemDecoration != null) removeItemDecoration(stickyHeaderItemDecoration);
        // A null adapter, or one that is not a listener, gets no decoration.
        if(getAdapter() instanceof StickyHeaderListener){
            setStickyItemDecoration();
        }
    }

    /**
     * Each qualifying setAdapter call adds a new decoration for the new adapter.
     */
    private void setStickyItemDecoration() {
        // The adapter itself is passed in as the listener that the decoration queries.
        stickyHeaderItemDecoration = new StickyHeaderItemDecoration((StickyHeaderListener) getAdapter());
        addItemDecoration(stickyHeaderItemDecoration);
    }
}
