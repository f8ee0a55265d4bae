package com.example.jiaodong.tianqi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.jiaodong.tianqi.R;
import com.example.jiaodong.tianqi.classs.Results;

import java.util.ArrayList;
import java.util.List;

/**
 * 未来几天空气质量
 */
public class QualityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Results.Feture> data = new ArrayList<>();

    public QualityAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
    }

    public void setData(List<Results.Feture> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.tianqi_item, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Results.Feture item = data.get(position);
        ((TextView) holder.itemView).setText(item.date + "  " + item.quality + "  AQI:" + item.aqi);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
