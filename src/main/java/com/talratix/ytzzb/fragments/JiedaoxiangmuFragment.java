/*
 * Shows a fixed set of channels as list rows, each with its name and up to three latest article
 * titles, plus a button that opens one fixed article. onCreateView first builds jiedaoDatas from
 * indexArray, then wires the views and calls getDatasFromNet, which sends one request per channel
 * and fills mListData only after all of them have answered. The adapter reads jiedaoDatas and
 * mListData by the same position, so the two lists must stay in the same order. A failed request
 * puts the failure text on mLoadingView, and tapping that text starts the whole fetch again.
 */
package com.talratix.ytzzb.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.activities.NewsDetailActivity;
import com.talratix.ytzzb.activities.NewsListActivity;
import com.talratix.ytzzb.entities.NewsList;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class JiedaoxiangmuFragment extends Fragment {
    private static final String ARG_ID = "TabID";
    private static final String ARG_NAME = "TabNAME";

    /**
     * Stores the tab id and name in the argument bundle, which onCreate reads back; arguments are
     * kept by the framework when it recreates the fragment, unlike plain fields.
     */
    public static JiedaoxiangmuFragment newInstance(String tabId, String tabName){
        JiedaoxiangmuFragment f = new JiedaoxiangmuFragment();
        Bundle b = new Bundle();
        b.putString(ARG_ID, tabId);
        b.putString(ARG_NAME, tabName);
        f.setArguments(b);
        return f;
    }


    String tabId;
    String tabName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments set by newInstance; a fragment created without arguments gets
        // null from getArguments here.
        tabId = getArguments().getString(ARG_ID);
        tabName = getArguments().getString(ARG_NAME);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflater is kept for the adapter's getView. Both lists must exist before
        // getDatasFromNet runs, because it clears mListData and sizes its reply array from
        // jiedaoDatas.
        mInflater = inflater;
        mListData = new ArrayList<>();
        generateJiedaoDatas();

        View rootView = inflater.inflate(R.layout.fragment_jiedaoxiangmu, null);

        // Opens the detail screen for one fixed article: the NewsList is built with a set id and
        // channel and marked read, rather than taken from a response.
        Button yinyanButton = (Button) rootView.findViewById(R.id.jiedaoxiangmu_yinyan);
        yinyanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewsList newsList = new NewsList();
                newsList.setId("774");
                newsList.setChannelid("44");
                newsList.setRead(1);

                Intent intent = new Intent();
                intent.setClass(getActivity(), NewsDetailActivity.class);
                intent.putExtra("newslist", newsList);
                startActivity(intent);
            }
        });

        mLoadingView = (TextView) rootView.findViewById(R.id.jiedaoxiangmu_loading);
        mLoadingView.setText("正在加载...");
        // A retry only starts when the view shows the failure text set by the error paths, so a
        // tap while "正在加载..." is shown does nothing and a fetch already under way is not started a
        // second time.
        mLoadingView.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               if(mLoadingView.getText().toString().equals("加载失败\n点击重试")) {
                   mLoadingView.setText("正在加载...");
                   getDatasFromNet();
               }
           }
        });
        mListView = (ListView) rootView.findViewById(R.id.jiedaoxiangmu_listview);
        // The adapter is assigned before the first fetch because each success callback calls
        // notifyDataSetChanged on it.
        mListAdapter = new NewsListAdapter();
        mListView.setAdapter(mListAdapter);

        getDatasFromNet();

        return rootView;
    }

    LayoutInflater mInflater;
    ListView mListView;
    NewsListAdapter mListAdapter;
    /**
     * Holds one inner list per channel, at the same index as that channel's entry in jiedaoDatas;
     * it stays empty until every channel has replied.
     */
    ArrayList<ArrayList<NewsList>> mListData;
    TextView mLoadingView;
    /**
     * Holds one map per channel with the keys "channelid" and "name", in indexArray order.
     */
    ArrayList<HashMap<String, String>> jiedaoDatas;

    final String LIST_BASE_URL = "Article/getlist";
    /**
     * Every channel asks for page 1 with three items, one for each of the three title buttons in a
     * row.
     */
    int mPage = 1; int mPageSize = 3;
    // channel ids of the streets, in display order
    int[] indexArray = new int[] {42, 38, 34, 36, 35, 32, 39, 41, 37, 31, 33, 40, 43};


    /**
     * Clears the shown rows and sends one request per entry of jiedaoDatas, for example 13
     * requests for the 13 ids in indexArray. Each answer goes into its own slot of replies, an
     * array made fresh on every call, so a retry starts with every slot empty.
     */
    private void getDatasFromNet() {
        mListData.clear();
        final ArrayList<NewsList>[] replies = new ArrayList[jiedaoDatas.size()];
        for(int i = 0; i < jiedaoDatas.size(); i++) {
            // Copied into a final local so the callback below knows which slot its reply belongs
            // to.
            final int index = i;

            Map<String, String> params = new HashMap<>();
            params.put("p", String.valueOf(mPage));
            params.put("pagesize", String.valueOf(mPageSize));
            params.put("channelid", jiedaoDatas.get(i).get("channelid"));

            HttpClient.getInstance(getActivity()).get(LIST_BASE_URL, params, new HttpHandler() {
                @Override
                public void onHttpSuccess(String response) {
                    super.onHttpSuccess(response);

                    ArrayList<NewsList> listData = new ArrayList<>();
                    // The response must be a JSON object; its "list" member is read as an array,
                    // and a missing or non-array member is handled as a failure.
                    JsonElement listElement = new JsonParser().parse(response).getAsJsonObject().get("list");
                    JsonArray dataArray = (listElement != null && listElement.isJsonArray()) ? listElement.getAsJsonArray() : null;
                    if (dataArray != null) {
                        for (int i = 0; i < dataArray.size(); i++) {
                            // Gson maps each array element onto a NewsList by matching field
                            // names.
                            NewsList newsList = new Gson().fromJson(dataArray.get(i), NewsList.class);
                            listData.add(newsList);
                        }

                        // The list is kept at the street's position, so row i of the adapter
                        // lines up with entry i of jiedaoDatas whatever order replies arrive in.
                        replies[index] = listData;
                        // The adapter is only refreshed once every street has replied, e.g. 13
                        // of 13. A single missing reply keeps every row hidden.
                        if(!Arrays.asList(replies).contains(null)) {
                            // Appends the replies in slot order, so mListData ends with one list
                            // per channel in the order of jiedaoDatas.
                            mListData.addAll(Arrays.asList(replies));
                            mLoadingView.setVisibility(View.GONE);
                            mListAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Any one channel failing shows the failure text; slots already filled are
                        // not reused on retry, since getDatasFromNet makes a new reply array.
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
            });
        }
    }

    /**
     * Builds jiedaoDatas with one map per value of indexArray, keeping its order. The switch gives
     * each id its display name; an id with no matching case keeps the empty name.
     */
    private void generateJiedaoDatas() {
        jiedaoDatas = new ArrayList<>();
        for(int i = 0; i < indexArray.length; i++) {
            HashMap<String, String> map = new HashMap<>();
            map.put("channelid", String.valueOf(indexArray[i]));

            String name = "";
            switch (indexArray[i]) {
                case 42:
                    name = "只楚";
                    break;
                case 38:
                    name = "卧龙园";
                    break;
                case 34:
                    name = "黄务";
                    break;
                case 36:
                    name = "世回尧";
                    break;
                case 35:
                    name = "奇山";
                    break;
                case 32:
                    name = "东山";
                    break;
                case 39:
                    name = "向阳";
                    break;
                case 41:
                    name = "毓璜顶";
                    break;
                case 37:
                    name = "通伸";
                    break;
                case 31:
                    name = "白石";
                    break;
                case 33:
                    name = "凤凰台";
                    break;
                case 40:
                    name = "幸福";
                    break;
                case 43:
                    name = "芝罘岛";
                    break;
            }
            map.put("name", name);
            jiedaoDatas.add(map);
        }
    }


    /**
     * Renders one row per entry of mListData, so no rows appear until getDatasFromNet has added
     * all replies.
     */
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

        /**
         * Views are reused through the ViewHolder stored as the row's tag. All click listeners are
         * set again on every call because a reused row can be bound to a different position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.jiedaoxiangmu_item, null);
                holder = new ViewHolder();
                holder.leftLayout = (LinearLayout) convertView.findViewById(R.id.jiedaoxiangmu_item_left);
                holder.nameView = (TextView) convertView.findViewById(R.id.jiedaoxiangmu_item_name);
                holder.sub1View = (Button) convertView.findViewById(R.id.jiedaoxiangmu_item_sub1);
                holder.sub2View = (Button) convertView.findViewById(R.id.jiedaoxiangmu_item_sub2);
                holder.sub3View = (Button) convertView.findViewById(R.id.jiedaoxiangmu_item_sub3);

                convertView.setTag(holder);
            }

            holder = (ViewHolder) convertView.getTag();
            // Opens the full list for this row's channel, titled with the channel name followed by
            // "街道".
            holder.leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NewsListActivity.class);
                    intent.putExtra("channelid", jiedaoDatas.get(position).get("channelid"));
                    intent.putExtra("title", jiedaoDatas.get(position).get("name")+ "街道");
                    startActivity(intent);
                }
            });

            holder.nameView.setText(jiedaoDatas.get(position).get("name"));

            // A street with fewer than three entries hides the buttons it has no item for, so
            // their click handlers cannot run.
            final int itemCount = mListData.get(position).size();
            // Example: a channel whose reply held two items shows sub1 and sub2 with their titles
            // and gives sub3 empty text. INVISIBLE keeps the hidden button's space, so the row
            // layout does not shift.
            holder.sub1View.setVisibility(itemCount > 0 ? View.VISIBLE : View.INVISIBLE);
            holder.sub1View.setText(itemCount > 0 ? mListData.get(position).get(0).getTitle() : "");
            holder.sub1View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the first item of this row's channel; sub2 and sub3 below do the same
                    // for the second and third items.
                    NewsList newsList = mListData.get(position).get(0);

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NewsDetailActivity.class);
                    intent.putExtra("newslist", newsList);
                    startActivity(intent);
                }
            });
            holder.sub2View.setVisibility(itemCount > 1 ? View.VISIBLE : View.INVISIBLE);
            holder.sub2View.setText(itemCount > 1 ? mListData.get(position).get(1).getTitle() : "");
            holder.sub2View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsList newsList = mListData.get(position).get(1);

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NewsDetailActivity.class);
                    intent.putExtra("newslist", newsList);
                    startActivity(intent);
                }
            });
            holder.sub3View.setVisibility(itemCount > 2 ? View.VISIBLE : View.INVISIBLE);
            holder.sub3View.setText(itemCount > 2 ? mListData.get(position).get(2).getTitle() : "");
            holder.sub3View.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NewsList newsList = mListData.get(position).get(2);

                    Intent intent = new Intent();
                    intent.setClass(getActivity(), NewsDetailActivity.class);
                    intent.putExtra("newslist", newsList);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Caches the row's subviews so getView skips findViewById on reused rows.
     */
    class ViewHolder {
        LinearLayout leftLayout;
        TextView nameView;
        Button sub1View;
        Button sub2View;
        Button sub3View;
    }
}
