/*
 * Holds the image, title, date, time and tag views of one news list row. They are looked up once
 * when the row is created, so an adapter can fill recycled rows directly.
 */
package com.talratix.ytzzb.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratix.ytzzb.R;

public class NewListOneViewHolder extends RecyclerView.ViewHolder {
    public ImageView imageView;
    public TextView titleView;
    public TextView dateView;
    public TextView timeView;
    public TextView tagView;
    public NewListOneViewHolder(View itemView) {
        // All five ids must exist in the row layout, or the matching fields stay null.
        super(itemView);
        imageView = (ImageView)itemView.findViewById(R.id.news_item_image);
        titleView = (TextView)itemView.findViewById(R.id.news_item_title);
        dateView = (TextView)itemView.findViewById(R.id.news_item_date);
        timeView = (TextView)itemView.findViewById(R.id.news_item_time);
        tagView = (TextView)itemView.findViewById(R.id.news_item_tag);
    }
}
