/*
 * Shows one JuZhen record passed in as the Serializable extra "juzhen". Its address, phone and
 * info fill ButterKnife-bound views, Glide loads its image, and its name becomes the header title.
 * The header's left button closes the screen, and onDestroy releases the binding.
 */
package com.talratix.ytzzb.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.entities.JuZhen;

public class RedMatrixDetailsActivity extends UMActivity {

    JuZhen juZhen;

    @BindView(R.id.red_image)
    ImageView redImage;
    @BindView(R.id.red_address)
    TextView redAddress;
    @BindView(R.id.red_info)
    TextView redInfo;
    @BindView(R.id.red_tel)
    TextView redTel;

    Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The record is read before the layout is set, and it is only used after the views exist.
        juZhen = (JuZhen) getIntent().getSerializableExtra("juzhen");

        setContentView(R.layout.activity_red_matrix_details);
        // Binding must come after setContentView, because the annotated views are looked up in the
        // inflated layout. The Unbinder is kept so onDestroy can release them.
        unbinder = ButterKnife.bind(this);

        redAddress.setText(juZhen.getAddress());
        redTel.setText(juZhen.getTel());
        redInfo.setText(juZhen.getInfo());

        Glide.with(this).load(juZhen.getImg()).into(redImage);

        TextView titleView = (TextView) findViewById(R.id.header_title);
        titleView.setText(juZhen.getName());

        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the four bound view fields so they no longer point at this screen's views.
        unbinder.unbind();
    }
}
