/*
 * Shows the detail screen for one car that the activity receives as an AppCar under "carInfo". It
 * fetches that car's CarDetail from the server and lays out the plate, park, certification status
 * and share rows, depending on whether the user is the main user (1) or a share user (2). The
 * fetched detail is kept in curCarDetail, and the delete button, click handlers and share
 * rendering all read it; before the first successful response it is null and those actions do
 * nothing. Six broadcast actions trigger a fresh query, and the receiver lives from onCreate to
 * onDestroy. Deleting the car or a share uses a non-cancelable progress dialog.
 */
package cn.com.pelrara.mobilepark.mycar;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.AppCarCertificate;
import cn.com.pelrara.mobilepark.bo.AppCarShareInfo;
import cn.com.pelrara.mobilepark.bo.AppMyCarParkInfo;
import cn.com.pelrara.mobilepark.bo.AppNewAuthType;
import cn.com.pelrara.mobilepark.bo.CarDetail;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.certificate.CarCertificateActivity;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.login.TelBindActivity;
import cn.com.pelrara.mobilepark.msg.MsgDAO;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;
import cn.com.pelrara.mobilepark.person.IdentityAuthActivity;
import cn.com.pelrara.util.BitUtils;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 车辆详细信息页面
 */
public class CarDetailInfoActivity extends BaseActivity implements View.OnClickListener,OnUserClickListener {
	/**
	 * Serves both as the log tag and as the page name reported to MobclickAgent in
	 * onResume/onPause, so renaming the class changes the reported page name.
	 */
	private final static String TAG = CarDetailInfoActivity.class.getSimpleName();
	/**
	 * The two values CarDetail.getUserType() is compared against; showCarInfo(int) returns early
	 * on any other value, leaving the layout unchanged.
	 */
	private static final int MAIN_USER=1;
	private static final int SHARE_USER=2;
	
	/** View 组件*/
	@BindView(R.id.ll_share_car) LinearLayout llShareCar;
	@BindView(R.id.ll_car_certify) LinearLayout llCarCertify;
	@BindView(R.id.tv_car_certfy_status) TextView tvCarCertifyStatus;
	@BindView(R.id.rl_certify_notice) RelativeLayout rlCertifyNotice;
	@BindView(R.id.ll_notice_cancel) LinearLayout llNoticeCancel;
	@BindView(R.id.ll_enter_car_certify) LinearLayout llEnterCarCertify;
	@BindView(R.id.ll_car_owner_certify) LinearLayout llCarOwnerCertify;
	@BindView(R.id.rl_notice) RelativeLayout rlNotice;
	@BindView(R.id.tv_userType) TextView tvUserType;
	@BindView(R.id.tv_plateNum) TextView tvPlateNum;
	@BindView(R.id.tv_parkName) TextView tvParkName;
	@BindView(R.id.iv_myCarItem) ImageView ivMyCarItem;
	@BindView(R.id.ll_add_share) LinearLayout llAddShare;
	@BindView(R.id.ll_share_user) LinearLayout llShareUser;
	@BindView(R.id.v_share_user) View v_share_user;
	@BindView(R.id.ll_share_car_from) LinearLayout llShareCarFrom;
	@BindView(R.id.share_car_from) LinearLayout shareCarFrom;


	/**
	 * Set from the incoming AppCar in initData and sent as the plate to CarShareActivity and in
	 * the share-delete request; stays empty when no "carInfo" extra was passed.
	 */
	private String curPlate="";//查看车辆详情的车牌号码
	 private int curCarID=-1;

	/**
	 * Null until the first successful queryCarDetail response, then replaced on each successful
	 * refresh; a failed refresh keeps the previous value.
	 */
	private CarDetail curCarDetail=null;
	/**
	 * Each dialog is opened with show(String), hidden in every response, error and net-check
	 * callback, and dismissed in onDestroy.
	 */
	private CustomProgressDialog pd;// 数据请求进度条，设置为可取消
	/**
	 * Used for deletions so the user cannot dismiss the wait while the server call is in flight.
	 */
	private CustomProgressDialog notCancelPd;// 数据请求进度条，设置为不可取消
	
