/*
 * Loads a department tree from the server and lets the user tick departments on a two-level
 * expandable list, then returns the result to the calling activity. Every department fetched is
 * hung under a local root, mDepart, and each node carries its own selected flag. The adapter reads
 * mDepart on every call and keeps no copy, so selection changes are made on the model and the
 * adapter is rebuilt to redraw them. Nodes whose id appears in the "selected" extra start ticked,
 * and the confirm button returns the whole root.
 */
package com.talratix.zzb.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.zzb.entity.DepartSelect;
import com.talratix.zzb.http.HttpClient;
import com.talratix.zzb.http.HttpHandler;

import java.util.ArrayList;

/**
 * Selection state lives only in the DepartSelect nodes; the views are redrawn from them whenever
 * the adapter is replaced.
 */
public class DepartSelectActivity extends Activity {
    RelativeLayout parentLayout;
    CheckBox parentCheckBox;
    TextView parentAll;
    ExpandableListView listView;

    DepartSelect mDepart;
    ArrayList<DepartSelect> selectedDeparts;
    TextView mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_activity_selectdepart);
        ((TextView) findViewById(R.id.header_title)).setText("选择部门");
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Back returns no data, so any ticks made on this screen are dropped for the
                // caller.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        ImageView rightButton = (ImageView) findViewById(R.id.header_right_btn);
        rightButton.setImageResource(R.mipmap.checkmark);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full root goes back, including unticked nodes, each with its current
                // selected flag.
                Intent returnedIntent = new Intent(DepartSelectActivity.this, SendMessageActivity.class);
                returnedIntent.putExtra("depart", mDepart);
                setResult(RESULT_FIRST_USER, returnedIntent);
                finish();
            }
        });

        mLoadingView = (TextView) findViewById(R.id.selectdepart_loading);
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry only works when the view shows the failure text set in getDeparts, so taps
                // while a load is running start no second request.
                if (mLoadingView.getText().toString().equals("加载失败\n点击重试")) {
                    mLoadingView.setText("正在加载...");
                    getDeparts();
                }
            }
        });
        // Departments listed here are pre-ticked by checkSelected when the tree arrives.
        selectedDeparts = (ArrayList<DepartSelect>) getIntent().getSerializableExtra("selected");

        // The root is built locally rather than loaded; every top-level department from the server
        // is added as one of its children.
        mDepart = new DepartSelect();
        mDepart.setId("1");
        mDepart.setDepartname("示例单位");

        parentLayout = (RelativeLayout) findViewById(R.id.selectdepart_parent);
        parentCheckBox = (CheckBox) findViewById(R.id.parent_check);
        parentAll = (TextView) findViewById(R.id.parent_all);

        parentAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text itself holds the toggle state. Calling setChecked fires the
                // listener below, which copies the new state onto mDepart, while selectAll or
                // selectNone updates every descendant.
                if (parentAll.getText().equals("全选")) {
                    // 全选
                    parentCheckBox.setChecked(true);
                    parentAll.setText("全不选");
                    parentAll.setTextColor(Color.GRAY);
                    selectAll(mDepart);
                    // A fresh adapter makes every visible row rebind from the updated model.
                    listView.setAdapter(new SelectDepartAdapter());

                } else {
                    // 全不选
                    parentCheckBox.setChecked(false);
                    parentAll.setText("全选");
                    parentAll.setTextColor(Color.RED);
                    selectNone(mDepart);
                    listView.setAdapter(new SelectDepartAdapter());

                }
            }
        });

        // The select-all row stays hidden and inert until a load succeeds; getDeparts turns it
        // back on.
        parentLayout.setVisibility(View.GONE);
        parentCheckBox.setClickable(false);

        // Mirrors the root checkbox onto the root node, so the returned root carries this flag
        // too.
        parentCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mDepart.setSelected(b);
            }
        });

        listView = (ExpandableListView) findViewById(R.id.selectdepart_list);

        // Removes the default expand arrow from group rows.
        listView.setGroupIndicator(null);
        listView.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        // Row type comes from the tag written in the adapter: "0,g" for a group,
                        // "1,g,c" for a child. For example, a tag of "0,2" selects group 2 and all
                        // its descendants, while a long-press on a child row falls through and
                        // returns false.
                        ViewHolder viewHolder = (ViewHolder) view.getTag();
                        String type = (String) viewHolder.textView.getTag();
                        if (type.split(",")[0].equals("0")) {
                            int gposition = Integer.parseInt(type.split(",")[1]);
                            mDepart.getChildren().get(gposition).setSelected(true);
                            selectAll(mDepart.getChildren().get(gposition));

                            // Groups are collapsed before the adapter is swapped, then only the
                            // pressed group is scrolled to and expanded.
                            for (int i = 0; i < mDepart.getChildren().size(); i++) {
                                listView.collapseGroup(i);
                            }
                            listView.setAdapter(new SelectDepartAdapter());
                            listView.setSelection(gposition);
                            listView.expandGroup(gposition);
                            return true;
                        }
                        return false;
                    }
                }
        );

        getDeparts();
    }


    /**
     * Posts with no parameters to the department-tree address built from two string resources,
     * then fills mDepart from the reply.
     */
    private void getDeparts() {
        final HttpHandler handler = new HttpHandler() {
            @Override
            public void onHttpSuccess(String data) {
                super.onHttpSuccess(data);
                JsonObject result = new JsonParser().parse(data).getAsJsonObject();
                // Only a "success" status fills the tree; any other status shows the retry text,
                // just as a network error does.
                if (result.get("status").getAsString().equals("success")) {
                    mLoadingView.setVisibility(View.GONE);
                    parentCheckBox.setClickable(true);
                    parentLayout.setVisibility(View.VISIBLE);
                    JsonArray array = result.get("data").getAsJsonArray();
                    for (int i = 0; i < array.size(); i++) {
                        // Only each top-level node and its direct children are matched against the
                        // preselected list; deeper levels are not checked.
                        DepartSelect depart = new Gson().fromJson(array.get(i), DepartSelect.class);
                        checkSelected(depart);
                        for (int j = 0; j < depart.getChildren().size(); j++) {
                            checkSelected(depart.getChildren().get(j));
                        }
                        mDepart.getChildren().add(depart);
                    }
                    // The adapter is set only after all nodes are added, so the list first appears
                    // complete.
                    listView.setAdapter(new SelectDepartAdapter());
                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setText("加载失败\n点击重试");
                }
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText("加载失败\n点击重试");
            }
        };
        HttpClient.getInstance(this).post(getString(R.string.base_url) + getString(R.string.getdeparttree), null, handler);
    }

    /**
     * Depth-first recursion that ticks every descendant but leaves the node passed in unchanged;
     * the callers set that node's own flag themselves.
     */
    private void selectAll(DepartSelect departSelect) {
        for (DepartSelect depart : departSelect.getChildren()) {
            depart.setSelected(true);
            selectAll(depart);
        }
    }

    /**
     * Mirror of selectAll that clears every descendant and leaves the node passed in as it was.
     */
    private void selectNone(DepartSelect departSelect) {
        for (DepartSelect depart : departSelect.getChildren()) {
            depart.setSelected(false);
            selectNone(depart);
        }
    }

    /**
     * Linear scan by id that can only set the flag, never clear it, so duplicate ids in the list
     * do no harm.
     */
    private void checkSelected(DepartSelect depart) {
        for (int j = 0; j < selectedDeparts.size(); j++) {
            if (depart.getId().equals(selectedDeparts.get(j).getId())) {
                depart.setSelected(true);
            }
        }
    }

    /**
     * The text view's tag carries the row position string that the long-click listener parses.
     */
    class ViewHolder {
        CheckBox checkBox;
        TextView textView;
    }

    /**
     * Groups are the root's children and child rows are their children, so anything deeper is
     * never drawn, though selectAll still reaches it.
     */
    class SelectDepartAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mDepart.getChildren().size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mDepart.getChildren().get(groupPosition).getChildren().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mDepart.getChildren().get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mDepart.getChildren().get(groupPosition).getChildren().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.zzb_departitem, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.departitem_check);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.departitem_title);
                convertView.setTag(viewHolder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.textView.setText(mDepart.getChildren().get(groupPosition).getDepartname());
            // Both branches are needed because a recycled view keeps the checked state of the row
            // it last showed.
            if (mDepart.getChildren().get(groupPosition).isSelected()) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            // The listener is replaced on every bind so it uses this row's position. It is a click
            // listener because the setChecked calls above must not write back to the model.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view;
                    mDepart.getChildren().get(groupPosition).setSelected(checkBox.isChecked());
                }
            });
            // A "0," prefix marks a group row for the long-click listener.
            viewHolder.textView.setTag("0," + groupPosition);
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Child rows use a separate layout but the same view ids, so the holder works for
                // both.
                convertView = getLayoutInflater().inflate(R.layout.zzb_departitem_sub, null);
                ViewHolder viewHolder = new ViewHolder();
                viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.departitem_check);
                viewHolder.textView = (TextView) convertView.findViewById(R.id.departitem_title);
                convertView.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.textView.setText(mDepart.getChildren().get(groupPosition).getChildren().get(childPosition).getDepartname());
            if (mDepart.getChildren().get(groupPosition).getChildren().get(childPosition).isSelected()) {
                viewHolder.checkBox.setChecked(true);
            } else {
                viewHolder.checkBox.setChecked(false);
            }
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox checkBox = (CheckBox) view;
                    mDepart.getChildren().get(groupPosition).getChildren().get(childPosition).setSelected(checkBox.isChecked());
                }
            });

            // A "1," prefix makes a long-press on a child row fall through without selecting
            // anything.
            viewHolder.textView.setTag("1," + groupPosition + "," + childPosition);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        @Override
        public void onGroupExpanded(int groupPosition) {
            for (int i = 0; i < mDepart.getChildren().size(); i++) {
                if (i != groupPosition) {
                    listView.collapseGroup(i);
                }
            }
            super.onGroupExpanded(groupPosition);
        }
    }
}
