/*
 * RecyclerView adapter listing every time zone ID the runtime reports, with a sticky header for
 * each region (the ID text before the first "/"). Zones load in field-initializer order, before
 * the constructor body builds headerPositions from them, and each region's header id is the index
 * of its first zone. Each row shows the text after the first slash, plus a check mark when its ID
 * equals selectedZoneId. setSelectedZone changes that ID and redraws every row, and a row click
 * reports the row's position to the listener.
 */
package com.sysania.fridaylock.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.callbacks.ItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import lib.recyclerview.sticky.headers.adapter.StickyHeadersAdapter;

public class TimeZoneAdapter extends RecyclerView.Adapter implements StickyHeadersAdapter {

    private final ItemClickListener listener;
    private final LayoutInflater inflater;
    /**
     * Initialized before the constructor body runs, which buildHeaderPositions relies on. The
     * order is whatever getAvailableIDs returns, and the list is never modified afterwards.
     */
    private final ArrayList<TimeZone> zones = loadTimeZones();
    /**
     * Maps each region to a header id, with one entry per distinct region.
     */
    private final HashMap<String, Long> headerPositions;
    /**
     * Compared with each zone's ID by string equality. A value that matches no zone shows no check
     * mark.
     */
    private String selectedZoneId;

    public TimeZoneAdapter(Context context, String selectedZone, ItemClickListener listener) {
        this.selectedZoneId = selectedZone;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        headerPositions = buildHeaderPositions();
    }

    private ArrayList<TimeZone> loadTimeZones() {
        ArrayList<TimeZone> list = new ArrayList<>();
        String[] ids = TimeZone.getAvailableIDs();
        for (String id : ids) {
            list.add(TimeZone.getTimeZone(id));
        }
        return list;
    }

    // Maps each region to the position of its first zone, used as the header id.
    private HashMap<String, Long> buildHeaderPositions() {
        HashMap<String, Long> map = new HashMap<>();
        int count = zones.size();
        // Example: if positions 0 to 2 are Africa/... IDs and 3 starts America/..., Africa maps to
        // 0 and America to 3. A region that reappears later keeps its first index, so its later
        // rows share that earlier header id.
        for (int i = 0; i < count; i++) {
            TimeZone zone = zones.get(i);
            String group = getRegion(zone.getID());
            if (!map.containsKey(group)) {
                map.put(group, (long) i);
            }
        }

        return map;
    }

    private String getRegion(String zoneId) {
        // An ID with no slash is its own region: "UTC" gives "UTC", and
        // "America/Argentina/Buenos_Aires" gives "America".
        String[] parts = zoneId.split("/");
        return parts[0];
    }

    private String getCity(String zoneId) {
        StringBuilder result = new StringBuilder();
        // Keeps everything after the first slash, so "America/Argentina/Buenos_Aires" shows
        // "Argentina/Buenos_Aires". An ID without a slash is shown whole.
        int slashIndex = zoneId.indexOf("/");
        if (slashIndex != -1) {
            String part = zoneId.substring(slashIndex + 1);
            result.append(part);
        } else {
            result.append(zoneId);
        }
        return result.toString();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // There is only one view type, so every row holder is an ItemViewHolder.
        bindZoneViewHolder((ItemViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_timezone, parent, false);
        return new ItemViewHolder(view);
    }

    public void bindZoneViewHolder(ItemViewHolder holder, int position) {
        TimeZone zone = zones.get(position);

        holder.nameView.setText(getCity(zone.getID()));
        // The check mark is visible only on the selected zone's row and is hidden on recycled
        // rows.
        holder.checkedView.setVisibility(zone.getID().equals(selectedZoneId) ? View.VISIBLE : View.GONE);
    }

    public TimeZone getZone(int position) {
        // Returns null for a position at or past the end instead of throwing.
        return zones.size() > position ? zones.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return zones.size();
    }

    @Override
    public long getHeaderId(int position) {
        TimeZone zone = zones.get(position);
        String group = getRegion(zone.getID());
        // Unboxes the stored index. Every zone's region was put in the map by
        // buildHeaderPositions, so the lookup finds an entry.
        return headerPositions.get(group);
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return createHeaderViewHolder(parent);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHeaderViewHolder((HeaderViewHolder) holder, position);
    }

    public HeaderViewHolder createHeaderViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_timezone_header, parent, false);
        return new HeaderViewHolder(view);
    }

    public void bindHeaderViewHolder(HeaderViewHolder holder, int position) {
        // The region comes from the zone at the given position, so any row of a region yields the
        // same title.
        TimeZone zone = zones.get(position);
        String group = getRegion(zone.getID());
        holder.title.setText(group);
    }

    public void setSelectedZone(TimeZone timeZone) {
        selectedZoneId = timeZone.getID();
        // Rebinds every row, which clears the old check mark and shows the new one.
        notifyDataSetChanged();
    }

    public String getSelectedZoneId() {
        return selectedZoneId;
    }

    class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView nameView;
        final ImageView checkedView;

        ItemViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.text_timezone);
            checkedView = (ImageView) itemView.findViewById(R.id.img_checked_state);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored when no listener was given.
            if (listener != null) {
                // The layout position matches the index into zones because the list never changes
                // after construction.
                listener.onItemClick(v, getLayoutPosition());
            }
        }
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        final TextView title;

        HeaderViewHolder(View itemView) {
            super(itemView);
            // The header layout's root view is itself the TextView.
            title = (TextView) itemView;
        }
    }

}
