/*
 * Shows one Goods item passed as the Serializable extra "goods". Its non-empty image URLs, up to
 * nine, feed a Banner, and its title, time, contact, category, place, price and info fill text
 * views. Tapping a banner image opens PhotoPreview on the same URL list at the tapped position,
 * with the delete button hidden.
 */
package com.talratix.ytzzb.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.Goods;
import com.talratix.ytzzb.myview.DateUtil;
import com.talratix.ytzzb.myview.GlideImageLoader;
import com.talratix.ytzzb.widget.photopicker.PhotoPreview;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class SecondDetailActivity extends UMActivity {

    Goods goods;
    TextView phone;
    TextView name,time,type,SheQu,introduce,titleTV;
    TextView money;
    Banner banner;

    List<String> imageUrls;//图片地址
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_detail);

        TextView titleVie = (TextView) findViewById(R.id.header_title);
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleVie.setText("宝贝详情");

        // Filled before the banner is configured. Empty slots are skipped, so the list holds 0 to
        // 9 URLs and banner positions count only filled slots.
        imageUrls  = new ArrayList<>();

        goods = (Goods) getIntent().getSerializableExtra("goods");

        titleTV = (TextView) findViewById(R.id.titleTV);
        time = (TextView) findViewById(R.id.time);
        phone = (TextView) findViewById(R.id.phone);
        name = (TextView) findViewById(R.id.name);
        type = (TextView) findViewById(R.id.type);
        SheQu = (TextView) findViewById(R.id.sheQu);
        money = (TextView) findViewById(R.id.money);
        introduce = (TextView) findViewById(R.id.introduce);

        banner = (Banner) findViewById(R.id.banner);
        banner.setBannerStyle(BannerConfig.NOT_INDICATOR);//设置轮播图

        // Example: if only img1 and img3 are set, the list is [img1, img3], and banner position 1
        // is img3.
        if (!TextUtils.isEmpty(goods.getImg1())) {
            imageUrls.add(goods.img1);
        }
        if (!TextUtils.isEmpty(goods.getImg2())) {
            imageUrls.add(goods.img2);
        }
        if (!TextUtils.isEmpty(goods.getImg3())) {
            imageUrls.add(goods.img3);
        }
        if (!TextUtils.isEmpty(goods.getImg4())) {
            imageUrls.add(goods.img4);
        }
        if (!TextUtils.isEmpty(goods.getImg5())) {
            imageUrls.add(goods.img5);
        }
        if (!TextUtils.isEmpty(goods.getImg6())) {
            imageUrls.add(goods.img6);
        }
        if (!TextUtils.isEmpty(goods.getImg7())) {
            imageUrls.add(goods.img7);
        }
        if (!TextUtils.isEmpty(goods.getImg8())) {
            imageUrls.add(goods.img8);
        }
        if (!TextUtils.isEmpty(goods.getImg9())) {
            imageUrls.add(goods.img9);
        }

        banner.setImageLoader(new GlideImageLoader());//设置轮播图片
        banner.setImages(imageUrls);//设置图片
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {

                // The cast holds because imageUrls was created as an ArrayList. The banner
                // position equals the list index, so the preview opens on the tapped image.
                PhotoPreview.builder()
                        .setPhotos((ArrayList<String>) imageUrls)
                        .setCurrentItem(position)
                        .setShowDeleteButton(false)
                        .start(SecondDetailActivity.this);

            }
        });
        banner.start();//开始设置

        //设置下面的内容
        titleTV.setText(goods.getTitle());
        // Appends 前 to whatever DateUtil.getStandardDate returns for ctime.
        time.setText(DateUtil.getStandardDate(goods.getCtime())+"前");

        name.setText(goods.getName());
        phone.setText(goods.getTel());
        // categoryid arrives as a string and is parsed to choose a label. 0 gives 全部, 1 to 9 give
        // the #…# names, and any other number leaves the layout's text in place.
        switch (Integer.parseInt(goods.getCategoryid())){
            case 0:
                type.setText("全部");
                break;
            case 1:
                type.setText("#手机数码#");
                break;
            case 2:
                type.setText("#家具家电#");
                break;
            case 3:
                type.setText("#家居用品#");
                break;
            case 4:
                type.setText("#母婴用品#");
                break;
            case 5:
                type.setText("#宠物用品#");
                break;
            case 6:
                type.setText("#房屋租售#");
                break;
            case 7:
                type.setText("#店铺转让#");
                break;
            case 8:
                type.setText("#交通工具#");
                break;
            case 9:
                type.setText("#其他#");
                break;
        }
        // Shows jiedaoname and shequname joined by a hyphen, in that order.
        SheQu.setText(goods.getJiedaoname()+"-"+goods.getShequname());
        // Prefixes the price with the full-width yuan sign; the price text is shown as received.
        money.setText("￥"+goods.getPrice());
        introduce.setText(goods.getInfo());
    }
}
