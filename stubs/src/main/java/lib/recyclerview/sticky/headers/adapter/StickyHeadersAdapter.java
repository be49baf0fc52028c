package lib.recyclerview.sticky.headers.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

// Stand-in for the sticky-headers RecyclerView library's adapter contract (not served by Maven
// Central): items with the same header id share one header view, which a sticky-header item
// decoration creates and binds through these calls.
public interface StickyHeadersAdapter {
    long getHeaderId(int position);

    RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);
}
