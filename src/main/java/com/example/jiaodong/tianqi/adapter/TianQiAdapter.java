/*
 * Binds daily forecast items, one row each, putting date, weekday, daytime weather, temperature
 * and wind on five lines of a single text view; items start empty and arrive through setData or
 * addAll.
 */
package com.example.jiaodong.tianqi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.jiaodong.tianqi.R;
import com.example.jiaodong.tianqi.classs.Results;
import com.talratix.ytzzb.adapter.BaseAdapter;

/**
 * 未来几天天气（横向列表）
 */
public class TianQiAdapter extends BaseAdapter<Results.Future> {

    public TianQiAdapter(Context context, RecyclerView recyclerView) {
        // Passing null data gives an empty list, so getItemCount is 0 until data is set.
        super(context, recyclerView, null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.tianqi_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Results.Future item = getItem(position);
        ((TextView) holder.itemView).setText(item.date + "\n" + item.week + "\n" + item.dayTime + "\n"
                + item.temperature + "\n" + item.wind);
    }
}