	private AppCar appCar;//车牌信息
	private  List<AppMyCarParkInfo> carParkList= new ArrayList<AppMyCarParkInfo>();//车场信息
	/**
	 * The adapter is built over this list in initView, and showShareUserInfo refills it with
	 * clear/addAll before asking the adapter for row views.
	 */
	private  List<AppCarShareInfo> shareUserList= new ArrayList<AppCarShareInfo>();//共享用户数据
	private ShareCarUserAdapter shareCarUserAdapter;//共享用户list适配器

	/**
	 * 接收车辆共享和车辆认证结果
	 */
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.car_detail_info);
		// The order matters: binding must follow setContentView, initView touches the bound views
		// and creates pd, and initData may start a request that shows pd.
		ButterKnife.bind(this);
		initView();
		initData();
		registerReceivers();
	}
	
	/**
	 * 初始化View组件，包括事件绑定
	 */
	private void initView(){
		setPageTitle(getResources().getString(R.string.title_carDetail));//页面标题
		initGoBack();//设置返回	
		// The delete button stays hidden until a response shows the user is the main user.
		setBtnRight(R.drawable.new_icon_delete, listener);//添加删除按钮事件
		setBtnRightVisible(View.GONE);//默认删除按钮不可见
		shareCarUserAdapter = new ShareCarUserAdapter(this,shareUserList);
		shareCarUserAdapter.setOnUserClickListener(this);
		
		llAddShare.setOnClickListener(this);//添加共享点击事件
		llEnterCarCertify.setOnClickListener(this);
		rlNotice.setOnClickListener(this);
		llCarOwnerCertify.setOnClickListener(this);
		llNoticeCancel.setOnClickListener(this);

		pd= new CustomProgressDialog(this);//请求等待框
		notCancelPd=new CustomProgressDialog(this);
		notCancelPd.setCancelable(false);
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		Bundle extras = getIntent().getExtras(); 
        // Without the "carInfo" extra, appCar stays null, no request is made, and later broadcast
        // refreshes also return early.
        if(extras != null && extras.containsKey("carInfo")) 
        { 
        	appCar = (AppCar)extras.getSerializable("carInfo"); 
        	curPlate=appCar.getPlateNo();
			queryCarDetail(appCar);
        }	
	}

	/**
	 * 查询车辆详细信息
	 * @param appCar 车辆对象
	 */
	private void queryCarDetail(AppCar appCar) { 
		// Guards the broadcast-triggered refreshes when the screen was opened without a car.
		if(appCar == null){
			return ;
		}
		Map<String, String> map = new HashMap<String, String>(); 
      	// The user id and coordinates come from UserConfig and are turned into strings by
      	// concatenating with "".
      	map.put("userID",UserConfig.getUserID()+"");
       	map.put("plate", appCar.getPlateNo());
      	map.put("coordX", UserConfig.getLongtitude()+"");
      	map.put("coordY", UserConfig.getLatitude()+"");
      	
       	pd.show(getResources().getString(R.string.pd_query));
	
       	NetUtil.request(this,NetUrl.getCarDetailURL(), map,new NetUtil.NetListenerR() {
           	@Override
           	public void onResponse(ResultInfo resultInfo) {
               pd.hide();
               // A null result, a server failure and a missing "carDetail" entry all show the same
               // toast and leave the current display as it was.
               if(resultInfo == null || !resultInfo.isSuccess()){
            	   showToast("获取车辆信息失败");
            	   return;
               }
    	       if(resultInfo.getData().get("carDetail") == null){
    	    	   showToast("获取车辆信息失败");
            	   return;
    	       }
    	       curCarDetail = (CarDetail)resultInfo.getData().get("carDetail");
    	       // The server-reported user type decides which layout branch and share view are
    	       // used.
    	       showCarInfo(curCarDetail.getUserType());//根据主用户、共享用户显示车辆信息
			}
	    }, new NetUtil.NetListenerError() {
	    	@Override
	        public void onErrorResponse(String arg0) {
				pd.hide();
				showToast("连接超时，请稍后重试");
			}
		},new OnNetCheckListener() {
		    // A failed network check only closes the dialog; unlike onErrorResponse, it shows no
		    // toast.
		    @Override
		    public void netCheckER() {
		          pd.hide();
		    }
		});
	}
	

	/**
	 * 根据主用户、共享用户显示车辆信息
	 */
	private void showCarInfo(int userType) {
		// An unknown user type skips all rendering, including the plate, park and share rows.
		if(userType != MAIN_USER  && userType != SHARE_USER){
			return;
		}
		// The main user gets the delete button and the "shared to" section, while a share user
		// gets neither and sees the "shared from" section instead.
		if(userType == MAIN_USER ){//主用户
			setBtnRightVisible(View.VISIBLE);//显示删除按钮
			ivMyCarItem.setImageResource(R.drawable.car_main);
			tvUserType.setText("主用户");
			llCarCertify.setVisibility(View.GONE);
			llShareCar.setVisibility(View.VISIBLE);
			shareCarFrom.setVisibility(View.GONE);
		}else if(userType == SHARE_USER){//共享用户
			setBtnRightVisible(View.GONE);//隐藏删除按钮
			ivMyCarItem.setImageResource(R.drawable.icon_share_car);
			tvUserType.setText("共享用户");
			llCarCertify.setVisibility(View.GONE);
			llShareCar.setVisibility(View.GONE);
			shareCarFrom.setVisibility(View.VISIBLE);
		}
		// curCarDetail is non-null here because the only caller assigns it just before; this
		// overload fills in the plate and park.
		showCarInfo(curCarDetail);//显示车牌、车场信息
		showCarCertify(curCarDetail);//显示车辆认证信息
		showShareUserInfo(userType);//显示车辆共享用户信息
		
	}

	/**
	 * 显示车辆认证信息
	 * @param car 车辆详细对象
	 */
	private void showCarCertify(CarDetail car) {
		if(car == null){
			return;
		}
	
		
		// Maps the certificate state: -1 unverified and 0 rejected show the theme color as
		// actionable, while 1 approved and 2 pending show grey 0xFF666666; any other value leaves
		// the previous text.
		if(car.getCarCertificateState() == -1 ){//未认证
			tvCarCertifyStatus.setText("申请认证");
			tvCarCertifyStatus.setTextColor(getResources().getColor(R.color.theme_color));
		}else if(car.getCarCertificateState() == 1 ){//已认证
			tvCarCertifyStatus.setText("已通过");
			tvCarCertifyStatus.setTextColor(0XFF666666);
		}else if(car.getCarCertificateState() == 0 ){//被拒绝
			tvCarCertifyStatus.setText("再次申请");
			tvCarCertifyStatus.setTextColor(getResources().getColor(R.color.theme_color));
		}else if(car.getCarCertificateState() == 2 ){//等待审核
			tvCarCertifyStatus.setText("正在审批");
			tvCarCertifyStatus.setTextColor(0XFF666666);
		}
	}
		

	/**
	 * 显示车牌和车场信息
	 * @param car 车辆详细对象
	 */
	private void showCarInfo(CarDetail car) {
		if(car == null){
			return;
		}
		
		tvPlateNum.setText(car.getPlate());//车牌号码
		// The park section reads the AppCar passed in at launch, not the refreshed CarDetail, so
		// its park id, state bit and name reflect the values the screen was opened with.
		if(appCar.getParkID()>0){//显示在停车场
			tvParkName.setVisibility(View.VISIBLE);
			
			int bVisible = BitUtils.getBitValue(appCar.getCarState(), 2);
			if(bVisible == 1){//车辆状态第2位为1时显示停车场名称
				tvParkName.setText(appCar.getParkName());
			}
			else{//否则显示默认停车场名称
				// When state bit 2 of the car is not 1, a fixed default label is shown instead of
				// the park's own name.
				String def=String.format("%s场", "常州停车");
				tvParkName.setText(def);
			}

		}else{
			// No park: the text is cleared and the view hidden, so a later refresh does not show
			// stale text.
			tvParkName.setText("");
			tvParkName.setVisibility(View.GONE);
		}
	}

	/**
	 * 解除车辆和账号 的绑定
	 * @param carPlate 要解除绑定的车辆    
	 */
	private  void deleteCar(final String carPlate) {
	    Map<String, String> map = new HashMap<String, String>();
	    map.put("userID",""+ UserConfig.getUserID());
        map.put("plate", carPlate);
        // Sent as a fixed value with every unbind request from this screen.
        map.put("plateOperationType", "2");
           
        notCancelPd.show("正在删除车辆...");

        NetUtil.request(this,
		        NetUrl.unbindCarURL(), map, 
		        new NetUtil.NetListenerR(){
	                @Override
	                public void onResponse(ResultInfo resultInfo){
	                	notCancelPd.hide();
	                	if(resultInfo!=null && resultInfo.isSuccess()){
	                		showToast("车辆解除绑定成功");
	                        // Removes the first car in the cached user whose plate matches
	                        // case-insensitively, then writes the user back. The loop breaks after
	                        // one removal, so further entries with the same plate remain.
	                        List<AppCar> carList =  UserConfig.getUser().getCars();
                            if(carList != null && carList.size()>0){
                                for(int i=0; i<UserConfig.getUser().getCars().size(); i++){
                                    if(UserConfig.getUser().getCars().get(i).getPlateNo().equalsIgnoreCase(carPlate)){
                                        UserBO user = UserConfig.getUser();
                                        user.getCars().remove(i);
                                        UserConfig.setUser(user);
                                        break;
                                    }
                                }
                            }		   
	                        // Also clears the locally stored service messages for this plate.
	                        MsgDAO.deleteServiceItemByPlate(carPlate);//删除该车牌对应的业务消息
	                        
	                		// Two actions are broadcast before finishing; neither is among the
	                		// actions this activity's own receiver listens for.
	                		Intent homeBroadcast = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_REMOVE_PLATE_SUCCESS");
	        				sendBroadcast(homeBroadcast);
							CarDetailInfoActivity.this.sendBroadcast(new Intent("cn.com.pelrara.changzhoupark.BROADCAST_UNBIND_PLATE_SUCCESS"));
	        				finish();
	                	}
	                	else if(resultInfo != null ){
	                		    String msg = "车辆删除失败";
	            				if(resultInfo.getMessage()!=null&&!resultInfo.getMessage().isEmpty()){
	            					msg = resultInfo.getMessage();
	            				}
	            				showToast(msg);
	                	}
	                	else {
	                		showToast("车辆删除失败。");
	                	}
	                }
                }, new NetUtil.NetListenerError() {

					@Override
					public void onErrorResponse(String arg0) {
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
	
    /**
     *  显示车辆共享用户信息
     * @param userType 用户类型 （1：主用户；2：共享用户）
     */
	public void showShareUserInfo(int userType){
		// Both containers are emptied on every call, so repeated refreshes do not append duplicate
		// rows.
		v_share_user.setVisibility(View.GONE);
		llShareUser.removeAllViews();
		llShareCarFrom.removeAllViews();
		
		if(curCarDetail == null){
			return;
		}
		
		// Cleared only after the null check; a detail with no share info leaves the list empty and
		// adds no rows.
		shareUserList.clear();
		List<AppCarShareInfo> listShare = curCarDetail.getCarShareInfo();
		if(listShare!=null&&listShare.size()>0){
			shareUserList.addAll(listShare);//共享用户
			if(userType == MAIN_USER){//主用户
				shareCarUserAdapter.setUserType(1);
			}else{//共享用户
				shareCarUserAdapter.setUserType(2);
			}
			// The listener is set again after each refresh, although initView already set it.
			shareCarUserAdapter.notifyDataSetChanged();
			shareCarUserAdapter.setOnUserClickListener(this);
		}
			
		
		// For the main user, llShareUser is shown even when empty; the divider v_share_user
		// appears only when there are rows.
		if(userType ==MAIN_USER ){//主用户，显示共享给了谁
            llShareUser.setVisibility(View.VISIBLE);
            if(shareUserList!=null&&shareUserList.size()>0){
            	
            	v_share_user.setVisibility(View.VISIBLE);
				// Rows are built with a null convertView and added straight into the LinearLayout,
				// so every share entry is inflated at once rather than recycled.
				for(int i = 0; i<shareUserList.size();i++){
					View view = shareCarUserAdapter.getView(i, null, llShareUser);
					llShareUser.addView(view);
				}

            }
			
			
		}else if(userType == SHARE_USER){//用户共享，显示共享来源
		
            // For a share user the rows go into the "shared from" container, which is hidden when
            // there are none.
            if(shareUserList!=null&&shareUserList.size()>0){
				for(int i = 0; i<shareUserList.size();i++){
					View view = shareCarUserAdapter.getView(i, null, llShareCarFrom);
					llShareCarFrom.addView(view);
				}
				llShareCarFrom.setVisibility(View.VISIBLE);
            }else{
            	llShareCarFrom.setVisibility(View.GONE);
            }
		}
	}


   

	
	/**
	 * Handles the title-bar delete button; it does nothing until a detail has loaded.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			if(curCarDetail != null){//删除之前检测车牌是否已锁定，如果已锁定则不能删除
				// A locked car (isLock 1) cannot be deleted. Confirming opens MyCarListActivity
				// with FLAG_ACTIVITY_CLEAR_TOP, and if that list is already in the task, the
				// activities above it are closed, including this one.
				if(curCarDetail.getIsLock() ==1 ){
						showToast("请先解锁，当解锁后才能进行删除的操作");
						AlertDialog ad = new AlertDialog.Builder(CarDetailInfoActivity.this,R.style.AlertDialog)
						.setTitle("解锁提示")
						.setMessage("车辆已锁，请先解锁才能删除。现在去解锁？")
						.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								Intent intent = new Intent(CarDetailInfoActivity.this, MyCarListActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						})
						.setNegativeButton(R.string.button_negative, null).create();
						ad.show();
				}
				else{//未锁定，删除车辆
					new AlertDialog.Builder(CarDetailInfoActivity.this,R.style.AlertDialog)
					.setTitle("删除车辆提醒")
					.setMessage("是否确定删除此车辆？")
					.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The plate is read when the user confirms, from whichever detail the
							// latest refresh stored.
							if(curCarDetail != null){
								deleteCar(curCarDetail.getPlate());
							}
						}
					})
					.setNegativeButton(R.string.button_negative, null).create().show();
				}
			}
		}

	};
	
	/**
	 * 注册广播接收
	 */
	private void registerReceivers() {
		// All six actions lead to the same re-query of the car shown on screen.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_ADD_SHARE_CAR");
		intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CAR_SHARE_MSG");
		intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_APPLY_CAR_CERTIFY_SUCCESS");
		intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_APPLY_CERTIFY_SUCCESS");
		intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_AUTH_MSG");
		intentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_CAR_AUTH_MSG");
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Every branch does the same thing, so adding another action only needs the filter
				// and one more identical branch.
				Log.i(TAG, "onReceive" + intent.getAction());
				if ("cn.com.pelrara.changzhoupark.BROADCAST_ADD_SHARE_CAR".equals(intent.getAction())) {
					queryCarDetail(appCar);
				} else if ("cn.com.pelrara.changzhoupark.BROADCAST_CAR_SHARE_MSG".equals(intent.getAction())) {
					queryCarDetail(appCar);
				} else if ("cn.com.pelrara.changzhoupark.BROADCAST_APPLY_CAR_CERTIFY_SUCCESS".equals(intent.getAction())) {
					queryCarDetail(appCar);
				} else if ("cn.com.pelrara.changzhoupark.BROADCAST_APPLY_CERTIFY_SUCCESS".equals(intent.getAction())) {
					queryCarDetail(appCar);
				} else if ("cn.com.pelrara.changzhoupark.BROADCAST_AUTH_MSG".equals(intent.getAction())) {
					queryCarDetail(appCar);
				} else if ("cn.com.pelrara.changzhoupark.BROADCAST_CAR_AUTH_MSG".equals(intent.getAction())) {
					queryCarDetail(appCar);
				} 
			}
		};
		registerAppReceiver(receiver, intentFilter);
	}

	/**
	 * 注销广播
	 */
	private void unregisterReceivers() {
		unregisterReceiver(receiver);
	}
	

	@Override
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
			case R.id.ll_add_share://添加共享用户
				// Sharing is allowed only when bit 2 of the refreshed detail's carState is 1.
				// Otherwise the certification notice slides in from the footer.
				if(curCarDetail!= null && BitUtils.getBitValue(curCarDetail.getCarState(),2) == 1){//车辆状态第2位为1时继续操作
					Intent i = new Intent(CarDetailInfoActivity.this,CarShareActivity.class);
					i.putExtra("plate", curPlate);
					startActivity(i);
				}else{//否则显示车主认证提示
					rlCertifyNotice.setVisibility(View.VISIBLE);
					rlCertifyNotice.startAnimation(AnimationUtils.loadAnimation(CarDetailInfoActivity.this, R.anim.footer_appear));
				}
				break;

			case R.id.ll_enter_car_certify: //进入车主认证

				// Owner certification requires a phone number that passes
				// RegularExpression.isTeleNo; without one, a dialog offers TelBindActivity
				// instead.
				if (!RegularExpression.isTeleNo(UserConfig.getUser().getTelNo())) {
					AlertDialog ad =new AlertDialog.Builder(this, R.style.AlertDialog)
							.setTitle("绑定手机号提醒")
							.setMessage("请点击确认绑定手机号再进行车主认证")
							.setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									startActivity(new Intent(CarDetailInfoActivity.this, TelBindActivity.class));
								}
							}).setNegativeButton(R.string.button_negative, null).create();
					ad.show();
				} else {
					if (curCarDetail!= null){//已绑定手机号码直接跳转到认证中心

						intent = new Intent(CarDetailInfoActivity.this, IdentityAuthActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("plate", curCarDetail.getPlate());
						// Same extras as the ll_car_owner_certify path. The park id and name are
						// added only when getInPark() is above 0.
						bundle.putInt("containAuthInfo", 2);
						if(curCarDetail.getInPark()>0){
							bundle.putInt("parkid", curCarDetail.getInPark());
							bundle.putString("parkName", curCarDetail.getParkName());
						}
						intent.putExtras(bundle);
						startActivity(intent);

					}
				}
				break;
			case R.id.rl_notice:

				if (curCarDetail!= null){
					intent = new Intent(CarDetailInfoActivity.this, CarNoticeActivity.class);
					Bundle bundle=new Bundle();
					// The notice screen receives the server-reported user type.
					bundle.putInt("userType", curCarDetail.getUserType());
					intent.putExtras(bundle);
					startActivity(intent);
				}
				break;
			case R.id.ll_car_owner_certify: //车主认证
			    // Hides the notice and opens the same certification screen as
			    // ll_enter_car_certify, but this path skips the phone-number check.
			    if (curCarDetail!= null){//隐藏提示，进行车主认证
					rlCertifyNotice.setVisibility(View.GONE);
					rlCertifyNotice.startAnimation(AnimationUtils.loadAnimation(CarDetailInfoActivity.this, R.anim.footer_disappear));

					intent = new Intent(CarDetailInfoActivity.this, IdentityAuthActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("plate", curCarDetail.getPlate());
					bundle.putInt("containAuthInfo", 2);

					if(curCarDetail.getInPark()>0){
						bundle.putInt("parkid", curCarDetail.getInPark());
						bundle.putString("parkName", curCarDetail.getParkName());
					}
					intent.putExtras(bundle);
					startActivity(intent);
			    }
				break;
			// Only hides the notice with its exit animation.
			case R.id.ll_notice_cancel:
				rlCertifyNotice.setVisibility(View.GONE);
				rlCertifyNotice.startAnimation(AnimationUtils.loadAnimation(CarDetailInfoActivity.this, R.anim.footer_disappear));
			break;
			default:
				break;
		}
	}
	

	/**
	 * 获取车辆铭牌认证数据
     * @param plate 车牌
     * @param carID 车辆ID
     */
	private void getCertificateCar(String plate, final int carID) {
		this.curPlate=plate;
		this.curCarID=carID;
		
		Map<String, String> map = new HashMap<String, String>(); 
      	map.put("userID",UserConfig.getUserID()+"");
       	map.put("plate", plate);
      
       	notCancelPd.show(getResources().getString(R.string.pd_query));
	
       	NetUtil.request(this,NetUrl.getCarCertificateURL(), map,new NetUtil.NetListenerR() {
           	@Override
           	public void onResponse(ResultInfo resultInfo) {
               notCancelPd.hide();
               if(resultInfo == null || !resultInfo.isSuccess()){
            	   if(resultInfo!=null){
                 		 String msg = "操作请求失败";
 						if(resultInfo.getMessage()!=null&&!resultInfo.getMessage().isEmpty()){
 							msg = resultInfo.getMessage();
 						}
 						showToast(msg);
                   }else{
                 	  showToast("操作请求失败!");
                   }
            	   return;
               }
               
    	       	Intent intent = new Intent(CarDetailInfoActivity.this,CarCertificateActivity.class);
				if(resultInfo.getData().containsKey("CarCertificateData")){
					AppCarCertificate carCertificate=(AppCarCertificate)resultInfo.getData().get("CarCertificateData");
					if(carCertificate!=null)
					intent.putExtra("KEY_CAR_CERTIFICATE", carCertificate);
				}

				intent.putExtra("plate", curPlate);
				intent.putExtra("carID", curCarID);
			    CarDetailInfoActivity.this.startActivity(intent);
			}
	    }, new NetUtil.NetListenerError() {
	    	@Override
	        public void onErrorResponse(String arg0) {
				notCancelPd.hide();
				showToast("连接超时，请稍后重试");
			}
		},new OnNetCheckListener() {
		    @Override
		    public void netCheckER() {
		          notCancelPd.hide();
		    }
		});
	}
	

	/**
	 * 删除车辆共享
	 */
	private void deleteShareCar(final AppCarShareInfo shareinfo){

		// A share entry whose phone number fails isTeleNo returns silently, with no request and no
		// toast.
		if(shareinfo ==null || !RegularExpression.isTeleNo(shareinfo.getShareTelNo())){
			return;
		}

        Map<String, String> map = new HashMap<String, String>();
		map.put("plate", curPlate);
		map.put("telNo", shareinfo.getShareTelNo());
		map.put("userID",""+ UserConfig.getUserID());

		// The request carries both the share record's user id and its share-user id, alongside the
		// current user's id.
		map.put("appUserID",""+shareinfo.getUserID());
		map.put("shareUserID",""+shareinfo.getShareUserID());
		notCancelPd.show(getResources().getString(R.string.pd_handle));

		NetUtil.request(this,NetUrl.deleteShareCarURL(), map,new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo resultInfo) {
				notCancelPd.hide();
				if(resultInfo!=null &&resultInfo.isSuccess()){
					showToast("删除车辆共享成功");
					// The main user stays and re-queries to redraw the share list. A share user,
					// or a screen with no loaded detail, closes instead.
					if(curCarDetail != null   &&  curCarDetail.getUserType() == 1){//主用户，刷新共享列表
						queryCarDetail(appCar);
					}else{
						finish();
					}
				}else{
					showToast("删除车辆共享失败");
				}
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String arg0) {
				// A network error shows the same toast as a server-side failure.
				notCancelPd.hide();
				showToast("删除车辆共享失败");
			}
		}, new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				notCancelPd.hide();
			}
		});
	}



	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with the onPageEnd/onPause calls in onPause so analytics records each visit to
		// this page.
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}


	@Override
	protected void onPause() {
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are dismissed so neither stays attached to the destroyed activity's window,
		// and the receiver is removed before super.onDestroy.
		if (pd != null) {
			pd.dismiss();
		}
		if(notCancelPd != null){
			notCancelPd.dismiss();
		}
		unregisterReceivers();
		super.onDestroy();
	}
	/**
	 * 共享用户列表项的点击监听
	 * @param v 被点击的视图
	 * @param viewid 点击类型（1：删除共享用户；5：进入认证）
	 */
	@Override
	public void onUserClick(View v ,int viewid) {
		
		// Dispatches clicks from the share rows: 1 carries the AppCarShareInfo in the view's plain
		// tag, and 5 carries the auth type, plate, park id and park name under four keyed tags.
		switch(viewid){
		//删除共享用户
		case 1:
			AppCarShareInfo shareinfo = (AppCarShareInfo) v.getTag();
			if(shareinfo !=null){
				deleteShareCar(shareinfo);
			}
			break;
			
		case 5:
			Intent intent = null;

			AppNewAuthType authtype= (AppNewAuthType) v.getTag(R.id.tag_first);
			String plate = (String) v.getTag(R.id.tag_second);
		    // The cast and unboxing require tag_third to hold an Integer.
		    int parkid = (Integer) v.getTag(R.id.tag_third);
		    String parkname = (String) v.getTag(R.id.tag_forth);

			intent = new Intent(CarDetailInfoActivity.this, IdentityAuthActivity.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("authtype", authtype);
			bundle.putInt("parkid", parkid);
			bundle.putString("parkName",parkname);
			bundle.putString("plate", plate);
			// containAuthInfo is put on the intent directly, and putExtras then merges in the
			// bundle, so the target receives all five extras.
			intent.putExtra("containAuthInfo", 2);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
