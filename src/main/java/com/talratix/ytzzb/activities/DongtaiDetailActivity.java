/*
 * Shows the detail of one item fetched from Dongtai/detail. onCreate wires the header, looks up
 * the title, time, content and image views, and then requests the item using the dtid extra from
 * the intent. On success, the dongtai object in the JSON is parsed into a ShequGonggao and its
 * fields fill the views. An optional image is loaded and scaled to the screen width, and the
 * loading label is hidden. On failure the label shows a retry message; tapping it while that
 * message is shown resets the loading text and sends the request again.
 */
package com.talratix.ytzzb.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShequGonggao;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DongtaiDetailActivity extends UMActivity
{

    TextView mLoadingView;
    TextView titleView;
    TextView timeView;
    TextView contentView;
    ImageView imageView;

    /**
     * Replaced by each successful response and null until the first one arrives.
     */
    ShequGonggao mGonggao;

    /**
     * Relative path passed to HttpClient.get together with the dtid parameter.
     */
    final String GONGGAO_BASE_URL = "Dongtai/detail";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gonggaodetail);

        mLoadingView = (TextView) findViewById(R.id.gonggao_detail_loading);
        mLoadingView.setText("正在加载...");
        mLoadingView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only the failure text triggers a retry, so taps while a request is in flight do
                // nothing and cannot start duplicate requests.
                if(mLoadingView.getText().toString().equals("加载失败\n点击重试"))
                {
                    mLoadingView.setText("正在加载...");
                    getGonggaoDetail();
                }
            }
        });
        TextView titleVie = (TextView) findViewById(R.id.header_title);
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
        // The header shows the title extra passed by the caller; if there is no such extra,
        // getStringExtra returns null and the header is empty.
        titleVie.setText(getIntent().getStringExtra("title"));

        titleView = (TextView) findViewById(R.id.gonggao_detail_title);
        timeView = (TextView) findViewById(R.id.gonggao_detail_time);
        contentView = (TextView) findViewById(R.id.gonggao_detail_content);
        imageView = (ImageView) findViewById(R.id.gonggao_detail_image);

        getGonggaoDetail();
    }

    private void getGonggaoDetail()
    {
        Map<String, String> params = new HashMap<>();
        // getStringExtra returns null when the caller gave no dtid, and that null goes into the
        // map as is.
        params.put("dtid", getIntent().getStringExtra("dtid"));

        HttpClient.getInstance(this).get(GONGGAO_BASE_URL, params,new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);

                JsonParser parser = new JsonParser();
                // parse and getAsJsonObject throw on a body that is not a JSON object, and
                // get("dongtai") returns null when the key is absent. Either case throws inside
                // this callback rather than reaching onHttpError.
                JsonObject jsonObject = parser.parse(response).getAsJsonObject();

                mGonggao = new Gson().fromJson(jsonObject.get("dongtai").getAsJsonObject(), ShequGonggao.class);

                titleView.setText(mGonggao.getTitle());
                // 日期
                SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
                // ctime is a string holding seconds, and it is multiplied by 1000 because Date
                // takes milliseconds; for example "90" becomes 90000 ms. Long.valueOf throws
                // NumberFormatException on a non-numeric value.
                Date date = new Date(Long.valueOf(mGonggao.getCtime()) * 1000);
                String dateString = sdf.format(date);
                timeView.setText("发布时间:" + dateString);

                contentView.setText(mGonggao.getContent());

                // Only a null image hides the view; any non-null value leaves it visible while the
                // loader fetches it.
                if (mGonggao.getImage() != null)
                {
                    imageView.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(mGonggao.getImage(), imageView, new ImageLoadingListener()
                    {
                        @Override
                        public void onLoadingStarted(String imageUri, View view)
                        {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason)
                        {

                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                        {
                            // The available width is the screen width minus 20 dp, and the height
                            // keeps the bitmap's aspect ratio. For example, a 1080 px screen at 3x
                            // density gives 1080 - 60 = 1020, and a 500x250 bitmap gives 1020 *
                            // 250 / 500 = 510. Multiplying before dividing keeps integer
                            // precision.
                            int imageHeight = (DensityUtil.screenWidth() - DensityUtil.dip2px(20)) * loadedImage.getHeight() / loadedImage.getWidth();
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imageHeight);
                            // The side margins of 10 dp each add up to the 20 dp subtracted from
                            // the width above, so the image exactly fills what remains of the row.
                            params.setMargins(DensityUtil.dip2px(10), DensityUtil.dip2px(15), DensityUtil.dip2px(10), DensityUtil.dip2px(10));
                            view.setLayoutParams(params);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view)
                        {

                        }
                    });
                }
                else
                {
                    imageView.setVisibility(View.GONE);
                }

                // Hidden only after every view is filled.
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                // Made visible again because an earlier success may have hidden it. The text set
                // here is the one the click listener checks before allowing a retry.
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.setText("加载失败\n点击重试");
            }
        });
    }
}
