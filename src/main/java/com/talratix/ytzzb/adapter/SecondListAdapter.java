/*
 * Shows Goods items as RecyclerView rows, each with its title, price, community name, relative
 * time and first image. Items come from the BaseAdapter superclass through getItem. Tapping a row
 * opens SecondDetailActivity with that row's Goods passed as an extra.
 */
package com.talratix.ytzzb.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.SecondDetailActivity;
import com.talratix.ytzzb.entities.Goods;
import com.talratix.ytzzb.myview.DateUtil;
import com.talratix.ytzzb.viewHolder.SecondListViewHolder;

public class SecondListAdapter extends BaseAdapter<Goods> implements View.OnClickListener {



    public SecondListAdapter(Context context, RecyclerView recycleView) {
        super(context, recycleView,null);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row to its parent itself; attaching
        // it here as well would add the view twice.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.second_list_item,parent,false);
        return new SecondListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SecondListViewHolder secondListViewHolder = (SecondListViewHolder) holder;
        // Final so that the click listener below captures this row's own item.
        final Goods goods = getItem(position);
        secondListViewHolder.title.setText(goods.title);
        secondListViewHolder.money.setText("￥"+goods.price);
        secondListViewHolder.diZhi.setText(goods.shequname);
        // The formatted ctime gets "前" ("ago") appended to read as a relative time.
        secondListViewHolder.time.setText(DateUtil.getStandardDate(goods.ctime)+"前");
        Glide.with(getContext()).load(goods.img1).placeholder(R.mipmap.__picker_ic_photo_black_48dp).into(secondListViewHolder.imageView);
        // A new listener is set on every bind and replaces the one left on a recycled view, so a
        // tap always opens the Goods that is bound now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SecondDetailActivity.class);
                intent.putExtra("goods", goods);
                getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
