/*
 * Shows one park's authentication types as a vertical list of rows, marks each row with the
 * current user's state for that type, and lets the user apply for types that are unapplied or
 * refused. The type list and the user's existing auths arrive as serializable intent extras and
 * are drawn once by initParkAuthInfo. When the application screen returns, the rows are removed
 * and rebuilt by two chained requests: requestParkAuthType replaces the type list, then
 * requestUserAuth reloads this park's user auths and draws again. parkID, parkAuthTypes and
 * userAuths are the state that the drawing and both requests share.
 */
package cn.com.pelrara.mobilepark.home.auth;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppParkAuthType;
import cn.com.pelrara.mobilepark.bo.AppUserAuth;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.login.TelBindActivity;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.person.IdentityAuthActivity;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AuthListActivity extends BaseActivity {
  private static final String TAG = AuthListActivity.class.getSimpleName();

  @BindView(R.id.ll_auth)
  LinearLayout ll_auth;
  private BroadcastReceiver mReceiver = null;
  private LayoutInflater inflater = null;
  private CustomProgressDialog pd;

  /**
   * Stays 0 unless the intent carries a non-empty type list, and requestParkAuthType returns early
   * on values below 1, so no request is made without a known park.
   */
  private int parkID = 0;//停车场id
  private String parkName = "";//停车场名称
  private ArrayList<AppParkAuthType> parkAuthTypes = new ArrayList<>();//停车场认证类型列表
  private ArrayList<AppUserAuth> userAuths = new ArrayList<>();//当前用户已认证的类型列表

  private CustomProgressDialog notCancelPd;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The window feature must be requested before setContentView, and the bind must follow it so
    // ll_auth is found; initView runs before initData because drawing the rows needs inflater and
    // ll_auth.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.auth_list);
    ButterKnife.bind(this);
    initView();
    initData();
  }

  @Override
  public void goBack(View view) {
    finish();
  }

  private void initView() {
    inflater = this.getLayoutInflater();
    initGoBack();
    setBtnRightBtnVisible(View.GONE);
    pd = new CustomProgressDialog(this);

    notCancelPd = new CustomProgressDialog(this);
    // This dialog cannot be dismissed with the back key, unlike pd; both are dismissed in
    // onDestroy.
    notCancelPd.setCancelable(false);
    // Registered through the base class here and unregistered in onDestroy, so the two calls pair
    // over the activity's lifetime.
    registerReceivers();
  }

  /**
   * 初始化数据
   */
  private void initData() {
    // If the extra is absent this becomes null; the size check below then skips everything, and
    // parkID stays 0.
    parkAuthTypes = (ArrayList<AppParkAuthType>) this.getIntent().getSerializableExtra("userAuthOnePark");
    // Without this extra, userAuths keeps its empty list, so every row shows the first state.
    if (this.getIntent().getSerializableExtra("userHasAuthOnePark") != null) {
      userAuths = (ArrayList<AppUserAuth>) this.getIntent().getSerializableExtra("userHasAuthOnePark");
    }

    if (parkAuthTypes != null && parkAuthTypes.size() > 0) {
      parkID = parkAuthTypes.get(0).getParkID();
      parkName = parkAuthTypes.get(0).getParkName();
      setPageTitle(parkName);
      initParkAuthInfo();
    }
  }

  private void registerReceivers() {
    IntentFilter myIntentFilter = new IntentFilter();
    myIntentFilter.addAction("cn.com.pelrara.changzhoupark.BROADCAST_AUTH_MSG");

    // 注册广播
    mReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive" + intent.getAction());
        String action = intent.getAction();
        if ("cn.com.pelrara.changzhoupark.BROADCAST_AUTH_MSG".equals(action)) {

        }
      }
    };
    registerAppReceiver(mReceiver, myIntentFilter);
  }

  private void unregisterReceivers() {
    unregisterReceiver(mReceiver);
  }

  /**
   * 初始化停车场认证信息
   */
  private void initParkAuthInfo() {
    LinearLayout holder = null;
    for (int i = 0; i < parkAuthTypes.size(); i++) {
      final AppParkAuthType authType = parkAuthTypes.get(i);
      // One row is inflated per type and appended to ll_auth in list order.
      holder = (LinearLayout) inflater.inflate(R.layout.parkdetail_auth_item, null, true);
      TextView tv_authname = (TextView) holder.findViewById(R.id.tv_authname);
      tv_authname.setText(authType.getAuthTypeName());
      TextView tvAuthState = (TextView) holder.findViewById(R.id.tv_authstate);
      View vAuth = holder.findViewById(R.id.v_auth);
      View vAuthEnd = holder.findViewById(R.id.v_auth_end);

      // Only the last row shows the end divider; with three types, rows 0 and 1 get v_auth and row
      // 2 gets v_auth_end.
      if (i == parkAuthTypes.size() - 1) {
        vAuth.setVisibility(View.GONE);
        vAuthEnd.setVisibility(View.VISIBLE);
      } else {
        vAuth.setVisibility(View.VISIBLE);
        vAuthEnd.setVisibility(View.GONE);
      }

      // The click listener reads the type back from this tag instead of the captured variable.
      holder.setTag(authType);
      int state = 0;//0-未认证；1-审批中；2-已认证；3-被拒绝
      // The first user auth whose type id matches sets the state; for example, with user auths of
      // type ids 4 and 9, a row of type 9 takes the second entry's state, and an unmatched type
      // keeps 0.
      if (userAuths != null && userAuths.size() > 0) {
        for (int y = 0; y < userAuths.size(); y++) {
          if (userAuths.get(y).getAuthTypeID() == authType.getAuthTypeID()) {
            state = userAuths.get(y).getState();
            break;
          }
        }
      }

      // Only these two exact type names, compared ignoring case, get an icon; any other name is
      // drawn without one.
      if (authType.getAuthTypeName().equalsIgnoreCase("车位")) {
        Drawable icon = getResources().getDrawable(R.drawable.parking_icon);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        tv_authname.setCompoundDrawables(icon, null, null, null);
      } else if (authType.getAuthTypeName().equalsIgnoreCase("业主")) {
        Drawable icon = getResources().getDrawable(R.drawable.owner_icon);
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        tv_authname.setCompoundDrawables(icon, null, null, null);
      }

      switch (state) {
        case 0:
          tvAuthState.setText("申请认证");
          tvAuthState.setTextColor(getResources().getColor(R.color.theme_color));
          break;
        case 1:
          tvAuthState.setText("正在审批");
          tvAuthState.setTextColor(getResources().getColor(R.color.theme_color));
          break;
        case 2:
          tvAuthState.setText("已通过");
          // The approved state uses a fixed dark grey, while every other state uses the theme
          // color.
          tvAuthState.setTextColor(0xff333333);
          break;

        case 3:
          tvAuthState.setText("再次申请");
          tvAuthState.setTextColor(getResources().getColor(R.color.theme_color));
          break;
      }

      //0-未认证；1-审批中；2-已认证；3-被拒绝
      if (state == 0 || state == 3) {
        // Only rows in the unapplied or refused states are clickable; pending and approved rows
        // get no listener.
        holder.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            AppParkAuthType authType = (AppParkAuthType) v.getTag();
            // Users whose stored phone number fails this check are sent to phone binding first
            // rather than to the application screen.
            if (RegularExpression.isTeleNo(UserConfig.getUser().getTelNo())) {
              Intent intent = new Intent(AuthListActivity.this, IdentityAuthActivity.class);
              Bundle bundle = new Bundle();
              bundle.putSerializable("authinfo", authType);
              intent.putExtra("containAuthInfo", 3);
              intent.putExtra("parkName", parkName);
              intent.putExtras(bundle);
              // Request code 0 is what onActivityResult checks to trigger a reload.
              startActivityForResult(intent, 0);
            } else {
              new AlertDialog.Builder(AuthListActivity.this, R.style.AlertDialog).setTitle("绑定手机号提醒").setMessage("请点击确认绑定手机号再进行" + authType.getAuthTypeName() + "认证").setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  startActivity(new Intent(AuthListActivity.this, TelBindActivity.class));
                }
              }).setNegativeButton(R.string.button_negative, null).create().show();
            }
          }
        });
      }

      ll_auth.addView(holder);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // The reload runs for any result code, including a cancelled application, so the rows always
    // reflect fresh server data after returning.
    if (requestCode == 0) {
      // Rows are cleared before the request because initParkAuthInfo only appends; without this,
      // each return would duplicate every row.
      ll_auth.removeAllViews();
      requestParkAuthType();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * 获取停车场认证类型
   */
  public void requestParkAuthType() {
    if (parkID < 1) {
      return;
    }
    Map<String, String> para = new HashMap();
    para.put("parkID", Integer.toString(parkID));
    para.put("type", "1");
    NetUtil.request(this, NetUrl.getIdentifyTypeURL(), para, new NetUtil.NetListenerR() {
      @Override
      public void onResponse(ResultInfo resultInfo) {
        // The type list is emptied before the success check, so a failed or empty response leaves
        // it cleared and no rows are drawn.
        parkAuthTypes.clear();
        if (resultInfo != null && resultInfo.isSuccess()) {
          if (resultInfo.getData() != null && resultInfo.getData().get("parkAuthTpyeList") != null) {
            List authTypelist = (List) resultInfo.getData().get("parkAuthTpyeList");
            if (!authTypelist.isEmpty()) {
              // The response list replaces the field reference, and the user auths are fetched
              // before drawing so each row gets its current state.
              parkAuthTypes = (ArrayList<AppParkAuthType>) authTypelist;
              requestUserAuth();
            }
          }
        }
      }
    }, new NetUtil.NetListenerError() {
      @Override
      public void onErrorResponse(String str) {
        initParkAuthInfo();
      }
    }, new OnNetCheckListener() {
      @Override
      public void netCheckER() {
        initParkAuthInfo();
      }
    });
  }

  /*获取当前用户在本停车场的认证信息*/
  private void requestUserAuth() {
    Map params = new HashMap();
    // The user id is sent as its decimal string, and the reply covers the user's auths across
    // parks, which are filtered below.
    params.put("userID", UserConfig.getUserID() + "");
    params.put("type", "1");
    NetUtil.request(this, NetUrl.getUserAuthURL(), params, new NetUtil.NetListenerR() {
      @Override
      public void onResponse(ResultInfo info) {
        if (info == null || !info.isSuccess()) {
          return;
        }
        if (info.getData() == null || info.getData().get("userOwnerList") == null) {
          return;
        }

        //从返回数据中获取用户认证信息列表
        ArrayList<AppUserAuth> authArrayList = (ArrayList<AppUserAuth>) info.getData().get("userOwnerList");
        // Old entries are dropped so a row never keeps a state from before the reload; an empty
        // reply leaves every row in the first state.
        if (userAuths != null && userAuths.size() > 0) {
          userAuths.clear();
        }
        if (authArrayList != null && authArrayList.size() > 0) {
          for (int i = 0; i < authArrayList.size(); i++) {
            AppUserAuth auth = authArrayList.get(i);
            // Only auths for this park are kept; with entries for parks 5 and 7 and parkID 7, only
            // the park-7 entries remain.
            if (auth.getParkID() == parkID) {
              userAuths.add(auth);
            }
          }
        }

        // Rows are rebuilt after both requests succeed, or from the kept list if the type request
        // fails. The error and net-check listeners here do nothing.
        initParkAuthInfo();

      }
    }, new NetUtil.NetListenerError() {
      @Override
      public void onErrorResponse(String str) {
      }
    }, new OnNetCheckListener() {
      @Override
      public void netCheckER() {
      }
    });
  }

  @Override
  protected void onPause() {
    super.onPause();
    MobclickAgent.onPageEnd(TAG);
    MobclickAgent.onPause(this);

  }

  @Override
  protected void onResume() {
    super.onResume();
    MobclickAgent.onPageStart(TAG);
    MobclickAgent.onResume(this);

  }

  @Override
  protected void onDestroy() {
    // The dialogs are dismissed before the activity is destroyed so that no dialog window outlives
    // it.
    if (pd != null)
      pd.dismiss();

    if (notCancelPd != null) {
      notCancelPd.dismiss();
    }
    // Unregistered before super.onDestroy, matching the registration made in initView.
    unregisterReceivers();
    super.onDestroy();
  }
}
