/*
 * Lets the user walk a department tree one level at a time and pick one department. currentDepart
 * is the level on screen, and the inner adapter lists that level's children and remembers which
 * row is highlighted. When a level has no children cached, they are fetched from the server by
 * parent id, appended to that level's children list and linked back to it, so moving up and down
 * again reuses them. Confirm copies the highlighted child into selectedDepart and closes;
 * setCurrentDepart must be called before the dialog is first shown, because onCreate reads it.
 */
package com.talratix.zzb.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.zzb.entity.Depart;
import com.talratix.zzb.http.HttpClient;
import com.talratix.zzb.http.HttpHandler;

import java.util.HashMap;
import java.util.Map;

public class DepartSelectDialog extends Dialog {
    ImageButton closeButton;
    TextView titleView;
    ListView listView;
    Button nextButton;
    Button preButton;
    Button confirmButton;
    /**
     * The level whose children are listed; the back and next buttons move it to the parent or to a
     * child.
     */
    Depart currentDepart;
    /**
     * Stays null unless confirm was pressed with a row highlighted.
     */
    Depart selectedDepart;
    Context mContext;
    ListAdapter listAdapter;
    RelativeLayout progressLayout;

    public Depart getSelectedDepart() {
        return selectedDepart;
    }

    public void setSelectedDepart(Depart selectedDepart) {
        this.selectedDepart = selectedDepart;
    }

    public void setCurrentDepart(Depart currentDepart) {
        this.currentDepart = currentDepart;
    }

    public DepartSelectDialog(Context context) {
        this(context, R.style.SelectDepartDialog);
        this.mContext = context;
    }

