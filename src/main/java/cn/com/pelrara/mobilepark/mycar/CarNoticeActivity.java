/*
 * Shows a one-page help text chosen from intent extras, with a matching page title and an OK
 * button that closes the page. initData must run before initView because it sets showType, which
 * initView uses to pick the title.
 */
package cn.com.pelrara.mobilepark.mycar;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.util.view.JustifyTextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 车辆服务的使用说明
 * @description 同时也显示增加车辆、车位租用、车位长租和停车开发票的说明
 */
public class CarNoticeActivity extends BaseActivity implements OnClickListener
{
	
	private static final String TAG = CarNoticeActivity.class.getSimpleName();
	@BindView(R.id.jtv_notice)JustifyTextView jtvNotice;
	@BindView(R.id.btn_ok)Button btnOK;
	private int showType =0; //0, 车辆服务的使用说明；1，增加车辆说明；2，车位租用说明；3，车位长租说明；4,停车开发票说明
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.card_exchange_rule);
		// Binding must come before initData, which writes into jtvNotice.
		ButterKnife.bind(this);
		initData();
		initView();
	}
	private void initView()
	{
		// A showType outside 0 to 4 makes this method set no page title.
		if(showType ==1)
		{
			this.setPageTitle("增加车辆说明");
		}else if(showType ==0)
		{
			this.setPageTitle(getResources().getString(R.string.title_car_notice_info));
		}else if (showType ==2) {
			this.setPageTitle("车位租用说明");
		}else if (showType ==3) {
			this.setPageTitle("车位长租说明");
		}else if (showType ==4) {
			this.setPageTitle("路边账单停车开票");
		}
		initGoBack();
		btnOK.setOnClickListener(this);
	}
	private void initData()
	{
		Bundle extras = getIntent().getExtras();
		// userType picks the main-user or shared-user text; it only stays when showType is 0 or
		// unknown, since types 1 to 4 replace the text below.
		if(extras !=null && extras.containsKey("userType"))
		{
			int userType = extras.getInt("userType");
			if(userType ==1)
			{
				jtvNotice.setText(getResources().getString(R.string.main_user_notice));
			}else
			{
				jtvNotice.setText(getResources().getString(R.string.share_user_notice));
			}
		}
		//显示类型
		showType = getIntent().getIntExtra("showType",0);
		if(showType ==1)
		{
			jtvNotice.setText(getResources().getString(R.string.add_plate_notice));
		}else if (showType ==2) {
			// Missing keys fall back to 20 and 2; the format string takes keepTime three times and
			// then the overtime factor, so the defaults fill it with 20, 20, 20, 2.
			int keepTime = extras.getInt("ReservationKeepTime", 20);// 保留预约车位时长
			int overtime = extras.getInt("RentOvertimeTimes", 2);// 超时缴费倍率
			jtvNotice.setText(String.format(getResources().getString(R.string.space_zhuyong_notice), keepTime,keepTime,keepTime,overtime));
		}else if (showType ==3) {
			jtvNotice.setText(getResources().getString(R.string.space_zhuyong_long_notice));
		}else if (showType ==4) {
			jtvNotice.setText(getResources().getString(R.string.invoice_request_notice));
		}
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		if(id ==R.id.btn_ok)
		{
			this.finish();
		}
	}
	
	@Override
	protected void onPause()
	{
		// The page end is recorded before the analytics session pauses, the reverse of the order
		// used in onResume.
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		super.onPause();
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
		super.onDestroy();
	}

	@Override
	public void goBack(View v)
	{
		this.finish();
	}

	

}
