/*
 * Runs the screen where a user picks parking coupons for one park and sends the chosen ones back
 * to the caller. The launching intent supplies the park, the plate, the amount due and the first
 * coupon lists. Server refreshes, broadcasts and coupon claims all rebuild the shared coupon list
 * and redraw it through refreshView. A coupon can be claimed by scanning a QR code, which needs
 * camera permission through EasyPermissions. Three code formats each post a claim whose success
 * triggers a refresh. The OK button checks the current selection with the server, returns the
 * lists in a result intent and finishes.
 */
package cn.com.pelrara.mobilepark.coupon;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.CouponQrCodeInfo;
import cn.com.pelrara.mobilepark.bo.ParkEleDiscount;
import cn.com.pelrara.mobilepark.bo.QRCodeWX;
import cn.com.pelrara.mobilepark.bo.QRCodeWXData;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.card.AddMyCardActivity;
import cn.com.pelrara.mobilepark.card.CardExchangeActivity;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.qrcode.CaptureActivity;
import cn.com.pelrara.util.DES;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class CouponSelectActivity extends BaseActivity implements View.OnClickListener ,EasyPermissions.PermissionCallbacks{
	/**
	 * Request codes used to tell apart the results that arrive in onActivityResult.
	 */
	private static final int REQUEST_GET_QRCODE = 1;
	private static final int REQUEST_EXCHANGE_COUPON = 2;
	private static final String TAG = CouponSelectActivity.class.getSimpleName();
	/**
	 * Used both as the permission request code and as the AppSettingsDialog request code, so
	 * returning from the settings screen also arrives in onActivityResult under this code.
	 */
	public static int REQUEST_CAMERA = 10003;
	private int parkID;
	private String parkName;
	private CouponSelectAdapter adapter;
	/**
	 * Read from the "cardNum" extra; a value above zero sends the park-discount tap to the card
	 * exchange screen instead of the add-card screen.
	 */
	private int cardNums=0;
	/**
	 * couponNum holds the number of unused coupons seen at the last refresh; isGetCoupon is raised
	 * after an encrypted QR coupon is claimed and compared against that count in
	 * refreshCounponRequest.
	 */
	private int couponNum=0;
	private boolean isGetCoupon=false;
 
	@BindView(R.id.coupon_listview)
	ListView lvCoupon;
	
	@BindView(R.id.ll_noavaliable_coupon)
	LinearLayout llNoCoupon;
	
	
	@BindView(R.id.ll_avaliable_coupon)
	LinearLayout llHasCoupon;
	
	@BindView(R.id.ll_listview_layout)
	LinearLayout llListviewLayout;
	
	@BindView(R.id.btn_coupon_ok)
	Button btnCouponOK;
	
	@BindView(R.id.ll_business_discount)
	LinearLayout llBusinessDiscount;
	
	@BindView(R.id.ll_park_discount)
	LinearLayout llParkDiscount;
	
	
	@BindView(R.id.srl_coupon_info)
	SwipeRefreshLayout srlCouponInfo;
	
	@BindView(R.id.v_coupon_use_desc)
	View v_usecoupon_desc;
	
	@BindView(R.id.ll_coupon_use_desc)
	LinearLayout ll_usecoupon_desc;
	
	@BindView(R.id.tv_coupon_use_desc)
	TextView tv_coupon_use_desc;
	
	/**
	 * notCancelPd cannot be dismissed by the user and covers submissions; pd covers list
	 * refreshes.
	 */
	private CustomProgressDialog notCancelPd, pd;

	/**
	 * Plate numbers of the user's cars, indexed directly by the plate-choice dialogs.
	 */
	private String[] plates=null;
	
	/**
	 * When non-empty, every claim path uses this plate without asking the user to choose.
	 */
	private String curPlate=null;
	
	/**
	 * Backs the adapter: unused coupons first, then the already-used ones from
	 * hasUsedEleDiscountData appended after them.
	 */
	private List<ParkEleDiscount> eleDiscountData  = new ArrayList<ParkEleDiscount>();
	private List<ParkEleDiscount> hasUsedEleDiscountData  = new ArrayList<ParkEleDiscount>();
	/**
	 * Current selection, kept free of duplicate discount codes by the adapter check callback.
	 */
	private List<ParkEleDiscount> selectDicountData  = new ArrayList<ParkEleDiscount>();
	private BroadcastReceiver receiver=null;
	
	private String useCouponDesc="";
	/**
	 * Sent with each refresh request so the server can answer for this amount.
	 */
	private double shouldPay = 0.0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Views must be bound before initView uses them, and initView must build the adapter
		// before initData and refreshView feed it data.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.select_coupon_layout);
		ButterKnife.bind(this);
		initView();
		initData();
		registerReceivers();	
	}
	
	private void initView(){
		setPageTitle("选择停车券");
		initGoBack();	
		
		// Clears both the adapter's check marks and the selection list, since the two are kept
		// separately and clearing one alone would leave them out of step.
		setBtnRightBtn("重选",new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				//清空所有的选择状态
				adapter.rollBackState();
				selectDicountData.clear();
				
			}});
		
		
		adapter = new CouponSelectAdapter(this,eleDiscountData);
		// Removes any selected coupon with the same discount code (ignoring case) and re-adds it
		// only when checked, so checking the same coupon twice still leaves a single entry and
		// unchecking drops it.
		adapter.setOnUserCheckListenr(new OnUserCheckListener(){

			@Override
			public void onCheckChanged(View view, Boolean isChecked) {
				
				// Rows without a ParkEleDiscount tag are ignored.
				if(view.getTag()==null)
					return;
				
				ParkEleDiscount parkEleDiscount=(ParkEleDiscount)view.getTag();
				 if(parkEleDiscount==null)
					 return;
				 
				 for(int i=0;i<selectDicountData.size();i++){
					 if(selectDicountData.get(i).getDiscountCode().equalsIgnoreCase(parkEleDiscount.getDiscountCode())){
						 selectDicountData.remove(i);
						 break;
					 }
				 }
				 
				 if(isChecked)
					 selectDicountData.add(parkEleDiscount);
			}});
		
		lvCoupon.setAdapter(adapter);
		
		btnCouponOK.setOnClickListener(this);
		llBusinessDiscount.setOnClickListener(this);
		llParkDiscount.setOnClickListener(this);
		
		
		srlCouponInfo.setColorSchemeResources(android.R.color.holo_blue_light,
				 android.R.color.holo_red_light, android.R.color.holo_orange_light,
                 android.R.color.holo_green_light); 
		
		srlCouponInfo.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
			@Override
			public void onRefresh() {			
				refreshCounponRequest();
			}			
		}); 
		
		// pd keeps its default cancel behaviour; only notCancelPd is made non-cancelable.
		pd= new CustomProgressDialog(this);
	    
	    this.notCancelPd = new CustomProgressDialog(this);
		this.notCancelPd.setCancelable(false);
	}
	
	/**
	 * Asks the server for this user's coupons at the park, rebuilds eleDiscountData in place and
	 * redraws through refreshView. A null or empty plate is sent as an empty string.
	 */
	private void refreshCounponRequest(){
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("userID", Integer.toString(UserConfig.getUserID()));
		nameValuePairs.put("plate", StringUtil.isNull2(curPlate)?"":curPlate);
		nameValuePairs.put("parkID", Integer.toString(parkID));
		// The double is concatenated as text, so an amount of 5 is sent as "5.0".
		nameValuePairs.put("shouldPay", ""+shouldPay);
		
		pd.show(getResources().getString(R.string.pd_refresh));
		NetUtil.request(this, NetUrl.askCouponURL(), nameValuePairs, new NetUtil.NetListenerR() {

			@Override
			public void onResponse(ResultInfo resultInfo) {
				pd.hide();		
				srlCouponInfo.setRefreshing(false);
				if (resultInfo != null && resultInfo.isSuccess()) {
                    int couponLen=0;
                    // Three outcomes: a non-empty list gives new coupons followed by the used
                    // ones; an empty list leaves only the used ones; a missing list clears
                    // everything, used ones included.
                    if(resultInfo.getData()!=null&&resultInfo.getData().get("parkEleDiscountList")!=null){
                    	List<ParkEleDiscount> eleDiscountData = (List<ParkEleDiscount>)resultInfo.getData().get("parkEleDiscountList");
                    	 if(eleDiscountData!=null&&eleDiscountData.size()>0){
                    		 CouponSelectActivity.this.eleDiscountData.clear();
                             CouponSelectActivity.this.eleDiscountData.addAll(eleDiscountData);
                      		// Counted before the used coupons are appended, so 3 unused plus 2
                      		// used gives a list of 5 but a couponLen of 3.
                      		couponLen=CouponSelectActivity.this.eleDiscountData.size();
                      		
                      		if(CouponSelectActivity.this.hasUsedEleDiscountData!=null&&CouponSelectActivity.this.hasUsedEleDiscountData.size()>0){
                      			CouponSelectActivity.this.eleDiscountData.addAll(CouponSelectActivity.this.hasUsedEleDiscountData);
                      		}
                    		
                    	 }
                    	 else{
                    		 CouponSelectActivity.this.eleDiscountData.clear();
                    		 if(CouponSelectActivity.this.hasUsedEleDiscountData!=null){
                    			 CouponSelectActivity.this.eleDiscountData.addAll(CouponSelectActivity.this.hasUsedEleDiscountData);
                    		 }
                    		 couponLen=0;
                    	 }
                    	  
                    }
                    else{
                    	CouponSelectActivity.this.eleDiscountData.clear();
                    	couponLen=0;
                    }
                    
                    // The description is only replaced when the server sends one; otherwise the
                    // previous text stays.
                    if(resultInfo.getData()!=null&&resultInfo.getData().get("discountDesc")!=null){
	            		String discountDesc = (String)resultInfo.getData().get("discountDesc");
	            		CouponSelectActivity.this.useCouponDesc= discountDesc;
	            	}
                    
                    refreshView();//刷新界面
                    
                    // Example: couponNum is 3 and a scan raises isGetCoupon; if the refresh still
                    // returns 3, the user is told to refresh again and the flag stays up for the
                    // next try; if it returns 4, couponNum becomes 4 and the flag is cleared.
                    if(couponNum==couponLen&&isGetCoupon){
                    	showToast("停车券正向您奔来，请尝试刷新列表");                    	
                    }
                    else{
                    	couponNum=couponLen;
                    	isGetCoupon=false;
                    }
                    
                    
				} else {

					// Falls back to a fixed message when the result is null or carries no message.
					String errorMsg = (resultInfo != null&&resultInfo.getMessage()!=null&&!resultInfo.getMessage().isEmpty()) ? resultInfo.getMessage(): "查询优惠券信息失败";
					showToast(errorMsg);
				}
			}
		}, new NetUtil.NetListenerError() {

			@Override
			public void onErrorResponse(String errorMsg) {	
				pd.hide();
				srlCouponInfo.setRefreshing(false);
				
				
				showToast("连接超时，请稍后重试");
			}
		},new OnNetCheckListener(){

			@Override
			public void netCheckER() {
				pd.hide();
			}});
		
	}

	/**
	 * Reads the park, plate, card count, description and amount due from the extras. When a
	 * "result" extra holds "couponList", it replaces the three coupon lists with the ones passed
	 * in and pre-checks the auto-selected coupons. It then builds plates from the user's cars.
	 */
	private void initData() {

	
		parkID = getIntent().getIntExtra("parkID",0);
		parkName=getIntent().getStringExtra("parkName");
		cardNums=getIntent().getIntExtra("cardNum",0);
		curPlate = getIntent().getStringExtra("plate");
		useCouponDesc=getIntent().getStringExtra("discountDesc");
		shouldPay = getIntent().getDoubleExtra("shouldPay",0);
		
		LinearLayout.LayoutParams params;  
		
		if(this.getIntent().getSerializableExtra("result")!=null){
			ResultInfo resultInfo = (ResultInfo)this.getIntent().getSerializableExtra("result");
			if (resultInfo != null && resultInfo.getData().containsKey("couponList")) {
				
				
				eleDiscountData  = (List<ParkEleDiscount>)resultInfo.getData().get("couponList");
				
				hasUsedEleDiscountData = (List<ParkEleDiscount>)resultInfo.getData().get("selectedCouponList");
				List<ParkEleDiscount> autoSelectdatas=(List<ParkEleDiscount>)resultInfo.getData().get("autoSelectData");
				
				// The auto-selected list becomes the selection, and the same list object is handed
				// to the adapter below as the checked set.
				selectDicountData=autoSelectdatas;
				
				if(eleDiscountData!=null&&eleDiscountData.size()>0)
						{
					        llHasCoupon.setVisibility(View.VISIBLE);
						    llNoCoupon.setVisibility(View.GONE);
						    
						    if(useCouponDesc!=null&&!useCouponDesc.isEmpty()){
						    	v_usecoupon_desc.setVisibility(View.VISIBLE);
							    ll_usecoupon_desc.setVisibility(View.VISIBLE);
							    tv_coupon_use_desc.setText(useCouponDesc);
						    }
						    else{
						    	v_usecoupon_desc.setVisibility(View.GONE);
								ll_usecoupon_desc.setVisibility(View.GONE);
						    }
						
						
						}
					else
						{
						 llHasCoupon.setVisibility(View.GONE);
						 llNoCoupon.setVisibility(View.VISIBLE);
						
						 v_usecoupon_desc.setVisibility(View.GONE);
						 ll_usecoupon_desc.setVisibility(View.GONE);
						}

				getIntent().getIntegerArrayListExtra("selectCouponsID");
				
				// Space available for the list is the screen height minus getFixPx(170); the
				// needed height is getFixPx of 78 per coupon plus 14, so 4 coupons ask for
				// getFixPx(326).
				int ListViewHeight=PelraraApplication.getScreenHeight(this)-PelraraApplication.getFixPx(this,170);
				
				// Both branches set the same height; weight 1 lets the layout take the remaining
				// space only when the needed height exceeds what is available.
				if((PelraraApplication.getFixPx(this,78*eleDiscountData.size()+14))<=ListViewHeight){
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,PelraraApplication.getFixPx(this,78*eleDiscountData.size()+14));
					params.weight=0.0f;
				}
				else{
					params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,PelraraApplication.getFixPx(this,78*eleDiscountData.size()+14));
					params.weight=1.0f;
				}
				
				llListviewLayout.setLayoutParams(params);	
				
				
				adapter.updateData(eleDiscountData, 1);
				setListViewHeight(lvCoupon);
				adapter.setCheckSelectedDiscountData(autoSelectdatas);
					
			}
		}	
		// With no cars, plates is an empty array, which DealWithCoupon reports as having no
		// vehicle.
		int len=0;
		if(UserConfig.getUser().getCars()!=null&&UserConfig.getUser().getCars().size()>0){
			len=UserConfig.getUser().getCars().size();
		}
					
		plates=new String[len];
					
		for(int i=0;i<len;i++){
			   plates[i]=UserConfig.getUser().getCars().get(i).getPlateNo();
		}	
	}
	
	/**
	 * Repeats the visibility and sizing steps of initData using the current fields, then hands the
	 * adapter the rebuilt list.
	 */
	private void refreshView(){
		LinearLayout.LayoutParams params;  
		
		if(eleDiscountData!=null&&eleDiscountData.size()>0)
				{
				    llHasCoupon.setVisibility(View.VISIBLE);
					llNoCoupon.setVisibility(View.GONE);
					
					if(useCouponDesc!=null&&!useCouponDesc.isEmpty()){
				    	v_usecoupon_desc.setVisibility(View.VISIBLE);
					    ll_usecoupon_desc.setVisibility(View.VISIBLE);
					    tv_coupon_use_desc.setText(useCouponDesc);
				    }
				    else{
				    	v_usecoupon_desc.setVisibility(View.GONE);
						ll_usecoupon_desc.setVisibility(View.GONE);
				    }
				
				
				}
			else
				{
				 llHasCoupon.setVisibility(View.GONE);
				 llNoCoupon.setVisibility(View.VISIBLE);
				
				 v_usecoupon_desc.setVisibility(View.GONE);
				 ll_usecoupon_desc.setVisibility(View.GONE);
				}
		
		int ListViewHeight=PelraraApplication.getScreenHeight(this)-PelraraApplication.getFixPx(this,170);
		
		if((PelraraApplication.getFixPx(this,78*eleDiscountData.size()+14))<=ListViewHeight){
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,PelraraApplication.getFixPx(this,78*eleDiscountData.size()+14));
			params.weight=0.0f;
		}
		else{
			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,PelraraApplication.getFixPx(this,78*eleDiscountData.size()+14));
			params.weight=1.0f;
		}
		
		llListviewLayout.setLayoutParams(params);	
		
		
		adapter.updateData(eleDiscountData, 2);
		
		setListViewHeight(lvCoupon);
		
		// Re-applies the current selection after the data update so check marks survive a refresh.
		adapter.setCheckSelectedDiscountData(selectDicountData);
	
	}
	
	/**
	 * Both coupon-sending actions hide pd, report the claim outcome and refresh on success; the
	 * receive-message action only refreshes.
	 */
	private void registerReceivers() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_SEND_PARKDISCOUNT_WHEN_PAY");
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_SEND_PARKDISCOUNT");	
		filter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_DISCOUNT_RECEIVE_MSG"); 
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.i(TAG, "onReceive" + intent.getAction());
				
				if(("cn.com.pelrara.changzhoupark.BROADCAST_SEND_PARKDISCOUNT_WHEN_PAY".equals(intent.getAction()))||"cn.com.pelrara.changzhoupark.BROADCAST_SEND_PARKDISCOUNT".equals(intent.getAction())){			
					pd.hide();
					ResultInfo resultInfo = (ResultInfo)intent.getSerializableExtra("result");
					if(resultInfo != null && resultInfo.isSuccess()){    		
						showToast("领取停车券申请成功。");
        		
						refreshCounponRequest();
					}	
					else{
						showToast("领取停车券申请失败。");
					
						Log.i(TAG, (resultInfo == null) ? "null" : resultInfo.getMessage());
					}
				}
				else
				if("cn.com.pelrara.changzhoupark.BROADCAST_DISCOUNT_RECEIVE_MSG".equals(intent.getAction())){
					 refreshCounponRequest();					
				}
			}
		};
		// Registered through the BaseActivity helper and released in onDestroy.
		registerAppReceiver(receiver, filter);
	}
	
	/**
	 * Handles a WeChat-sourced coupon code: at least one bound car is required. The ticket is used
	 * as the discount code, and the code's data string is parsed into QRCodeWXData to supply the
	 * sender, park and coupon IDs.
	 */
	private void dealWithCouponWX(QRCodeWX qrCode){
		if (qrCode == null)
			return;
		
		if (UserConfig.getUser().getCars() == null|| UserConfig.getUser().getCars().size()< 1) {
			showToast("你还没有车辆,请先绑定车辆再领取!");
			return;
		}
		String discountCode =qrCode.getTicket();
		String qrCodeDate=qrCode.getData();
		// Every double-quote character is removed before parsing; Gson's fromJson reads leniently,
		// which accepts unquoted names and values.
		qrCodeDate= qrCodeDate.replace("\"", "");
		final QRCodeWXData codeData=DataAccessFacade.gson.fromJson(qrCodeDate, QRCodeWXData.class);
		if(curPlate!=null&&!curPlate.isEmpty()){
			sendDiscountWX(curPlate, codeData.getAppUserID(), codeData.getParkID(), codeData.getDiscountID(), discountCode);
		}
		else{
			// Rebuilt from the current car list here, so cars bound since initData are offered
			// too.
			plates=new String [UserConfig.getUser().getCars().size()];	  
			for(int i=0;i<UserConfig.getUser().getCars().size();i++){
				plates[i]=UserConfig.getUser().getCars().get(i).getPlateNo();
			}
		  	
		  	if(UserConfig.getUser().getCars().size()== 1) {
		  		sendDiscountWX(plates[0], codeData.getAppUserID(), codeData.getParkID(), codeData.getDiscountID(), discountCode);
		  		return;
		  	}
		  	
			// Tapping a plate submits at once and closes the dialog; the preselected first entry
			// is not submitted unless tapped, and Cancel sends nothing.
			new AlertDialog.Builder(this,R.style.AlertDialog)
	
			.setTitle("请选择要领取的车牌").setIcon(android.R.drawable.ic_dialog_info)
	
			.setSingleChoiceItems(plates, 0,new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int which) {
					String plate = plates[which];
					sendDiscountWX(plate, codeData.getAppUserID(), codeData.getParkID(), codeData.getDiscountID(), discountCode);
					dialog.dismiss();
				}}).setNegativeButton("取消", null).show();
		}	
		
		
	}
	
	
	/**
	 * Posts the claim for a WeChat-sourced coupon: the uniques argument goes out as discountCode,
	 * "unique" is always empty and authTypeID is fixed at -1.
	 */
	private void sendDiscountWX(final String plate,final int FromAppUserID, final int parkID,final int couponID,String uniques) {
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("toAppUserID", "" + UserConfig.getUserID());
		nameValuePairs.put("parkID", "" + parkID);
		nameValuePairs.put("discountID", "" + couponID);
		nameValuePairs.put("plate", plate);
		nameValuePairs.put("unique", "");
		nameValuePairs.put("appUserID", ""+FromAppUserID);
		nameValuePairs.put("authTypeID", "-1");
		nameValuePairs.put("discountCode",uniques);
		
		NetUtil.request(this, NetUrl.sendParkDiscountURL(), nameValuePairs,new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				pd.hide();
				
				if(resultInfo != null && resultInfo.isSuccess()){				
					showToast("领取停车券申请成功。");
					
					refreshCounponRequest();
				}
				else{
					showToast("领取停车券申请失败。");
				
					Log.i(TAG, (resultInfo == null) ? "null" : resultInfo.getMessage());
				}
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String errorMsg) {
				showToast("连接超时，请稍后重试");

			}
		},new OnNetCheckListener(){

			@Override
			public void netCheckER() {
				pd.hide();
			}});
	}
	/**
	 * Unregisters the receiver created in registerReceivers.
	 */
	private void unregisterReceivers() {
		unregisterReceiver(receiver);
	}
	@Override
	public void onDestroy() {
		if(pd!=null)
			pd.dismiss();
		
		if(notCancelPd!=null)
			notCancelPd.dismiss();
		unregisterReceivers();
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		
		case R.id.ll_business_discount:			
			scanQrcode();
			break;
		case R.id.ll_park_discount:
			if(cardNums>0) {
					Intent myIntent = new Intent(this, CardExchangeActivity.class);
					myIntent.putExtra("fromPage",1);
					startActivityForResult(myIntent, REQUEST_EXCHANGE_COUPON);
					break;
				
				}else{			
				
					Intent intent = new Intent(CouponSelectActivity.this, AddMyCardActivity.class);
					Bundle bundles = new Bundle();
					bundles.putInt("parkID", parkID);
					bundles.putString("parkName", parkName);
					intent.putExtras(bundles);
					startActivity(intent);
				}
			break;
		case R.id.btn_coupon_ok:
			sendGetCounponRequest();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Opens the scanner for a result when camera permission is held; otherwise it asks, and a
	 * grant reaches onPermissionsGranted, which calls this method again.
	 */
	private void scanQrcode() {
	       String [] permissions=new String[]{Manifest.permission.CAMERA};
	       if(EasyPermissions.hasPermissions(this,permissions))
	       {
	           Intent intent = new Intent(this, CaptureActivity.class);
	           startActivityForResult(intent, REQUEST_GET_QRCODE);
	       }
	       else
	       {
	           EasyPermissions.requestPermissions(this,"扫码功能需要相机权限，请授予权限",REQUEST_CAMERA,permissions);
	       }	      
	}
	
	
	
	
	 /**
	  * Sends a scanned WeChat URL to the server to resolve it into a QRCodeWX record. Only
	  * dataType 0 is handled as a coupon; other types, or a missing "qrCode" entry, end without a
	  * message.
	  */
	 private void GetCouDataType(String codeUrl){
	    	
	    	Map<String, String> nameValuePairs = new HashMap<String, String>();
	    	nameValuePairs.put("codeUrl", codeUrl);
	    	
			NetUtil.request(this, NetUrl.getQrcodeByurlURL(), nameValuePairs ,new NetUtil.NetListenerR() {
				@Override
				public void onResponse(ResultInfo resultInfo) {
					if(resultInfo != null && resultInfo.isSuccess()){	
						 if(resultInfo.getData().containsKey("qrCode"))
	                     {
							 QRCodeWX aQrcode=(QRCodeWX)resultInfo.getData().get("qrCode");
							 
	                    	 int dataType=aQrcode.getDataType();
	                    	 if(dataType==0)
	                    	 {
	                    	 	dealWithCouponWX(aQrcode);
	                         }
	                     }	                    
					}else{
						if(resultInfo != null)
	        			showToast(resultInfo.getMessage()!=null&&!resultInfo.getMessage().isEmpty() ? resultInfo.getMessage():
	        				"获取车牌信息失败");
	        		else
	        			showToast("获取车牌信息失败!");
	        		
					}
				}
			}, new NetUtil.NetListenerError() {
				@Override
				public void onErrorResponse(String errorMsg) {		
					showToast("连接超时，请稍后重试");
				}
			},new OnNetCheckListener(){

				@Override
				public void netCheckER() {
					pd.hide();
				}});
		}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_GET_QRCODE) {
			if (Activity.RESULT_OK == resultCode) {
			
				Bundle bundle = data.getExtras();
				String result = bundle.getString("parserInfo");
				if(StringUtil.isNull(result)){
					showToast("扫面的二维码无信息!");
					return;
				}
				
				Gson gson = new Gson();
				
				if(result.startsWith("PID")){
					GetParkPrintQrCode(result);
				}
				else
				if(result.startsWith("http://weixin.qq.com")){						
					GetCouDataType(result);
				}
				else
				{
					// 其他二维码内容为 DES 加密的停车券信息
					CouponQrCodeInfo couponInfo=null;
					try {
						// Decrypts with DES.getKey() and parses the plain text as
						// CouponQrCodeInfo; any exception from either step is reported as a code
						// without coupon data.
						couponInfo = gson.fromJson(DES.decrypt(result,DES.getKey()), CouponQrCodeInfo.class);
					} catch (Exception e) {
						showToast("扫面的二维码不包含停车券信息!");
						Log.e(TAG, e.getMessage());
						
						return;
					}
					
					// A coupon ID of zero or below is rejected the same way as a failed parse.
					if(couponInfo == null || couponInfo.getCouponID() <=0) {
						showToast("扫面的二维码不包含停车券信息!");		
						return;
					}
					else
					{
						DealWithCoupon(couponInfo);
						// Raised once DealWithCoupon has started the claim; the refresh that
						// follows a successful claim reads this flag when comparing coupon counts.
						isGetCoupon=true;
					}
				}	
			}
		}
		else
	    if (requestCode == REQUEST_EXCHANGE_COUPON) {
		
			if (Activity.RESULT_OK == resultCode) {
    		     // A successful exchange may have added coupons, so the list is reloaded.
    		     refreshCounponRequest();
			}
		
		}
		else
		if(requestCode==REQUEST_CAMERA)
        {
            if(resultCode== Activity.RESULT_OK) {
                scanQrcode();
            }
		}
	}
	
	/**
	 * Claims a printed park coupon of the form PID<parkID>,<code>. The plate is curPlate, else the
	 * first car's plate, else an empty string.
	 */
	private void GetParkPrintQrCode(String printCode){
		
		UserBO userBO = UserConfig.getUser();
	    if (userBO == null) 
	    	return;
	    
	    String plate="";
	    if(curPlate!=null&&!curPlate.isEmpty()){
	    	plate =curPlate;
	    }
	    else
	    {
	    	  List<AppCar> cars = userBO.getCars();	    
	    	  if(cars!=null&&cars.size()>0)
	    	  {
	    		plate = cars.get(0).getPlateNo();  
	    	  }
	    }
		
	    // 打印码格式: PID<停车场ID>,<优惠码>
	    int parkID=0;
	    String discountCode="";
	    // Example: "PID12,AB34" gives start 0 and end 5, so substring(3, 5) is "12"; with no comma
	    // end is -1 and substring throws. Both that and a non-numeric ID are RuntimeExceptions
	    // caught below.
	    int start=printCode.indexOf("PID");
	    int end=printCode.indexOf(',');
	    try {
	    	parkID=Integer.parseInt(printCode.substring(start+3, end));
	    } catch (RuntimeException e) {
	    	showToast("扫面的二维码不包含停车券信息!");
	    	return;
	    }
	    int index=printCode.indexOf(",");
	    // Everything after the first comma is the discount code, so "PID12,AB34" yields "AB34".
	    discountCode = printCode.substring(index+1);
	    
	    Map<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("userID", "" + UserConfig.getUserID());
		nameValuePairs.put("parkID", "" + parkID);
		nameValuePairs.put("discountCode", discountCode);
		nameValuePairs.put("plate", plate);
		
		// The response handler hides pd and refreshes the list on success.
		NetUtil.request(this, NetUrl.bindParkDiscountURL(), nameValuePairs,new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				pd.hide();
				
				if(resultInfo != null && resultInfo.isSuccess()){				
					showToast("领取停车券申请成功。");
					
					refreshCounponRequest();
				}
				else{
					showToast("领取停车券申请失败。");
				
					Log.i(TAG, (resultInfo == null) ? "null" : resultInfo.getMessage());
				}
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String errorMsg) {
				pd.hide();
				showToast("连接超时，请稍后重试");

			}
		},new OnNetCheckListener(){

			@Override
			public void netCheckER() {
				pd.hide();
			}});
		
	}
	
	/**
	 * Chooses the plate for a decrypted coupon: curPlate if set, the only car if there is one,
	 * otherwise a dialog. This path uses the plates array built in initData.
	 */
	private void DealWithCoupon(final CouponQrCodeInfo couponInfo){
		
		if (couponInfo == null)
			return;

		if(curPlate!=null&&!curPlate.isEmpty()){
			sendDiscount(curPlate, couponInfo);
		}
		else{
			if(plates==null||plates.length==0) {		
				showToast("你还没有车辆,请先绑定车辆再领取!");
				return;
			  }
		  	
		  	if(plates.length == 1) {
		  		sendDiscount(plates[0],couponInfo);
		  		return;
		  	}
		  	
			new AlertDialog.Builder(this,R.style.AlertDialog)
	
			.setTitle("请选择要领取的车牌").setIcon(android.R.drawable.ic_dialog_info)
	
			.setSingleChoiceItems(plates, 0,new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int which) {
					String plate = plates[which];
					sendDiscount(plate, couponInfo);
					dialog.dismiss();
				}}).setNegativeButton("取消", null).show();
		}	
		
		
	}
	
	/**
	 * Posts the claim for a decrypted coupon under the non-cancelable dialog; a null unique is
	 * sent as an empty string, and each of the three callbacks hides the dialog.
	 */
	private void sendDiscount(final String plate,final CouponQrCodeInfo couponInfo) {
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("toAppUserID", "" + UserConfig.getUserID());
		nameValuePairs.put("parkID", "" + couponInfo.getParkID());
		nameValuePairs.put("discountID", "" + couponInfo.getCouponID());
		nameValuePairs.put("plate", plate);
		nameValuePairs.put("unique", couponInfo.getUnique()==null?"":couponInfo.getUnique());
		nameValuePairs.put("appUserID", ""+couponInfo.getAppUserID());
		nameValuePairs.put("authTypeID", "-1");
		
		notCancelPd.show(getResources().getString(R.string.pd_sumbit));
		NetUtil.request(this, NetUrl.sendParkDiscountURL(), nameValuePairs,new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				notCancelPd.hide();
				
				if(resultInfo != null && resultInfo.isSuccess()){				
					showToast("领取停车券申请成功。");
					
					refreshCounponRequest();
				}
				else{
					showToast("领取停车券申请失败。");
				
					Log.i(TAG, (resultInfo == null) ? "null" : resultInfo.getMessage());
				}
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String errorMsg) {
				notCancelPd.hide();
				showToast("连接超时，请稍后重试");

			}
		},new OnNetCheckListener(){

			@Override
			public void netCheckER() {
				notCancelPd.hide();
			}});
	}
	
	/**
	 * Checks the selected coupons against the park's limits and, on success, returns the full list
	 * and the selection to the caller.
	 */
	private void sendGetCounponRequest(){
		
		// Without a valid park ID nothing is sent and the screen stays open.
		if(parkID<1)
			return;
		
		String discountCodes="";
		
		// Joins the codes with commas and no trailing comma: selected codes A, B and C become
		// "A,B,C"; an empty selection sends an empty string.
		for(int i=0;i<selectDicountData.size();i++){
			if(i==selectDicountData.size()-1){
				discountCodes=discountCodes+selectDicountData.get(i).getDiscountCode();
			}
			else{
				discountCodes=discountCodes+selectDicountData.get(i).getDiscountCode()+",";
			}
		}
		
		Map<String, String> nameValuePairs = new HashMap<String, String>();
		nameValuePairs.put("discountCodes", discountCodes);
		nameValuePairs.put("parkID", "" + parkID);
		
		notCancelPd.show(getResources().getString(R.string.pd_sumbit));
		NetUtil.request(this, NetUrl.checkCouponsLimitURL(), nameValuePairs,new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				notCancelPd.hide();
				
				if(resultInfo != null && resultInfo.isSuccess()){				
					//返回
					 Intent intent = new Intent();
					 // The caller gets the lists under "couponList" and "selectDiscountData"
					 // inside a ResultInfo stored as the "result" extra.
					 ResultInfo result=new ResultInfo();
					 result.addData("couponList", eleDiscountData);
					 result.addData("selectDiscountData", selectDicountData);
					 intent.putExtra("result", result);  
				     setResult(RESULT_OK, intent);  
				     finish();
				}
				else{
					if(resultInfo != null)
	        			showToast(resultInfo.getMessage()!=null?resultInfo.getMessage():"请求失败");
	        		else
	        			showToast("请求失败");
				}
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String errorMsg) {
				notCancelPd.hide();
				showToast("连接超时，请稍后重试");

			}
		},new OnNetCheckListener(){

			@Override
			public void netCheckER() {
				notCancelPd.hide();
			}});
	}
	
	
	/**
	 * Fixes the list height so every row shows: 78 per coupon plus 10 per gap between rows, so 3
	 * coupons give getFixPx(254).
	 */
	private  void setListViewHeight(ListView listView) {
		if (listView.getAdapter() == null) {
			return;
		}
		int totalHeight=PelraraApplication.getFixPx(this,78*eleDiscountData.size()+(eleDiscountData.size()-1)*(10));

		listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,totalHeight));
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		Log.i(TAG,"已获取相机权限");
		scanQrcode();
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		Log.i(TAG,"拒绝权限请求 ");
		if(EasyPermissions.somePermissionPermanentlyDenied(this,perms))
		{
			new AppSettingsDialog.Builder(this)
					.setTitle("权限已经被您拒绝")
					.setRationale("如果不打开权限则无法使用该功能,点击确定去打开权限")
					.setRequestCode(REQUEST_CAMERA)
					.build()
					.show();
		}
	}
}
