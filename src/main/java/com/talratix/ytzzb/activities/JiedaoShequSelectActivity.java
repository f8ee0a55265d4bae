/*
 * Two-level picker: the left list holds jiedao rows from Shequ/getall, and the right list holds
 * the shequ rows of the selected jiedao from Shequ/getsq. Picking a new jiedao clears and reloads
 * the right list, and picking a shequ shows the confirm button. Confirm writes the chosen names
 * and ids to the "depart" preferences, opens MainActivity unless fromSetting is true, posts a
 * JiedaoShequEvent and finishes. The click handlers, loadDepartList and both adapters share
 * currentDepart1 and currentDepart2: adapters compare row ids against them to pick the highlight
 * colour.
 */
package com.talratix.ytzzb.activities;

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
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShequEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.JiedaoShequEvent;
import com.talratix.ytzzb.widget.MyProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class JiedaoShequSelectActivity extends UMActivity {
    /**
     * The confirm button; loadDepartList hides it, and it is shown again only after a click in the
     * shequ list.
     */
    ImageView rightButton;
    JiedaoAdapter jiedaoAdapter;
    ShequAdapter shequAdapter;
    ListView jiedaoListView;
    ListView shequListView;
    /**
     * Backing list for JiedaoAdapter: the server rows followed by one local entry with id "-1".
     */
    ArrayList<ShequEntity> depart1Datas;
    /**
     * Backing list for ShequAdapter; it is refilled on each jiedao change.
     */
    ArrayList<ShequEntity> depart2Datas;
    /**
     * The selected jiedao and shequ; null means nothing is selected, and every row then draws
     * white.
     */
    ShequEntity currentDepart1;
    ShequEntity currentDepart2;
    /**
     * Taken from the "fromSetting" extra, false when absent; it decides whether confirm starts
     * MainActivity and is passed on when going back.
     */
    boolean fromSetting;
    MyProgressDialog progressDialog;
    TextView loadingView;
    final String JIEDAO_BASE_URL = "Shequ/getall";
    final String SHEQU_BASE_URL = "Shequ/getsq";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiedaoshequselect);
        fromSetting = getIntent().getBooleanExtra("fromSetting", false);
        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText("请选择居住街道/社区");
        ImageView leftButton = (ImageView) findViewById(R.id.header_left_btn);
        leftButton.setImageResource(R.mipmap.btn_back);
        leftButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back starts AutoLocationActivity with the same fromSetting flag instead of only
                // finishing.
                Intent intent = new Intent(JiedaoShequSelectActivity.this,
                        AutoLocationActivity.class);
                intent.putExtra("fromSetting", fromSetting);
                startActivity(intent);
                JiedaoShequSelectActivity.this.finish();
            }
        });
        rightButton = (ImageView) findViewById(R.id.header_right_btn);
        rightButton.setImageResource(R.mipmap.confirm);
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Other community" is stored as a fixed default street/community
                if(currentDepart2.getUsername().equals("其他社区")){
                    // Both selections are replaced, so the "-1" and "-2" ids never reach the
                    // preferences: choosing the "-1" jiedao and its single "-2" row saves jiedaoid
                    // "7" and shequid "53".
                    currentDepart1 = new ShequEntity();
                    currentDepart1.setId("7");
                    currentDepart1.setName("向阳");
                    currentDepart2 = new ShequEntity();
                    currentDepart2.setId("53");
                    currentDepart2.setJiedaoid("7");
                    currentDepart2.setUsername("华茂社区");
                }
                // Jiedao entries supply getName while shequ entries supply getUsername. commit
                // writes synchronously, so the values are stored before MainActivity starts or the
                // event is posted.
                SharedPreferences jiedaoshequPreference = getSharedPreferences("depart", JiedaoShequSelectActivity.MODE_PRIVATE);
                SharedPreferences.Editor editor = jiedaoshequPreference.edit();
                editor.putString("jiedao",currentDepart1.getName());
                editor.putString("jiedaoid",currentDepart1.getId());
                editor.putString("shequ",currentDepart2.getUsername());
                editor.putString("shequid",currentDepart2.getId());
                editor.commit();
                // When fromSetting is true no screen is started, and finishing returns to the one
                // below in the back stack.
                if (!fromSetting) {
                    Intent intent = new Intent();
                    intent.setClass(JiedaoShequSelectActivity.this, MainActivity.class);
                    startActivity(intent);
                }
                // The event is posted after the commit, so subscribers that read "depart" see the
                // new values.
                EventBus.getDefault().post(new JiedaoShequEvent());
                JiedaoShequSelectActivity.this.finish();
            }
        });
        // Hidden until a shequ row is clicked.
        rightButton.setVisibility(View.INVISIBLE);

        depart1Datas = new ArrayList<>();
        depart2Datas = new ArrayList<>();

        loadingView = (TextView) findViewById(R.id.jiedaoshequselect_loading);
        jiedaoListView = (ListView) findViewById(R.id.jiedaoshequselect_jiedaolist);
        jiedaoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A click on the jiedao that is already selected does nothing, so the shequ list
                // and its selection are kept. Otherwise the new row is selected, highlights are
                // redrawn and its shequ list is loaded.
                if (currentDepart1 != null) {
                    if (!currentDepart1.getId().equals(
                            depart1Datas.get(position).getId())) {
                        currentDepart1 = depart1Datas.get(position);
                        jiedaoAdapter.notifyDataSetChanged();
                        loadDepartList(2, currentDepart1.getId());
                    }
                } else {
                    currentDepart1 = depart1Datas.get(position);
                    jiedaoAdapter.notifyDataSetChanged();
                    loadDepartList(2, currentDepart1.getId());
                }

            }
        });

        shequListView = (ListView) findViewById(R.id.jiedaoshequselect_shequlist);
        shequListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A click on the selected shequ changes nothing; a different row becomes the
                // selection and the list redraws its highlight.
                if (currentDepart2 != null) {
                    if (!currentDepart2.getId().equals(
                            depart2Datas.get(position).getId())) {
                        currentDepart2 = depart2Datas.get(position);
                        shequAdapter.notifyDataSetChanged();
                    }
                } else {
                    currentDepart2 = depart2Datas.get(position);
                    shequAdapter.notifyDataSetChanged();
                }
                // Both branches above leave currentDepart2 set, so any shequ click makes the
                // confirm button visible.
                if (currentDepart2 != null)
                    rightButton.setVisibility(View.VISIBLE);

            }
        });

        jiedaoAdapter = new JiedaoAdapter();
        shequAdapter = new ShequAdapter();

        jiedaoListView.setAdapter(jiedaoAdapter);
        shequListView.setAdapter(shequAdapter);
        progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessageText("正在加载...");
        // The first load fills only the jiedao list; the shequ list stays empty until a jiedao is
        // clicked.
        loadDepartList(1, null);
    }

    /**
     * Type 1 reloads the jiedao list and resets both selections. Type 2 clears the shequ list and
     * its selection, then fills it for parentid. For type 2, parentid must be non-null because
     * equals is called on it. The confirm button is hidden on every call because any reload leaves
     * no shequ selected.
     */
    private void loadDepartList(int type, String parentid) {
        rightButton.setVisibility(View.INVISIBLE);
        progressDialog.show();
        if (type == 1) {
            currentDepart1 = null;
            currentDepart2 = null;
            depart1Datas.clear();
            // No query parameters are sent for the full jiedao list.
            HttpClient.getInstance(this).get(JIEDAO_BASE_URL, null,
                    new HttpHandler() {
                        @Override
                        public void onHttpSuccess(String response) {
                            super.onHttpSuccess(response);
                            // The loading text is hidden only on success and stays visible after
                            // an error.
                            loadingView.setVisibility(View.GONE);
                            // The body must be a JSON array; each element is mapped to a
                            // ShequEntity and appended in server order.
                            JsonArray jsonArray = new JsonParser().parse(
                                    response).getAsJsonArray();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                ShequEntity shequEntity = new Gson()
                                        .fromJson(jsonArray.get(i),
                                                ShequEntity.class);
                                depart1Datas.add(shequEntity);
                            }
                            // Added after the server rows, so it is always the last row; its id
                            // "-1" sends a later type 2 call down the local branch with no
                            // request.
                            ShequEntity depart = new ShequEntity();
                            depart.setId("-1");
                            depart.setName("其他市区");
                            depart1Datas.add(depart);
                            jiedaoAdapter.notifyDataSetChanged();
                            progressDialog.dismiss();
                        }

                        @Override
                        public void onHttpError(String error) {
                            super.onHttpError(error);
                            progressDialog.dismiss();
                            Toast.makeText(JiedaoShequSelectActivity.this,
                                    "获取街道列表失败", Toast.LENGTH_LONG).show();
                        }
                    });
        } else if (type == 2) {
            // The old shequ rows are cleared and redrawn first, so they vanish while the new
            // request is in flight.
            depart2Datas.clear();
            shequAdapter.notifyDataSetChanged();
            currentDepart2 = null;
            // The "-1" jiedao gets one local row with id "-2" and no network call; the confirm
            // handler swaps it for fixed values.
            if(parentid.equals("-1")){
                ShequEntity depart = new ShequEntity();
                depart.setId("-2");
                depart.setJiedaoid("-1");
                depart.setUsername("其他社区");
                depart2Datas.add(depart);
                shequAdapter.notifyDataSetChanged();
                progressDialog.dismiss();
            }else{
                HashMap<String,String> params = new HashMap<>();
                params.put("jiedaoid",parentid);
                HttpClient.getInstance(this).get(SHEQU_BASE_URL, params,
                        new HttpHandler() {
                            @Override
                            public void onHttpSuccess(String response) {
                                super.onHttpSuccess(response);
                                JsonArray jsonArray = new JsonParser().parse(
                                        response).getAsJsonArray();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    ShequEntity shequEntity = new Gson()
                                            .fromJson(jsonArray.get(i),
                                                    ShequEntity.class);
                                    depart2Datas.add(shequEntity);
                                }
                                shequAdapter.notifyDataSetChanged();
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onHttpError(String error) {
                                super.onHttpError(error);
                                progressDialog.dismiss();
                                // Clearing the jiedao selection means that tapping the same row
                                // again passes the id check in the click handler and retries the
                                // request.
                                currentDepart1 = null;
                                jiedaoAdapter.notifyDataSetChanged();
                                Toast.makeText(
                                        JiedaoShequSelectActivity.this,
                                        "获取社区列表失败",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }
    }

    /**
     * Feeds the shequ list from depart2Datas, showing each username and drawing the selected row
     * LTGRAY.
     */
    class ShequAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return depart2Datas.size();
        }

        @Override
        public Object getItem(int position) {
            return depart2Datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; selection is matched by entity id instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each row is inflated once, and its TextView is cached in the tag so that recycled
            // rows skip findViewById.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.depart_item,
                        null);
                ViewHolderDepart holder = new ViewHolderDepart();
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.depart_item_title);
                convertView.setTag(holder);
            }
            ViewHolderDepart holder = (ViewHolderDepart) convertView.getTag();
            holder.titleView.setText(depart2Datas.get(position).getUsername());
            // A background is set in every branch because a recycled row still has the colour from
            // its last use.
            if (currentDepart2 != null) {
                if (currentDepart2.getId().equals(
                        depart2Datas.get(position).getId())) {
                    convertView.setBackgroundColor(Color.LTGRAY);
                } else {
                    convertView.setBackgroundColor(Color.WHITE);
                }
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }
            return convertView;
        }
    }

    /**
     * Same as ShequAdapter, but over depart1Datas, showing getName and comparing against
     * currentDepart1.
     */
    class JiedaoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return depart1Datas.size();
        }

        @Override
        public Object getItem(int position) {
            return depart1Datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.depart_item,
                        null);
                ViewHolderDepart holder = new ViewHolderDepart();
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.depart_item_title);
                convertView.setTag(holder);
            }
            ViewHolderDepart holder = (ViewHolderDepart) convertView.getTag();
            holder.titleView.setText(depart1Datas.get(position).getName());
            if (currentDepart1 != null) {
                if (currentDepart1.getId().equals(
                        depart1Datas.get(position).getId())) {
                    convertView.setBackgroundColor(Color.LTGRAY);
                } else {
                    convertView.setBackgroundColor(Color.WHITE);
                }
            } else {
                convertView.setBackgroundColor(Color.WHITE);
            }
            return convertView;
        }
    }

    /**
     * Holder that both adapters keep in a row's tag, caching the title TextView.
     */
    class ViewHolderDepart {
        TextView titleView;
    }
}
