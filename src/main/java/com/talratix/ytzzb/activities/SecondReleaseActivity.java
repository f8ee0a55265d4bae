/*
 * Lets the user post a second-hand item listing. They pick a category from a drop-down popup, fill
 * in title, description, price and contact fields, and choose 3 to 9 photos through a grid. The
 * listing is then uploaded as form fields plus image files to "Goods/fabu". The photosSelected
 * list is shared by the grid adapter, the grid click handler, the picker result callback and the
 * upload. The poster's id and role are read once in init from whichever of three SharedPreferences
 * files holds a login.
 */
package com.talratix.ytzzb.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.myview.MeGridView;
import com.talratix.ytzzb.myview.SquareImageView;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.talratix.ytzzb.widget.photopicker.PhotoPicker;
import com.talratix.ytzzb.widget.photopicker.PhotoPreview;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecondReleaseActivity extends UMActivity implements View.OnClickListener{

    /**
     * Photo grid; its cells come from imageAdapter, which reads photosSelected each time it is
     * asked.
     */
    MeGridView aroundpubImggrid;
    /**
     * Selected photo paths, in display and upload order; onActivityResult replaces the whole list
     * rather than editing it.
     */
    ArrayList<String> photosSelected;
    SecondReleaseActivity.ImageGridAdapter imageAdapter;

    View typeView;

    PopupWindow popupWindow;
    /**
     * Only the first ten views live in the category popup; jiedao and shequ are found in the
     * activity layout and only show stored names.
     */
    TextView all,shouji,jiaju,jiajuyongpin,muying,chongwu,fangwu,dianpu,jiaotong,other,jiedao,shequ;

    ImageView imageView;

    EditText titleEdit;//标题

    TextView moneyTv;//价格
    EditText moneyEdit;

    EditText nameEdit;//姓名

    EditText phoneEdit;//电话

    EditText addressEdit;//详细地址

    EditText briefEdit;//内容介绍
    TextView classification;//选择分类

    /**
     * Category sent to the server: 1 to 8 for the named categories and 9 for the item relabelled
     * 其他; it stays 0 until an option is tapped.
     */
    int categoryid;
    TextView faBuBt;

    SharedPreferences businessPreference,userPreferences,qunzhongPreferences;
    /**
     * Role sent as shenfen: "shanghu", "dangyuan" or "qunzhong", or null when none of the three
     * preference files holds a login.
     */
    String shenfen;

    String userid;
    String jiedaoid;
    final String SECOND_RELEASE="Goods/fabu";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_release);
        TextView titleVie = (TextView) findViewById(R.id.header_title);
        ImageView backButton = (ImageView) findViewById(R.id.header_left_btn);
        backButton.setImageResource(R.mipmap.btn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleVie.setText("发布宝贝");
        init();
        // The listener is attached after init because faBuBt is only looked up inside init.
        faBuBt.setOnClickListener(this);
    }

    private void init(){
        faBuBt= (TextView) findViewById(R.id.faBuBt);
        moneyEdit = (EditText) findViewById(R.id.moneyEdit);
        moneyTv = (TextView) findViewById(R.id.moneytv);
        addressEdit=(EditText)findViewById(R.id.addressEdit) ;
        phoneEdit=(EditText)findViewById(R.id.phoneEdit) ;
        nameEdit=(EditText)findViewById(R.id.nameEdit) ;
        titleEdit = (EditText) findViewById(R.id.title_edit);
        briefEdit = (EditText) findViewById(R.id.briefEdit);
        classification = (TextView) findViewById(R.id.classification);

        this.aroundpubImggrid = (MeGridView) findViewById(R.id.aroundpub_imggrid);
        this.photosSelected = new ArrayList<>();
        this.imageAdapter = new SecondReleaseActivity.ImageGridAdapter();
        this.aroundpubImggrid.setAdapter(this.imageAdapter);
        this.aroundpubImggrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With fewer than 9 photos the grid has one extra cell at index size, which opens
                // the picker. Any other cell opens the preview at that photo. For example, with 3
                // photos, position 3 picks and positions 0 to 2 preview.
                if ((photosSelected.size() < 9) && position == photosSelected.size()) {
                    // Passes the current selection so the picker starts with it checked; request
                    // code 233 is one of the codes onActivityResult accepts.
                    PhotoPicker.builder()
                            .setSelected(photosSelected)
                            .setPhotoCount(9)
                            .setPreviewEnabled(true)
                            .setShowCamera(true)
                            .setRequestCode(233)
                            .start(SecondReleaseActivity.this);
                } else {
                    PhotoPreview.builder()
                            .setShowDeleteButton(true)
                            .setCurrentItem(position)
                            .setPhotos(photosSelected)
                            .start(SecondReleaseActivity.this);
                }

            }
        });

        typeView= LayoutInflater.from(this).inflate(R.layout.popowindows_second,null);

        // Shows a numeric keypad with a decimal point; CashierInputFilter still checks every edit,
        // because the keypad alone does not stop a second point or extra decimals.
        moneyEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        InputFilter[] filters = {new CashierInputFilter()} ;
        moneyEdit.setFilters(filters);
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Highlights the price label only while the price field has text.
                if(editable.length()>0){
                    moneyTv.setTextColor(getResources().getColor(R.color.colorPrimary));

                }else{
                    moneyTv.setTextColor(getResources().getColor(R.color.gray));
                }
            }
        });

        // Full screen width and as tall as its content; the popup opens below the category label.
        popupWindow = new PopupWindow(typeView,WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // A background is set so that, together with outside-touchable and focusable, a tap
        // outside closes the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        all=(TextView)typeView.findViewById(R.id.all);
        // The popup's first option is relabelled 其他 and maps to category 9, and the separate
        // "other" option is hidden. As a result, 9 is the only id for 其他.
        all.setText("其他");
        shouji=(TextView)typeView.findViewById(R.id.shouji);
        jiaju=(TextView)typeView.findViewById(R.id.jiaJu);
        jiajuyongpin=(TextView)typeView.findViewById(R.id.jiaJuYongPin);
        muying=(TextView)typeView.findViewById(R.id.muYing);
        chongwu=(TextView)typeView.findViewById(R.id.chongWu);
        fangwu=(TextView)typeView.findViewById(R.id.fangWu);
        dianpu=(TextView)typeView.findViewById(R.id.dianPu);
        jiaotong=(TextView)typeView.findViewById(R.id.jiaoTong);
        other=(TextView)typeView.findViewById(R.id.other);
        other.setVisibility(View.INVISIBLE);

        jiedao=(TextView)findViewById(R.id.jieDao);
        shequ=(TextView)findViewById(R.id.sheQu);
        // Street and community names and the street id come from the "depart" preferences; if a
        // key is missing, the view gets null text.
        SharedPreferences sp= getSharedPreferences("depart",MODE_PRIVATE);
        String jiedaoname=sp.getString("jiedao",null);
        String shequname=sp.getString("shequ",null);
        jiedaoid=sp.getString("jiedaoid",null);
        jiedao.setText(jiedaoname);
        shequ.setText(shequname);

        // Each option sets both the label text and categoryid, then closes the popup. Submission
        // checks the label text, so the two must stay in step.
        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classification.setText("其他");
                categoryid=9;
                popupWindow.dismiss();
            }
        });

        shouji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classification.setText("手机数码");
                categoryid=1;
                popupWindow.dismiss();
            }
        });
        jiaju.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classification.setText("家具家电");
                categoryid=2;
                popupWindow.dismiss();
            }
        });
        jiajuyongpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classification.setText("家居用品");
                categoryid=3;
                popupWindow.dismiss();
            }
        });
        muying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classification.setText("母婴用品");
                categoryid=4;
                popupWindow.dismiss();
            }
        });
        chongwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classification.setText("宠物用品");
                categoryid=5;
                popupWindow.dismiss();
            }
        });
        fangwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classification.setText("房屋租售");
                categoryid=6;
                popupWindow.dismiss();
            }
        });
        dianpu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classification.setText("店铺转让");
                categoryid=7;
                popupWindow.dismiss();
            }
        });
        jiaotong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                classification.setText("交通工具");
                categoryid=8;
                popupWindow.dismiss();
            }
        });

        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        classification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label toggles the popup: a tap while it is open closes it.
                if(popupWindow.isShowing()){
                    popupWindow.dismiss();
                }else{
                    popupWindow.showAsDropDown(view);
                }

            }
        });

        businessPreference=getSharedPreferences("business",MODE_PRIVATE);
        userPreferences=getSharedPreferences("user",MODE_PRIVATE);
        qunzhongPreferences=getSharedPreferences("qunzhong",Context.MODE_PRIVATE);
        // Login sources are tried in a fixed order: business first, then "user", then "qunzhong".
        // Each branch tests one key but reads the id from another. For example, a "user" login is
        // detected by "username" and the id is taken from "userid".
        if(businessPreference.getString("businessid",null)!=null){
            userid= businessPreference.getString("businessid",null);
            shenfen="shanghu";
        }else if(userPreferences.getString("username",null)!=null){
            userid=userPreferences.getString("userid",null);
            shenfen="dangyuan";
        }else if(qunzhongPreferences.getString("username",null)!=null){
            userid=qunzhongPreferences.getString("id",null);
            shenfen="qunzhong";
        }
    }

    /**
     * Used only after a permission result; unlike the grid's picker it passes no current
     * selection, disables preview and uses the permission request code as its result code.
     */
    private void openPhotoPicker(int requestTag) {
        PhotoPicker.builder()
                .setRequestCode(requestTag)
                .setPhotoCount(9)
                .setGridColumnCount(3)
                .setPreviewEnabled(false)
                .setShowCamera(true)
                .start(SecondReleaseActivity.this);
    }

    /**
     * 选中图片回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Results with request code 233 or 666 replace photosSelected with the returned list.
            // notifyDataSetChanged then redraws the grid from the new list, because the adapter
            // reads the field directly.
            if (requestCode == 233 || requestCode == 666) {
                photosSelected = data.getStringArrayListExtra("SELECTED_PHOTOS");
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the first grant result is checked; if it was granted, the picker opens with the
        // same request code.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openPhotoPicker(requestCode);
        } else {
            Toast.makeText(this, "无法获取读取相册和相机的权限", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Upload keys by photo index: photo i is sent as photos[i]. There are nine keys, matching the
     * picker limit of 9.
     */
    String [] photos={"img1","img2","img3","img4","img5","img6","img7","img8","img9"};
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.faBuBt:
                // Checks run in this order and stop at the first failure with its message. The
                // address is not required. The category check relies on the label text, not on
                // categoryid.
                if(TextUtils.isEmpty(classification.getText())){
                    Toast.makeText(this,"请选择分类",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(titleEdit.getText())){
                    Toast.makeText(this,"请填写标题",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(briefEdit.getText())){
                    Toast.makeText(this,"请填写内容介绍",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(moneyEdit.getText())){
                    Toast.makeText(this,"请填写价格",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(nameEdit.getText())){
                    Toast.makeText(this,"请填写姓名",Toast.LENGTH_SHORT).show();
                }else if(TextUtils.isEmpty(phoneEdit.getText())){
                    Toast.makeText(this,"请填写手机号",Toast.LENGTH_SHORT).show();
                }else if(photosSelected.size()==0){
                    Toast.makeText(this,"请选择图片",Toast.LENGTH_SHORT).show();
                }else if(photosSelected.size()<3){
                    Toast.makeText(this,"请最少选择3张图片",Toast.LENGTH_SHORT).show();
                }else{
                    SecondRelease();
                }
                break;
        }

    }

    class ImageGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // One cell per photo plus an add cell; once 9 photos are chosen, the add cell
            // disappears. For example, 4 photos give 5 cells and 9 photos give 9.
            return (photosSelected.size() < 9) ? photosSelected.size() + 1 : 9;
        }

        @Override
        public Object getItem(int position) {
            return photosSelected.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Recycled cells are reused as they are; new ones are square image views filling their
            // grid slot.
            if (view == null) {
                SquareImageView iv = new SquareImageView(SecondReleaseActivity.this);
                iv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                view = iv;
            }

            // Every cell is reloaded, including recycled ones, so a reused view never keeps an old
            // picture. The cell just past the photos shows the add image.
            if (position < photosSelected.size()) {
                Glide.with(SecondReleaseActivity.this)
                        .load(photosSelected.get(position))
                        .centerCrop()
                        .into((ImageView) view);
            } else {
                Glide.with(SecondReleaseActivity.this)
                        .load(R.mipmap.image_choice)
                        .centerCrop()
                        .into((ImageView) view);
            }
            return view;
        }
    }

    private  void SecondRelease(){
        // Text fields go in one map and photo paths in another; regShanghu receives both together
        // with the endpoint path.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("uid",userid);
        params.put("shenfen",shenfen);
        params.put("categoryid", String.valueOf(categoryid));
        params.put("title", titleEdit.getText().toString());
        params.put("info", briefEdit.getText().toString());
        params.put("name", nameEdit.getText().toString());
        params.put("addr", addressEdit.getText().toString());
        params.put("tel", phoneEdit.getText().toString());
        params.put("price", moneyEdit.getText().toString());

        HashMap<String, String> fileparams = new HashMap<String, String>();
        // Keys follow list order, so the first photo is img1, the second img2, and so on.
        for (int i = 0; i < photosSelected.size(); i++) {
            fileparams.put(photos[i],photosSelected.get(i));
        }

        // The dialog stays up until one of the two callbacks dismisses it.
        final MyProgressDialog progressDialog = new MyProgressDialog(this, R.style.ProgressDialog);
        progressDialog.setMessageText("正在刷新...");
        progressDialog.show();
        HttpClient.getInstance(this).regShanghu(SECOND_RELEASE, params, fileparams, new HttpHandler() {
            @Override
            public void onHttpSuccess(String response) {
                super.onHttpSuccess(response);
                // getAsJsonObject throws if the response is not a JSON object; in that case finish
                // and the dismissal below are never reached.
                new JsonParser().parse(response).getAsJsonObject();
                // finish is called before the dialog is dismissed; both only take effect once this
                // callback returns.
                finish();
                progressDialog.dismiss();
                Toast.makeText(SecondReleaseActivity.this, "发布信息成功", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onHttpError(String error) {
                super.onHttpError(error);
                // On error the activity stays open with all input kept, so the user can submit
                // again.
                progressDialog.dismiss();
                Toast.makeText(SecondReleaseActivity.this, "发布信息失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Price input filter: digits and at most one decimal point, no more than two digits after it,
     * no leading point, a leading 0 followed only by a point, and a value no larger than
     * Integer.MAX_VALUE.
     */
    class CashierInputFilter implements InputFilter {
        Pattern mPattern;
        private static final String POINTER = ".";
        private static final String ZERO = "0";
        private static final int POINTER_LENGTH = 2;
        private static final int MAX_VALUE = Integer.MAX_VALUE;

        public CashierInputFilter() {
            // Matches zero or more digits or points, so the whole inserted text must consist of
            // those characters.
            mPattern = Pattern.compile("([0-9]|\\.)*");
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String sourceText = source.toString();
            String destText = dest.toString();

            //验证删除等按键
            if (TextUtils.isEmpty(sourceText)) {
                // Empty source means a deletion; returning "" lets the removed range be replaced
                // by nothing.
                return "";
            }

            //验证非数字或者小数点的情况
            Matcher matcher = mPattern.matcher(source);
            // Once the field has a point, input containing another point is refused.
            if (destText.contains(POINTER)) {
                if (!matcher.matches()) {
                    return "";
                } else {
                    if (sourceText.contains(POINTER)) {  //已经输入小数点的情况下，只能输入数字
                        return "";
                    }

                    //验证小数点精度，保证小数点后只能输入两位
                    int index = destText.indexOf(POINTER);
                    // Distance from the point to the end of the edited range. With "12.34" and the
                    // cursor at the end, dend is 5 and the point is at 2, so length 3 refuses a
                    // third decimal. With "12.3", length 2 allows "12.34".
                    int length = dend - index;
                    if (length > POINTER_LENGTH) {
                        // For an insertion dstart equals dend, so this returns "" and the typed
                        // text is dropped.
                        return dest.subSequence(dstart, dend);
                    }
                }
            } else {
                //没有输入小数点的情况下，只能输入小数点和数字，但首位不能输入小数点，首位为0时只能接小数点
                if (!matcher.matches()) {
                    return "";
                } else {
                    // A point cannot be the first character: "." into an empty field is refused.
                    if ((POINTER.equals(source.toString())) && TextUtils.isEmpty(destText)) {
                        return "";
                    }
                    // A lone leading 0 accepts only a point: "0" then "5" is refused, while "0"
                    // then "." gives "0.".
                    if ((!POINTER.equals(source.toString())) && (ZERO.equals(destText))) {
                        return "";
                    }
                }
            }

            //验证输入金额大小
            double sumText = Double.parseDouble(destText + sourceText);
            // The value is built as existing text followed by new text, whatever the cursor
            // position. For example, "2147483647" plus "0" reads as 21474836470, which exceeds the
            // limit and is refused.
            if (sumText > MAX_VALUE) {
                return dest.subSequence(dstart, dend);
            }
            // Accepted input is the replaced range plus the new text; for a plain insertion the
            // range is empty, so only the typed text is added.
            return dest.subSequence(dstart, dend) + sourceText;//输入可以
        }
    }

}
