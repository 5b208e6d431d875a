/*
 * Screen where a user applies for parking-space identity authentication: they choose a car park
 * and a plate, fill in fields built from the park's authentication type, and submit. The
 * "containAuthInfo" intent extra sets the mode. Mode 0 loads the user's registered cars, and the
 * chosen plate then fills the park spinner. Modes 1 to 3 take the park and authentication type
 * from intent extras instead. The fields parkID, authTypeID, appCar, authInfo and parkUserID are
 * filled by the spinner listeners, initData and getAuthInfo, then read by requestIdentifyAuth.
 * initData runs from onResume, so the screen reloads each time it comes to the front.
 */
package cn.com.pelrara.mobilepark.person;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.account.PlateAddActivity;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.AppMyCarParkInfo;
import cn.com.pelrara.mobilepark.bo.AppNewAuthType;
import cn.com.pelrara.mobilepark.bo.AppNewMyCarInfo;
import cn.com.pelrara.mobilepark.bo.AppParkAuthType;
import cn.com.pelrara.mobilepark.bo.AppUserAuth;
import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.bo.ParkInfoBO;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.home.MapActivity;
import cn.com.pelrara.mobilepark.msg.MsgProcessor;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.netutil.NetUtil.NetListenerError;
import cn.com.pelrara.util.netutil.NetUtil.NetListenerR;
import cn.com.pelrara.util.view.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/***
 * 
 * 身份认证页面
 */
