/*
 * Loads the same credit ranking endpoint as the personal ranking screen and lists each entry's
 * credit, name and branch id. onCreateView wires the loading/retry text view, the ListView and its
 * adapter, then calls getDatasFromNet. The HTTP callbacks fill mListData, and the adapter reads
 * from it by position. The failure text shown by the callbacks is the state that turns the text
 * view into a retry button.
 */
package com.talratix.ytzzb.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.JifenRank;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;

import java.util.ArrayList;
import java.util.List;

public class JifenRankZhibuFragment extends Fragment {

    /**
     * Bundle keys written in newInstance and read in onCreate; both sides must use the same
     * strings.
     */
    private static final String ARG_ID = "TabID";
    private static final String ARG_NAME = "TabNAME";

    String tabId;
    String tabName;

    /**
     * Relative path given to HttpClient.get with a null parameter map.
     */
    final String LIST_BASE_URL = "User/getcreditrank";

    LayoutInflater mInflater;
    TextView mLoadingView;
    ListView mListView;

    /**
     * Owned by this fragment and shared with the adapter. It is replaced on each onCreateView, and
     * the handler writes into whichever list is current when it runs.
     */
    List<JifenRank> mListData;
    NewsListAdapter mListAdapter;

    public static JifenRankZhibuFragment newInstance(String id, String name) {
        JifenRankZhibuFragment f = new JifenRankZhibuFragment();
        Bundle b = new Bundle();
        b.putString(ARG_ID, id);
        b.putString(ARG_NAME, name);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes arguments were set, as newInstance does.
        tabId = getArguments().getString(ARG_ID);
        tabName = getArguments().getString(ARG_NAME);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stored for getView, which inflates rows outside this method.
        mInflater = inflater;
        View view = inflater.inflate(R.layout.fragment_jifenrank_zhibu, null);
        mLoadingView = (TextView) view.findViewById(R.id.jifen_zhibu_loading);
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry only after a failed load
                if (mLoadingView.getText().toString().equals("加载失败\n点击重试")) {
                    mLoadingView.setText("正在加载...");
                    getDatasFromNet();
                }
            }
        });
        mListData = new ArrayList<>();
        mListView = (ListView) view.findViewById(R.id.jifen_zhibu_listview);
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);

        // The first load starts as soon as the view exists; later loads come only from the retry
        // tap.
        getDatasFromNet();
        return view;
    }

    private void getDatasFromNet() {
        // Emptying first means a reload replaces rows rather than adding to them.
        mListData.clear();
        HttpClient.getInstance(getActivity()).get(LIST_BASE_URL, null, new HttpHandler() {
            @Override
            public void onHttpSuccess(String content) {
                super.onHttpSuccess(content);
                JsonElement root = new JsonParser().parse(content);
                // Anything other than a JSON array at the top level is treated as a failed load.
                JsonArray array = root.isJsonArray() ? root.getAsJsonArray() : null;
                if (array != null) {
                    for (int i = 0; i < array.size(); i++) {
                        // Gson maps each element to JifenRank one at a time, so rows follow the
                        // array order.
                        JifenRank news = new Gson().fromJson(array.get(i), JifenRank.class);
                        mListData.add(news);
                    }
                    // The loading view is hidden only when an array arrived, even if that array is
                    // empty.
                    mLoadingView.setVisibility(View.GONE);
                } else {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mLoadingView.setText("加载失败\n点击重试");
                }
                // Refreshes the list after both success and failure, so getCount reflects the
                // cleared or refilled list.
                mListAdapter.notifyDataSetChanged();
            }

            @Override
            public void onHttpError(String content) {
                super.onHttpError(content);
                // Turns the text view back into a retry button.
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText("加载失败\n点击重试");
            }
        });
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
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated only when there is no view to recycle; the ViewHolder saves repeated
                // findViewById calls.
                convertView = mInflater.inflate(R.layout.jifen_rank_item, null);
                holder = new ViewHolder();
                holder.fenshuView = (TextView) convertView.findViewById(R.id.jifen_rank_item_fenshu);
                holder.nameView = (TextView) convertView.findViewById(R.id.jifen_rank_item_name);
                holder.zhibuView = (TextView) convertView.findViewById(R.id.jifen_rank_item_zhibu);
                convertView.setTag(holder);
            }
            holder = (ViewHolder) convertView.getTag();
            holder.fenshuView.setText(mListData.get(position).getCredit()+"分");
            holder.nameView.setText("姓名:" + mListData.get(position).getName());
            // This screen shows the branch id from getZhibuid after the label, not the branch
            // name.
            holder.zhibuView.setText("支部:" + mListData.get(position).getZhibuid());

            return convertView;
        }
    }

    class ViewHolder {
        TextView fenshuView, nameView, zhibuView;
    }
}
