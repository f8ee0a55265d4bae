/*
 * Holds the views of one goods cell so binding can fill them without looking them up again.
 */
package com.talratix.ytzzb.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratix.ytzzb.R;

/**
 * One cell of the second-hand goods grid (second_list_item).
 */
public class SecondListViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public TextView title;
    public TextView money;
    public TextView diZhi;
    public TextView time;
    /**
     * Each view is looked up once here. An id missing from the layout leaves its field null.
     */
    public SecondListViewHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) itemView.findViewById(R.id.second_list_image);
        title = (TextView) itemView.findViewById(R.id.second_list_title);
        money = (TextView) itemView.findViewById(R.id.second_list_money);
        diZhi = (TextView) itemView.findViewById(R.id.second_list_dizhi);
        time = (TextView) itemView.findViewById(R.id.second_list_time);
    }
}
