/*
 * Shows a paged list of notices for one department, whose id and name come from the launch intent,
 * loading 20 at a time by posting the page number, page size and department id. Refresh restarts
 * at page 1 and clears the list, while load-more advances the page and appends. A request sequence
 * number makes replies from superseded requests be ignored. Tapping a notice opens its detail
 * screen. Confirming a department switch, or the detail screen returning 1, finishes with result
 * 1, while the back button returns 0. Users whose did is "1" also get a button that opens the
 * message sending screen.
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
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.zzb.entity.Notice;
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

public class NoticeActivity extends Activity implements XListView.IXListViewListener{
    XListView listView;
    List<Notice> mListData;
    NewsListAdapter mListAdapter;
    String currentDepartID;
    String currentDepartName;
    MyProgressDialog progressDialog;
    TextView departView;
    final int TYPE_REFRESH=0;
    final int TYPE_LOADMORE=1;
    /**
     * Current page, starting at 1; onLoadMore raises it before requesting, and a failed load-more
     * lowers it back.
     */
    int page;
    int pageSize=20;
    /**
     * Raised on each refresh; a reply whose captured value differs from it is dropped.
     */
    int requestSeq;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzb_activity_notice);
        ((TextView)findViewById(R.id.header_title)).setText("消息通知");

        ImageView backButton=(ImageView)findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NoticeActivity.this.setResult(0);
                NoticeActivity.this.finish();
            }
        });

        ImageView addButton=(ImageView)findViewById(R.id.header_right_btn);
        // Only users whose did is "1" see the add button; others get it hidden with INVISIBLE,
        // which keeps its place in the header layout.
        if(ZZBApplication.getInstance().getmUser().getDid().equals("1")) {
            addButton.setVisibility(View.VISIBLE);
            addButton.setImageResource(R.mipmap.add);
            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(NoticeActivity.this, SendMessageActivity.class);
                    NoticeActivity.this.startActivity(intent);
                }
            });
        }else{
            addButton.setVisibility(View.INVISIBLE);
        }


        progressDialog=new MyProgressDialog(this,R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");
        currentDepartID=getIntent().getStringExtra("currentDepartID");
        currentDepartName=getIntent().getStringExtra("currentDepartName");
        departView=(TextView)findViewById(R.id.notice_depart);
        departView.setText("当前部门:"+currentDepartName);
        departView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder=new AlertDialog.Builder(NoticeActivity.this);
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
                        // Result 1 is the same code that onActivityResult forwards from the detail
                        // screen.
                        NoticeActivity.this.setResult(1);
                        NoticeActivity.this.finish();
                    }
                });
                builder.create().show();
            }
        });
        mListData=new ArrayList<Notice>();
        listView=(XListView)findViewById(R.id.notice_xlist);
        mListAdapter=new NewsListAdapter();
        listView.setAdapter(mListAdapter);
        listView.setXListViewListener(this);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are one ahead of data indexes, so position-1 is the notice index;
                // taps whose position maps outside the data, such as 0, are ignored.
                if(position-1<mListData.size()&&position-1>=0){
                    Intent intent=new Intent(NoticeActivity.this,NoticeDetailActivity.class);
                    intent.putExtra("currentDepartName",currentDepartName);
                    intent.putExtra("notice",mListData.get(position-1));
                    // Request code 100 is the one matched in onActivityResult.
                    startActivityForResult(intent,100);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the front, so after the detail or send screen closes the list
        // goes back to the top and autoRefresh is called again, not only on first start.
        listView.setSelection(0);
        listView.autoRefresh();
    }

    private void getDatasFromNet(final int type){

        if(type==TYPE_REFRESH){
            // A refresh resets to page 1, empties the list on screen at once and bumps requestSeq,
            // so any reply still pending from an earlier request is discarded.
            page=1;
            mListData.clear();
            mListAdapter.notifyDataSetChanged();
            requestSeq++;
        }
        // Load-more reuses the current sequence, so a refresh started while it is pending makes
        // its reply stale: e.g. load-more captures 3, refresh raises it to 4, and the load-more
        // reply returns early.
        final int seq=requestSeq;
        Map<String,String> params=new HashMap<>();
        params.put("p",String.valueOf(page));
        params.put("pageSize",String.valueOf(pageSize));
        params.put("did",currentDepartID);
        HttpClient.getInstance(this).post(this.getString(R.string.base_url)+this.getString(R.string.getnotices), params, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                if(seq!=requestSeq){
                    return;
                }
                JsonObject jsonObject=new JsonParser().parse(response).getAsJsonObject();
                if(jsonObject.get("status").getAsString().equals("success")){//成功
                    // If data is not an array, the list and the no-more flag stay as they were.
                    if(jsonObject.get("data") instanceof JsonArray) {
                        JsonArray jsonArray = jsonObject.get("data").getAsJsonArray();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            Notice listdata = new Gson().fromJson(jsonArray.get(i), Notice.class);
                            mListData.add(listdata);
                        }
                        // A short page marks the end: with pageSize 20, a reply of 13 notices
                        // stops further load-more, while exactly 20 allows another request.
                        if (jsonArray.size() < pageSize) {
                            listView.setNoMore(true);
                        } else {
                            listView.setNoMore(false);
                        }
                    }
                }else{
                    Toast.makeText(NoticeActivity.this,"加载数据失败",Toast.LENGTH_SHORT).show();
                }
                // The adapter update and onLoad run for any status, so the refresh and load-more
                // indicators stop even when the server reports failure.
                mListAdapter.notifyDataSetChanged();
                onLoad();
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                if(seq!=requestSeq){
                    return;
                }
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again, e.g. a request for page 3 fails, page drops back to 2, and the retry
                // requests 3.
                if(type==TYPE_LOADMORE){
                    page--;
                }
                Toast.makeText(NoticeActivity.this,"加载数据失败",Toast.LENGTH_SHORT).show();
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
        page++;
        getDatasFromNet(TYPE_LOADMORE);
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        // Stamps the time the load finished as the list's last refresh time, in year-month-day
        // hour:minute:second form.
        listView.setRefreshTime(DateTime.now().toString("yyyy-MM-dd HH:mm:ss"));
    }

    class NewsListAdapter extends BaseAdapter {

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
            // The id is just the row position, not a notice identifier.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 获得ViewHolder对象
            ViewHolder holder;
            // Row views are inflated once and then reused; the holder cached in the view's tag
            // keeps the three text views, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater()
                        .inflate(R.layout.zzb_notice_item, null);
                holder.titleView=(TextView)convertView.findViewById(R.id.notice_item_title);
                holder.timeView=(TextView)convertView.findViewById(R.id.notice_item_time);
                holder.departView=(TextView)convertView.findViewById(R.id.notice_item_depart);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 设置数据

            holder.titleView.setText(mListData.get(position).getTitle());
            holder.departView.setText("发送部门:"+mListData.get(position).getSenddepart());

            // addtime is a string that is parsed to a long and multiplied by 1000 to get
            // milliseconds before formatting, e.g. "1500000000" becomes 1500000000000.
            SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd");
            String timeString ;
            if(mListData.get(position)!=null){
                // addtime为秒级时间戳
                timeString = format.format(Long.valueOf(Long.valueOf(mListData.get(position).getAddtime())*1000L));
                holder.timeView.setText(timeString);
            }

            return convertView;
        }

    }

    /**
     * Holds one row's text views; it is stored as that row view's tag.
     */
    class ViewHolder{
        TextView titleView;
        TextView timeView;
        TextView departView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result 1 from the notice detail under request 100 is passed on and this screen closes,
        // matching the department-switch path; any other result keeps the list open.
        if(requestCode==100&&resultCode==1){
            this.setResult(1);
            this.finish();
        }
    }
}
