package com.talratix.ytzzb.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T; subclasses create and bind the rows.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<T> data;

    /** data may be null for an empty list. */
    public BaseAdapter(Context context, RecyclerView recyclerView, List<T> data) {
        this.context = context;
        this.data = data == null ? new ArrayList<T>() : new ArrayList<>(data);
    }

    public Context getContext() {
        return context;
    }

    public T getItem(int position) {
        return data.get(position);
    }

    /** Replaces the rows with data. */
    public void setData(List<T> data) {
        this.data = new ArrayList<>(data);
        notifyDataSetChanged();
    }

    /** Appends data after the current rows. */
    public void addAll(List<T> data) {
        int start = this.data.size();
        this.data.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
