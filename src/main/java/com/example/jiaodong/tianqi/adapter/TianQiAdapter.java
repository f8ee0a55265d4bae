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
 * 未来几天天气（横向列表）
 */
public class TianQiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Results.Future> data = new ArrayList<>();

    public TianQiAdapter(Context context, RecyclerView recyclerView) {
        this.context = context;
    }

    public void setData(List<Results.Future> data) {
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
        Results.Future item = data.get(position);
        ((TextView) holder.itemView).setText(item.date + "\n" + item.week + "\n" + item.dayTime + "\n"
                + item.temperature + "\n" + item.wind);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
