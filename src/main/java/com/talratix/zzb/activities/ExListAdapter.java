/*
 * Adapts a list of Channel trees to an ExpandableListView. Groups are the top-level channels. A
 * child that has its own children becomes a nested ExpandableListView, driven by a new CHILD_STYLE
 * adapter over that single channel; any other child becomes a plain row tagged with its Channel.
 * style picks the group row layout and the child padding. childClickListener is handed down to
 * every nested list, so clicks at any depth reach one handler.
 */
package com.talratix.zzb.activities;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talratix.ytzzb.R;
import com.talratix.zzb.entity.Channel;
import com.talratix.zzb.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ExListAdapter extends BaseExpandableListAdapter {
    public Context mContext;
    public List<Channel> mChannels;

    /**
     * GROUP_STYLE draws top-level headers that change look when expanded; CHILD_STYLE is for
     * nested lists and indents their leaf rows.
     */
    static final int GROUP_STYLE = 0;
    static final int CHILD_STYLE = 1;
    int style = GROUP_STYLE;

    ExpandableListView.OnChildClickListener childClickListener;

    public ExListAdapter(Context context, List<Channel> channels, int style,
                         ExpandableListView.OnChildClickListener childClickListener) {
        this.mContext = context;
        this.mChannels = channels;
        this.style = style;
        this.childClickListener = childClickListener;
    }

    public int getGroupCount() {
        return mChannels.size();
    }

    public int getChildrenCount(int groupPosition) {
        return mChannels.get(groupPosition).getChildren().size();
    }

    public Object getGroup(int groupPosition) {
        return mChannels.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        return mChannels.get(groupPosition).getChildren().get(childPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Only childPosition is used, so child ids repeat across groups.
     */
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Inflates a fresh row on every call and does not reuse convertView. In GROUP_STYLE, expanded
     * and collapsed groups get different background, text colour and icon.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        LinearLayout group;
        if (style == GROUP_STYLE) {
            group = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.zzb_listitem_maingroup, null);
            ImageView typeImage = (ImageView) group.findViewById(R.id.exlistitem_image);
            TextView typeTV = (TextView) group.findViewById(R.id.exlistitem_text);
            typeTV.setText(mChannels.get(groupPosition).getTitle());
            if (isExpanded) {
                group.setBackgroundColor(Color.parseColor("#900000"));
                typeTV.setTextColor(Color.parseColor("#dea33d"));
                typeImage.setImageResource(R.mipmap.main_itemic_s);
            } else {
                group.setBackgroundColor(Color.WHITE);
                typeTV.setTextColor(Color.parseColor("#5b5b5b"));
                typeImage.setImageResource(R.mipmap.main_itemic);
            }
        } else {
            // A nested list reuses the child row layout for its single group header.
            group = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.zzb_listitem_mainchild, null);
            TextView typeTV = (TextView) group.findViewById(R.id.exlistitem_text);
            typeTV.setText(mChannels.get(groupPosition).getTitle());
        }
        return group;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View child;
        // A child with its own children is wrapped in a one-element list so it becomes the single
        // group of the nested view.
        if (mChannels.get(groupPosition).getChildren().get(childPosition).getChildren() != null && mChannels.get(groupPosition).getChildren().get(childPosition).getChildren().size() != 0) {
            // A child with its own children is shown as a nested expandable list
            List<Channel> channels = new ArrayList<Channel>();
            channels.add(mChannels.get(groupPosition).getChildren().get(childPosition));

            child = generateSubExpandableListView(channels);
        } else {
            LinearLayout group = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.zzb_listitem_mainchild, null);
            child = group;
            TextView typeTV = (TextView) group.findViewById(R.id.exlistitem_text);
            if (style == CHILD_STYLE) {
                // Leaf rows inside a nested list are indented 80dp on the left and 20dp on the
                // right.
                typeTV.setPadding(DensityUtil.dip2px(80f), 0, DensityUtil.dip2px(20f), 0);
            }
            typeTV.setText(mChannels.get(groupPosition).getChildren().get(childPosition).getTitle());
            // The row carries its Channel as its tag.
            group.setTag(mChannels.get(groupPosition).getChildren().get(childPosition));
        }
        return child;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Builds a nested list for one channel. It starts at one row height of 65dp and resizes itself
     * when it expands or collapses, because its height is fixed in layout params rather than
     * measured from content.
     */
    private ExpandableListView generateSubExpandableListView(final List<Channel> channels) {
        final ExpandableListView expandableListView = new ExpandableListView(mContext);
        expandableListView.setGroupIndicator(null);
        expandableListView.setOnChildClickListener(childClickListener);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The expanded height counts the header plus each child at 65dp, so 3 children
                // give 4 × 65dp.
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (channels.get(0).getChildren().size() + 1) * DensityUtil.dip2px(65));
                expandableListView.setLayoutParams(layoutParams);
            }
        });
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(65));
                expandableListView.setLayoutParams(layoutParams);
            }
        });
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(65));
        expandableListView.setLayoutParams(layoutParams);
        // With CHILD_STYLE the nesting can repeat: a deeper channel that has children is nested
        // again through this same method.
        expandableListView.setAdapter(new ExListAdapter(mContext, channels, CHILD_STYLE, childClickListener));
        return expandableListView;
    }
}
