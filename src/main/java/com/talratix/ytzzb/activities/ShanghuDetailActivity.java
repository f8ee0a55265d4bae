/*
 * Shows one merchant passed in through the intent. It fills the text fields from that merchant,
 * loads a cover and up to five photos scaled to the screen width, and fetches the merchant's
 * free-service and discount items over HTTP. The two requests share one parameter map and fill two
 * lists, each capped at three entries. A list's section is shown only when it has items, and the
 * list's height is set to fit them. Tapping an item opens its detail screen, tapping the phone row
 * opens the dialer, and the back button finishes with a cancelled result.
 */
package com.talratix.ytzzb.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.MianfeiYouhui;
import com.talratix.ytzzb.entities.ShanghuEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.DensityUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/*
 * 商户详情
 * */
public class ShanghuDetailActivity extends UMActivity {

	/**
	 * Indexed by the merchant's hangyeid minus one, so id "1" selects the first entry and id "15"
	 * the last.
	 */
	final String[] businessTypes = new String[]{
			"商超",
			"诊所",
			"物业",
			"五金",
			"家政",
			"餐饮",
			"美容美发",
			"健康养生",
			"洗衣",
			"送水",
			"鲜花蛋糕",
			"管道疏通",
			"教育培训",
			"汽车服务",
			"其他"
	};

	/**
	 * Relative paths passed to HttpClient; both requests send the merchant id as "shanghuid".
	 */
	final String YOUHUI_URL = "Youhui/getYhByShanghuId";
	final String MIANFEI_URL = "Mianfei/getMfShanghuId";

	/**
	 * Read from the intent extra "shanghu" in onCreate; every later step reads from it.
	 */
	ShanghuEntity shanghuEntity;

	TextView telView;
	TextView locaView;
	TextView typeView;
	TextView teseView;
	TextView detailView;
	RelativeLayout telLayout;

	ImageView pic0View;
	ImageView pic1View;
	ImageView pic2View;
	ImageView pic3View;
	ImageView pic4View;
	ImageView topImageView;

	ListView mianfeiListView;
	/**
	 * Backing data for a list; the item click listener also uses it to find the tapped item by
	 * position.
	 */
	ArrayList<MianfeiYouhui> mianfeiArray;

