/*
 * Lists Model items in a RecyclerView, where each item's type picks a header row or a post row.
 * DiffUtil treats two items as the same when their names are equal, and rebinds them when equals
 * differs. The adapter is also the StickyHeaderListener. For any position it finds the nearest
 * header at or above it, and it binds that header's name into the pinned header view.
 */
package com.dormefen.app.view.recyclerview.stickyheader;

import android.support.annotation.NonNull;
import android.support.v7.recyclerview.extensions.ListAdapter;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormefen.app.R;

public class StickyHeaderRVAdapter extends ListAdapter<Model, RecyclerView.ViewHolder> implements StickyHeaderListener {

    public static final DiffUtil.ItemCallback<Model> ModelDiffUtilCallback = new DiffUtil.ItemCallback<Model>() {
        @Override
        public boolean areItemsTheSame(@NonNull Model oldItem, @NonNull Model newItem) {
            // Identity rests on the name alone, so a header and a post with the same name count as
            // the same item.
            return oldItem.getName().equals(newItem.getName());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Model oldItem, @NonNull Model newItem) {
            return oldItem.equals(newItem);
        }
    };

    public StickyHeaderRVAdapter() {
        super(ModelDiffUtilCallback);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than Header, Post included, gets the post layout.
        if (viewType == ItemType.Header) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticky_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticky_post, parent, false);
            return new PostViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The casts hold because onCreateViewHolder chose the holder class from the same type.
        if(getItemViewType(position) == ItemType.Header){
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.bind(getItem(position));
        } else {
            PostViewHolder postViewHolder = (PostViewHolder) holder;
            postViewHolder.bind(getItem(position));

        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).getType();
    }

    @Override
    public Integer getHeaderPositionForItem(Integer itemPosition) {
        // Scans backward and stops at the first header. Position 0 is never tested and is the
        // fallback. With headers at 0 and 3, item 5 checks 5, 4 and 3 and returns 3, while item 2
        // checks 2 and 1 and returns 0.
        Integer headerPosition = 0;
        Integer i = itemPosition;
        while (i > 0) {
            if (isHeader(i)) {
                headerPosition = i;
                break;
            }
            i -= 1;
        }
        return headerPosition;
    }

    @Override
    public Integer getHeaderLayout(Integer headerPosition) {
        // Every header uses the same layout, whatever its position.
        return R.layout.item_sticky_header;
    }

    @Override
    public void bindHeaderData(View header, Integer headerPosition) {
        TextView tv = (TextView) header.findViewById(R.id.stickyHeaderTitleTextview);
        // The header view is found by the same id that HeaderViewHolder uses, so pinned and
        // in-list headers show the same name.
        tv.setText(getItem(headerPosition).getName());
    }

    @Override
    public Boolean isHeader(Integer itemPosition) {
        // Integer.equals compares values, which keeps this correct for boxed codes that are not
        // cached.
        return getItem(itemPosition).getType().equals(ItemType.Header);
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.stickyHeaderTitleTextview);
        }

        public void bind(final Model header) {
            title.setText(header.getName());
        }
    }



    class PostViewHolder extends RecyclerView.ViewHolder {

        public TextView title;

        public PostViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.stickyPostTitleTextview);
        }

        public void bind(final Model post) {
            title.setText(post.getName());
        }
    }
}
