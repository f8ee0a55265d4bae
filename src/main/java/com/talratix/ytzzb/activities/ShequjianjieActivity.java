/*
 * Shows a community profile passed as a serialized ShequDetail under the "shequ" extra. The
 * profile fills the header title, a phone line, the description text and an image loaded
 * asynchronously. Tapping the phone line opens the dialer with that number already filled in.
 */
package com.talratix.ytzzb.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.ShequDetail;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShequjianjieActivity extends UMActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shequjianjie);
		// Declared final so the phone-line click listener below can capture it.
		final ShequDetail shequDetail = (ShequDetail) getIntent().getSerializableExtra("shequ");
        TextView  titleVie = (TextView) findViewById(R.id.header_title);
		ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
		backButton.setImageResource(R.mipmap.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        titleVie.setText(shequDetail.getShequname());
        ImageView imageView= (ImageView) findViewById(R.id.shequjianjie_pager_image);
		TextView imagetitleView = (TextView) findViewById(R.id.shequjianjie_imagetitle);
		TextView contentView = (TextView) findViewById(R.id.shequjianjie_content);
		imagetitleView.setText("联系电话:"+shequDetail.getTel());
		imagetitleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ shequDetail.getTel()));
				startActivity(intent);
			}
		});
		contentView.setText(shequDetail.getInfo());
		ImageLoader.getInstance().displayImage(shequDetail.getImage(), imageView);
	}
	

}
