/*
 * Shows one visitor record, received as the serializable "visitCar" extra, and keeps it up to
 * date. initData sets the labels, icon, status text and which time rows are visible from
 * visitorType, visitState and visitTimeType. The title-bar button cancels the registration through
 * a network request, and btn_ok opens VisitorPassportActivity with the record's fields. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, rewrites the same
 * views when an arrival or departure message carries this record's visit ID. initData, the cancel
 * callback and the receiver each set row visibility themselves rather than sharing a helper.
 */
package cn.com.pelrara.mobilepark.visitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppVisitorMsg;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.VisitCar;
import cn.com.pelrara.mobilepark.bo.VisitorCarMsg;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class VisitorHistoryDetailActivity extends BaseActivity implements
        View.OnClickListener {

	/**
	 * Every view field below is bound by ButterKnife.bind in onCreate and stays null until that
	 * call, so initView and initData run after it.
	 */
	@BindView(R.id.tvCreateTime) TextView tvCreateTime;
    @BindView(R.id.tvVisitTime) TextView tvVisitTime;
    @BindView(R.id.tvStartTime) TextView tvStartTime;
    @BindView(R.id.tvEndtime) TextView tvEndtime;
    @BindView(R.id.tvVisitor) TextView tvVisitor;
    @BindView(R.id.tvVisitorName) TextView tvVisitorName;
	@BindView(R.id.tvParkname) TextView tvParkname;
    @BindView(R.id.tvTel) TextView tvTel;
    @BindView(R.id.tvVisitState) TextView tvVisitState;
    @BindView(R.id.rlTel) RelativeLayout rlTel;
    @BindView(R.id.rl_lock) RelativeLayout rl_lock;
    @BindView(R.id.rlVisitorTime) RelativeLayout rlVisitorTime;
    @BindView(R.id.rlStartTime) RelativeLayout rlStartTime;
    @BindView(R.id.rlEndtime) RelativeLayout rlEndtime;
    @BindView(R.id.rlVisitorName) RelativeLayout rlVisitorName;
    @BindView(R.id.tv_lock) TextView tv_lock;
    @BindView(R.id.v_lock) View v_lock;
    @BindView(R.id.vVisitTime) View vVisitTime;
    @BindView(R.id.vStartTime) View vStartTime;
    @BindView(R.id.vEndtime) View vEndtime;
	@BindView(R.id.tvState) TextView tvState;
	@BindView(R.id.ivVisitor) ImageView ivVisitor;
	@BindView(R.id.btn_ok) Button btnOK;
	@BindView(R.id.tvVsitorNameLabel) TextView tvVsitorNameLabel;
	
	
	private static final String TAG = VisitorHistoryDetailActivity.class.getSimpleName();
	
	
	/**
	 * Shown while a broadcast is applied to the screen; it keeps the default cancelable setting.
	 */
	private CustomProgressDialog pd; // 进度弹出框
	/**
	 * Made non-cancelable in initView so the user cannot dismiss it while the cancel request runs;
	 * each of the request's three callbacks hides it.
	 */
	private CustomProgressDialog notCancelPd; // 进度弹出框
	/**
	 * Stays null when the intent has no "visitCar" extra, in which case initData returns and the
	 * views keep their layout defaults.
	 */
	private VisitCar visitCar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Must come before setContentView, or Android rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.visitor_history_detail);
        ButterKnife.bind(this);

        initView();
		initData();
		// Registered last, after initData has loaded visitCar, because onReceive compares incoming
		// IDs against it.
		registerReceivers();
	}

	
	private void initView(){
		setPageTitle(getResources().getString(
				R.string.title_visitor_history_detail));

		initGoBack();
		// The cancel button is created hidden and only shown by initData for state 4, so
		// cancelling is offered only for a visit that is not yet due.
		setBtnRightBtn("取消登记",new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				cancelVisit();
				
			}
		});
		setBtnRightBtnVisible(View.GONE);
		btnOK.setOnClickListener(this);
		pd = new CustomProgressDialog(this);
		notCancelPd=new CustomProgressDialog(this);
		notCancelPd.setCancelable(false);
	}
	
	private void initData(){
		
		// Returns null when the extra is absent, which the check below handles.
		visitCar = (VisitCar) getIntent().getSerializableExtra("visitCar");
		if(visitCar == null){
			return;
		}
		
		int visitorType=visitCar.getVisitorType();
		// For type 0, the plate goes in tvVisitor and the unit in tvVisitorName; type 1 swaps the
		// two. Any other type leaves these views and the label unchanged.
		if(visitorType == 0){
			tvVsitorNameLabel.setText("到访人");
			tvVisitor.setText(visitCar.getPlate());
			// An empty or null unit shows "not registered" instead.
			tvVisitorName.setText((visitCar.getCarUnit() == null || visitCar.getCarUnit().equals("")) ? "未登记" : visitCar.getCarUnit());
			
			// States 1, 3 and 5 take the "_g" image and states 2 and 4 take the "_b" image; any
			// other state keeps the layout's image.
			if (visitCar.getVisitState() == 1) {
				ivVisitor.setImageResource(R.drawable.car_g);
			}else if (visitCar.getVisitState() == 3) {
				ivVisitor.setImageResource(R.drawable.car_g);
			}else if (visitCar.getVisitState() == 2) {
				ivVisitor.setImageResource(R.drawable.car_b);
			}else if (visitCar.getVisitState() == 4) {
				ivVisitor.setImageResource(R.drawable.car_b);
			}else if (visitCar.getVisitState() == 5) {
				ivVisitor.setImageResource(R.drawable.car_g);
			}
			// Shows "no" for 0 and "yes" for any other value.
			tv_lock.setText(visitCar.getLockParkingSpace() == 0 ? "否": "是");
		}else if(visitCar.getVisitorType() == 1){
			tvVisitor.setText(visitCar.getCarUnit());
			tvVsitorNameLabel.setText("到访车辆");
			// For type 1, the lock text is set only when a plate exists; without a plate, tv_lock
			// keeps its layout text.
			if(visitCar.getPlate() == null || visitCar.getPlate().equals("")){
				 tvVisitorName.setText("未登记");
			}else{
				 tv_lock.setText(visitCar.getLockParkingSpace() == 0 ? "否": "是");
				 tvVisitorName.setText(visitCar.getPlate());
			}
			if (visitCar.getVisitState() == 1) {
				ivVisitor.setImageResource(R.drawable.people_g);
			}else if (visitCar.getVisitState() == 3) {
				ivVisitor.setImageResource(R.drawable.people_g);
			}else if (visitCar.getVisitState() == 2) {
				ivVisitor.setImageResource(R.drawable.people_b);
			}else if (visitCar.getVisitState() == 4){
				ivVisitor.setImageResource(R.drawable.people_b);
			}else if (visitCar.getVisitState() == 5) {
				ivVisitor.setImageResource(R.drawable.people_g);
			}
		}
		
		
		
		// State 1 (arrived, left) shows entry and exit times but hides the visit-time row. States
		// 3 (not visited, expired), 4 (not visited, not yet due) and 5 (cancelled) show only the
		// visit-time row. State 2 (arrived, not left) shows the visit time and entry time. Other
		// values change no rows.
		if (visitCar.getVisitState() == 1) {
			tvState.setText("已到访");
			tvVisitState.setText("已离开");
			rlVisitorTime.setVisibility(View.GONE);
			vVisitTime.setVisibility(View.GONE);
			
			rlStartTime.setVisibility(View.VISIBLE);
			vStartTime.setVisibility(View.VISIBLE);
			rlEndtime.setVisibility(View.VISIBLE);
			vEndtime.setVisibility(View.VISIBLE);
			
			tvStartTime.setText(visitCar.getInTime());
			tvEndtime.setText(visitCar.getOutTime());
			
		} else if (visitCar.getVisitState() == 3) {
			tvState.setText("未到访");
			tvVisitState.setText("已过期");
			rlVisitorTime.setVisibility(View.VISIBLE);
			vVisitTime.setVisibility(View.VISIBLE);
			rlStartTime.setVisibility(View.GONE);
			vStartTime.setVisibility(View.GONE);
			rlEndtime.setVisibility(View.GONE);
			vEndtime.setVisibility(View.GONE);
		} else if (visitCar.getVisitState() == 2) {
			tvState.setText("已到访");
			tvVisitState.setText("未离开");
			rlVisitorTime.setVisibility(View.VISIBLE);
			vVisitTime.setVisibility(View.VISIBLE);
			rlStartTime.setVisibility(View.VISIBLE);
			vStartTime.setVisibility(View.VISIBLE);
			rlEndtime.setVisibility(View.GONE);
			vEndtime.setVisibility(View.GONE);
			tvStartTime.setText(visitCar.getInTime());
		} else if (visitCar.getVisitState() == 4) {
			tvState.setText("未到访");
			tvVisitState.setText("未到期");
			setBtnRightBtnVisible(View.VISIBLE);
			rlVisitorTime.setVisibility(View.VISIBLE);
			vVisitTime.setVisibility(View.VISIBLE);
			rlStartTime.setVisibility(View.GONE);
			vStartTime.setVisibility(View.GONE);
			rlEndtime.setVisibility(View.GONE);
			vEndtime.setVisibility(View.GONE);
			// The passport button appears only for visitor type 1 in state 4.
			if(visitCar.getVisitorType() == 1){
				btnOK.setVisibility(View.VISIBLE);
			}
		} else if (visitCar.getVisitState() == 5) {
			tvState.setText("已取消");
			tvVisitState.setText("已取消");
			rlVisitorTime.setVisibility(View.VISIBLE);
			vVisitTime.setVisibility(View.VISIBLE);
			rlStartTime.setVisibility(View.GONE);
			vStartTime.setVisibility(View.GONE);
			rlEndtime.setVisibility(View.GONE);
			vEndtime.setVisibility(View.GONE);
		}
		
		tvCreateTime.setText(visitCar.getCreateTime());
		// Type 0 shows the single visit time. Type 1 joins start and end with "-", so "09:00" and
		// "11:00" become "09:00-11:00". Other types leave the text unset.
		if(visitCar.getVisitTimeType() == 0){
			tvVisitTime.setText(visitCar.getVisitTime());
		}else if(visitCar.getVisitTimeType() == 1){
			tvVisitTime.setText(visitCar.getVisitstarttime() + "-" + visitCar.getVisitendtime());
		}
		tvParkname.setText(visitCar.getParkName());
		// A null or empty phone number shows "not registered".
		tvTel.setText((visitCar.getVisitorPhone() == null || visitCar.getVisitorPhone().equals("")) ? "未登记" : visitCar.getVisitorPhone());
	}

	
	// 点击事件
	@Override
	public void onClick(View v) {
		// btn_ok is the only view wired to this listener, so it is the only case.
		switch (v.getId()) {
		case R.id.btn_ok:
				// The passport screen gets each field as a separate extra rather than the whole
				// VisitCar.
				Intent intent=new Intent(this,VisitorPassportActivity.class);
				intent.putExtra("parkName",visitCar.getParkName());
				intent.putExtra("visitorName",visitCar.getCarUnit());
				intent.putExtra("visitorsex", visitCar.getVisitorsex());
				intent.putExtra("visitTime", visitCar.getVisitTime());
				intent.putExtra("visitQRCode", visitCar.getQrcode());
				intent.putExtra("visitID", visitCar.getVisitID());
				intent.putExtra("telNo", visitCar.getVisitorPhone());
				startActivity(intent);
				break;
		}
	}

	/**
	 * 取消登记
	 */
	private void cancelVisit(){
		// 请求参数
		Map<String, Object> params = new HashMap<String, Object>();
		// Appending "" sends each value as a string; for example, a visit ID of 42 is sent as
		// "42".
		params.put("userID", UserConfig.getUserID() + "");
		params.put("parkID", visitCar.getParkID() + "");
		params.put("visitorID", visitCar.getVisitID() + "");
		params.put("operatorID", visitCar.getOperatorID() + "");
		
		// The non-cancelable dialog stays up until one of the three callbacks below hides it.
		notCancelPd.show(getResources().getString(R.string.pd_cancel));

		NetUtil.request(this, NetUrl.cancelVisitor(), params,
				new NetUtil.NetListenerR() {
					@Override
					public void onResponse(ResultInfo result) {
						notCancelPd.hide();
						// On success the screen is switched to cancelled in place and both buttons
						// are hidden so cancelling cannot be repeated; visitCar itself is not
						// changed and the time rows keep their visibility.
						if (result != null && result.isSuccess()) {
							showToast("取消登记成功");
							tvState.setText("已取消");
							tvVisitState.setText("已取消");
							setBtnRightBtnVisible(View.GONE);
							btnOK.setVisibility(View.GONE);
							if(visitCar.getVisitorType() == 1){
								ivVisitor.setImageResource(R.drawable.people_g);
							}else {
								ivVisitor.setImageResource(R.drawable.car_g);
							}
						} else {
							// On failure, the server's message is shown if it is non-empty,
							// otherwise this default "cancel failed" text; a null result also gets
							// the default.
							String msg = "取消登记失败";

							if (result != null) {
								showToast((result.getMessage() == null || result
										.getMessage().equalsIgnoreCase("")) ? msg
										: result.getMessage());
								if (result.getMessage() != null) {
									Log.i(TAG, result.getMessage());
								}
							} else {
								showToast(msg);
							}
						}
					}
				}, new NetUtil.NetListenerError() {
					@Override
					public void onErrorResponse(String errorStr) {
						notCancelPd.hide();
						// Every error shows the same "connection timed out, please retry later"
						// toast, whatever errorStr contains.
						showToast("连接超时，请稍后重试");

					}

				}, new OnNetCheckListener() {

					@Override
					public void netCheckER() {
						// This path only hides the dialog and shows no message.
						notCancelPd.hide();
					}
				});
	}
	@Override
	public void goBack(View v) {
		finish();
	}

	/**广播处理**/
	private BroadcastReceiver receiver = null;
	
	/**
	 * 注册广播
	 */
	private void registerReceivers(){
		// Listens for two actions, a visitor message and a visitor-car message, each carrying its
		// payload under its own extra key.
		IntentFilter mFilter = new IntentFilter(); 
		// 访客消息
		mFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_MSG");
		mFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_CAR_MSG");
		
		// Each branch returns early when the extras, the expected key, or a matching visit ID is
		// missing, so messages for other visits leave the screen alone.
		receiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				Log.i(TAG, "onReceive" + intent.getAction());
				if(intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_MSG")){
					Bundle bundle = intent.getExtras();
					if(bundle == null)
						return;
					if(!bundle.containsKey("visitorMsg"))
						return;
					AppVisitorMsg visitorMsg = (AppVisitorMsg)bundle.getSerializable("visitorMsg");
					if(visitorMsg.getVisitorID() != visitCar.getVisitID())
						return;
						pd.show("正在刷新访客状态");
						// Type 0 gives the arrived-but-not-left view, with the message time as the
						// entry time. Any other type gives the left view, with the message time as
						// the exit time.
						if(visitorMsg.getType() == 0){
							ivVisitor.setImageResource(R.drawable.people_b);
							tvState.setText("已到访");
							tvVisitState.setText("未离开");

							rlVisitorTime.setVisibility(View.VISIBLE);
							vVisitTime.setVisibility(View.VISIBLE);
							rlStartTime.setVisibility(View.VISIBLE);
							vStartTime.setVisibility(View.VISIBLE);
							rlEndtime.setVisibility(View.GONE);
							vEndtime.setVisibility(View.GONE);

							// The message time is formatted with the YMDHMS pattern from Format
							// before display.
							tvStartTime.setText(StringUtil.formatDate(visitorMsg.getVisitorTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
						}else{
							ivVisitor.setImageResource(R.drawable.people_g);
							tvState.setText("已到访");
							tvVisitState.setText("已离开");

							// The departure view hides the visit-time row, matching state 1 in
							// initData.
							rlVisitorTime.setVisibility(View.GONE);
							vVisitTime.setVisibility(View.GONE);
							rlStartTime.setVisibility(View.VISIBLE);
							vStartTime.setVisibility(View.VISIBLE);
							rlEndtime.setVisibility(View.VISIBLE);
							vEndtime.setVisibility(View.VISIBLE);

							tvEndtime.setText(StringUtil.formatDate(visitorMsg.getVisitorTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
						}
						pd.hide();
				}else if(intent.getAction().equals("cn.com.pelrara.changzhoupark.BROADCAST_VISITOR_CAR_MSG")){
					Bundle bundle = intent.getExtras();
					if(bundle == null)
						return;
					if(!bundle.containsKey("visitorCarMsg"))
						return;
					VisitorCarMsg visitorMsg = (VisitorCarMsg)bundle.getSerializable("visitorCarMsg");
					if(visitorMsg.getVisitorID() != visitCar.getVisitID())
						return;
						pd.show("正在刷新访客状态");
						// Unlike the visitor message, here type 1 selects the arrived-but-not-left
						// view and every other type the left view; both branches use the people_
						// images whatever the visitor type is.
						if(visitorMsg.getType() == 1){
							ivVisitor.setImageResource(R.drawable.people_b);
							tvState.setText("已到访");
							tvVisitState.setText("未离开");

							rlVisitorTime.setVisibility(View.VISIBLE);
							vVisitTime.setVisibility(View.VISIBLE);
							rlStartTime.setVisibility(View.VISIBLE);
							vStartTime.setVisibility(View.VISIBLE);
							rlEndtime.setVisibility(View.GONE);
							vEndtime.setVisibility(View.GONE);

							tvStartTime.setText(StringUtil.formatDate(visitorMsg.getRecordTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
						}else{
							ivVisitor.setImageResource(R.drawable.people_g);
							tvState.setText("已到访");
							tvVisitState.setText("已离开");

							rlVisitorTime.setVisibility(View.GONE);
							vVisitTime.setVisibility(View.GONE);
							rlStartTime.setVisibility(View.VISIBLE);
							vStartTime.setVisibility(View.VISIBLE);
							rlEndtime.setVisibility(View.VISIBLE);
							vEndtime.setVisibility(View.VISIBLE);

							// Uses the record time, formatted the same way as the visitor message.
							tvEndtime.setText(StringUtil.formatDate(visitorMsg.getRecordTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
						}
						pd.hide();
				}
			}
		};
		// Registered through BaseActivity's registerAppReceiver; onDestroy undoes it through
		// unregisterReceivers.
		this.registerAppReceiver(receiver, mFilter);
	}
	
	  /**
     * 反注册广播
     */
    private void unregisterReceivers()
    {
    	// Relies on receiver having been set by registerReceivers in onCreate.
    	this.unregisterReceiver(receiver);
    }
    
    
    @Override
    protected void onPause()
    {
    	super.onPause();
    	// Ends the page tracking that onResume starts under the same TAG.
    	MobclickAgent.onPageEnd(TAG);
    	MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    	MobclickAgent.onPageStart(TAG);
    	MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onDestroy()
    {
        // Both dialogs are dismissed before super.onDestroy so no dialog window outlives the
        // activity.
        if (pd != null)
        	pd.dismiss();
        if (notCancelPd != null)
        	notCancelPd.dismiss();
        unregisterReceivers();
        
		super.onDestroy();
    }
}
