/*
 * Shows a paged, pull-to-refresh list of one form's records (the channel's tbNum) in one
 * department, asking getlist only for check_status 2. onCreate reads the channel, department name
 * and department id from the intent, wires the header, the department switch and the list, then
 * asks the list to autoRefresh. onRefresh and onLoadMore set currentPage and call getDatasFromNet,
 * whose callback appends rows to mListData (the adapter's only source) and stops the list's
 * indicators through onLoad. requestSeq lets answers to requests made before the latest refresh be
 * dropped. Result code 1, from the switch dialog or passed up from the detail screen, finishes
 * this screen.
 */
package com.talratix.zzb.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.zzb.entity.Channel;
import com.talratix.zzb.entity.ListData;
import com.talratix.zzb.http.HttpClient;
import com.talratix.zzb.http.HttpHandler;
import com.talratix.zzb.widgets.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/***
 * 当前部门本表单所有审核通过的记录（不限提交人），点击查看详情
 */
public class AllCheckedActivity extends Activity implements XListView.IXListViewListener {
    /**
     * Read from the "channel" extra; its title heads the screen, and its tbNum picks the form in
     * each request and in the detail intent.
     */
    Channel currentChannel;
    String currentDepartName;
    String currentDepartID;
    XListView listView;
    List<ListData> mListData = new ArrayList<>();
    BaseAdapter mListAdapter;
    /**
     * 1-based page number sent as "p": onRefresh sets it to 1, onLoadMore raises it, and a failed
     * request lowers it again.
     */
    int currentPage;
    int pageSize = 20;
    /**
     * Raised by each refresh; a request captures it, and its callbacks return early if it has
     * changed, so a slow answer meant for the old list never appends to the new one.
     */
    int requestSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_activity_allchecked);
        // The caller must pass "channel", because getTitle and getTbNum are called on it below
        // without a null check.
        currentChannel = (Channel) getIntent().getSerializableExtra("channel");
        currentDepartName = getIntent().getStringExtra("departname");
        currentDepartID = getIntent().getStringExtra("did");
        ((TextView) findViewById(R.id.header_title)).setText(currentChannel.getTitle() + "-审核通过");
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView departView = (TextView) findViewById(R.id.allchecked_depart);
        departView.setText("当前部门:" + currentDepartName);
        departView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(AllCheckedActivity.this).setTitle("切换部门").setMessage("是否要切换部门？")
                        .setNegativeButton("取消", null)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Result code 1 asks for a department switch; onActivityResult
                                // passes the same code up when the detail screen returns it.
                                setResult(1);
                                finish();
                            }
                        }).create().show();
            }
        });
        listView = (XListView) findViewById(R.id.allchecked_xlist);
        mListAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mListData.size();
            }

            @Override
            public Object getItem(int position) {
                return mListData.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row gets all three of its texts set again below, so it never shows
                // the previous record's values.
                if (convertView == null)
                    convertView = getLayoutInflater().inflate(R.layout.zzb_notice_item, null);
                // addtime is a string of seconds, multiplied by 1000 for the millisecond
                // formatter; "86400" becomes 86400000. Long.valueOf throws on text that is not a
                // number.
                ListData listData = mListData.get(position);
                ((TextView) convertView.findViewById(R.id.notice_item_title)).setText(listData.getDescription());
                ((TextView) convertView.findViewById(R.id.notice_item_depart)).setText(listData.getDepartname());
                ((TextView) convertView.findViewById(R.id.notice_item_time)).setText(listData.getAddtime() == null ? ""
                        : new SimpleDateFormat("yyyy-MM-dd").format(Long.valueOf(listData.getAddtime()) * 1000L));
                return convertView;
            }
        };
        listView.setAdapter(mListAdapter);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表有一个头部，position 比数据下标大 1
                if (position - 1 < mListData.size() && position - 1 >= 0) {
                    // Only positions 1..size map to data (position 1 is mListData index 0), so the
                    // header row and any position past the data do nothing.
                    Intent intent = new Intent(AllCheckedActivity.this, DetailActivity.class);
                    intent.putExtra("1257", true);
                    intent.putExtra("did", currentDepartID);
                    intent.putExtra("listdata", mListData.get(position - 1));
                    intent.putExtra("departname", currentDepartName);
                    intent.putExtra("title", currentChannel.getTitle());
                    intent.putExtra("tbNum", currentChannel.getTbNum());
                    // Request code 100 is what onActivityResult checks for.
                    startActivityForResult(intent, 100);
                }
            }
        });
        listView.autoRefresh();
    }

    private void getDatasFromNet() {
        // Captures the sequence number current when this request starts, for the callbacks to
        // compare against.
        final int seq = requestSeq;
        Map<String, String> params = new HashMap<>();
        params.put("p", String.valueOf(currentPage));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("tbNum", currentChannel.getTbNum());
        params.put("did", currentDepartID);
        // Asks only for records with status 2, together with the page, the page size, the form and
        // the department.
        params.put("check_status", "2");
        HttpClient.getInstance(this).post(getString(R.string.base_url) + getString(R.string.getlist), params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String result) {
                super.onHttpSuccess(result);
                if (seq != requestSeq)
                    return;
                // The parser throws on a body that is not JSON, and getAsJsonObject throws on a
                // body that is not an object.
                JsonObject jo = new JsonParser().parse(result).getAsJsonObject();
                // Rows are added only when the status is "success" and data is an array; in every
                // other case a toast is shown, and the notify and onLoad below still run so the
                // indicators stop.
                if (jo.get("status").getAsString().equals("success") && jo.get("data") instanceof JsonArray) {
                    JsonArray jsonArray = jo.get("data").getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        mListData.add(new Gson().fromJson(jsonArray.get(i), ListData.class));
                    }
                    // A short page ends paging: 7 rows against a pageSize of 20 sets no-more. A
                    // full last page of exactly 20 leaves loading on, and the next page of 0 rows
                    // then sets it.
                    listView.setNoMore(jsonArray.size() < pageSize);
                } else {
                    Toast.makeText(AllCheckedActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
                }
                mListAdapter.notifyDataSetChanged();
                onLoad();
            }

            @Override
            public void onHttpError(String errorMsg) {
                super.onHttpError(errorMsg);
                if (seq != requestSeq)
                    return;
                // Undoes onLoadMore's increment so the next load-more asks for the same page
                // again; page 1 is never lowered.
                if (currentPage > 1)
                    currentPage--;
                Toast.makeText(AllCheckedActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
                onLoad();
            }
        });
    }

    @Override
    public void onRefresh() {
        // Clears and redraws before the request so old rows disappear at once, and raises
        // requestSeq so any request still in flight is ignored.
        currentPage = 1;
        mListData.clear();
        mListAdapter.notifyDataSetChanged();
        requestSeq++;
        getDatasFromNet();
    }

    @Override
    public void onLoadMore() {
        // Leaves requestSeq unchanged, so a refresh that starts while this request is in flight
        // causes its answer to be dropped.
        currentPage++;
        getDatasFromNet();
    }

    /**
     * Stops both indicators whichever one was running, and stamps the refresh time.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result of 1 from the detail screen, started with code 100, is passed up.
        if (requestCode == 100 && resultCode == 1) {
            setResult(1);
            finish();
        }
    }
}
