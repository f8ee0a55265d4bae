/*
 * Holds the title, category, name and time text views and the three image views of one list row.
 * They are looked up once when the row is created, so an adapter can fill recycled rows without
 * searching the view tree again.
 */
package com.talratix.ytzzb.viewHolder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratix.ytzzb.R;

public class SecondFragmentViewHolder extends RecyclerView.ViewHolder {
    public TextView erShouTiTle;
    public TextView categoryId;
    public TextView name;
    public TextView time;
    public ImageView imageOne;
    public ImageView imageTwo;
    public ImageView imageThree;
    public SecondFragmentViewHolder(View itemView) {
        // The views are found inside itemView, so the row layout must contain all seven ids or the
        // fields stay null.
        super(itemView);
        erShouTiTle = (TextView)itemView.findViewById(R.id.erShouTiTle);
        categoryId = (TextView)itemView.findViewById(R.id.categoryId);
        name = (TextView)itemView.findViewById(R.id.name);
        time = (TextView)itemView.findViewById(R.id.time);
        imageOne = (ImageView)itemView.findViewById(R.id.imageOne);
        imageTwo = (ImageView)itemView.findViewById(R.id.imageTwo);
        imageThree = (ImageView)itemView.findViewById(R.id.imageThree);
    }
}