    public DepartSelectDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_dialog_selectdepart);
        // Without a start level, a root with id "1" is made and marked as having children, so the
        // first fetch asks the server for the departments under "1".
        if (currentDepart == null) {
            currentDepart = new Depart();
            currentDepart.setId("1");
            currentDepart.setChildExist(1);
            currentDepart.setDepartname("请选择部门");
        }
        titleView = (TextView) findViewById(R.id.selectdepart_title);
        titleView.setText(currentDepart.getDepartname());
        closeButton = (ImageButton) findViewById(R.id.selectdepart_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DepartSelectDialog.this.dismiss();
            }
        });
        nextButton = (Button) findViewById(R.id.selectdepart_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A position of -1 means no row is highlighted yet.
                if (listAdapter.getSelectPosition() >= 0) {
                    // A childExist value other than 1 means there is nothing below, so the user is
                    // told and the level does not change.
                    if (currentDepart.getChildren().get(listAdapter.getSelectPosition()).getChildExist() == 1) {
                        currentDepart = currentDepart.getChildren().get(listAdapter.getSelectPosition());
                        titleView.setText(currentDepart.getDepartname());
                        // Children already loaded for this level are shown at once; only an empty
                        // level costs a server request.
                        if (currentDepart.getChildren() != null && currentDepart.getChildren().size() > 0) {
                            listAdapter.setSelectPosition(-1);
                            listAdapter.notifyDataSetChanged();
                        } else {
                            getDepartByPid(currentDepart.getId());
                        }
                    } else {
                        Toast.makeText(mContext, "无下级部门", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, "请先选择部门", Toast.LENGTH_SHORT).show();
                }
            }
        });
        preButton = (Button) findViewById(R.id.selectdepart_pre);
        preButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The root made in onCreate has no parent, so going back stops there.
                if (currentDepart.getParent() != null) {
                    currentDepart = currentDepart.getParent();
                    titleView.setText(currentDepart.getDepartname());
                    listAdapter.setSelectPosition(-1);
                    listAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(mContext, "无上级部门", Toast.LENGTH_SHORT).show();
                }
            }
        });
        confirmButton = (Button) findViewById(R.id.selectdepart_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listAdapter.getSelectPosition() >= 0) {
                    // The choice is taken from the current level's children at the highlighted
                    // index, not from currentDepart itself.
                    selectedDepart = currentDepart.getChildren().get(listAdapter.getSelectPosition());
                    DepartSelectDialog.this.dismiss();
                } else {
                    Toast.makeText(mContext, "请先选择部门", Toast.LENGTH_SHORT).show();
                }
            }
        });
        progressLayout = (RelativeLayout) findViewById(R.id.selectdepart_progress);
        listView = (ListView) findViewById(R.id.selectdepart_list);
        listAdapter = new ListAdapter();
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a row only highlights it; moving down or confirming needs a button.
                listAdapter.setSelectPosition(position);
                listAdapter.notifyDataSetChanged();
            }
        });
        // The list stays hidden behind the progress view until the first fetch returns, unless the
        // start level already carries children.
        if (currentDepart.getChildren() == null || currentDepart.getChildren().isEmpty()) {
            getDepartByPid(currentDepart.getId());
        } else {
            progressLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            refreshUIByDepart();
        }
    }

    private void refreshUIByDepart() {
        titleView.setText(currentDepart.getDepartname());
        listAdapter.notifyDataSetChanged();
    }

    private void getDepartByPid(String pid) {
        // The level that asked is captured now, so the reply is attached to it even if the user
        // moves to another level before it arrives.
        final Depart parentDepart = currentDepart;
        listView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", pid);
        HttpClient.getInstance(mContext).post(mContext.getString(R.string.base_url) + mContext.getString(R.string.getchilddepartsbybid),
                params, new HttpHandler() {
                    @Override
                    public void onHttpSuccess(String response) {
                        super.onHttpSuccess(response);
                        progressLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // Any old highlight is dropped before the new rows arrive, so its index
                        // cannot point into the new list.
                        listAdapter.setSelectPosition(-1);
                        JsonObject jsonObject = new JsonParser().parse(response).getAsJsonObject();
                        // The reply must be a JSON object with a "status" string; only "success"
                        // reads "data" as an array of departments.
                        if (jsonObject.get("status").getAsString().equals("success")) {
                            JsonArray data = jsonObject.get("data").getAsJsonArray();
                            // Each element becomes a Depart through Gson and is appended with its
                            // parent link; for a reply with 3 items, rows 0 to 2 appear and the
                            // count becomes 3.
                            for (int i = 0; i < data.size(); i++) {
                                Depart dep = new Gson().fromJson(data.get(i), Depart.class);
                                dep.setParent(parentDepart);
                                parentDepart.getChildren().add(dep);
                            }
                            refreshUIByDepart();
                        } else {
                            Toast.makeText(mContext, "获取下级部门失败，请重试", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onHttpError(String response) {
                        super.onHttpError(response);
                        progressLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        listAdapter.setSelectPosition(-1);
                        // The list is redrawn here too, so the cleared highlight shows even though
                        // no rows were added.
                        listAdapter.notifyDataSetChanged();
                        Toast.makeText(mContext, "获取下级部门失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Holds no list of its own: every call reads currentDepart's children, so changing
     * currentDepart and then calling notifyDataSetChanged switches the rows shown.
     */
    class ListAdapter extends BaseAdapter {
        /**
         * Index of the highlighted row in the current level, or -1 for none.
         */
        int selectPosition = -1;

        public void setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
        }

        public int getSelectPosition() {
            return selectPosition;
        }

        @Override
        public int getCount() {
            return currentDepart.getChildren().size();
        }

        @Override
        public Object getItem(int position) {
            return currentDepart.getChildren().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since departments are not indexed here by their own
            // id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A holder is made only when a row is first inflated and kept as its tag, so recycled
            // rows skip the findViewById lookup.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.zzb_listitem_depart, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.depart_item_title);
                convertView.setTag(holder);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.titleView.setText(currentDepart.getChildren().get(position).getDepartname());
            // Both branches set a color because a recycled row keeps the background it had for an
            // earlier position.
            if (position == selectPosition) {
                convertView.setBackgroundColor(Color.LTGRAY);
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }
            return convertView;
        }
    }

    /**
     * Caches the title view of one list row.
     */
    class ViewHolder{
        TextView titleView;
    }
}
