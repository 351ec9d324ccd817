/*
 * Shows a subclass's data in a RecyclerView. Each new row view is inflated from the layout id the
 * subclass returns and wrapped in a JHolder. Binding and the item count go to the subclass, and
 * refresh redraws every row after the data changes.
 */
package com.cymetra.libbrosher.widget.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymetra.libbrosher.widget.holder.JHolder;

public abstract class JRecycleAdapter extends RecyclerView.Adapter<JHolder> {



    @Override
    public JHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false leaves the view unattached, because RecyclerView adds it to the parent
        // itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(resourceLayout(), parent, false);
        return new JHolder(itemView, parent.getWidth(), parent.getHeight());
    }

    @Override
    public void onBindViewHolder(JHolder holder, int position) {
        bindViewData(holder, position);
    }

    @Override
    public int getItemCount() {
        return dataCount();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    protected abstract int resourceLayout();

    protected abstract void bindViewData(JHolder holder, int position);

    protected abstract int dataCount();
}
