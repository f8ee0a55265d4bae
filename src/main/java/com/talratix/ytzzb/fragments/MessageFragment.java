/*
 * Shows the account screen for whichever role is stored on the device: a login form, a "user"
 * profile, a business profile, or a "qunzhong" profile. Each role keeps its data in its own
 * SharedPreferences file. A login or refresh for one role clears the other two files. Every login,
 * logout and successful refresh sends a "login_success" broadcast whose int "role" extra matches
 * the TYPE_ constants. The fragment's own receiver catches that broadcast and either swaps the
 * visible layout through changeToView or redraws the current one from preferences. Server
 * refreshes for the user and business roles run from the init methods and from onResume. The
 * refreshUser and refreshBusiness flags keep those refreshes from overlapping.
 */
package com.talratix.ytzzb.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talratix.ytzzb.R;
import com.talratix.ytzzb.ZZBApplication;
import com.talratix.ytzzb.activities.ActiveDetailActivity;
import com.talratix.ytzzb.activities.DangyuanRegistActivity;
import com.talratix.ytzzb.activities.EditUserInfoActivity;
import com.talratix.ytzzb.activities.ForgetActivity;
import com.talratix.ytzzb.activities.JifenPaimingActivity;
import com.talratix.ytzzb.activities.LoginActivity;
import com.talratix.ytzzb.activities.MessageActivity;
import com.talratix.ytzzb.activities.MyXiangmuActivity;
import com.talratix.ytzzb.activities.OldActivesActivity;
import com.talratix.ytzzb.activities.QunzhongRegActivity;
import com.talratix.ytzzb.activities.SettingsActivity;
import com.talratix.ytzzb.activities.ShanghuEdit1Activity;
import com.talratix.ytzzb.activities.ShanghuInfoActivity;
import com.talratix.ytzzb.entities.ActiveEntity;
import com.talratix.ytzzb.entities.FenshuEntity;
import com.talratix.ytzzb.entities.QunzhongEntity;
import com.talratix.ytzzb.entities.ShanghuEntity;
import com.talratix.ytzzb.entities.UserEntity;
import com.talratix.ytzzb.http.HttpClient;
import com.talratix.ytzzb.http.HttpHandler;
import com.talratix.ytzzb.utils.DensityUtil;
import com.talratix.ytzzb.widget.MyProgressDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Four sibling layouts in fragment_userinfo share one root view. Exactly one of them is made
 * visible by the init method for the current role. The view fields of the other roles stay null
 * until their init method has run once.
 */
public class MessageFragment extends Fragment {
	
	//////////////社区党员////////////////////////////
	
	LinearLayout  xiaoxiView, xiangmuView;
	RelativeLayout editButton, logoutButton, qunButton;
	TextView nameView, dianhuaView, zhiwuView, danweiView, shenfenzhengView, dizhiView;
	TextView jifenView, monthjifenView, jifenpaimingView;
	LinearLayout  departLayout;
	TextView departName1, departName2;
	
	////////////////商户/////////////////////////////
	TextView headstatusView, headtitleView;
	RelativeLayout headimgLayout;
	RelativeLayout oldActivesLayout;
	ListView currentActiveList ;
	ListView oldActivesList;
	RelativeLayout shanghuLogout, jiaoliuqunLayout;
	//////////////群众////////////////////////////////
	TextView accountView, nameView1;
	TextView idcardView, telView,workView;
	TextView addressView, shequView,sexView;
	Button qunzhongeditButton, qunzhonglogoutButton;

	//////////////////////////////////////////////////////////

	final String JIFEN_PAIMING = "User/personCreditRankInZhibu";//支部排名

	final String GET_JIFEN = "User/getcredit";//积分

	final String CURRENT_ACTIVE = "SJhuodong/geton";//当前活动

	final String HISTORY_ACTIVE = "SJhuodong/getold";//历史活动

	final String BUSINESS_INFO_URL = "Shanghu/getinfo";//商户信息

	/**
	 * Role codes. TYPE_USER, TYPE_BUSINESS and TYPE_QUNZHONG are the same numbers sent as the
	 * "role" extra of login_success, so the receiver compares that extra straight against
	 * currentRole. TYPE_NONE is only set locally; no broadcast in this code carries it.
	 */
	final int TYPE_NONE = -1;

	final int TYPE_USER = 0;

	final int TYPE_BUSINESS = 1;
	final int TYPE_QUNZHONG = 2;

	/**
	 * Passed unchanged as the "businessstatus" extra when the business header is tapped.
	 */
	int businessStatus = 0; // 商户认证状态
	/**
	 * One login endpoint per role. checkLogin picks among them by noneRole: 0 posts
	 * USER_LOGIN_URL, 1 posts BUSINESS_LOGIN_URL, 2 posts QUNZHONG_LOGIN_URL.
	 */
	final String USER_LOGIN_URL = "User/checklogin";

	final String BUSINESS_LOGIN_URL = "Shanghu/checklogin";
	
	final String QUNZHONG_LOGIN_URL = "User/personLogin";

	View rootView;
	LayoutInflater inflater;
	/**
	 * The role whose layout is on screen. changeToView sets it before building the layout, so
	 * broadcasts sent during that build already compare against the new role.
	 */
	int currentRole;
	/**
	 * Preference files named "business", "user" and "qunzhong". The presence of "businessid" or
	 * "username" in them decides the role at creation, and each login or refresh wipes the files
	 * of the other roles.
	 */
	SharedPreferences businessPreference;
	SharedPreferences userPreferences;
	SharedPreferences qunzhongPreferences;	
	TextView noUserView;
	/*
	 * 未登录状态的view start
	 */
	Button registerButton, confirmButton;
	EditText usernameView;
	EditText passwordView;
	MyProgressDialog progressDialog;
	/**
	 * Role picked on the login form, numbered like the TYPE_ constants. The second radio button
	 * (login_role1) maps to 2 and the third (login_role2) maps to 1, so the button order and the
	 * code order differ.
	 */
	int noneRole = 0;
	TextView summaryView;//角色描述
	TextView forgetView;//忘记密码
	RadioGroup roleGroup;
	
	/*
	 * 未登录状态的view end
	 */

