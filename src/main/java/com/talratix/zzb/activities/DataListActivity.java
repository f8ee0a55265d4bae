/*
 * Shows one channel's records for the current department as a paged list, and lets the user add,
 * edit, view, submit for review or delete them. getDatasFromNet posts the page number, page size,
 * the channel's tbNum and the user's id, then appends the parsed rows to mListData, which
 * NewsListAdapter renders. Which buttons a row shows, and what they do, depends on the record's
 * check status. The load callbacks share currentPage and requestSeq, and requestSeq lets them drop
 * replies that arrive after a newer refresh. Delete and submit end by asking the list view to
 * refresh, and a result of 1 from child screens or the department switch closes this screen with
 * result 1 too.
 */
package com.talratix.zzb.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.zzb.entity.Channel;
import com.talratix.zzb.entity.ListData;
import com.talratix.zzb.http.HttpClient;
import com.talratix.zzb.http.HttpHandler;
import com.talratix.zzb.widgets.MyProgressDialog;
import com.talratix.zzb.widgets.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/***
 * 数据列表页面
 */
public class DataListActivity extends Activity implements XListView.IXListViewListener {
    /**
     * Check-status codes compared with ListData.getCheck_status() in the adapter; submitToCheck
     * sends 1, the same value as STATUS_WAIT_CHECK.
     */
    final int STATUS_TEMP_SAVE = 0;
    final int STATUS_WAIT_CHECK = 1;
    final int STATUS_CHECK_PASS = 2;
    final int STATUS_CHECK_NOTPASS = 3;

    String currentDepartName;//当前部门
    String currentDepartID;
    Channel currentChannel;
    XListView listView;
    NewsListAdapter mListAdapter;           // 自定义数据适配器
    List<ListData> mListData;               // 列表项数据
    TextView departView;
    MyProgressDialog progressDialog;
    /**
     * Task types passed to getDatasFromNet; only TYPE_REFRESH resets paging, and only
     * TYPE_LOADMORE rolls the page back on error.
     */
    final int TYPE_REFRESH = 0;
    final int TYPE_LOADMORE = 1;
    /**
     * One-based page number sent as "p". A refresh resets it to 1, onLoadMore raises it before the
     * request, and a failed load-more lowers it again.
     */
    int currentPage;
    /**
     * Rows requested per page; a reply with fewer rows than this tells the list view that no
     * further pages exist.
     */
    int pageSize = 20;
    /**
     * Refresh generation counter. Each refresh bumps it and each request captures it, so a reply
     * whose captured value no longer matches is ignored. For example, if page 2 is loading under
     * seq 3 and the user refreshes (seq 4), the late page 2 rows are not appended to the new list.
     */
    int requestSeq;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_activity_datalist);