public class IdentityAuthActivity extends BaseActivity implements
		OnClickListener {
	/*** 车场车位空间请求页面*/
	private static final int FROM_PARKSPACE = 0;
	/*** 车场详情请求页面*/
	private static final int FROM_PARK_DETAIL=1;
	/***  车辆管理页面请求*/
	private static final int FROM_CAR = 2;
	/***  
	 * 功 能：车位小管家*/
	private static final int FROM_HOME = 3;
	/**
	 * Log tag, used by the broadcast receiver.
	 */
	private static final String TAG = IdentityAuthActivity.class.getSimpleName();
	Spinner spnParks, spnPlates; // 停车场下拉框、车牌下拉框
	Button btnSubmit;
	LinearLayout llyParks, llyAuthInfo, llyBindplates; // 认证信息容器
	LinearLayout llNoIdentify, llIdentifyNoNet; // 无认证信息布局、网络异常时布局
	private CustomProgressDialog pd, notCancelPd;
	TextView tvIdentifyPlate;
	TextView tvIdentifyPark;
	ScrollView svContent;// 获取身份认证信息时，身份认证界面隐藏
	private ArrayAdapter<String> parkAdapter, plateAdapter;
	/**
	 * Sent as "parkID" in the plate and submit requests; set by the park spinner in mode 0 or by
	 * intent extras in other modes.
	 */
	private int parkID;
	/**
	 * Stays 0 unless requestParkUserID gets a successful response; it is sent as "parkUserID" on
	 * submit.
	 */
	private int parkUserID = 0;
	/**
	 * 0 means no authentication type is chosen; this value is still sent on submit.
	 */
	private int authTypeID;
	/**
	 * Copy of the "containAuthInfo" extra; it decides how plate spinner positions map into
	 * plateList.
	 */
	private int showType = 0;
	/**
	 * Index-aligned with the park adapter entries, because spinner positions are used directly as
	 * indexes into this list.
	 */
	private List<Park> parkList = new ArrayList<Park>();
	/**
	 * In mode 0 this is aligned one-to-one with stockCarList. When getBindPlate fills it, the
	 * adapter has an extra header row, so adapter positions are shifted by one.
	 */
	private List<AppCar> plateList = new ArrayList<AppCar>();
	private BroadcastReceiver receiver;//认证信息广播接收者
	
	private AppParkAuthType curAuthInfo = null;// 当前认证方式
	/**
	 * Built by getAuthInfo in the form "label:value,label:value" and sent as "userInfo".
	 */
	private String authInfo = "";// 填写的认证信息

	private AppCar appCar = null;// 绑定的车牌信息
	private Park park = null;// 用户选择的停车场信息
	// 身份认证方式不包含用户认证信息的项用作列表显示用
	private List<AppUserAuth> appUserAuthList = new ArrayList<AppUserAuth>();
	private LayoutInflater inflater = null;

	/**
	 * Each entry pairs a plate with its parks and their authentication types; in mode 0 this list
	 * is the source for both spinners.
	 */
	private List<AppNewMyCarInfo> stockCarList = new ArrayList<AppNewMyCarInfo>();

	/**
	 * The first authentication type of the park matched for the current plate, or null when none
	 * is found.
	 */
	private AppNewAuthType curAuthType = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Android window feature has to be requested before setContentView, or the call
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.identify_auth);
		ButterKnife.bind(this);
		initView();
		// The receiver is registered once here and unregistered in onDestroy; data loading waits
		// for onResume.
		registerReceivers();
	}
	
	/*****
	 * 功 能：初始化页面
	 */
	private void initView() {
		// The right title-bar button opens the map screen so the user can pick a car park there.
		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				startActivity(new Intent(IdentityAuthActivity.this,
						MapActivity.class));
			}
		};
		setBtnRightBtn("选车场", onClickListener);  //添加
		
		showType = getIntent().getIntExtra("containAuthInfo", 0);
		// Only mode 0 uses the plate title; every other value gets the identify title.
		if(showType==0){
			setPageTitle(getResources().getString(R.string.title_plate_identify));
		}else{
			switch(showType){
			case FROM_PARK_DETAIL:
				setPageTitle(getResources().getString(R.string.title_identify));
				break;
			case FROM_CAR:
				setPageTitle(getResources().getString(R.string.title_identify));
				break;
			case FROM_HOME:
				setPageTitle(getResources().getString(R.string.title_identify));
				break;
			default:
				setPageTitle(getResources().getString(R.string.title_identify));
	        	break;
			}
		}

		initGoBack();
		spnParks = (Spinner) findViewById(R.id.spn_parks);
		spnPlates = (Spinner) findViewById(R.id.spn_plates);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		llyParks = (LinearLayout) findViewById(R.id.lly_parks);
		llyAuthInfo = (LinearLayout) findViewById(R.id.lly_auth_info);
		llyBindplates = (LinearLayout) findViewById(R.id.lly_bindplates);
		llNoIdentify = (LinearLayout) findViewById(R.id.ll_no_identify);
		llIdentifyNoNet = (LinearLayout) findViewById(R.id.ll_identify_no_net);
		tvIdentifyPlate = (TextView) findViewById(R.id.tv_identify_plate);
		tvIdentifyPark = (TextView) findViewById(R.id.tv_identify_park);
		svContent = (ScrollView) findViewById(R.id.sv_content);
		//添加按钮事件
		findViewById(R.id.btn_go_map).setOnClickListener(this);
		findViewById(R.id.ll_identify_no_net).setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		spnPlates.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// In mode 0 plate positions map straight onto stockCarList. For example, picking
				// the second plate gives position 1, which refills parkList from
				// stockCarList.get(1)'s parks.
				if(showType==0){
					appCar = plateList.get(spnPlates.getSelectedItemPosition());
					//重置
					List<AppMyCarParkInfo> ParkList = stockCarList.get(position).getParkInfo();
					// parkList is cleared in place and refilled, so the park spinner's positions
					// keep indexing the fresh entries.
					if(parkList!=null)
					parkList.clear();
					if(ParkList!=null){
						for(int j=0;j<ParkList.size();j++){
							Park pk = new Park();
							pk.setParkID(ParkList.get(j).getParkID());
							pk.setParkName(ParkList.get(j).getParkName());
							pk.setIsFav(ParkList.get(j).getIsFav());
							
							parkList.add(pk);
						}
					}
					
					// The park adapter is rebuilt from parkList and the first park is selected, so
					// the park listener reads that park's authentication type.
					if(parkAdapter!=null)parkAdapter.clear();
					if(parkList!=null && parkList.size()>0){
						for (int i = 0; i < parkList.size(); i++) {
							parkAdapter.add(parkList.get(i).getParkName());
						}
						parkAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
						spnParks.setAdapter(parkAdapter);
						spnParks.setSelection(0);
					}else{
						// The chosen car has no parks, so park, ID and type state are reset and
						// the fields are removed; a submit then sends parkID 0 and authTypeID 0.
						park = null;
						parkID = 0;
						authTypeID = 0;
						curAuthType = null;
						llyAuthInfo.removeAllViews();
					}
				}else{
					// In the other modes the adapter from getBindPlate starts with the "请选择车牌号"
					// placeholder. Position 0 therefore means no plate, and position 2 maps to
					// plateList.get(1).
					if(position == 0){
						appCar = null;
					}else{
						appCar = plateList.get(spnPlates.getSelectedItemPosition()-1);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spnParks.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes parkList, which the plate listener keeps aligned with the
				// park adapter.
				park = parkList.get(spnParks.getSelectedItemPosition());
				parkID = park.getParkID();
				// The search finds stock cars whose plate matches appCar's plate ignoring case.
				// Inside each match it looks for the park with this parkID and takes the first
				// entry of its auth list, or null when that list is empty.
				if(appCar!=null && stockCarList!=null){
					for (int i = 0; i < stockCarList.size(); i++) {
						if(stockCarList.get(i).getPlate().equalsIgnoreCase(appCar.getPlateNo())){
							for(int j=0;j<stockCarList.get(i).getParkInfo().size();j++){
								if(parkID==stockCarList.get(i).getParkInfo().get(j).getParkID()){
									curAuthType = stockCarList.get(i).getParkInfo().get(j).getAuthList().isEmpty()?null:stockCarList.get(i).getParkInfo().get(j).getAuthList().get(0);
									// This break leaves only the inner park loop; the outer loop
									// goes on checking the other cars.
									break;
								}
							}
						}
					}
				}
				// A found type rebuilds the input fields from its applyKey; otherwise the fields
				// are cleared and authTypeID returns to 0.
				if(curAuthType!=null){
					authTypeID=curAuthType.getAuthTypeID();
					initAuthRequestInfo(curAuthType.getApplyKey());
				}else{
					authTypeID = 0;
					llyAuthInfo.removeAllViews();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// initAuthRequestInfo uses this inflater to build one row per field.
		inflater = getLayoutInflater();
		// pd is shown for queries and favorites; notCancelPd is kept for the submit request.
		pd = new CustomProgressDialog(this);
		notCancelPd = new CustomProgressDialog(this);
		// This dialog cannot be cancelled, so it stays up while a submit request is
		// running.
		notCancelPd.setCancelable(false);
	}
	
	/*****
	 * 功 能：请求--车场认证信息
	 * @param parkID
	 */
	private void queryAuthInfo(final int parkID){
		// The server returns the park's authentication types and the first one is used. When its
		// noNeedPlate is 0, the plate section is shown and the bound plates for the park are
		// loaded.
		Map<String,String> parMap=new HashMap<String, String>();
		parMap.put("userID", Integer.toString(UserConfig.getUserID()));
		parMap.put("parkID", parkID+"");
		NetUtil.request(this,NetUrl.getParkSpaceAuthInfoURL(), parMap, new NetListenerR(){
			@Override
			public void onResponse(ResultInfo info) {
				if(info!=null&&info.isSuccess()){
					List<AppParkAuthType> authTypeList = (List<AppParkAuthType>) info.getData().get("parkSpaceAuthList");
					if(null!=authTypeList && authTypeList.size()>0){
						curAuthInfo=authTypeList.get(0);
						authTypeID = curAuthInfo.getAuthTypeID();
						if(curAuthInfo.getNoNeedPlate()==0){
							llyBindplates.setVisibility(View.VISIBLE);
							getBindPlate();
						}else{
							llyBindplates.setVisibility(View.GONE);
						}
						
						if(null!=curAuthInfo){
							initAuthRequestInfo(curAuthInfo.getApplyKey());
						}
					}
					
				}else if(info!=null){
					llyAuthInfo.removeAllViews();
					// The server's message is shown when it is present and non-empty; otherwise a
					// fixed failure text is used.
					String message=(null==info.getMessage()||info.getMessage().isEmpty())?"获取车位身份认证信息失败":info.getMessage();
					showToast(message);
				}else{
					llyAuthInfo.removeAllViews();
					showToast("获取车位身份认证信息失败!");
				}
				
			}
		}, new NetListenerError(){

			@Override
			public void onErrorResponse(String errorString) {
				showToast("连接超时，请稍后重试");
			}
		}, new OnNetCheckListener() {

			@Override
			public void netCheckER() {
				
			}
		});
	}

	private void initData() {
		// New adapters are built on every call from onResume, so the spinners are refilled from
		// fresh requests, for example after returning from PlateAddActivity.
		parkAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
		plateAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1);
		spnParks.setAdapter(parkAdapter);
		showType = getIntent().getIntExtra("containAuthInfo", 0);
		if(showType==0){
			// In mode 0 all three layouts stay hidden until requestStockCars decides which one to
			// show.
			svContent.setVisibility(View.GONE);
			llIdentifyNoNet.setVisibility(View.GONE);
			llNoIdentify.setVisibility(View.GONE);
			// A user with no cars gets a text and a dialog that offers PlateAddActivity; a user
			// with cars has their registered cars fetched.
			if(!((UserConfig.getUser().getCars()!=null)&& (UserConfig.getUser().getCars().size()>=1))){
				spnPlates.setVisibility(View.GONE);
				tvIdentifyPlate.setVisibility(View.VISIBLE);
				tvIdentifyPlate.setTextColor(Color.BLACK);
				tvIdentifyPlate.setText("您还未绑定车牌，请先绑定车牌");
				//增加车牌绑定提醒
				AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialog);
				builder.setTitle("绑定车牌提醒").setMessage("您还未绑定车牌，请先绑定车牌！")
					.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(IdentityAuthActivity.this,PlateAddActivity.class);
							startActivity(intent);
						}
					}).setNegativeButton(R.string.button_negative,null).create().show();
			}else{
				requestStockCars();
			}
		}else{
			switch(showType){
			case FROM_PARK_DETAIL:
				// Park-detail mode reads the "authinfo" and "park" extras. parkID and authTypeID
				// come from the auth info, and the park name replaces the spinner.
				curAuthInfo = (AppParkAuthType) getIntent().getExtras().getSerializable("authinfo");
				park = (Park) getIntent().getExtras().getSerializable("park");
				parkID=curAuthInfo.getParkID();
				authTypeID = curAuthInfo.getAuthTypeID();
				spnParks.setVisibility(View.GONE);
				tvIdentifyPark.setVisibility(View.VISIBLE);
				tvIdentifyPark.setText(park.getParkName());
				// A noNeedPlate of 0 means a plate is required, so the user's plates registered at
				// this park are loaded.
				if(curAuthInfo.getNoNeedPlate()==0){
					getBindPlate();
				}else{
					llyBindplates.setVisibility(View.GONE);
				}
				if(null!=curAuthInfo){
					initAuthRequestInfo(curAuthInfo.getApplyKey());
				}
				break;
			case FROM_CAR:
				// Car mode takes the auth type, park ID, plate and park name from extras, and both
				// spinners are replaced by text views.
				AppNewAuthType authType = (AppNewAuthType) getIntent().getExtras().getSerializable("authtype");
				parkID=getIntent().getExtras().getInt("parkid");
				String plate = getIntent().getExtras().getString("plate");
				String parkName =  getIntent().getStringExtra("parkName");
				
				authTypeID = (authType!=null)?authType.getAuthTypeID():0;
				// A car object is built from the extras so that requestIdentifyAuth sends this
				// plate.
				appCar = new AppCar();  //给车辆实体赋值，以便提交时判断。
				appCar.setParkID(parkID);
				appCar.setPlateNo(plate);
				spnParks.setVisibility(View.GONE);
				spnPlates.setVisibility(View.GONE);
				tvIdentifyPark.setVisibility(View.VISIBLE);
				tvIdentifyPlate.setVisibility(View.VISIBLE);
				tvIdentifyPark.setText(parkName);
				tvIdentifyPlate.setText(plate);

				if(null!=authType){
					initAuthRequestInfo(authType.getApplyKey());
				}
				break;
			case FROM_HOME:
				// Home mode works like park-detail mode but takes the name from the "parkName"
				// extra. If "authinfo" is missing, nothing is set.
				curAuthInfo = (AppParkAuthType) getIntent().getExtras().getSerializable("authinfo");
				String parkName_ = getIntent().getStringExtra("parkName");
				if(null!=curAuthInfo){
					parkID=curAuthInfo.getParkID();
					authTypeID = curAuthInfo.getAuthTypeID();
					spnParks.setVisibility(View.GONE);
					tvIdentifyPark.setVisibility(View.VISIBLE);
					tvIdentifyPark.setText(parkName_);
					if(curAuthInfo.getNoNeedPlate()==0){
						getBindPlate();
					}else{
						llyBindplates.setVisibility(View.GONE);
					}
					initAuthRequestInfo(curAuthInfo.getApplyKey());
				}
				break;
			}
		}
	}
		
	/*****
	 * 功 能：注册广播接收者
	 */
	private void registerReceivers() {
		// The receiver is stored in a field so that unregisterReceivers can remove the same
		// instance in onDestroy.
		IntentFilter filer = new IntentFilter();
		filer.addAction("cn.com.pelrara.changzhouparkbusiness.BROADCAST_IDENTIFY_MYAUTH");
		registerAppReceiver(receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "onReceive"+intent.getAction());
				if (intent.getAction().equals(
						"cn.com.pelrara.changzhouparkbusiness.BROADCAST_IDENTIFY_MYAUTH")) {
					ResultInfo sendvvinfo = (ResultInfo) intent
							.getSerializableExtra("result");
					if (sendvvinfo != null && sendvvinfo.isSuccess()
							&& sendvvinfo.getData() != null) {
						// The "userOwnerList" entries from a successful result are added to
						// appUserAuthList without a type check.
						ArrayList infoList=(ArrayList) sendvvinfo.getData().get("userOwnerList");
						if(null!=infoList){
							appUserAuthList.addAll(infoList);
						}
					} 
				}
			}
		}, filer);
	}
	
	/*****
	 * 功 能：动态加载身份认证信息项
	 * @param authInfo
	 */
	private void initAuthRequestInfo(String authInfo){
		try {
			// applyKey is a JSON array of strings, each one a field label. For example ["A","B"]
			// gives two rows labelled A and B, whose EditTexts are tagged A and B.
			JSONArray authInfoArray = new JSONArray(authInfo);
			int length = authInfoArray.length();
			String[] authInfoItems=new String[length];
			for (int i = 0; i < authInfoArray.length(); i++) {
				String authInfoItem=authInfoArray.getString(i);
				authInfoItems[i]=authInfoItem;
			}
			// Old rows are removed before the new ones are added, so switching parks replaces the
			// fields instead of stacking them.
			llyAuthInfo.removeAllViews();
			
			if(authInfoArray!=null){
		        for (int i = 0; i<length; i++)  
		        {  
		            LinearLayout insertPoint = (LinearLayout)inflater.inflate(R.layout.auth_info_item,null, true);  
		            
		            TextView tvName=(TextView)insertPoint.findViewById(R.id.tv_name);
		            tvName.setText(authInfoItems[i]);
		            EditText editText=(EditText)insertPoint.findViewById(R.id.etValue);
		            // The label is stored as the tag, and getAuthInfo reads it back as the field
		            // name.
		            editText.setTag(authInfoItems[i]);
		            llyAuthInfo.addView(insertPoint);  
		        } 
			}
			
		} catch (JSONException e) {
			// If the JSON fails to parse, the exception is thrown before removeAllViews, so the
			// previous rows stay on screen.
			e.printStackTrace();
		}
		

	}

	/**
	 * 绑定完成车辆后返回绑定车牌列表刷新 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the startActivityForResult call in bindPlate; the plates are
		// reloaded whatever the result code.
		if (requestCode == 0) {
			getBindPlate();
		}
	}

	/**
	 * 车辆绑定提醒
	 *
	 * @param msg
	 */
	private void bindPlate(final String msg) {

		// Both buttons finish this screen; the positive button first opens PlateAddActivity with
		// request code 0.
		AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialog);
		builder.setTitle("车牌绑定提醒").setMessage(msg)
				.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent newpwd = new Intent(IdentityAuthActivity.this,
								PlateAddActivity.class);
						startActivityForResult(newpwd, 0);
						finish();
					}
				})
				.setNegativeButton(R.string.button_negative,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							} 
						}) 
					.create().show();
	}
	
	/*****
	 * 功 能：解注册广播接收者
	 */
	private void unregisterReceivers() {
		unregisterReceiver(receiver);
	}

	/*****
	 * 功 能：资源释放
	 */
	@Override
	protected void onDestroy() {
		// The dialogs are dismissed before the activity goes away, and then the receiver from
		// onCreate is unregistered.
		if (null != pd)
			pd.dismiss();
		if (null != notCancelPd)
			notCancelPd.dismiss();
		unregisterReceivers();
		super.onDestroy();
	}

	/*****
	 * 功 能：返回
	 */
	public void goBack() {
		// Every submit response ends here, so the caller always receives RESULT_CANCELED with an
		// empty intent.
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// initData runs on every resume, not only on the first one.
		initData();
	}
	/*****
	 * 设置车场关注的方法
	 */
	public void setFavorite(){
		// Posts isFavorite=1 for the selected park. On success it checks that the returned parkID
		// matches, and if the park's isFav is 0 it builds a welcome message and passes it to
		// MsgProcessor.
		Map<String,String> map = new HashMap<String,String>();
		map.put("userID", Integer.toString(UserConfig.getUserID()));
		map.put("parkID", Integer.toString(park.getParkID()));
		map.put("isFavorite", "1");
		// A separate dialog is used here so the submit request keeps its own dialog.
		pd.show(getResources().getString(R.string.pd_handle));
		NetUtil.request(this,NetUrl.updateFavoriteParkURL(),map,new NetListenerR(){
			@Override
			public void onResponse(ResultInfo info) {
				pd.hide();
				int isFav = 0;
				if(info!=null&&info.isSuccess()
						&&info.getData().get("parkID").toString().equals(Integer.toString(park.getParkID()))){
					isFav = park.getIsFav();
					if(isFav==0){

						ParkInfoBO parkInfoBO = new ParkInfoBO();
						parkInfoBO.setParkID(park.getParkID());
						parkInfoBO.setParkName(park.getParkName());
						parkInfoBO.setType(6);
						parkInfoBO.setMsgTime(new Date());						
						parkInfoBO.setMsgTitle(park.getParkName());
						parkInfoBO.setMsg("尊敬的用户您好，欢迎关注【"+park.getParkName()+"】停车场");
						//设置关注
						MsgProcessor.processGuanZhuPark(parkInfoBO);
					}
				}
			}
		},new NetListenerError(){
			@Override
			public void onErrorResponse(String errorString) {
				pd.hide();
			}
		},new OnNetCheckListener(){
			@Override
			public void netCheckER() {
				pd.hide();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The no-network layout acts as a retry button for the stock-car request.
		case R.id.ll_identify_no_net:
			requestStockCars();
			break;
		case R.id.btnSubmit: // 确定
			// The park is favorited first when it is not already favorited, and the application is
			// submitted right after; the two requests run independently.
			if(park!=null){
				if(park.getIsFav()==0){
					setFavorite();//设置关注
				}
			}
			// getAuthInfo has to run before requestIdentifyAuth, because it fills the authInfo
			// field that the request sends.
			getAuthInfo();
			requestIdentifyAuth();
			break;
		case R.id.btn_go_map:
			startActivity(new Intent(this, MapActivity.class));
			break;
		default:
			break;
		}

	}

	/*****
	 * 功 能：根据车位ID、车牌号请求车位用户ID
	 * @param parkID
	 * @param plate
	 */
	private void requestParkUserID(int parkID, String plate) {
		// On a response, parkUserID is set (to 0 on failure) and the application is submitted; a
		// network error submits nothing.
		Map<String, String> map = new HashMap<String, String>();
		map.put("parkID", parkID+"");
		map.put("plate", plate);
		map.put("phone", UserConfig.getUser().getUserName());
		NetUtil.request(this,NetUrl.getParkUserIdURL(),map,new NetListenerR(){
			@Override
			public void onResponse(ResultInfo info) {
				if(info!=null&&info.isSuccess()){
					// Going through String.valueOf accepts either a number or a numeric string; a
					// non-numeric value throws NumberFormatException.
					parkUserID = Integer.parseInt(String.valueOf(info.getData().get("parkuserid")));
				}else{
					parkUserID = 0;
				}
				requestIdentifyAuth();
			}
			
		}, new NetListenerError(){

			@Override
			public void onErrorResponse(String errorString) {
			}

		}, new OnNetCheckListener() {
			@Override
			public void netCheckER() {
			}
		});
	}

	/*****
	 * 功 能：获取车位用户ID
	 */
	private void getParkUserID() {
		// Both spinner positions are used directly as indexes into plateList and parkList.
		AppCar car = plateList.get(spnPlates.getSelectedItemPosition());
		Park park = parkList.get(spnParks.getSelectedItemPosition());
		if (car == null || park == null) {
			showToast("停车场或车牌信息为空!");
			return;
		}
		requestParkUserID(park.getParkID(),car.getPlateNo());
	}

	/*****
	 * 功 能：获取填写的身份认证信息
	 */
	private void getAuthInfo(){
		// Every row except the last gets a trailing comma, and the last is appended without one.
		// For example rows A=1 and B=2 give "A:1,B:2".
		authInfo = "";
		for (int i = 0; i < llyAuthInfo.getChildCount()-1; i++) {
			View p = llyAuthInfo.getChildAt(i);
			if (p instanceof LinearLayout) {
				EditText etValue= (EditText)((LinearLayout) p).findViewById(R.id.etValue);
				String name=(String)etValue.getTag();
				String value=etValue.getText().toString();
				String item=name+":"+value;
				authInfo+=item+",";
			}
		}
		
		int lastIndex=llyAuthInfo.getChildCount();
		// With no rows, getChildAt(-1) returns null, the instanceof check fails, and authInfo
		// stays "".
		View p = llyAuthInfo.getChildAt(lastIndex-1);
		if (p instanceof LinearLayout) {
			EditText etValue= (EditText)((LinearLayout) p).findViewById(R.id.etValue);
			String name=(String)etValue.getTag();
			String value=etValue.getText().toString();
			String item=name+":"+value;
			authInfo+=item;
		}
	}
	
	/*****
	 * 功 能：请求身份发证
	 */
	private void requestIdentifyAuth() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("appUserID", Integer.toString(UserConfig.getUserID()));
		// With no chosen car an empty plate is sent.
		map.put("plate", appCar==null?"":appCar.getPlateNo());
		map.put("parkID", parkID+"");
		map.put("authTypeID", authTypeID+"");
		map.put("userInfo", authInfo);
		map.put("parkUserID", parkUserID+"");

		// The dialog cannot be cancelled, so it stays up until one of the three callbacks hides
		// it.
		notCancelPd.show("提交中...");
		NetUtil.request(this,NetUrl.identifyURLV3(), map, new NetListenerR() {
			@Override
			public void onResponse(ResultInfo info) {
				notCancelPd.hide();
				// Any response ends with goBack, while a timeout leaves the page open so the user
				// can retry.
				if (info != null && info.isSuccess()) {
					showToast("身份认证申请已发出，请等候批复!");
					//成功申请后发送广播到我的车辆页面，并刷新界面
					Intent intent = new Intent(
							"cn.com.pelrara.changzhoupark.BROADCAST_APPLY_CERTIFY_SUCCESS");
					sendBroadcast(intent); 
				} else if (info != null) {
					String message=(null==info.getMessage()||info.getMessage().isEmpty())?"获取数据失败":info.getMessage();
					showToast(message);
				} else {
					showToast("身份认证请求失败");
				}
				goBack();
			}
		}, new NetListenerError() {
			@Override
			public void onErrorResponse(String errorString) {
				notCancelPd.hide();
				showToast("连接超时，请稍后重试");
			}

		}, new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				notCancelPd.hide();
			}
		});
	}
	
	/*****
	 * 功 能：查询停车场详情
	 */
	private void requestDetail(int parkID) {
		// Stores the first park from the "list" in the response into the park field.
		Map<String, String> map = new HashMap<String, String>();
		map.put("parkID", Integer.toString(parkID));
		pd.show(getResources().getString(R.string.pd_query));
		NetUtil.request(this, NetUrl.getParkInfoDetail(), map,
				new NetListenerR() {
					@Override
					public void onResponse(ResultInfo info) {
						pd.hide();
						if (info != null && info.isSuccess()
								&& info.getData() != null
								&& info.getData().get("list") != null) {
							List<Park> list = (List<Park>) info.getData().get(
									"list");
							if (!list.isEmpty()) {
								park=list.get(0);
							}
						}
					}
				}, new NetListenerError() {
					@Override
					public void onErrorResponse(String errorString) {
						pd.hide();
						showToast("连接超时，请稍后重试");
					}
				}, new OnNetCheckListener() {
					@Override
					public void netCheckER() {
						pd.hide();
					}
				});
	}
	
	/***
	 * 功 能：获取用户绑定车牌
	 */
	private void getBindPlate(){

		// Loads the user's cars registered at parkID. The content stays hidden until a response
		// containing "appCars" arrives.
		if(((UserConfig.getUser().getCars()!=null)&& (UserConfig.getUser().getCars().size()>=1))){
			svContent.setVisibility(View.GONE);
			
			Map<String, String> map = new HashMap<String, String>();
			map.put("userID", Integer.toString(UserConfig.getUserID()));
			map.put("parkID", Integer.toString(parkID));
			
			NetUtil.request(this,NetUrl.getMyStockCarsByPark(),map,new NetListenerR(){
				@Override
				public void onResponse(ResultInfo info) {
					if(info != null && info.isSuccess() && info.getData().containsKey("appCars")){
						// plateList is replaced by the server list. The adapter gets a placeholder
						// row first, which is why the plate listener subtracts one outside mode 0.
						plateList = (List<AppCar>) info.getData().get("appCars");
						if(plateAdapter!=null)plateAdapter.clear();
						if(plateList!=null && plateList.size()>0){
							plateAdapter.add("请选择车牌号");
							for (int i = 0; i < plateList.size(); i++) {
								plateAdapter.add(plateList.get(i).getPlateNo());
							}
							plateAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
							spnPlates.setAdapter(plateAdapter);
							svContent.setVisibility(View.VISIBLE);
						}else{
							// An empty list shows the content with a text saying no car is
							// registered at this park.
							svContent.setVisibility(View.VISIBLE);
							spnPlates.setVisibility(View.GONE);
							tvIdentifyPlate.setVisibility(View.VISIBLE);
							tvIdentifyPlate.setTextColor(Color.BLACK);
							tvIdentifyPlate.setText("在此车场无登记车辆");
						}
					}
				}

			}, new NetListenerError(){

				@Override
				public void onErrorResponse(String errorString) {
					showToast("连接超时，请稍后重试");
				}
				
			}, new OnNetCheckListener(){

				@Override
				public void netCheckER() {
				}
				
			})	;			
		}else{
			// A user with no cars gets the same prompt and dialog as in initData's mode 0.
			svContent.setVisibility(View.VISIBLE);
			spnPlates.setVisibility(View.GONE);
			tvIdentifyPlate.setVisibility(View.VISIBLE);
			tvIdentifyPlate.setTextColor(Color.BLACK);
			tvIdentifyPlate.setText("您还未绑定车牌，请先绑定车牌");
			//增加车牌绑定提醒
			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.AlertDialog);
			builder.setTitle("绑定车牌提醒").setMessage("您还未绑定车牌，请先绑定车牌！")
				.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(IdentityAuthActivity.this,PlateAddActivity.class);
						startActivity(intent);
					}
				}).setNegativeButton(R.string.button_negative,null).create().show();			
		}
	}
	
	/*****
	 * 功 能：获取用户车牌
	 */
	private void requestStockCars() {
		// Queries the user's registered cars with a fixed certificate type and the current
		// coordinates. A non-empty list shows the content, an empty or missing list shows the
		// no-identify layout, and a network failure shows the clickable no-network layout.
		Map<String,String> parMap=new HashMap<String, String>();
		parMap.put("certifiteType", "车位");
		parMap.put("coordX",UserConfig.getLongtitude()+"");
		parMap.put("coordY",UserConfig.getLatitude()+"");

		pd.show(getResources().getString(R.string.pd_query));
		NetUtil.request(this, NetUrl.getCarParkURL(), parMap,
				new NetListenerR() {
					@Override
					public void onResponse(ResultInfo info) {
						pd.hide();
						if (info != null && info.isSuccess()
								&& info.getData() != null
								&& info.getData().get("myStockCars") != null) {
							List<AppNewMyCarInfo> list = (List<AppNewMyCarInfo>) info.getData().get(
									"myStockCars");
							if (!list.isEmpty()) {
								stockCarList=list;
								llNoIdentify.setVisibility(View.GONE);
								svContent.setVisibility(View.VISIBLE);
								llIdentifyNoNet.setVisibility(View.GONE);
								// Rebuilds the plate spinner from the new stockCarList.
								adJustView(0);
							} else {
								llNoIdentify.setVisibility(View.VISIBLE);
								svContent.setVisibility(View.GONE);
								llIdentifyNoNet.setVisibility(View.GONE);
							}
						} else {
							llNoIdentify.setVisibility(View.VISIBLE);
							svContent.setVisibility(View.GONE);
							llIdentifyNoNet.setVisibility(View.GONE);
						}
					}
				}, new NetListenerError() {
					@Override
					public void onErrorResponse(String errorString) {
						pd.hide();
						llNoIdentify.setVisibility(View.GONE);
						svContent.setVisibility(View.GONE);
						llIdentifyNoNet.setVisibility(View.VISIBLE);
						showToast("连接超时，请稍后重试");
					}
				}, new OnNetCheckListener() {
					@Override
					public void netCheckER() {
						pd.hide();
						llNoIdentify.setVisibility(View.GONE);
						svContent.setVisibility(View.GONE);
						llIdentifyNoNet.setVisibility(View.VISIBLE);
					}
				});
	}
	
	/*****
	 * 功 能：对界面控件重新赋值
	 * @param areaType
	 */
	private void adJustView(int areaType){
		// Only areaType 0 is handled. plateList is rebuilt from stockCarList's plates in the same
		// order with no placeholder, and the first plate is selected so the plate listener fills
		// the park spinner.
		if(areaType==0){
			if(stockCarList==null)return;
			if(plateList!=null)plateList.clear();
			for (int i = 0; i < stockCarList.size(); i++) {
				AppCar car = new AppCar();
				car.setPlateNo(stockCarList.get(i).getPlate());
				plateList.add(car);
			}
			if(plateAdapter!=null)plateAdapter.clear();
			if(plateList!=null && plateList.size()>0){
				for (int i = 0; i < plateList.size(); i++) {
					plateAdapter.add(plateList.get(i).getPlateNo());
				}
				plateAdapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
				spnPlates.setAdapter(plateAdapter);
				spnPlates.setSelection(0);//设置默认选中车牌
			}
			
		}
	}
}