	public MessageFragment() {
		super();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		// Kept so HuodongAdapter.getView can inflate list rows after onCreateView returns.
		this.inflater = inflater;
		// Registered on every view creation and paired with the unregister in onDestroyView.
		// Because this fragment also sends "login_success", its own login, logout and refresh
		// actions come back through the receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("login_success");
		getActivity().registerReceiver(receiver, filter);

		// Inflated without a parent, so the layout is not attached here; the returned view is
		// attached by the fragment machinery.
		rootView = inflater.inflate(R.layout.fragment_userinfo, null);
		ImageView navRight = (ImageView) rootView
				.findViewById(R.id.header_right_btn);
		navRight.setImageResource(R.mipmap.nav_setting);
		navRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), SettingsActivity.class);
				startActivity(intent);
			}
		});
		businessPreference = getActivity().getSharedPreferences("business",
				Context.MODE_PRIVATE);
		userPreferences = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		qunzhongPreferences = getActivity().getSharedPreferences("qunzhong", 
				Context.MODE_PRIVATE);
		// Detection order matters when more than one file holds data: a stored "businessid" wins
		// over a user "username", which wins over a "qunzhong" "username". Only when none is set
		// does the login form appear.
		if (businessPreference.getString("businessid", null) != null) {// 商户
			currentRole = TYPE_BUSINESS;
			initBusinessView();
		} else if (userPreferences.getString("username", null) != null) {// 党员
			currentRole = TYPE_USER;
			initUserView();
		} else if (qunzhongPreferences.getString("username", null) != null) {// 群众
			currentRole = TYPE_QUNZHONG;
			initQunzhongView();
		
		}

		else {
			currentRole = TYPE_NONE;
			initNoneView();
		}

		return rootView;

	}

	/**
	 * Builds the login form. Each call makes a fresh progress dialog and re-attaches listeners, so
	 * calling it again after a logout resets the form to the first role.
	 */
	private void initNoneView() {

		rootView.findViewById(R.id.fragment_userinfo_nonelayout).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.fragment_userinfo_businesslayout).setVisibility(View.GONE);
		rootView.findViewById(R.id.fragment_userinfo_qunzhonglayout).setVisibility(View.GONE);
		rootView.findViewById(R.id.fragment_userinfo_dangyuanlayout).setVisibility(View.GONE);
		((TextView)rootView.findViewById(R.id.header_title)).setText("个人信息");
		
		progressDialog = new MyProgressDialog(getActivity(),R.style.ProgressDialog);
		progressDialog.setMessageText("正在加载...");
		summaryView = (TextView) rootView.findViewById(R.id.login_summary);
		forgetView = (TextView) rootView.findViewById(R.id.login_forget);
		forgetView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), ForgetActivity.class);
				startActivity(intent);
			}
		});
		
		///////////身份选择///////////
		roleGroup = (RadioGroup) rootView.findViewById(R.id.login_role_layout);
		// check() runs before the listener is attached, so it does not fire the listener. noneRole
		// is therefore reset by hand to match the checked button, and the summary text keeps
		// whatever the layout or an earlier selection left there.
		roleGroup.check(R.id.login_role0);
		noneRole = 0;
		roleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Example: tapping login_role2 sets noneRole to 1, so the register button opens
				// the business form and confirm posts to BUSINESS_LOGIN_URL.
				switch (checkedId) {
					case R.id.login_role0:
						noneRole = 0;
						summaryView.setText("·仅党员可进行注册学习，已注册的党员请使用用户名和密码登录");
						break;
					case R.id.login_role1:
						noneRole = 2;
						summaryView.setText("");
						break;
					case R.id.login_role2:
						noneRole = 1;
						summaryView.setText("·注册通过审核后，可参与商户功能");
						break;
				}
			}
		});
		///////////输入框////////////
		usernameView = (EditText) rootView
				.findViewById(R.id.login_username_tv);
		passwordView = (EditText) rootView
				.findViewById(R.id.login_password_tv);


		registerButton = (Button) rootView.findViewById(R.id.login_register);
		confirmButton = (Button) rootView.findViewById(R.id.login_confirm);


		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The request code passed to startActivityForResult equals noneRole, so a result
				// handler could tell which registration screen returned.
				if (noneRole == 0) {

					Intent intent = new Intent();
					intent.setClass(getActivity(), DangyuanRegistActivity.class);
					startActivityForResult(intent, 0);
				} else if (noneRole == 1){

					Intent intent = new Intent();
					intent.setClass(getActivity(), ShanghuEdit1Activity.class);
					startActivityForResult(intent, 1);
				}
				else if(noneRole == 2){
					Intent intent = new Intent();
					intent.setClass(getActivity(), QunzhongRegActivity.class);
					startActivityForResult(intent, 2);
				}
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Empty account or password fields stop here with a toast, so no request is sent
				// and the progress dialog is never shown.
				if (usernameView.getText() == null
						|| usernameView.getText().toString().length() == 0) {

					Toast.makeText(getActivity(), "请输入账号",
							Toast.LENGTH_LONG).show();
					return;
				}
				if (passwordView.getText() == null
						|| passwordView.getText().toString().length() == 0) {

					Toast.makeText(getActivity(), "请输入密码",
							Toast.LENGTH_LONG).show();

					return;
				}

				checkLogin(usernameView.getText().toString(), passwordView
						.getText().toString());
			}
		});

	}

	/**
	 * Posts the credentials to the endpoint for noneRole; any value other than 0, 1 or 2 does
	 * nothing. On success the returned profile is written to that role's preference file, the
	 * other two files are cleared, and login_success is broadcast so the receiver swaps the
	 * layout.
	 */
	private void checkLogin(final String username, String password) {

		if (noneRole == 0) {

			// 判断是普通用户
			progressDialog.show();
			HashMap<String, String> params = new HashMap<>();
			params.put("username", username);
			params.put("password", password);
			// The push client id is read from the "push" preferences and sent only when one is
			// stored; only the user login includes it.
			String client = getActivity().getSharedPreferences("push", Context.MODE_PRIVATE).getString("clientid", null);
			if (client != null) {
				params.put("clientid", client);
			}
			HttpClient.getInstance(getActivity()).post(USER_LOGIN_URL, params,
					new HttpHandler() {
						@Override
						public void onHttpSuccess(String response) {
							super.onHttpSuccess(response);
							progressDialog.dismiss();
							// The response must be a JSON object with an integer "status". When
							// status is 1 the profile object is read; any other status shows the
							// server's "info" text in a toast.
							JsonObject jsonObject = new JsonParser()
									.parse(response).getAsJsonObject();
							if (jsonObject.get("status").getAsInt() == 1) {
								UserEntity userEntity = new Gson().fromJson(
										jsonObject.get("user").getAsJsonObject(),
										UserEntity.class);
								SharedPreferences userPreferences = getActivity()
										.getSharedPreferences("user",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = userPreferences
										.edit();
								// The typed username is stored rather than one from the server
								// entity; the other fields come from the parsed UserEntity.
								editor.putString("username", username);
								editor.putString("zhibuid", userEntity.getZhibuid());
								editor.putString("userid", userEntity.getId());
								editor.putString("name", userEntity.getName());
								editor.putString("idnum", userEntity.getIdnumber());
								editor.putString("tel", userEntity.getTel());
								editor.putString("danwei", userEntity.getWorkunit());
								editor.putString("zhiwu", userEntity.getZhiwu());
								editor.putString("address", userEntity.getAddress());
								editor.putString("zhibuname", userEntity.getZhibuname());
								editor.putString("parentzhibuname", userEntity.getParentzhibuname());
								editor.putString("shequid", userEntity.getShequid());
								editor.putString("token", userEntity.getToken());
								editor.putString("type", userEntity.getType());
								editor.putString("shequname", userEntity.getShequname());
								editor.commit();

								// The other two role files are emptied so that onCreateView's
								// detection order finds only the user role on the next start.
								SharedPreferences shanghuPreferences = getActivity()
										.getSharedPreferences("business",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor shanghueditor = shanghuPreferences
										.edit();
								shanghueditor.clear().commit();
								
								SharedPreferences qunzhongPreference = getActivity()
										.getSharedPreferences("qunzhong",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor qunzhongeditor = qunzhongPreference
										.edit();
								qunzhongeditor.clear().commit();
								
								// Connects the instant-messaging client once the user's token is
								// stored, since the group chat button depends on that connection.
								ZZBApplication.getInstance().connectIM();
								Toast.makeText(getActivity(),
										"登录成功",
										Toast.LENGTH_LONG).show();
								// With the login form showing, currentRole is TYPE_NONE (-1),
								// which differs from 0. The receiver therefore calls
								// changeToView(TYPE_USER), and that builds the user layout and
								// starts its server refresh.
								Intent intent = new Intent("login_success");
								intent.putExtra("role",0);

								getActivity().sendBroadcast(intent);
								// Clears the form so it comes back empty if this role later logs
								// out and initNoneView shows it again.
								if (usernameView != null) {
									usernameView.setText(null);
								}
								if (passwordView != null) {
									passwordView.setText(null);
								}

							} else {
								Toast.makeText(getActivity(),
										jsonObject.get("info").getAsString(),
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onHttpError(String error) {
							super.onHttpError(error);
							progressDialog.dismiss();
							Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
						}
					});
		} else if(noneRole == 1){
			// 判断是商户
			progressDialog.show();

			// Business login sends only username and password.
			HashMap<String, String> params = new HashMap<>();
			params.put("username", username);
			params.put("password", password);

			HttpClient.getInstance(getActivity()).post(BUSINESS_LOGIN_URL,
					params, new HttpHandler() {

						@Override
						public void onHttpSuccess(String response) {
							super.onHttpSuccess(response);
							progressDialog.dismiss();

							JsonObject jsonObject = new JsonParser()
									.parse(response).getAsJsonObject();

							if (jsonObject.get("status").getAsInt() == 1) {
								ShanghuEntity shanghuEntity = new Gson()
										.fromJson(
												jsonObject.get("shanghu")
														.getAsJsonObject(),
												ShanghuEntity.class);

								SharedPreferences shanghuPreference = getActivity()
										.getSharedPreferences("business",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = shanghuPreference
										.edit();
								// Keys written here are the ones read later by refreshBusinessInfo
								// ("name", "cover"), getBusinessActives ("shequid") and the group
								// chat button ("groupId", "token", "businessid"). Renaming one
								// means changing the readers too.
								editor.putString("businessid",
										shanghuEntity.getId());
								editor.putString("username",
										shanghuEntity.getUsername());
								editor.putString("name",
										shanghuEntity.getName());
								editor.putString("tel", shanghuEntity.getTel());
								editor.putString("type",
										shanghuEntity.getHangyeid());
								editor.putString("address",
										shanghuEntity.getAddress());
								editor.putString("lat",
										shanghuEntity.getLatitude());
								editor.putString("lon",
										shanghuEntity.getLongitude());
								editor.putString("zhizhao",
										shanghuEntity.getZhizhaoimg());
								editor.putString("idcard1",
										shanghuEntity.getFarenimga());
								editor.putString("idcard2",
										shanghuEntity.getFarenimgb());
								editor.putString("ditu",
										shanghuEntity.getAddrimg());
								editor.putString("tese", shanghuEntity.getTese());
								editor.putString("detail",
										shanghuEntity.getDetail());
								editor.putString("pic1", shanghuEntity.getPic1());
								editor.putString("pic2", shanghuEntity.getPic2());
								editor.putString("pic3", shanghuEntity.getPic3());
								editor.putString("pic4", shanghuEntity.getPic4());
								editor.putString("pic5", shanghuEntity.getPic5());
								editor.putString("cover", shanghuEntity.getCover());
								editor.putString("status",
										shanghuEntity.getStatus());
								editor.putString("shequid",
										shanghuEntity.getShequid());
								editor.putString("shequname", shanghuEntity.getShequname());
								editor.putString("token",
										shanghuEntity.getToken());
								editor.putString("groupId", shanghuEntity.getGroupId());
								editor.commit();
								
								SharedPreferences userPreference = getActivity()
										.getSharedPreferences("user",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor usereditor = userPreference
										.edit();
								usereditor.clear().commit();
								
								SharedPreferences qunzhongPreference = getActivity()
										.getSharedPreferences("qunzhong",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor qunzhongeditor = qunzhongPreference
										.edit();
								qunzhongeditor.clear().commit();

								// Role 1 differs from TYPE_NONE, so the receiver builds the
								// business layout. That runs updateBusinessStatus, which refetches
								// the same profile from the server.
								ZZBApplication.getInstance().connectIM();
								Intent intent = new Intent("login_success");
								intent.putExtra("role",1);
								getActivity()
										.sendBroadcast(intent);
								
							} else {
								progressDialog.dismiss();
								Toast.makeText(getActivity(),
										jsonObject.get("info").getAsString(),
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onHttpError(String error) {
							super.onHttpError(error);
							progressDialog.dismiss();
							Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
						}
					});
		}else if(noneRole == 2){
			// 判断是群众
			progressDialog.show();
			// The qunzhong login stores the profile and clears the other files like the others,
			// but does not call connectIM.
			HashMap<String, String> params = new HashMap<>();
			params.put("username", username);
			params.put("password", password);
			HttpClient.getInstance(getActivity()).post(QUNZHONG_LOGIN_URL, params,
					new HttpHandler() {
						@Override
						public void onHttpSuccess(String response) {
							super.onHttpSuccess(response);
							progressDialog.dismiss();
							JsonObject jsonObject = new JsonParser()
									.parse(response).getAsJsonObject();
							if (jsonObject.get("status").getAsInt() == 1) {
								QunzhongEntity userEntity = new Gson().fromJson(
										jsonObject.get("user").getAsJsonObject(),
										QunzhongEntity.class);
								SharedPreferences qunzhongPreference = getActivity()
										.getSharedPreferences("qunzhong",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = qunzhongPreference
										.edit();
								// The ID number is stored under "idcard" and the street name under
								// "jiedaoname"; refreshQunzhongInfo reads exactly these keys.
								editor.putString("id", userEntity.getId());
								editor.putString("username", userEntity.getUsername());
								editor.putString("name", userEntity.getName());
								editor.putString("tel", userEntity.getTel());
								editor.putString("address", userEntity.getAddress());
								editor.putString("shequid", userEntity.getShequid());
								editor.putString("shequname", userEntity.getShequname());
								editor.putString("idcard", userEntity.getIdnumber());
								editor.putString("jiedaoid", userEntity.getJiedaoid());
								editor.putString("jiedaoname", userEntity.getJiedaoname());
								editor.putString("sex", userEntity.getSex());
								editor.putString("work", userEntity.getWork());
								editor.commit();

								SharedPreferences userPreferences = getActivity()
										.getSharedPreferences("user",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor usereditor = userPreferences
										.edit();
								usereditor.clear().commit();

								SharedPreferences shanghuPreferences = getActivity()
										.getSharedPreferences("business",
												Context.MODE_PRIVATE);
								SharedPreferences.Editor shanghueditor = shanghuPreferences
										.edit();
								shanghueditor.clear().commit();

								Intent intent = new Intent("login_success");
								intent.putExtra("role",2);

								getActivity().sendBroadcast(intent);
								
							} else {
								progressDialog.dismiss();
								Toast.makeText(getActivity(),
										jsonObject.get("info").getAsString(),
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onHttpError(String error) {
							super.onHttpError(error);
							progressDialog.dismiss();
							Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
						}
					});
		}
	}

	/**
	 * Builds the "user" layout, wires its buttons, and ends with updateUserInfo, which fetches the
	 * latest profile from the server.
	 */
	private void initUserView() {

		rootView.findViewById(R.id.fragment_userinfo_nonelayout).setVisibility(View.GONE);
		rootView.findViewById(R.id.fragment_userinfo_businesslayout).setVisibility(View.GONE);
		rootView.findViewById(R.id.fragment_userinfo_qunzhonglayout).setVisibility(View.GONE);
		rootView.findViewById(R.id.fragment_userinfo_dangyuanlayout).setVisibility(View.VISIBLE);
		
		((TextView)rootView.findViewById(R.id.header_title)).setText("个人信息");
		
		departName1 = (TextView) rootView.findViewById(R.id.fragment_userinfo_depart_name1);
		departName2 = (TextView) rootView.findViewById(R.id.fragment_userinfo_depart_name2);
		noUserView = (TextView)rootView.findViewById(R.id.fragment_userinfo_nouser);
		// Shown by updateUserInfo when the stored name or zhibuid is missing; tapping it opens the
		// login screen.
		noUserView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), LoginActivity.class);
				startActivity(intent);
			}
		});
		departLayout = (LinearLayout) rootView.findViewById(R.id.fragment_userinfo_depart_layout);
		nameView = (TextView) rootView.findViewById(R.id.fragment_userinfo_name);
		dianhuaView = (TextView) rootView.findViewById(R.id.fragment_userinfo_tel);
		zhiwuView = (TextView) rootView.findViewById(R.id.fragment_userinfo_zhifu);
		danweiView = (TextView) rootView.findViewById(R.id.fragment_userinfo_danwei);
		shenfenzhengView = (TextView) rootView.findViewById(R.id.fragment_userinfo_idnum);
		dizhiView = (TextView) rootView.findViewById(R.id.fragment_userinfo_address);
		

		xiaoxiView = (LinearLayout) rootView.findViewById(R.id.fragment_userinfo_xiaoxi);
		xiangmuView = (LinearLayout) rootView.findViewById(R.id.fragment_userinfo_xiangmu);
		editButton = (RelativeLayout) rootView.findViewById(R.id.fragment_userinfo_edit);
		qunButton = (RelativeLayout) rootView.findViewById(R.id.fragment_userinfo_qun);
		jifenView = (TextView) rootView.findViewById(R.id.fragment_userinfo_jifen);
		monthjifenView = (TextView) rootView.findViewById(R.id.fragment_userinfo_jifenmonth);
		jifenpaimingView = (TextView) rootView.findViewById(R.id.fragment_userinfo_jifenpaiming);
		logoutButton = (RelativeLayout) rootView.findViewById(R.id.fragment_userinfo_logout);

		rootView.findViewById(R.id.fragment_userinfo_jifenpaiminglayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent intent = new Intent(getActivity(), JifenPaimingActivity.class);
				startActivity(intent);
			}
		});
		///////////消息///////////////
		xiaoxiView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The message, project and edit entries all require a non-empty "userid" in the
				// user preferences; without one they show the login prompt instead of opening
				// their screen.
				String uid = userPreferences.getString("userid", null);
				if (uid == null || uid.length() == 0) {

					showLoginAlert();
					return;
				}

				Intent intent = new Intent(getActivity(),
						MessageActivity.class);
				startActivity(intent);

			}
		});
		//////////////项目/////////////

		xiangmuView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String uid = userPreferences.getString("userid", null);
				if (uid == null || uid.length() == 0) {

					showLoginAlert();
					return;
				}

				Intent intent = new Intent(getActivity(),
						MyXiangmuActivity.class);
				intent.putExtra("uid", uid);
				startActivity(intent);
			}
		});
		//////////修改个人资料////////

		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				String uid = userPreferences.getString("userid", null);
				if (uid == null || uid.length() == 0) {

					showLoginAlert();
					return;
				}
				Intent intent = new Intent(getActivity(),
						EditUserInfoActivity.class);
				intent.putExtra("modi", true);
				// Rebuilds a UserEntity from the stored fields and passes it as the "user" extra,
				// so the edit screen starts from the cached values rather than a fresh fetch.
				UserEntity userEntity = new UserEntity();
				userEntity.setId(userPreferences.getString("userid", null));
				userEntity.setAddress(userPreferences.getString("address", null));
				userEntity.setIdnumber(userPreferences.getString("idnum", null));
				userEntity.setZhiwu(userPreferences.getString("zhiwu", null));
				userEntity.setWorkunit(userPreferences.getString("danwei", null));
				userEntity.setTel(userPreferences.getString("tel", null));
				userEntity.setName(userPreferences.getString("name", null));
				userEntity.setUsername(userPreferences.getString("username", null));
				userEntity.setZhibuid(userPreferences.getString("zhibuid", null));
				userEntity.setZhibuname(userPreferences.getString("zhibuname", null));
				userEntity.setParentzhibuname(userPreferences.getString("zhibuname", null));
				userEntity.setParentzhibuname(userPreferences.getString("parentzhibuname", null));

				intent.putExtra("user", userEntity);
				startActivity(intent);
			}
		});
		////////////群////

		qunButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The chat opens only when the IM client is connected, "shequid" is non-empty and
				// "type" is "1". The group id is "groupId" followed by the shequid. Otherwise the
				// nested checks report, in order, a missing userid, a missing token, a missing
				// shequid, or a lost connection. For a lost connection the branch also reconnects.
				if (RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
						&& userPreferences
								.getString("shequid", null) != null
						&& userPreferences.getString(
								"shequid", null).length() > 0
						&& userPreferences.getString("type",	null) != null
						&& (userPreferences
								.getString("type", null).equals("1"))) {
					RongIM.getInstance().startConversation(
							getActivity(),
							io.rong.imlib.model.Conversation.ConversationType.GROUP,
							"groupId" + userPreferences.getString("shequid", null),
									userPreferences
									.getString("shequname", null)
									+ "交流群");
				} else if (userPreferences.getString("userid", null) != null
						&& 
						userPreferences.getString("userid", null).length() != 0
						) {

					if (userPreferences.getString("token", null) != null
							&& userPreferences.getString("token", null).length() != 0
							) {
						if (userPreferences
								.getString("shequid", null) != null
								&& userPreferences
										.getString("shequid", null)
										.length() != 0) {

							if (RongIM.getInstance()
									.getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {

								Toast.makeText(getActivity(),
										"通讯组件初始化失败，请稍后再试",
										Toast.LENGTH_LONG).show();
								ZZBApplication.getInstance().connectIM();
							}

						} else {

							Toast.makeText(getActivity(),
									"尚未加入商户群，请联系社区管理员加入",
									Toast.LENGTH_LONG).show();
						}

					} else {

						Toast.makeText(getActivity(),
								"您不具有进入商户群的权限",
								Toast.LENGTH_LONG).show();
					}

				} else {

					Toast.makeText(getActivity(), "获取登录信息失败，请重新登录",
							Toast.LENGTH_LONG).show();
				}

			}
		});

		///////////退出///////
		logoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Clears only the user file, then broadcasts role 0 with "out". Because
				// currentRole is already TYPE_USER, the receiver takes the same-role branch and
				// switches to the login form.
				SharedPreferences userPreferences = getActivity()
						.getSharedPreferences("user", Context.MODE_PRIVATE);
				userPreferences.edit().clear().commit();
				Intent intent = new Intent("login_success");
				intent.putExtra("role",0);
				intent.putExtra("out", true);
				getActivity().sendBroadcast(intent);
			}
		});

		updateUserInfo();
	}

	/**
	 * Sends two independent GET requests, one for the credit totals and one for the branch
	 * ranking. Neither overrides onHttpError, so on failure the views keep their previous text.
	 * With no stored userid both credit views show "--" and no request is made.
	 */
	private void checkUserJifen() {

		final String uid = userPreferences.getString("userid", null);
		if (uid == null || uid.length() == 0) {

			jifenView.setText("--");
			monthjifenView.setText("--");
			return;
		}

		HashMap<String, String> params = new HashMap<>();
		params.put("uid", uid);
		// The "month" value is sent as the fixed string given here; the response's "month" field
		// is what the monthly view shows.
		params.put("month", "13");
		HttpClient.getInstance(getActivity()).get(GET_JIFEN, params,
				new HttpHandler() {

					@Override
					public void onHttpSuccess(String response) {
						super.onHttpSuccess(response);

						JsonObject jsonObject = new JsonParser().parse(
								response).getAsJsonObject();
						jifenView.setText(jsonObject.get("credit")
								.getAsString());
						monthjifenView.setText(jsonObject.get("month")
								.getAsString());

					}

				});

		HashMap<String, String> params1 = new HashMap<>();
		params1.put("uid", uid);

		HttpClient.getInstance(getActivity()).get(JIFEN_PAIMING, params1,
				new HttpHandler() {

					@Override
					public void onHttpSuccess(String response) {
						super.onHttpSuccess(response);

						JsonObject jsonObject = new JsonParser().parse(
								response).getAsJsonObject();
						// The rank is the 1-based position of the entry whose uid equals the
						// stored userid. For example, a match at array index 2 shows "3". If no
						// entry matches, or status is not 1, the rank view is left unchanged.
						if (jsonObject.get("status").getAsInt() == 1) {

							JsonArray jsonArray = jsonObject.get("data")
									.getAsJsonArray();

							ArrayList<FenshuEntity> fenshuEntities = new ArrayList<FenshuEntity>();

							for (int i = 0; i < jsonArray.size(); i++) {

								FenshuEntity fenshuEntity = new Gson()
										.fromJson(jsonArray.get(i),
												FenshuEntity.class);
								fenshuEntities.add(fenshuEntity);

								if (uid.equals(fenshuEntity.getUid())) {

									jifenpaimingView.setText("" + (i + 1));
								}
							}
						}
					}
				});
	}

	private void updateUserInfo() {
		
		// Guards against overlapping refreshes. The flag is set just before the request and
		// cleared in both callbacks. For example, initUserView starts a refresh during
		// onCreateView, so the onResume that follows returns here, skipping the credit fetch too.
		if (refreshUser){
			return;
		}

		checkUserJifen();    
		
		String username = userPreferences.getString("name", null);
		String departID = userPreferences.getString("zhibuid", null);
		
		// A profile without a stored name or branch id is treated as incomplete. The fragment then
		// shows the noUserView link, hides the branch and group views, and skips the server
		// refresh. The credit request above has already been sent by this point.
		if (username == null || username.length() <= 0 || departID == null || departID.length() <= 0) {
			
			noUserView.setVisibility(View.VISIBLE);
			departLayout.setVisibility(View.GONE);
			qunButton.setVisibility(View.GONE);
			return;
		}
		
		// The group chat entry appears only when the stored "type" is exactly "1", the same test
		// the chat button itself applies.
		if (userPreferences.getString("type", null) != null
				&& userPreferences.getString("type", null).equals("1")) {

			qunButton.setVisibility(View.VISIBLE);
		} else {

			qunButton.setVisibility(View.GONE);
		}
		
		noUserView.setVisibility(View.GONE);
		departLayout.setVisibility(View.VISIBLE);
		
		final MyProgressDialog progressDialog = new MyProgressDialog(getActivity(),R.style.ProgressDialog);
		progressDialog.setMessageText("正在刷新...");
		progressDialog.show();
		refreshUser = true;

		HashMap<String, String> params = new HashMap<>();
		// The profile is looked up by stored display name and branch id, not by userid.
		params.put("name", username);
		params.put("zhibuid", departID);
		HttpClient.getInstance(getActivity()).get("User/getinfo", params,
				new HttpHandler(){
					@Override
					public void onHttpSuccess(String response) {
						super.onHttpSuccess(response);


						progressDialog.dismiss();
						refreshUser = false;

						JsonObject jsonObject = new JsonParser()
								.parse(response).getAsJsonObject();
						if (jsonObject.get("status").getAsInt() == 1) {
							UserEntity userEntity = new Gson().fromJson(
									jsonObject.get("user").getAsJsonObject(),
									UserEntity.class);
							SharedPreferences.Editor editor = userPreferences
									.edit();
							// The server copy overwrites every cached user field. The business and
							// qunzhong files are cleared, as after a login.
							editor.putString("username", userEntity.getUsername());
							editor.putString("zhibuid", userEntity.getZhibuid());
							editor.putString("userid", userEntity.getId());
							editor.putString("name", userEntity.getName());
							editor.putString("idnum", userEntity.getIdnumber());
							editor.putString("tel", userEntity.getTel());
							editor.putString("danwei", userEntity.getWorkunit());
							editor.putString("zhiwu", userEntity.getZhiwu());
							editor.putString("address", userEntity.getAddress());
							editor.putString("zhibuname", userEntity.getZhibuname());
							editor.putString("parentzhibuname", userEntity.getParentzhibuname());
							editor.putString("shequid", userEntity.getShequid());
							editor.putString("token", userEntity.getToken());
							editor.putString("type", userEntity.getType());
							editor.putString("shequname", userEntity.getShequname());
							editor.commit();
							
							SharedPreferences.Editor shanghueditor = businessPreference
									.edit();
							shanghueditor.clear().commit();
							
							SharedPreferences.Editor qunzhongeditor = qunzhongPreferences
									.edit();
							qunzhongeditor.clear().commit();
							
							// Both paths lead to a redraw here. The broadcast reaches the receiver
							// with currentRole TYPE_USER, which calls refreshUserInfo, and
							// refreshUserInfo is also called directly on the next line.
							Intent intent = new Intent("login_success");
							intent.putExtra("role",0);
							getActivity().sendBroadcast(intent);
							
							refreshUserInfo();
							

						} else {
							progressDialog.dismiss();
							Toast.makeText(getActivity(),
									"刷新个人信息失败",
									Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void onHttpError(String error) {
						super.onHttpError(error);
						refreshUser = false;
						progressDialog.dismiss();
						Toast.makeText(getActivity(),
								"网络错误",
								Toast.LENGTH_LONG).show();
					}
				});
	
	}

	/**
	 * Lists shared by reference with their adapters. The network callbacks mutate these same
	 * objects and then notify the adapters, so they must not be replaced without also rebuilding
	 * the adapters.
	 */
	ArrayList<ActiveEntity> oldActives, currentActivies;
	HuodongAdapter oldAdapter, currentAdapter;

	/**
	 * Builds the business layout with fresh activity lists and adapters, then calls
	 * updateBusinessStatus to fetch the profile and, through it, the activity lists.
	 */
	private void initBusinessView() {

		rootView.findViewById(R.id.fragment_userinfo_nonelayout).setVisibility(View.GONE);
		rootView.findViewById(R.id.fragment_userinfo_businesslayout).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.fragment_userinfo_qunzhonglayout).setVisibility(View.GONE);
		rootView.findViewById(R.id.fragment_userinfo_dangyuanlayout).setVisibility(View.GONE);
		
		((TextView)rootView.findViewById(R.id.header_title)).setText("商户信息");
		
		oldActives = new ArrayList<ActiveEntity>();
		currentActivies = new ArrayList<ActiveEntity>();
		currentAdapter = new HuodongAdapter(currentActivies);
		oldAdapter = new HuodongAdapter(oldActives);
		
		headstatusView = (TextView) rootView.findViewById(R.id.shanghuinfo_imgbutton);
		headstatusView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivity(),
						ShanghuInfoActivity.class);
				intent.putExtra("businessstatus", businessStatus);
				startActivity(intent);
			}
		});
		headtitleView = (TextView) rootView.findViewById(R.id.shanghuinfo_imgtitle);
		headimgLayout = (RelativeLayout) rootView.findViewById(R.id.shanghuinfo_headimg);
		currentActiveList = (ListView) rootView.findViewById(R.id.shanghuinfo_currenthuodong_list);
		currentActiveList.setAdapter(currentAdapter);
		// Passes the tapped ActiveEntity itself as an extra, so the entity type must be
		// serializable or parcelable for putExtra to accept it. The "now" flag separates current
		// activities from past ones.
		currentActiveList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), ActiveDetailActivity.class);
				intent.putExtra("active", currentActivies.get(position));
				intent.putExtra("now", true);
				startActivity(intent);
			}
		});
		oldActivesLayout = (RelativeLayout) rootView.findViewById(R.id.shanghuinfo_oldhuodong_layout);
		oldActivesLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Opens the full history for the community stored under "shequid"; the inline list
				// below only holds the first page of three.
				String shequid = businessPreference.getString(
						"shequid", null);
				Intent intent = new Intent(getActivity(),
						OldActivesActivity.class);
				intent.putExtra("shequid", shequid);
				intent.putExtra("title", "往期活动");
				startActivity(intent);
			}
		});
		oldActivesList = (ListView) rootView.findViewById(R.id.shanghuinfo_huodong_list);
		oldActivesList.setAdapter(oldAdapter);
		oldActivesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), ActiveDetailActivity.class);
				intent.putExtra("active", oldActives.get(position));
				intent.putExtra("now", false);
				startActivity(intent);

			}
		});
		jiaoliuqunLayout = (RelativeLayout) rootView.findViewById(R.id.shanghuinfo_qun_btn);
		jiaoliuqunLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Unlike the user role, the business group id comes straight from the stored
				// "groupId". When that id is missing or the client is not connected, the nested
				// checks report, in order, no login, no token, no group, or a lost connection; a
				// lost connection also triggers a reconnect.
				if (RongIM.getInstance().getCurrentConnectionStatus() == RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED
						&& businessPreference
								.getString("groupId", null) != null
						&& businessPreference.getString("groupId",null).length() > 0) {
					RongIM.getInstance().startConversation(
							getActivity(),
							io.rong.imlib.model.Conversation.ConversationType.GROUP,
							businessPreference.getString("groupId", null),
									businessPreference
									.getString("shequname", null)
									+ "交流群");
				} else if (businessPreference.getString("businessid",null) != null
						&& businessPreference.getString(
								"businessid", null).length() != 0) {

					if (businessPreference.getString("token", null) != null
							&& businessPreference.getString("token", null).length() != 0) {

						if (businessPreference
										.getString("groupId",null) != null
								&& businessPreference
										.getString("groupId", null).length() != 0) {

							if (RongIM.getInstance()
									.getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {

								Toast.makeText(getActivity(),
										"通讯组件初始化失败，请稍后再试",
										Toast.LENGTH_LONG).show();
								ZZBApplication.getInstance().connectIM();
							}

						} else {

							Toast.makeText(getActivity(),
									"尚未加入商户群，请联系社区管理员加入",
									Toast.LENGTH_LONG).show();
						}

					} else {

						Toast.makeText(getActivity(),
								"资料尚未通过审核，商户群未开放",
								Toast.LENGTH_LONG).show();
					}

				} else {

					Toast.makeText(getActivity(), "获取登录信息失败，请重新登录",
							Toast.LENGTH_LONG).show();
				}

			}
		});
		shanghuLogout = (RelativeLayout) rootView.findViewById(R.id.fragment_userinfo_shanghu_logout);
		shanghuLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Business logout clears the business file and disconnects the IM client before
				// broadcasting role 1 with "out". Since currentRole is TYPE_BUSINESS, the receiver
				// switches to the login form.
				SharedPreferences.Editor shanghueditor = businessPreference
						.edit();
				shanghueditor.clear().commit();

				RongIM.getInstance().disconnect();
				Intent intent = new Intent("login_success");

				intent.putExtra("role",1);
				intent.putExtra("out", true);
				getActivity().sendBroadcast(intent);
			}
		});

		updateBusinessStatus();
	}
	/////////////群众//////////////
	private void initQunzhongView(){

		rootView.findViewById(R.id.fragment_userinfo_nonelayout).setVisibility(View.GONE);
		rootView.findViewById(R.id.fragment_userinfo_businesslayout).setVisibility(View.GONE);
		rootView.findViewById(R.id.fragment_userinfo_qunzhonglayout).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.fragment_userinfo_dangyuanlayout).setVisibility(View.GONE);
		
		((TextView)rootView.findViewById(R.id.header_title)).setText("个人信息");
		
		accountView = (TextView)rootView.findViewById(R.id.qunzhonginfo_fragment_username_tv);
		nameView1 = (TextView)rootView.findViewById(R.id.qunzhonginfo_fragment_name_tv);
		idcardView = (TextView)rootView.findViewById(R.id.qunzhonginfo_fragment_idnumber_tv);
		telView = (TextView)rootView.findViewById(R.id.qunzhonginfo_fragment_tel_tv);
		workView = (TextView)rootView.findViewById(R.id.qunzhonginfo_fragment_work_tv);
		addressView = (TextView)rootView.findViewById(R.id.qunzhonginfo_fragment_address_tv);
		shequView = (TextView)rootView.findViewById(R.id.qunzhonginfo_fragment_shequ_tv);
		sexView = (TextView)rootView.findViewById(R.id.qunzhonginfo_fragment_sex_tv);
		qunzhongeditButton = (Button)rootView.findViewById(R.id.qunzhonginfo_fragment_confirm);
		qunzhonglogoutButton = (Button)rootView.findViewById(R.id.qunzhonginfo_fragment_logout);

		qunzhongeditButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getActivity(), QunzhongRegActivity.class);
				intent.putExtra("modi", true);
				startActivity(intent);
			}
		});
		qunzhonglogoutButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				SharedPreferences qunzhongPreference = getActivity()
						.getSharedPreferences("qunzhong", Context.MODE_PRIVATE);
				qunzhongPreference.edit().clear().commit();
				Intent intent = new Intent("login_success");
				
				// The receiver sees role 2 equal to currentRole with "out" set and switches to the
				// login form.
				intent.putExtra("role",2);
				intent.putExtra("out", true);
				getActivity().sendBroadcast(intent);
			}
		});
		
		refreshQunzhongInfo();
	}

	/**
	 * Sets currentRole first, then runs the matching init method. An unknown code changes
	 * currentRole but leaves the layout as it is.
	 */
	private void changeToView(int type) {
		currentRole = type;
		switch (type) {
		case TYPE_NONE:
			initNoneView();
			break;
		case TYPE_USER:
			initUserView();
			break;
		case TYPE_BUSINESS:
			initBusinessView();
			break;
		case TYPE_QUNZHONG:
			initQunzhongView();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Only the business and user roles refetch on resume. Their guard flags make this a no-op
		// while the refresh started by the init method is still running.
		if (currentRole == TYPE_BUSINESS) {

			updateBusinessStatus();
		} else if (currentRole == TYPE_USER){
			
			updateUserInfo();
		}
	}
	
	@Override
	public void onDestroyView() {
		
		// Unregisters on the same activity used for registration in onCreateView. This keeps the
		// two calls paired across view recreation.
		getActivity().unregisterReceiver(receiver);
		super.onDestroyView();
	}

	/**
	 * Asks the user to log in, with a confirm button that opens LoginActivity and a cancel button
	 * that only closes the dialog.
	 */
	private void showLoginAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setPositiveButton("登录",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {

						dialog.dismiss();
						Intent intent = new Intent();
						intent.setClass(getActivity(), LoginActivity.class);
						startActivity(intent);
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {

						dialog.dismiss();
					}
				});
		builder.setTitle("提醒");
		builder.setMessage("您尚未登录，请先登录。");
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Broadcasts without a "role" extra are read as role 0. A different role rebuilds the layout.
	 * The same role with "out" set goes to the login form, and the same role without it redraws
	 * from preferences. For example, a business login from the form arrives as role 1 against -1
	 * and builds the business view. Its refresh then broadcasts role 1 again, which now only
	 * redraws.
	 */
	BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			int role = intent.getIntExtra("role", 0);
			if (currentRole != role) {

				changeToView(role);
			} else {

				if (role == 0) {

					if (intent.getBooleanExtra("out", false)) {

						changeToView(TYPE_NONE);
					} else {
						refreshUserInfo();
					}
				} else if (role == 1) {

					if (intent.getBooleanExtra("out", false)) {

						changeToView(TYPE_NONE);
					} else {
						refreshBusinessInfo();
					}
				}
				else if(role == 2){
					if (intent.getBooleanExtra("out", false)) {

						changeToView(TYPE_NONE);
					} else {
						refreshQunzhongInfo();
					}
				}
			}
		}
	};

	/**
	 * Redraws the business header from preferences and reloads the activity lists. The cover is
	 * fetched asynchronously. A failed load, or a completed load with no bitmap, falls back to the
	 * default header background. With no stored cover the background is left unchanged.
	 */
	private void refreshBusinessInfo() {

		headstatusView.setText("商户信息");
		headtitleView.setText(businessPreference.getString("name", ""));
		String topImgPath = businessPreference.getString("cover", null);
		if (topImgPath != null) {

			ImageLoader.getInstance().loadImage(topImgPath,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri,
								View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							
							headimgLayout.setBackgroundResource(R.mipmap.ic_shanghu_topbg);

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							if (loadedImage != null) {

								Drawable drawable = new BitmapDrawable(
										loadedImage);
								headimgLayout.setBackgroundDrawable(drawable);
							} else {

								headimgLayout
										.setBackgroundResource(R.mipmap.ic_shanghu_topbg);
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});
		}
		
		// Clears the refresh guard on this path too, because the receiver can reach this method
		// without going through updateBusinessStatus.
		refreshBusiness = false;
		getBusinessActives();
	}
	
	/**
	 * Needs a stored "shequid"; without one neither list is requested. The two GET requests run
	 * independently, and their error handlers only call the base implementation, so a failure
	 * leaves the lists as they were.
	 */
	private void getBusinessActives(){
		
		String shequid = businessPreference
				.getString("shequid", null);
		
		if (shequid != null) {

			Map<String, String> params = new HashMap<>();
			params.put("shequid", shequid);
			HttpClient.getInstance(getActivity()).get(CURRENT_ACTIVE,
					params, new HttpHandler() {
						@Override
						public void onHttpSuccess(String response) {
							super.onHttpSuccess(response);
							JsonObject jsonObject = new JsonParser()
									.parse(response).getAsJsonObject();
							if (jsonObject.get("status").getAsInt() == 1) {

								// Clears before adding so a repeated refresh replaces the rows
								// instead of appending duplicates.
								currentActivies.clear();
								JsonArray jsonArray = jsonObject.get("list")
										.getAsJsonArray();
								for (JsonElement jsonElement : jsonArray) {

									ActiveEntity act = new Gson()
											.fromJson(
													jsonElement,
													ActiveEntity.class);
									currentActivies.add(act);
								}
								currentAdapter.notifyDataSetChanged();
								// The list height is sized to fit its rows: each row gets 40dp
								// converted to pixels, and an empty list still gets one row's
								// height. For example, three activities give 3 × dip2px(40), and
								// zero gives dip2px(40).
								int height = currentActivies.size()
										* DensityUtil.dip2px(40.0F);
								if (height == 0) {

									height = DensityUtil.dip2px(40.0F);
								}
								ViewGroup.LayoutParams layoutParams = currentActiveList
										.getLayoutParams();
								layoutParams.height = height;
								currentActiveList
										.setLayoutParams(layoutParams);
							}
						}

						@Override
						public void onHttpError(String error) {
							super.onHttpError(error);
						}
					});
			Map<String, String> params1 = new HashMap<>();
			params1.put("shequid", shequid);
			// Requests page 1 with a page size of 3, so only the three newest past activities
			// appear inline. This list's height is not adjusted the way the current list's is.
			params1.put("p", "1");
			params1.put("pagesize", "3");
			HttpClient.getInstance(getActivity()).get(
					HISTORY_ACTIVE, params1, new HttpHandler() {

						@Override
						public void onHttpError(String error) {
							super.onHttpError(error);
						}

						@Override
						public void onHttpSuccess(String response) {
							super.onHttpSuccess(response);
							JsonObject jsonObject = new JsonParser()
									.parse(response).getAsJsonObject();
							if (jsonObject.get("status").getAsInt() == 1) {

								oldActives.clear();
								JsonArray jsonArray = jsonObject.get("list")
										.getAsJsonArray();
								for (JsonElement jsonElement : jsonArray) {

									ActiveEntity act = new Gson()
											.fromJson(
													jsonElement,
													ActiveEntity.class);
									oldActives.add(act);
								}

								oldAdapter.notifyDataSetChanged();
							}
						}
					});
		}
	}
	
	/**
	 * Returns quietly when the user views are not bound yet, for example when a role 0 broadcast
	 * arrives before initUserView has run. Otherwise it fills every field from the user
	 * preferences, using empty text for missing values.
	 */
	private void refreshUserInfo() {
		
		if (noUserView == null || departLayout == null || nameView == null || dianhuaView == null || zhiwuView == null 
				|| danweiView == null || shenfenzhengView == null || dizhiView == null){
			return;
		}
		
		nameView.setText("姓名:" + userPreferences.getString("name", ""));
		dianhuaView.setText("电话:" + userPreferences.getString("tel", ""));
		zhiwuView.setText("职务:" + userPreferences.getString("zhiwu", ""));
		danweiView.setText("单位:" + userPreferences.getString("danwei", ""));
		String idnum = userPreferences.getString("idnum", "");
		// IDs of 8 or more characters are masked to the first six and last two characters around
		// six asterisks. For example, "ABCDEFGHIJKLMNOPQR" becomes "ABCDEF******QR". Shorter
		// values are shown whole.
		if (idnum.length() < 8) {
			shenfenzhengView.setText("身份证号:" + idnum);
		} else {
			
			shenfenzhengView.setText("身份证号:" 
					+ idnum.substring(0, 6) + "******" + idnum.substring(idnum.length() - 2));
		}
		dizhiView.setText("居住地址:" + userPreferences.getString("address", ""));
		departName2.setText(userPreferences.getString("zhibuname", ""));
		departName1.setText(userPreferences.getString("parentzhibuname", ""));
	}
	///////////////群众信息////////////
	private void refreshQunzhongInfo() {
		
		// Missing values are passed as null, which leaves a view empty.
		accountView.setText(qunzhongPreferences.getString("username", null));
		addressView.setText(qunzhongPreferences.getString("address", null));
		nameView1.setText(qunzhongPreferences.getString("name",null));
		sexView.setText(qunzhongPreferences.getString("sex", null));
		workView.setText(qunzhongPreferences.getString("work", null));
		// String concatenation turns a missing street or community name into the text "null" on
		// either side of the dash.
		shequView.setText(qunzhongPreferences.getString("jiedaoname", null)+"-"+qunzhongPreferences.getString("shequname", null));
		telView.setText(qunzhongPreferences.getString("tel", null));
		String idnum = qunzhongPreferences.getString("idcard", "");
		
		// Uses the same masking rule as refreshUserInfo but without a label: IDs of 8 or more
		// characters keep their first six and last two characters.
		if (idnum.length() < 8) {
			idcardView.setText(idnum);
		} else {
			
			idcardView.setText(idnum.substring(0, 6) + "******" + idnum.substring(idnum.length() - 2));
		}
	}

	///////////////刷新商户信息////////////
	private void updateBusinessStatus() {

		// Runs only when a business id is stored and no refresh is in flight. The flag is cleared
		// on every exit path of the callbacks, so a later call can fetch again.
		String id = businessPreference.getString("businessid", null);
		if (id != null && !refreshBusiness) {

			refreshBusiness = true;
			final MyProgressDialog progressDialog = new MyProgressDialog(getActivity(),R.style.ProgressDialog);
			progressDialog.setMessageText("正在刷新...");
			progressDialog.show();

			HashMap<String, String> params = new HashMap<>();
			params.put("shid", id);
			HttpClient.getInstance(getActivity()).get(BUSINESS_INFO_URL,
					params, new HttpHandler() {

						@Override
						public void onHttpSuccess(String response) {
							super.onHttpSuccess(response);
							progressDialog.dismiss();

							JsonObject jsonObject = new JsonParser()
									.parse(response).getAsJsonObject();
							// A non-success status clears the guard and shows a toast, and the
							// cached profile is left untouched.
							if (jsonObject.get("status").getAsInt() != 1) {
								refreshBusiness = false;
								Toast.makeText(getActivity(),
										"商户信息刷新失败",
										Toast.LENGTH_LONG).show();
								return;
							}
							// The "shanghu" element is handed to Gson as a JsonElement, so a
							// missing field yields a null entity rather than failing in
							// getAsJsonObject.
							ShanghuEntity shanghuEntity = new Gson()
									.fromJson(jsonObject.get("shanghu"),
											ShanghuEntity.class);
							refreshBusiness = false;

							SharedPreferences.Editor editor = businessPreference
									.edit();
							editor.putString("businessid", shanghuEntity.getId());
							editor.putString("username", shanghuEntity.getUsername());
							editor.putString("name", shanghuEntity.getName());
							editor.putString("tel", shanghuEntity.getTel());
							editor.putString("type", shanghuEntity.getHangyeid());
							editor.putString("address", shanghuEntity.getAddress());
							editor.putString("lat", shanghuEntity.getLatitude());
							editor.putString("lon", shanghuEntity.getLongitude());
							editor.putString("zhizhao", shanghuEntity.getZhizhaoimg());
							editor.putString("idcard1", shanghuEntity.getFarenimga());
							editor.putString("idcard2", shanghuEntity.getFarenimgb());
							editor.putString("ditu", shanghuEntity.getAddrimg());
							editor.putString("tese", shanghuEntity.getTese());
							editor.putString("detail", shanghuEntity.getDetail());
							editor.putString("pic1", shanghuEntity.getPic1());
							editor.putString("pic2", shanghuEntity.getPic2());
							editor.putString("pic3", shanghuEntity.getPic3());
							editor.putString("pic4", shanghuEntity.getPic4());
							editor.putString("pic5", shanghuEntity.getPic5());
							editor.putString("cover", shanghuEntity.getCover());
							editor.putString("status", shanghuEntity.getStatus());
							editor.putString("shequid", shanghuEntity.getShequid());
							editor.putString("shequname", shanghuEntity.getShequname());
							editor.putString("token", shanghuEntity.getToken());
							editor.putString("groupId", shanghuEntity.getGroupId());
							editor.commit();

							// The same write-and-clear rule as the business login is applied. The
							// IM client reconnects, the broadcast makes the receiver redraw, and
							// the direct call below redraws as well.
							SharedPreferences.Editor usereditor = userPreferences
									.edit();
							usereditor.clear().commit();

							SharedPreferences.Editor qunzhongeditor = qunzhongPreferences
									.edit();
							qunzhongeditor.clear().commit();

							ZZBApplication.getInstance().connectIM();
							Intent intent = new Intent("login_success");
							intent.putExtra("role",1);
							getActivity().sendBroadcast(intent);

							refreshBusinessInfo();
						}

						@Override
						public void onHttpError(String error) {
							super.onHttpError(error);
							refreshBusiness = false;
							progressDialog.dismiss();
							Toast.makeText(getActivity(),
									"商户信息刷新失败",
									Toast.LENGTH_LONG).show();
						}
					});
		}
	}

	/**
	 * Adapter over a list the fragment keeps mutating. It holds the list reference rather than a
	 * copy, so the fragment's clear and add calls followed by notifyDataSetChanged are what
	 * refresh the rows.
	 */
	class HuodongAdapter extends BaseAdapter {

		List<ActiveEntity> actives;

		public HuodongAdapter(List<ActiveEntity> actives) {
			super();
			this.actives = actives;
		}

		@Override
		public int getCount() {
			return actives.size();
		}

		@Override
		public Object getItem(int position) {
			return actives.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, so they are not stable across refreshes that reorder the
			// list.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row already carries its ViewHolder in the tag; only new rows are inflated
			// and have their child views looked up.
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.pioneer_item, null);
				ViewHolder holder = new ViewHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.pioneer_item_title);
				holder.dateView = (TextView) convertView
						.findViewById(R.id.pioneer_item_date);

				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.titleView.setText(actives.get(position).getName());
			// The date text is blanked on every bind, so a recycled row never shows text left from
			// an earlier use.
			holder.dateView.setText(null);

			return convertView;
		}

	}

	/**
	 * Caches the two text views of a row so getView skips findViewById on recycled rows.
	 */
	class ViewHolder {
		TextView titleView, dateView;
	}
	
	/**
	 * In-flight guards for updateBusinessStatus and updateUserInfo. Each is set before its request
	 * and cleared in its callbacks, and refreshBusinessInfo also clears refreshBusiness.
	 */
	boolean refreshBusiness = false;
	boolean refreshUser = false;
}
