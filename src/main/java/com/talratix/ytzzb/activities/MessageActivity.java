/*
 * Shows the signed-in user's message notices in a list and opens a detail screen for the one
 * tapped. onCreate sets up the header, the status text and the list, and onResume calls
 * getDatasFromNet on every resume, which clears the list and requests it again for the user id
 * stored in the "user" preferences. The HTTP callback flattens three JSON arrays into mListData.
 * NewsListAdapter draws rows straight from that list, so every change to it is followed by
 * notifyDataSetChanged.
 */
package com.talratix.ytzzb.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.MessagesList;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class MessageActivity extends UMActivity {

    /**
     * mListView, mListAdapter and mListData are all created in onCreate, so getDatasFromNet must
     * not run before onCreate has finished.
     */
    ListView mListView;
    NewsListAdapter mListAdapter;
    TextView mLoadingView;

    /**
     * A relative path handed to HttpClient, with the user id sent as the "uid" parameter.
     */
    final String LIST_BASE_URL = "Msg/getlistByUid";
    /**
     * Shared by the adapter, the item click handler and the HTTP callbacks; the row positions
     * shown are indexes into this list.
     */
    List<MessagesList> mListData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        TextView titleView = (TextView)findViewById(R.id.header_title);
        titleView.setText("消息通知");

        ImageView backButton = (ImageView)findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageActivity.this.finish();
            }
        });

        mLoadingView = (TextView)findViewById(R.id.message_loading);
        mLoadingView.setText("正在加载...");
        // Only the failure text set in onHttpError makes a tap start a new request, so taps during
        // loading or on the empty-list text do nothing.
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mLoadingView.getText().toString().equals("加载失败\n点击重试")) {
                    mLoadingView.setText("正在加载...");
                    getDatasFromNet();
                }
            }
        });

        mListData = new ArrayList<MessagesList>();

        mListView = (ListView)findViewById(R.id.message_listview);
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The bounds check keeps a click from reading past the list if it was cleared by a
                // reload after the row was drawn.
                if (i < mListData.size() && i >= 0) {
                    Intent intent = new Intent();
                    intent.setClass(MessageActivity.this, MessageDetailActivity.class);
                    intent.putExtra("newslist", mListData.get(i));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        getDatasFromNet();
    }

    /**
     * The list is cleared and redrawn before the request, so old rows never show while loading. If
     * no "userid" is stored, no request is sent and the list stays empty under whatever status
     * text is already shown.
     */
    private void getDatasFromNet() {
        mListData.clear();
        mListAdapter.notifyDataSetChanged();

        SharedPreferences preferences = MessageActivity.this.getSharedPreferences("user", Context.MODE_PRIVATE);
        String userid = preferences.getString("userid", null);
        if (userid != null) {
            Map<String, String> params = new HashMap<>();
            params.put("uid", userid);

            HttpClient.getInstance(this).get(LIST_BASE_URL, params, new HttpHandler() {
                @Override
                public void onHttpSuccess(String s) {
                    super.onHttpSuccess(s);
                    // Clearing again here means the list holds only this response's items, even if
                    // another reload has added rows since the first clear.
                    mListData.clear();

                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = jsonParser.parse(s).getAsJsonObject();
                    // Items are appended in a fixed order: every "jiedao" entry, then every
                    // "shequ" entry, then every "geren" entry. Any key that is missing or is not a
                    // JSON array is skipped.
                    if (jsonObject.get("list") != null) {
                        JsonObject object = jsonObject.get("list").getAsJsonObject();

                        if (object.get("jiedao") instanceof JsonArray) {
                            for (int i = 0; i < object.get("jiedao").getAsJsonArray().size(); i ++) {
                                MessagesList newsList = new Gson().fromJson(object.get("jiedao").getAsJsonArray().get(i), MessagesList.class);
                                newsList.setTag("街道");
                                mListData.add(newsList);
                            }
                        }

                        if (object.get("shequ") instanceof JsonArray) {
                            for (int i = 0; i < object.get("shequ").getAsJsonArray().size(); i ++) {
                                MessagesList newsList = new Gson().fromJson(object.get("shequ").getAsJsonArray().get(i), MessagesList.class);
                                newsList.setTag("社区");
                                mListData.add(newsList);
                            }
                        }

                        // "geren" entries get no setTag call, so their tag is whatever Gson filled
                        // in. getView hides the tag view when that is null or empty.
                        if (object.get("geren") instanceof JsonArray) {
                            for (int i = 0; i < object.get("geren").getAsJsonArray().size(); i ++) {
                                MessagesList newsList = new Gson().fromJson(object.get("geren").getAsJsonArray().get(i), MessagesList.class);
                                mListData.add(newsList);
                            }
                        }
                    }

                    // An empty but valid response shows the no-messages text instead of hiding the
                    // status view.
                    if (mListData.size() > 0) {
                        mLoadingView.setVisibility(View.GONE);
                    } else {
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.setText("暂无消息通知");
                    }

                    mListAdapter.notifyDataSetChanged();
                }

                @Override
                public void onHttpError(String s) {
                    super.onHttpError(s);
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setText("加载失败\n点击重试");
                }
            });
        }
    }

    class NewsListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int i) {
            return mListData.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id, so ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated only when there is none to recycle. Its three TextViews
            // are looked up once and cached in a ViewHolder kept as the view's tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.message_list_item, null);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.titleView = (TextView)view.findViewById(R.id.message_item_title);
                viewHolder.tagView = (TextView)view.findViewById(R.id.message_item_tag);
                viewHolder.timeView = (TextView)view.findViewById(R.id.message_item_time);
                view.setTag(viewHolder);
            }

            ViewHolder viewHolder = (ViewHolder)view.getTag();
            viewHolder.titleView.setText(mListData.get(i).getTitle());

            // Both branches set visibility because recycled rows keep the state of the row they
            // last showed.
            if (mListData.get(i).getTag() != null
                    && mListData.get(i).getTag().length() > 0) {
                viewHolder.tagView.setVisibility(View.VISIBLE);
                viewHolder.tagView.setText(mListData.get(i).getTag());
            } else {
                viewHolder.tagView.setVisibility(View.GONE);
            }

            // ctime is a string of seconds, so it is scaled to milliseconds. For example,
            // "1500000000" becomes 1500000000000 ms before formatting as a two-digit-year date. A
            // null or non-numeric value makes parseLong throw.
            long ctime = Long.parseLong(mListData.get(i).getCtime()) * 1000;
            Date date = new Date(ctime);
            String timeString = LocalDate.fromDateFields(date).toString("yy-MM-dd");
            viewHolder.timeView.setText(timeString);

            // A read value of 0 shows the title in black, and any other value uses the gray color
            // resource. Both branches set the color so that recycled rows do not keep it from an
            // earlier row.
            if (mListData.get(i).getRead() == 0) {
                viewHolder.titleView.setTextColor(Color.BLACK);
            } else {
                viewHolder.titleView.setTextColor(getResources().getColor(R.color.gray));
            }

            return view;
        }
    }

    /**
     * Holds one row's views so getView skips findViewById when it reuses a row.
     */
    class ViewHolder {
        TextView titleView;
        TextView timeView;
        TextView tagView;
    }
}
