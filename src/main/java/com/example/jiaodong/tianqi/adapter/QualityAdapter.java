/*
 * Binds air-quality forecast items to single-line rows of date, quality and AQI; items start empty
 * and come through the base adapter's setData or addAll.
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
 * 未来几天空气质量
 */
public class QualityAdapter extends BaseAdapter<Results.Feture> {

    public QualityAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView, null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The anonymous holder keeps no view references; binding casts the inflated tianqi_item
        // root straight to TextView, so that root must stay a TextView.
        return new RecyclerView.ViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.tianqi_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Results.Feture item = getItem(position);
        ((TextView) holder.itemView).setText(item.date + "  " + item.quality + "  AQI:" + item.aqi);
    }
}
