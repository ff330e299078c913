/*
 * Builds the sticky header anew on every frame: onDrawOver asks the listener which header owns the
 * top visible item, inflates and binds a view for it, and then looks for a row touching that
 * view's bottom edge. Only when that row is itself a header is the drawn header moved off position
 * 0.
 */
package com.dormefen.app.view.recyclerview.stickyheader;

import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws the header of the topmost visible item over the top of the list. When the next header
 * reaches it, the drawn header is pushed up by that header.
 */
public class StickyHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final StickyHeaderListener mListener;

    public StickyHeaderItemDecoration(StickyHeaderListener listener) {
        mListener = listener;
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.onDrawOver(c, parent, state);

        View topChild = parent.getChildAt(0);
        // An empty list, or a top child with no adapter position, draws nothing.
        if (topChild == null) {
            return;
        }
        int topChildPosition = parent.getChildAdapterPosition(topChild);
        if (topChildPosition == RecyclerView.NO_POSITION) {
            return;
        }

        Integer headerPosition = mListener.getHeaderPositionForItem(topChildPosition);
        View header = getHeaderView(headerPosition, parent);

        View childInContact = getChildInContact(parent, header.getBottom(), headerPosition);
        if (childInContact != null) {
            int position = parent.getChildAdapterPosition(childInContact);
            if (position != RecyclerView.NO_POSITION && mListener.isHeader(position)) {
                // Example: a 48 px header and the next header's top at 30 give a top of 30 - 48 =
                // -18, so the drawn header slides 18 px off the top.
                drawHeader(c, header, childInContact.getTop() - header.getHeight());
                return;
            }
        }
        drawHeader(c, header, 0);
    }

    private View getHeaderView(Integer headerPosition, RecyclerView parent) {
        View header = LayoutInflater.from(parent.getContext())
                .inflate(mListener.getHeaderLayout(headerPosition), parent, false);
        mListener.bindHeaderData(header, headerPosition);

        // Width is the list's width minus its horizontal padding; height is left free. Laying out
        // at 0,0 makes getBottom equal the measured height, which onDrawOver uses as the contact
        // point.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
        header.measure(childWidthSpec, childHeightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    private void drawHeader(Canvas c, View header, int top) {
        // Save and restore keep the translation from moving anything else drawn on this canvas.
        c.save();
        c.translate(0, top);
        header.draw(c);
        c.restore();
    }

    /**
     * The first child, other than the current header's own row, that spans the header's bottom
     * edge.
     */
    private View getChildInContact(RecyclerView parent, int contactPoint, Integer currentHeaderPosition) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == currentHeaderPosition) {
                continue;
            }
            // With contact point 48, a row from 30 to 90 matches and a row starting exactly at 48
            // matches, but a row ending exactly at 48 does not.
            if (child.getBottom() > contactPoint && child.getTop() <= contactPoint) {
                return child;
            }
        }
        return null;
    }
}
