/*
 * Holds the banner at the top of a news list and sizes it to the full width with a 16:9 height.
 */
package com.talratix.ytzzb.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.utils.DensityUtil;
import com.youth.banner.Banner;

public class NewListViewPageViewHolder extends RecyclerView.ViewHolder {
    public Banner banner;
    public NewListViewPageViewHolder(View itemView) {
        super(itemView);
        banner = (Banner) itemView.findViewById(R.id.newbanner);
        // Multiplying before dividing keeps integer precision; e.g. a 1080 px wide screen gives
        // 1080 * 9 / 16 = 607 px.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.screenWidth()*9/16);
        banner.setLayoutParams(linearParams); //控件得到new的布局参数
    }
}