	ListView youhuiListView;
	ArrayList<MianfeiYouhui> youhuiArray;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shanghudetail);

		// The caller must put a ShanghuEntity under "shanghu", because the next lines use it right
		// away.
		shanghuEntity = (ShanghuEntity) getIntent().getSerializableExtra("shanghu");

		TextView titleView = (TextView) findViewById(R.id.header_title);
		titleView.setText(shanghuEntity.getName());

		ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
		backButton.setImageResource(R.mipmap.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ShanghuDetailActivity.this.setResult(RESULT_CANCELED);
				ShanghuDetailActivity.this.finish();
			}
		});

		// Created before the listeners and requests that read and fill these lists.
		mianfeiArray = new ArrayList<MianfeiYouhui>();
		youhuiArray = new ArrayList<MianfeiYouhui>();

		telView = (TextView) findViewById(R.id.shanghudetail_tel);
		locaView = (TextView) findViewById(R.id.shanghudetail_loca);
		typeView = (TextView) findViewById(R.id.shanghudetail_type);
		teseView = (TextView) findViewById(R.id.shanghudetail_tese);
		detailView = (TextView) findViewById(R.id.shanghudetail_detail);


		pic0View = (ImageView) findViewById(R.id.shanghudetail_pic0);
		pic1View = (ImageView) findViewById(R.id.shanghudetail_pic1);
		pic2View = (ImageView) findViewById(R.id.shanghudetail_pic2);
		pic3View = (ImageView) findViewById(R.id.shanghudetail_pic3);
		pic4View = (ImageView) findViewById(R.id.shanghudetail_pic4);
		topImageView = (ImageView) findViewById(R.id.shanghudetail_headimg);


		mianfeiListView = (ListView) findViewById(R.id.shanghudetail_mianfei);
		youhuiListView = (ListView) findViewById(R.id.shanghudetail_youhui);

		telView.setText(shanghuEntity.getTel());
		locaView.setText(shanghuEntity.getAddress());
		// hangyeid is parsed as a decimal number; for example, "3" gives index 2, the third
		// business type.
		typeView.setText(businessTypes[Integer.parseInt(shanghuEntity.getHangyeid()) - 1]);
		teseView.setText(shanghuEntity.getTese());
		detailView.setText(shanghuEntity.getDetail());


		telLayout = (RelativeLayout) findViewById(R.id.shanghudetail_tel_layout);
		telLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				// Reads the number from the text view at click time, which holds the tel set
				// above; ACTION_DIAL opens the dialer with the number filled in, without placing
				// the call.
				intent.setData(Uri.parse("tel:" + telView.getText().toString()));
				startActivity(intent);
			}
		});

		mianfeiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ShanghuDetailActivity.this, MianfeifuwuDetailActivity.class);
				// The position indexes mianfeiArray directly, which matches because the adapter
				// shows that list in order.
				intent.putExtra("data", mianfeiArray.get(position));
				startActivity(intent);

			}
		});

		youhuiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ShanghuDetailActivity.this, YouhuixinxiDetailActivity.class);
				intent.putExtra("data", youhuiArray.get(position));
				startActivity(intent);

			}
		});


		// The cover goes to the top image, and pic1 through pic5 go to pic0View through pic4View,
		// one index lower.
		loadImage(shanghuEntity.getCover(), topImageView);
		loadImage(shanghuEntity.getPic1(), pic0View);
		loadImage(shanghuEntity.getPic2(), pic1View);
		loadImage(shanghuEntity.getPic3(), pic2View);
		loadImage(shanghuEntity.getPic4(), pic3View);
		loadImage(shanghuEntity.getPic5(), pic4View);

		// Runs after the list views and arrays are ready, because the callbacks fill and display
		// them.
		getYouhuiMianfei();
	}

	/**
	 * Loads the bitmap without a target view and applies it in the callback, so the view's height
	 * can first be set from the image's aspect ratio. Failure and cancellation do nothing, leaving
	 * the view as the layout defined it.
	 */
	private void loadImage(String url, final ImageView imageView) {
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String s, View view) {

			}

			@Override
			public void onLoadingFailed(String s, View view, FailReason failReason) {

			}

			@Override
			public void onLoadingComplete(String s, View view, Bitmap bitmap) {
				// An empty URL completes with no bitmap.
				if (bitmap == null) return;
				// The target width is the screen width less 20dp. For example, with a 1080px
				// screen and dip2px(20) giving 60, the width is 1020, and an 800x400 bitmap gets
				// height 400*1020/800 = 510. Multiplying before dividing keeps integer precision.
				int width = DensityUtil.screenWidth() - DensityUtil.dip2px(20);
				int height = bitmap.getHeight() * width / bitmap.getWidth();
				ViewGroup.LayoutParams params = imageView.getLayoutParams();
				if (params != null) {
					params.height = height;
					imageView.setLayoutParams(params);
				}
				// The view is made visible only once an image has loaded into it.
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadingCancelled(String s, View view) {

			}
		});
	}

	private void getYouhuiMianfei() {
		// Emptied first so that a repeated call does not append to old results.
		mianfeiArray.clear();
		youhuiArray.clear();
		Map<String, String> params = new HashMap<String, String>();
		params.put("shanghuid", shanghuEntity.getId());

		HttpClient.getInstance(this).get(MIANFEI_URL, params, new HttpHandler() {
			@Override
			public void onHttpSuccess(String resp) {
				super.onHttpSuccess(resp);
				JsonObject data = new JsonParser().parse(resp).getAsJsonObject();
				// Only a status of 1 with an array under "mianfei" fills the list; any other
				// response leaves the section's visibility unchanged.
				if (data.get("status").getAsInt() == 1 && data.has("mianfei") && data.get("mianfei").isJsonArray()) {
					JsonArray array = data.get("mianfei").getAsJsonArray();

					// At most the first three items are parsed, and any further entries are
					// ignored.
					int count = Math.min(array.size(), 3);
					for (int i = 0; i < count; i++) {
						JsonElement element = array.get(i);
						MianfeiYouhui news = new Gson().fromJson(element, MianfeiYouhui.class);
						mianfeiArray.add(news);
					}

					if (mianfeiArray.size() > 0) {
						findViewById(R.id.shanghudetail_mianfei_layout).setVisibility(View.VISIBLE);
						mianfeiListView.setAdapter(new NewsListAdapter(mianfeiArray));

						ViewGroup.LayoutParams params = mianfeiListView.getLayoutParams();
						// Each row gets 40dp, so two items make the list 80dp tall, converted to
						// pixels.
						params.height = DensityUtil.dip2px(40) * mianfeiArray.size();
						mianfeiListView.setLayoutParams(params);
					} else {
						findViewById(R.id.shanghudetail_mianfei_layout).setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onHttpError(String err) {
				super.onHttpError(err);

				// A failed request hides the whole free-service section.
				findViewById(R.id.shanghudetail_mianfei_layout).setVisibility(View.GONE);
			}
		});

		// Follows the same flow as the request above, for the discount list under "youhui". The
		// responses may arrive in either order, since each one fills only its own list and
		// section.
		HttpClient.getInstance(this).get(YOUHUI_URL, params, new HttpHandler() {
			@Override
			public void onHttpSuccess(String resp) {
				super.onHttpSuccess(resp);
				JsonObject data = new JsonParser().parse(resp).getAsJsonObject();
				if (data.get("status").getAsInt() == 1 && data.has("youhui") && data.get("youhui").isJsonArray()) {
					JsonArray array = data.get("youhui").getAsJsonArray();

					int count = Math.min(array.size(), 3);
					for (int i = 0; i < count; i++) {
						JsonElement element = array.get(i);
						MianfeiYouhui news = new Gson().fromJson(element, MianfeiYouhui.class);
						youhuiArray.add(news);
					}

					if (youhuiArray.size() > 0) {
						findViewById(R.id.shanghudetail_youhui_layout).setVisibility(View.VISIBLE);
						youhuiListView.setAdapter(new NewsListAdapter(youhuiArray));

						ViewGroup.LayoutParams params = youhuiListView.getLayoutParams();
						params.height = DensityUtil.dip2px(40) * youhuiArray.size();
						youhuiListView.setLayoutParams(params);
					} else {
						findViewById(R.id.shanghudetail_youhui_layout).setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onHttpError(String err) {
				super.onHttpError(err);

				findViewById(R.id.shanghudetail_youhui_layout).setVisibility(View.GONE);
			}
		});


	}


	/**
	 * Shared by both lists; it keeps the reference to the list it is given and reads from it on
	 * every call.
	 */
	class NewsListAdapter extends BaseAdapter {
		ArrayList<MianfeiYouhui> datas;

		public NewsListAdapter(ArrayList<MianfeiYouhui> newses) {
			datas = newses;
		}

		@Override
		public int getCount() {
			// Caps the count at three rows, matching the three items the response handlers keep.
			return datas.size() > 3 ? 3 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// New rows get a ViewHolder in their tag, and recycled rows reuse it, which skips
				// the view lookups.
				v = getLayoutInflater().inflate(R.layout.xiangmu_item, null);

				ViewHolder holder = new ViewHolder();
				holder.titleView = (TextView) v.findViewById(R.id.xiangmu_item_title);
				holder.rightarrow = (ImageView) v.findViewById(R.id.xiangmu_item_rightimg);
				v.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) v.getTag();
			holder.titleView.setText(datas.get(position).getTitle());
			// The arrow is hidden and the background set to white on every bind, so new and
			// recycled rows look the same.
			holder.rightarrow.setVisibility(View.GONE);

			v.setBackgroundColor(Color.WHITE);

			return v;
		}
	}

	/**
	 * Caches a row's title and arrow views, and is stored as that row's tag.
	 */
	class ViewHolder {
		TextView titleView;
		ImageView rightarrow;
	}


}
