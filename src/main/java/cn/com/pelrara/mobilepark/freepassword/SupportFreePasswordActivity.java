/*
 * Shows which no-password small-payment channels the current user can sign up for, and starts the
 * signing flow for the one they tap. Each onResume posts a query to the support endpoint, switches
 * between the no-data, no-network and content views, and inflates one card per returned
 * AppFreePasswordInfo. Tapping an unsigned card asks the server for a signing URL and hands it to
 * an external app or the WeChat SDK. Tapping a signed card opens FreePasswordDetailActivity. While
 * building the cards, the first signed channel is written to UserConfig as the current
 * free-password type.
 */
package cn.com.pelrara.mobilepark.freepassword;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppFreePasswordInfo;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.login.LoginNoticeActivity;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.MessageBox;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelbiz.OpenWebview;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SupportFreePasswordActivity extends BaseActivity implements View.OnClickListener {
	private final static String TAG = SupportFreePasswordActivity.class.getSimpleName();
	/*
	 * 变量
	 */
    private List<AppFreePasswordInfo> freePasswordInfos = new ArrayList<AppFreePasswordInfo>();
    
	/*
	 * 等待窗口
	 */
	private CustomProgressDialog pd;
	/**
	 * A second progress dialog that the user cannot dismiss, used while fetching a signing URL so
	 * the request cannot be abandoned halfway.
	 */
	private CustomProgressDialog notCancelPd;
	/*
	 * View组件
	 */
	@BindView(R.id.ll_no_net)
	LinearLayout ll_no_net;
	@BindView(R.id.ll_no_data)
	LinearLayout ll_no_data;
	@BindView(R.id.sv_content)
	ScrollView sv_content;
	@BindView(R.id.ll_support_data)
	LinearLayout ll_support_data;
	@BindView(R.id.tv_free_passwprd_note)
	TextView tv_free_passwprd_note;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.support_free_password);
		// Binding must happen before initView, because initView sets listeners on the bound views.
		ButterKnife.bind(this);
		
		initView();
		Intent intent = getIntent();
		if(intent != null){
			Uri uri = intent.getData();
			// When the activity is opened through a URI, its is_success query parameter picks the
			// message: "T" means success, "F" means failure. Any other value, or a missing
			// parameter, shows nothing.
			if (uri != null && "T".equals(uri.getQueryParameter("is_success"))) {
                MessageBox.showMessage(SupportFreePasswordActivity.this,"支付宝免密签约成功");
			} else {
                if(uri != null && "F".equals(uri.getQueryParameter("is_success"))){
                    MessageBox.showMessage(SupportFreePasswordActivity.this,"支付宝免密签约失败");
                }
			}
		}
		
	}

	private void initView() {
		/*
		 * 初始化标题栏
		 */
        initGoBack();
        setPageTitle("小额免密支付");
        /*
         * 初始化进度条
         */
        pd = new CustomProgressDialog(this);
        ll_no_net.setOnClickListener(this);
        tv_free_passwprd_note.setOnClickListener(this);
        
        notCancelPd = new CustomProgressDialog(this);
        // Both dialogs are created once here and reused by every request.
        notCancelPd.setCancelable(false);
	}

	@Override
	protected void onDestroy() {
		// Dismisses the cancellable query dialog before the window goes away.
		if (pd != null) {
			pd.dismiss();
			pd = null;
		}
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
		// The list is re-queried on every resume, so cards reflect changes made in the detail
		// screen or an external signing app when the user comes back.
		getRequestSupportFree();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
	
	/*
	 * 请求小额免密 1、支付宝,2、微信，12、工行
	 */
	private void getRequestSupportFree() {
		Map<String, String> params = new HashMap<String, String>();
		// userID is stringified by concatenation, so a numeric ID such as 42 is sent as "42".
		params.put("userID", ""+ UserConfig.getUserID());
		params.put("versionName", PelraraApplication.getVersionName(this));
		pd.show("查询中...");
		NetUtil.request(SupportFreePasswordActivity.this, 0, NetUrl.getSupportFreePassUrl(),params,
			 new TypeToken<List<AppFreePasswordInfo>>() {}.getType(),
				new NetUtil.NetListenerL(){
					@Override
					public <T> void onResponse(List<T> response, String message) {
						pd.hide();
						// A null response is shown as "no data", not as a network failure. Only
						// the error and net-check callbacks show the retry view.
						if (response == null ) {
							ll_no_data.setVisibility(View.VISIBLE);
							ll_no_net.setVisibility(View.GONE);
							sv_content.setVisibility(View.GONE);
							return;
						}
						// Unchecked cast. It relies on the TypeToken above having made NetUtil
						// deserialize each element as AppFreePasswordInfo.
						freePasswordInfos = (List<AppFreePasswordInfo>)response;
						if (freePasswordInfos == null  || freePasswordInfos.size() < 1){
							ll_no_data.setVisibility(View.VISIBLE);
							ll_no_net.setVisibility(View.GONE);
							sv_content.setVisibility(View.GONE);
							return;						
						}else {
							ll_no_data.setVisibility(View.GONE);
							ll_no_net.setVisibility(View.GONE);
							sv_content.setVisibility(View.VISIBLE);
							// adjustViews is only reached with a non-empty list, so its reset of
							// the free-password type to -1 does not run when the server returns an
							// empty list.
							adjustViews();
							return;
						}
					}
				}, new NetUtil.NetListenerError() {
					@Override
					public void onErrorResponse(String error) {
					    // Any request error shows ll_no_net, which is clickable and re-runs this
					    // query through onClick.
					    pd.hide();
						ll_no_data.setVisibility(View.GONE);
						ll_no_net.setVisibility(View.VISIBLE);
						sv_content.setVisibility(View.GONE);
						return;
					}
				}, new OnNetCheckListener() {
					@Override
					public void netCheckER() {
					    pd.hide();
						ll_no_data.setVisibility(View.GONE);
						ll_no_net.setVisibility(View.VISIBLE);
						sv_content.setVisibility(View.GONE);
					}
		});
	}
	
	/*
	 * 填充数据
	 */
	private void adjustViews() {
		// Clears the previous cards, since this runs again on every resume and would otherwise
		// stack duplicates.
		ll_support_data.removeAllViews();
		boolean isHasFreePayment = false;
		if (freePasswordInfos != null) {
			for (int i = 0; i < freePasswordInfos.size(); i++) {
				AppFreePasswordInfo freePasswordInfo = freePasswordInfos.get(i);
				View viewChild = LayoutInflater.from(this).inflate(R.layout.free_password_item, null);
				// The info object travels with the view as its tag, so one listener shape works
				// for every card without capturing the loop variable.
				viewChild.setTag(freePasswordInfo);
				viewChild.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									AppFreePasswordInfo appFreePasswordInfo = (AppFreePasswordInfo)view.getTag();
									doWith(appFreePasswordInfo);
								}
							});
				RelativeLayout rl_frame = (RelativeLayout) viewChild.findViewById(R.id.rl_frame);
				// 20 is converted by getFixPx on each side, so the padding scales with the screen
				// rather than being raw pixels.
				rl_frame.setPadding(PelraraApplication.getFixPx(
                        SupportFreePasswordActivity.this, 20), PelraraApplication
                        .getFixPx(SupportFreePasswordActivity.this, 20),
                        PelraraApplication.getFixPx(SupportFreePasswordActivity.this,
                                20), PelraraApplication.getFixPx(
                                SupportFreePasswordActivity.this, 20));
				
				TextView tv_free_password_type = (TextView) viewChild
						.findViewById(R.id.tv_free_password_type);
				ImageView iv_free_password_type = (ImageView) viewChild
						.findViewById(R.id.iv_free_password_type);
				TextView tv_free_password_state = (TextView) viewChild
						.findViewById(R.id.tv_free_password_state);
				LinearLayout ll_free_password_state = (LinearLayout) viewChild
						.findViewById(R.id.ll_free_password_state);
				ImageView iv_free_add = (ImageView) viewChild
						.findViewById(R.id.iv_free_add);

				// Only type codes 1, 2 and 12 get a background, label and icon. Any other code
				// keeps the layout defaults but still gets a card.
				if (freePasswordInfo.getFreePasswordType() == 1) {
					rl_frame.setBackgroundResource(R.drawable.zfb_free_password_back);
					tv_free_password_type.setText("支付宝免密支付");
					iv_free_password_type.setImageResource(R.drawable.alipay_free_type);	
				} else if (freePasswordInfo.getFreePasswordType() == 2) {
					rl_frame.setBackgroundResource(R.drawable.wx_free_password_back);
					tv_free_password_type.setText("微信免密支付");
					iv_free_password_type.setImageResource(R.drawable.weixin_free_type);					
				} else if (freePasswordInfo.getFreePasswordType() == 12) {
					rl_frame.setBackgroundResource(R.drawable.gongshangbank_free_password_back);
					tv_free_password_type.setText("工商银行免密支付");
					iv_free_password_type.setImageResource(R.drawable.gongshangbank_free_type);					
				}
				
				// A card counts as signed only when it has a record id above 0 and invalid equals
				// 1. For example, id 5 with invalid 0 shows the add icon, and id 0 with invalid 1
				// does too.
				if (freePasswordInfo.getFreepasswordinfoid() > 0 && freePasswordInfo.getInvalid() == 1) {
					ll_free_password_state.setVisibility(View.VISIBLE);
					iv_free_add.setVisibility(View.GONE);							
					// 第一个已签约的方式作为当前免密支付方式
					if ( !isHasFreePayment) {
						UserConfig.setFreePasswordType(freePasswordInfo.getFreePasswordType());
						tv_free_password_state.setVisibility(View.VISIBLE);
						isHasFreePayment = true;
					}
				} else {
					iv_free_add.setVisibility(View.VISIBLE);
					ll_free_password_state.setVisibility(View.GONE);				
				}
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// A 12-unit bottom margin, scaled by getFixPx, separates consecutive cards.
				layoutParams.setMargins(0,
                        0, 0, PelraraApplication.getFixPx(
                                SupportFreePasswordActivity.this, 12));
				ll_support_data.addView(viewChild, layoutParams);
			}
			// With no signed card in a non-empty list, the stored type is cleared to -1.
			if (!isHasFreePayment) {
				UserConfig.setFreePasswordType(-1);
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
    	// The no-network view doubles as a retry button.
    	if(id ==R.id.ll_no_net){
			getRequestSupportFree();
		} else if(id == R.id.tv_free_passwprd_note){
            //免密支付说明
            Intent intent = new Intent(this,LoginNoticeActivity.class);
            // Formats to a fixed title string, which LoginNoticeActivity displays above the local
            // HTML asset.
            intent.putExtra("contentTittle", String.format(
            		"%s免密支付说明", "常州停车"));
            intent.putExtra("contentUrl", "file:///android_asset/freepasswordtext.htm");
            startActivity(intent);
		}
	}

	/*
	 * 点击项的处理
	 */
	private void doWith(AppFreePasswordInfo appFreePasswordInfo) {
		if(appFreePasswordInfo == null){
			return;
		}
		// Branches pair each type code with the signed test used in adjustViews. Unsigned means id
		// below 1 or invalid equal to 0. A record such as id 3 with invalid 2 matches no branch,
		// so the tap does nothing.
		if(appFreePasswordInfo.getFreePasswordType() == 1 
		   && (appFreePasswordInfo.getFreepasswordinfoid() < 1 || appFreePasswordInfo.getInvalid() == 0)){
			//支付宝签约
			if (PelraraApplication.isAppInstalled(this,"com.eg.android.AlipayGphone")) {
				getZFBSignUrlRequest(1);
			} else {
				MessageBox.showMessage(SupportFreePasswordActivity.this, "提示", "未安装支付宝，请安装支付宝后发起签约!");
			}
		}else if(appFreePasswordInfo.getFreePasswordType() == 1
				   && appFreePasswordInfo.getFreepasswordinfoid() > 0 && appFreePasswordInfo.getInvalid() == 1){
			//免密详情
			Intent intent = new Intent(this,FreePasswordDetailActivity.class);
			intent.putExtra("appFreePassword", appFreePasswordInfo);
			startActivity(intent);
		} else if (appFreePasswordInfo.getFreePasswordType() == 2
				&& (appFreePasswordInfo.getFreepasswordinfoid() < 1 || appFreePasswordInfo.getInvalid() == 0)) {
			// 微信签约
			if (PelraraApplication
					.isWXClientInstalled(SupportFreePasswordActivity.this)) {
				getZFBSignUrlRequest(2);
			} else {
				MessageBox.showMessage(SupportFreePasswordActivity.this,
						"提示", "未安装微信，请安装微信后发起签约!");
			}
		} else if (appFreePasswordInfo.getFreePasswordType() == 2
				&& appFreePasswordInfo.getFreepasswordinfoid() > 0
				&& appFreePasswordInfo.getInvalid() == 1) {
			// 免密详情
			Intent intent = new Intent(this, FreePasswordDetailActivity.class);
			intent.putExtra("appFreePassword", appFreePasswordInfo);
			startActivity(intent);
        }else if(appFreePasswordInfo.getFreePasswordType() == 12
                && (appFreePasswordInfo.getFreepasswordinfoid() < 1 || appFreePasswordInfo.getInvalid() == 0)){
            //工行签约
            if (PelraraApplication.isAppInstalled(this,"com.eg.android.AlipayGphone")) {
                getZFBSignUrlRequest(12);
            } else {
                MessageBox.showMessage(SupportFreePasswordActivity.this, "提示", "未安装工行E支付，请安装工行E支付后发起签约!");
            }
        }else if(appFreePasswordInfo.getFreePasswordType() == 12
                && appFreePasswordInfo.getFreepasswordinfoid() > 0 && appFreePasswordInfo.getInvalid() == 1){
            //免密详情
            Intent intent = new Intent(this,FreePasswordDetailActivity.class);
            intent.putExtra("appFreePassword", appFreePasswordInfo);
            startActivity(intent);
        }
	}
	
	/*
	 * 获取签约Url
	 */
    private void getZFBSignUrlRequest(final int freePasswordType) {
				// The type code chosen in doWith is sent so the server returns the signing URL for
				// that channel.
				Map<String, String> params = new HashMap<String, String>();
				params.put("userID", "" + UserConfig.getUserID());
				params.put("freePasswordType", ""+freePasswordType);
				// The non-cancellable dialog blocks the UI until one of the callbacks below hides
				// it.
				notCancelPd.show("查询中...");
				NetUtil.request(this, 0, NetUrl.getZfbSignUrl(), params, new NetUtil.NetListenerR() {
					@Override
					public void onResponse(ResultInfo response) {
						notCancelPd.hide();
				    	String errorMessage = "获取数据失败";
						// Both failure checks show the server's message when it is non-null and
						// non-empty, and otherwise fall back to the generic "获取数据失败".
						if (response == null
								|| response.isSuccess() == false) {
							showToast((response != null && response.getMessage() != null && !"".equalsIgnoreCase(response.getMessage())) ? response.getMessage() : errorMessage);
							return;
						}
						// A successful result must still carry an appSignUrl entry in its data
						// map, or it is treated as a failure.
						if(response.getData() == null || !response.getData().containsKey("appSignUrl")){
							showToast((response != null && response.getMessage() != null && !"".equalsIgnoreCase(response.getMessage())) ? response.getMessage() : errorMessage);
							return;
						}
						String appSignUrl = (String) response.getData().get("appSignUrl");
						// Types 1 and 12 open the URL with ACTION_VIEW and then finish this
						// screen. It is rebuilt fresh if the user comes back, re-reading any
						// is_success parameter in onCreate.
						if(freePasswordType == 1){
							Uri uri = Uri.parse(appSignUrl);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							finish();
						} else if (freePasswordType == 2) {
							// Type 2 opens the URL inside WeChat through the SDK's OpenWebview
							// request. This screen stays open, so onResume re-queries when the
							// user returns.
							OpenWebview.Req req = new OpenWebview.Req();
							req.url = appSignUrl;
							Log.e("【微信免密跳转】", appSignUrl);
							IWXAPI api = WXAPIFactory.createWXAPI(
									SupportFreePasswordActivity.this, null);
							// registerApp must run before sendReq on the API instance created just
							// above.
							api.registerApp("YOUR_WX_APP_ID");
							api.sendReq(req);
                        }else if(freePasswordType == 12){
							Uri uri = Uri.parse(appSignUrl);
							Intent intent = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(intent);
							finish();
						}
					}
				}, new NetUtil.NetListenerError() {
					@Override
					public void onErrorResponse(String error) {
						// Network errors only hide the dialog and show a timeout toast. The user
						// stays on the list and can tap the card again.
						notCancelPd.hide();
						showToast("连接超时，请稍后重试");
					}
				}, null);
			}	
}
