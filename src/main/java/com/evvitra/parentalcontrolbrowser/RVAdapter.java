/*
 * Shows a list of Tabs as tab_row views with their title and url and reports a tapped row's
 * position to an OnTabListener. The adapter holds the caller's list itself rather than a copy, so
 * the caller edits that list and then notifies the adapter to redraw.
 */
package com.evvitra.parentalcontrolbrowser;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.TabHolder> {

    public interface OnTabListener {
        void onTabClick(int position);
    }

    private final List<Tab> tabs;
    private final OnTabListener listener;

    RVAdapter(List<Tab> tabs, OnTabListener listener){
        this.tabs = tabs;
        this.listener = listener;
    }

    @Override
    public TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_row, parent, false));
    }

    @Override
    public void onBindViewHolder(TabHolder holder, int position) {
        holder.title.setText(tabs.get(position).title);
        holder.url.setText(tabs.get(position).url);
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }

    class TabHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView title, url;

        TabHolder(View view){
            super(view);
            title = view.findViewById(R.id.tab_title);
            url = view.findViewById(R.id.tab_url);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION while the row is being removed,
            // and that value reaches the listener unchanged.
            listener.onTabClick(getAdapterPosition());
        }
    }
}