//定制标题栏
        TextView title = (TextView) findViewById(R.id.header_title);
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Result 0 tells the caller the user simply went back, unlike result 1, which asks
                // it to switch department.
                setResult(0);
                finish();
            }
        });
        TextView rightButton = (TextView) findViewById(R.id.header_right_btn);
        // The header's right button is shown only when the logged-in user's did equals "1"; it
        // opens AllCheckedActivity under request code 110.
        String did = ZZBApplication.getInstance().getmUser().getDid();
        if (did.equals("1"))
            rightButton.setVisibility(View.VISIBLE);
        else
            rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DataListActivity.this, AllCheckedActivity.class);
                intent.putExtra("channel", currentChannel);
                intent.putExtra("departname", currentDepartName);
                intent.putExtra("did", currentDepartID);
                startActivityForResult(intent, 110);
            }
        });
        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        currentDepartName = getIntent().getStringExtra("departname");
        currentDepartID = getIntent().getStringExtra("did");
        // The channel extra is used without a null check for the title here and for tbNum in every
        // request, so callers must always supply it.
        currentChannel = (Channel) getIntent().getSerializableExtra("channel");
        title.setText(currentChannel.getTitle());
        departView = (TextView) findViewById(R.id.datalist_depart);
        departView.setText("当前部门:" + currentDepartName);
        departView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DataListActivity.this);
                builder.setTitle("切换部门");
                builder.setMessage("是否要切换部门？");
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Result 1 is the department-switch signal; onActivityResult passes the
                        // same code up when a child screen returns it.
                        setResult(1);
                        finish();
                    }
                });
                builder.create().show();
            }
        });
        Button addButton = (Button) findViewById(R.id.datalist_add_btn);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DataListActivity.this, AddNewActivity.class);
                intent.putExtra("did", currentDepartID);
                intent.putExtra("departname", currentDepartName);
                intent.putExtra("tbNum", currentChannel.getTbNum());
                intent.putExtra("title", currentChannel.getTitle());
                // Request code 100 is shared with the edit and detail screens, and
                // onActivityResult treats all of them the same way.
                startActivityForResult(intent, 100);
            }
        });
        mListData = new ArrayList<ListData>();
        listView = (XListView) findViewById(R.id.listdata_xlist);
        mListAdapter = new NewsListAdapter();
        listView.setAdapter(mListAdapter);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position is shifted down by one before indexing mListData, and the
                // bound check skips positions that do not map to a data row; a plain click does
                // nothing.
                if (position - 1 < mListData.size() && position - 1 >= 0) {
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {//删除
                // The same one-position offset as the click handler; the row is captured as final
                // so the confirm button deletes exactly this record.
                if (position - 1 < mListData.size() && position - 1 >= 0) {
                    final ListData listData = mListData.get(position - 1);
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(DataListActivity.this);
                    alertDialog.setTitle("删除资料");
                    alertDialog.setMessage("您确定要删除此记录么？");
                    alertDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            deleteDataList(listData);
                        }
                    });
                    alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.create().show();
                }
                // Returning false leaves the long press unconsumed, so the list may still deliver
                // a normal click afterwards, which does nothing here.
                return false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time the screen comes back, including its first start and returns from add, edit or
        // detail, the list scrolls to the top and reloads from page 1.
        listView.setSelection(0);
        listView.autoRefresh();
    }

    /**
     * Loads one page into mListData. A refresh clears the list first, while a load-more appends to
     * it.
     */
    private void getDatasFromNet(final int taskType) {
        if (taskType == TYPE_REFRESH) {
            currentPage = 1;
            mListData.clear();
            // The adapter is notified as soon as the list is cleared, so it never indexes rows
            // that were removed while the request is still in flight.
            mListAdapter.notifyDataSetChanged();
            requestSeq++;
        }
        // The value is captured once per request; both callbacks compare it with the live counter
        // before touching any state.
        final int seq = requestSeq;
        Map<String, String> params = new HashMap<>();
        params.put("p", String.valueOf(currentPage));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("tbNum", currentChannel.getTbNum());
        params.put("uid", ZZBApplication.getInstance().getmUser().getId());
        HttpClient.getInstance(DataListActivity.this).post(getString(R.string.base_url) +
                getString(R.string.getlist), params, new HttpHandler() {

            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                if (seq != requestSeq) {
                    return;
                }
                JsonParser jsonParser = new JsonParser();
                JsonObject jo = jsonParser.parse(result).getAsJsonObject();
                // A missing "status" field or a non-object body throws here instead of reaching
                // the failure toast.
                if (jo.get("status").getAsString().equals("success")) {
                    // If "data" is not an array, nothing is appended and the no-more flag is left
                    // as it was, but the loading indicators still stop.
                    if (jo.get("data") instanceof JsonArray) {
                        JsonArray jsonArray = jo.get("data").getAsJsonArray();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            ListData listdata = new Gson().fromJson(jsonArray.get(i), ListData.class);
                            mListData.add(listdata);
                        }
                        // With pageSize 20, a reply of 20 rows keeps load-more enabled and a reply
                        // of 13 disables it. A total that is an exact multiple of 20 costs one
                        // extra request that returns fewer rows.
                        if (jsonArray.size() < pageSize) {
                            listView.setNoMore(true);
                        } else {
                            listView.setNoMore(false);
                        }
                    }
                } else {
                    Toast.makeText(DataListActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
                }
                // The adapter is notified and the indicators are stopped on both branches, so a
                // server-side failure does not leave a spinner running.
                mListAdapter.notifyDataSetChanged();
                onLoad();
            }

            @Override
            public void onHttpError(String errorMsg) {
                super.onHttpError(errorMsg);
                if (seq != requestSeq) {
                    return;
                }
                Toast.makeText(DataListActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
                if (taskType == TYPE_LOADMORE) {
                    // Undoes the increment from onLoadMore, so the next load-more asks for the
                    // same page again. A failed refresh leaves the list empty and the page at 1.
                    currentPage--;
                }
                onLoad();
            }
        });
    }

    @Override
    public void onRefresh() {
        getDatasFromNet(TYPE_REFRESH);
    }

    @Override
    public void onLoadMore() {
        // The page must advance before the call, because getDatasFromNet reads currentPage while
        // building its parameters.
        currentPage++;
        getDatasFromNet(TYPE_LOADMORE);
    }

    private void onLoad() {
        // Both indicators are stopped whichever task ran, and the refresh label gets the current
        // local time through Joda-Time.
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
    }

    //提交到审核------------------------------------------------
    private void submitToCheck(final ListData listData) {
        // Sets check_status to 1 for one record, showing a progress dialog meanwhile. Success or
        // failure of the request, the list reloads, so the row's buttons reflect the server's
        // state. A network error shows no toast of its own.
        progressDialog.setMessageText("正在提交...");
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("tbNum", currentChannel.getTbNum());
        params.put("id", listData.getId());
        params.put("check_status", 1 + "");
        HttpClient.getInstance(DataListActivity.this).post(getString(R.string.base_url)
                + getString(R.string.modifycheckstatus), params, new HttpHandler() {

            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                JsonParser jsonParser = new JsonParser();
                JsonObject jo = jsonParser.parse(result).getAsJsonObject();
                if (jo.get("status").getAsString().equals("success")) {
                    Toast.makeText(DataListActivity.this, "提交成功", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DataListActivity.this, "提交失败，请稍后重试", Toast.LENGTH_SHORT).show();
                }
                listView.autoRefresh();
                progressDialog.dismiss();
            }

            @Override
            public void onHttpError(String errorMsg) {
                super.onHttpError(errorMsg);
                listView.autoRefresh();
                progressDialog.dismiss();
            }
        });
    }

    //删除
    private void deleteDataList(final ListData listData) {
        // Posts a delete for one record by tbNum and id. Every outcome is reported through
        // showDeleteResult, and only a success later reloads the list.
        progressDialog.setMessageText("正在删除...");
        progressDialog.show();
        Map<String, String> params = new HashMap<>();
        params.put("tbNum", currentChannel.getTbNum());
        params.put("id", listData.getId());
        HttpClient.getInstance(DataListActivity.this).post(getString(R.string.base_url)
                + getString(R.string.deleteSq), params, new HttpHandler() {

            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                // The progress dialog is dismissed before parsing, so it is already gone when the
                // result dialog appears.
                progressDialog.dismiss();
                JsonParser jsonParser = new JsonParser();
                JsonObject jo = jsonParser.parse(result).getAsJsonObject();
                if (jo.get("status").getAsString().equals("success")) {
                    showDeleteResult(true, "删除成功");
                } else if (jo.get("status").getAsString().equals("fail")) {
                    showDeleteResult(false, jo.get("info").getAsString());
                } else if (jo.get("status").getAsString().equals("wrongparam")) {
                    showDeleteResult(false, jo.get("info").getAsString());
                } else if (jo.get("status").getAsString().equals("limit")) {
                    showDeleteResult(false, jo.get("info").getAsString());
                } else {
                    showDeleteResult(false, "删除失败");
                }
            }

            @Override
            public void onHttpError(String errorMsg) {
                super.onHttpError(errorMsg);
                progressDialog.dismiss();
                showDeleteResult(false, "网络连接失败");
            }
        });
    }

    /**
     * Shows the delete outcome in a one-button dialog. The reload hangs off the dismiss listener
     * rather than the button, so it also runs when the dialog is closed with back, but only after
     * a success.
     */
    private void showDeleteResult(final boolean success, String info) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("删除资料");
        dialog.setMessage(info);
        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = dialog.create();
        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (success) {
                    listView.autoRefresh();
                }
            }
        });
        alertDialog.show();
    }

    /**
     * 自定义数据适配器
     */
    class NewsListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // The adapter reads mListData directly, so every change to that list must be followed
            // by notifyDataSetChanged.
            return mListData.size();
        }

        @Override
        public Object getItem(int position) {
            return mListData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; nothing relies on stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Holder pattern: views are looked up once per inflated row and kept in the tag, and
            // recycled rows reuse them.
            if (convertView == null) {
                ViewHolder holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.zzb_listitem_listdata, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.listdata_item_title);
                holder.timeView = (TextView) convertView.findViewById(R.id.listdata_item_time);
                holder.rightButton = (Button) convertView.findViewById(R.id.listdata_item_rightbtn);
                holder.right1Button = (Button) convertView.findViewById(R.id.listdata_item_rightbtn1);
                convertView.setTag(holder);
            }
            final ListData listdata = mListData.get(position);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            // The title is "description-departname"; a null field shows up as the text "null".
            holder.titleView.setText(listdata.getDescription() + "-" + listdata.getDepartname());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            if (listdata.getAddtime() != null) {
                // addtime holds epoch seconds as a string, so it is multiplied by 1000 to get
                // milliseconds; "1500000000" becomes 1500000000000. The date is formatted in the
                // device's default time zone, and a non-numeric value throws
                // NumberFormatException.
                String dataTime = format.format(Long.valueOf(listdata.getAddtime()) * 1000L);
                holder.timeView.setText(dataTime);
            } else {
                holder.timeView.setText("");
            }
            // 根据状态设置不同的显示和操作
            if (listdata.getCheck_status() == STATUS_TEMP_SAVE) {
                holder.rightButton.setText("修改");
                holder.rightButton.setBackgroundResource(R.mipmap.btn_xiugai);
                holder.rightButton.setTextColor(Color.GRAY);
                holder.right1Button.setText("提交审核");
                holder.right1Button.setBackgroundResource(R.mipmap.btn_tijiaoshenhe);
                holder.right1Button.setTextColor(Color.WHITE);
            } else if (listdata.getCheck_status() == STATUS_WAIT_CHECK) {
                holder.rightButton.setText("修改");
                holder.rightButton.setBackgroundResource(R.mipmap.btn_xiugai);
                holder.rightButton.setTextColor(Color.GRAY);
                holder.right1Button.setText("等待审核");
                holder.right1Button.setBackgroundResource(R.mipmap.btn_dengdaishenhe);
                holder.right1Button.setTextColor(Color.DKGRAY);
            } else if (listdata.getCheck_status() == STATUS_CHECK_PASS) {
                holder.rightButton.setText("查看");
                holder.rightButton.setBackgroundResource(R.mipmap.btn_tijiaoshenhe);
                holder.rightButton.setTextColor(Color.WHITE);
                holder.right1Button.setText("审核通过");
                holder.right1Button.setBackgroundResource(R.mipmap.btn_xiugai);
                holder.right1Button.setTextColor(Color.GRAY);
            } else if (listdata.getCheck_status() == STATUS_CHECK_NOTPASS) {
                holder.rightButton.setText("修改");
                holder.rightButton.setBackgroundResource(R.mipmap.btn_xiugai);
                holder.rightButton.setTextColor(Color.GRAY);
                holder.right1Button.setText("审核未过");
                holder.right1Button.setBackgroundResource(R.mipmap.btn_shenheweitongguo);
                holder.right1Button.setTextColor(Color.DKGRAY);
            }
            // Listeners are set again on every bind because rows are recycled; each closure holds
            // this position's record, not whatever the view showed before.
            holder.rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // Draft, waiting and rejected records open EditActivity, approved ones open
                    // DetailActivity, and any other status does nothing. Both branches pass the
                    // same extras under request code 100.
                    if (listdata.getCheck_status() == STATUS_WAIT_CHECK || listdata.getCheck_status() == STATUS_CHECK_NOTPASS || listdata.getCheck_status() == STATUS_TEMP_SAVE) {
                        intent.setClass(DataListActivity.this, EditActivity.class);
                        intent.putExtra("did", currentDepartID);
                        intent.putExtra("listdata", listdata);
                        intent.putExtra("departname", currentDepartName);
                        intent.putExtra("title", currentChannel.getTitle());
                        intent.putExtra("tbNum", currentChannel.getTbNum());
                        startActivityForResult(intent, 100);
                    } else if (listdata.getCheck_status() == STATUS_CHECK_PASS) {
                        intent.setClass(DataListActivity.this, DetailActivity.class);
                        intent.putExtra("did", currentDepartID);
                        intent.putExtra("listdata", listdata);
                        intent.putExtra("departname", currentDepartName);
                        intent.putExtra("title", currentChannel.getTitle());
                        intent.putExtra("tbNum", currentChannel.getTbNum());
                        startActivityForResult(intent, 100);
                    }
                }
            });
            holder.right1Button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a draft can be submitted; on the other statuses this button just
                    // displays the state.
                    if (listdata.getCheck_status() == STATUS_TEMP_SAVE)
                        submitToCheck(listdata);
                }
            });

            return convertView;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result of 1 from add, edit, detail (code 100) or AllCheckedActivity (code 110) closes
        // this screen with result 1 as well, passing the department switch up to its caller.
        if ((requestCode == 100 || requestCode == 110) && resultCode == 1) {
            setResult(1);
            finish();
        }
    }

    /**
     * Row views cached per inflated item through setTag; the right button opens edit or detail,
     * and right1 holds the submit or status label.
     */
    class ViewHolder {
        TextView titleView;
        TextView timeView;
        Button rightButton;
        Button right1Button;
    }
}
