/*
 * Shows the user's parking-space authorisations as rows on the home screen and lets the user apply
 * for one. getUserAuth fetches the user's auth types, stores them in authList and, when the reply
 * has entries, rebuilds the container through showUserAuthInfo; every reply or failure bumps the
 * static HomeFragment.requestNum and, for a logged-in user, hides the refresh at 6. Tapping a row
 * goes through onClickListener, which checks the phone number and then opens TelBindActivity,
 * opens IdentityAuthActivity or posts the application in requsetApplyAuth. bAuthing is set for the
 * duration of that post so repeated taps are refused.
 */
package cn.com.pelrara.mobilepark.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.BasePresent;
import cn.com.pelrara.mobilepark.BaseView;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppParkAuthType;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.login.TelBindActivity;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.person.IdentityAuthActivity;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeAuthPresent implements BasePresent{
    private View view;
    private BaseView baseView;
    private Activity context;

    /**
     * Cleared at the start of each getUserAuth and refilled from the reply.
     */
    private List<AppParkAuthType> authList = new ArrayList<>();
    /**
     * True from sending an application until any of its three callbacks runs; while it is set, row
     * taps only show a wait message.
     */
    private boolean bAuthing = false;
    @Override
    public void initView(View view, Activity activity, int position) {
        this.view=view;
        this.context=activity;
    }

    public HomeAuthPresent(BaseView baseView){
        this.baseView=baseView;
    }

    public void getUserAuth() {
        // Clearing first keeps a reply from appending to the entries of the previous load.
        if(authList!=null&&authList.size()>0){
            authList.clear();
        }
        Map<String,String> params = new HashMap<>();
        // parkID is sent as 0, and the current user's ID goes both as userID and as appUserID.
        int parkID=0;
        params.put("parkID", parkID+"");
        params.put("userID", UserConfig.getUserID()+"");
        params.put("appUserID", UserConfig.getUserID()+"");

        NetUtil.request(context, NetUrl.getUserAuthType(), params, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                if(resultInfo!=null&&resultInfo.isSuccess()){
                    if(resultInfo.getData()!=null&&resultInfo.getData().get("authTypeList")!=null){
                        // The entries sit in the reply's data map under authTypeList and are cast
                        // without checks, so each must already be an AppParkAuthType.
                        List<AppParkAuthType> appParkAuthTypeList = (List<AppParkAuthType>) resultInfo.getData().get("authTypeList");
                        // A successful reply with no entries leaves the current rows untouched.
                        if (appParkAuthTypeList != null && appParkAuthTypeList.size() > 0) {
                            authList.addAll(appParkAuthTypeList);
                            ((LinearLayout)view).removeAllViews();
                            showUserAuthInfo();
                        }
                    }
                }
                // Counted for every reply, whether or not it succeeded; only the logged-in total
                // of 6 is checked here.
                HomeFragment.requestNum++;
                Log.e("1111","11110 auth num:"+ HomeFragment.requestNum);
                if(UserConfig.isLogin()&&HomeFragment.requestNum==6){
                    baseView.hideRefresh();
                }
            }

        }, new NetUtil.NetListenerError() {

            @Override
            public void onErrorResponse(String tag) {
                ((LinearLayout)view).removeAllViews();
                // Failure empties the rows, shows the timeout message and still counts toward
                // requestNum so the refresh can close; the net-check failure below does the same.
                baseView.showMessage("连接超时，请稍后重试");
                HomeFragment.requestNum++;
                Log.e("1111","11111 auth num:"+ HomeFragment.requestNum);
                if(UserConfig.isLogin()&&HomeFragment.requestNum==6){
                    baseView.hideRefresh();
                }
            }

        }, new OnNetCheckListener() {
            @Override
            public void netCheckER() {
                ((LinearLayout)view).removeAllViews();
                baseView.showMessage("连接超时，请稍后重试");
                HomeFragment.requestNum++;
                Log.e("1111","11113 auth num:"+ HomeFragment.requestNum);
                if(UserConfig.isLogin()&&HomeFragment.requestNum==6){
                    baseView.hideRefresh();
                }
            }
        });
    }
    /**
     * Inflates one row per entry and appends it after any rows already in the container, so
     * callers clear the container first, as getUserAuth does.
     */
    public void showUserAuthInfo() {
        if (authList != null && authList.size() > 0) {
            for(AppParkAuthType appParkAuthType : authList){
                if(appParkAuthType !=null) {
                    // Entries in state 2 get no row.
                    if(appParkAuthType.getState()==2){
                        continue;
                    }else {
                        View hidden_op = LayoutInflater.from(context).inflate(R.layout.home_parkspace_auth, null);
                        hidden_op.setBackgroundColor(Color.WHITE);
                        HandleItemAuthView holder;
                        // The holder is cached on the row under tag_second so its three child
                        // views are looked up once per row.
                        if (hidden_op.getTag(R.id.tag_second) != null) {
                            holder = (HandleItemAuthView) hidden_op.getTag(R.id.tag_second);
                        } else {
                            holder = new HandleItemAuthView();
                            holder.rl_parkspace_auth = (RelativeLayout) hidden_op.findViewById(R.id.rl_parkspace_auth);
                            holder.tv_auth = (TextView) hidden_op.findViewById(R.id.tv_auth);
                            holder.tv_auth_operate = (TextView) hidden_op.findViewById(R.id.tv_auth_operate);
                            hidden_op.setTag(R.id.tag_second, holder);
                        }
                        // The label names the entry's park.
                        holder.tv_auth.setText("您是"+appParkAuthType.getParkName()+"的固定用户");
                        holder.rl_parkspace_auth.setTag(R.id.tag_first, appParkAuthType);
                        // States -1 and 3 get a blue actionable label and state 1 a grey one; any
                        // other state keeps the label as inflated.
                        switch (appParkAuthType.getState()) {
                            case -1:
                                holder.tv_auth_operate.setText("立即认证");
                                holder.tv_auth_operate.setTextColor(0xFF1A98E3);
                                break;
                            case 1:
                                holder.tv_auth_operate.setText("正在审批");
                                holder.tv_auth_operate.setTextColor(0xFF333333);
                                break;
                            case 3:
                                holder.tv_auth_operate.setText("再次申请");
                                holder.tv_auth_operate.setTextColor(0xFF1A98E3);
                                break;
                        }
                        // All rows share onClickListener, which reads the entry back from
                        // tag_first.
                        holder.rl_parkspace_auth.setOnClickListener(onClickListener);
                        // Each row is 100 dp high and is followed by a 10 dp grey spacer view.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PelraraApplication.dip2px(100));
                        ((LinearLayout) view).addView(hidden_op, params);
                        View v = new View(context);
                        v.setBackgroundColor(0xFFE7E7E7);
                        ((LinearLayout) view).addView(v, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PelraraApplication.dip2px(10)));

                    }
                }

            }
        }

    }

    /**
     * Holds a row's child views, cached on the row under tag_second.
     */
    static class HandleItemAuthView {
        RelativeLayout rl_parkspace_auth;
        TextView tv_auth;
        TextView tv_auth_operate;
    }
    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only rl_parkspace_auth rows are handled here; any other id goes to baseView.
            switch (v.getId()){
                case R.id.rl_parkspace_auth:
                    if(v.getTag(R.id.tag_first)==null){
                        return;
                    }
                    // Refuses a second application while one is still pending.
                    if(bAuthing){
                        baseView.showMessage("正在申请中，请稍候...");
                        return;
                    }
                    AppParkAuthType appParkAuthType = (AppParkAuthType) v.getTag(R.id.tag_first);
                    if(appParkAuthType!=null){
                        // Only states -1 and 3 lead anywhere; a tap on a row in state 1 does
                        // nothing.
                        if(appParkAuthType.getState()==-1||appParkAuthType.getState()==3){
                            // Applying needs a phone number accepted by
                            // RegularExpression.isTeleNo; without one, a dialog offers to open
                            // TelBindActivity, and its negative button just closes it.
                            if(!RegularExpression.isTeleNo(UserConfig.getUser().getTelNo())){
                                new AlertDialog.Builder(context, R.style.AlertDialog)
                                        .setTitle("绑定手机号提醒")
                                        .setMessage("请点击确认绑定手机号再进行用户认证")
                                        .setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                Intent intent = new Intent(context, TelBindActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                context.startActivity(intent);
                                            }

                                        })
                                        .setNegativeButton(R.string.button_negative, null)
                                        .create().show();
                            }else {
                                // An entry with a non-empty applyKey and noNeedPlate equal to 1
                                // goes to IdentityAuthActivity with the entry serialized as
                                // authinfo, containAuthInfo 3 and the park name; its result
                                // returns to the activity, since startActivityForResult is called
                                // on it.
                                if (appParkAuthType.getApplyKey() != null && !appParkAuthType.getApplyKey().equals("") && appParkAuthType.getNoNeedPlate() == 1) {
                                    Intent intent = new Intent(context, IdentityAuthActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    Bundle mBundle = new Bundle();
                                    mBundle.putSerializable("authinfo", appParkAuthType);
                                    intent.putExtra("containAuthInfo", 3);

                                    intent.putExtra("parkName", appParkAuthType.getParkName());
                                    intent.putExtras(mBundle);
                                    context.startActivityForResult(intent, 0);
                                } else {
                                    // Any other case posts the application directly.
                                    requsetApplyAuth(appParkAuthType);
                                }
                            }

                        }
                    }
                    break;
                    default:
                        baseView.onBaseClick(v);
                        break;
            }
        }
    };
    /**
     * Posts the entry's user, park and auth type IDs; bAuthing is set before sending, so taps
     * during the request are refused until a callback clears it.
     */
    private void requsetApplyAuth(final AppParkAuthType appParkAuthType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("appUserID", Integer.toString(UserConfig.getUserID()));
        params.put("parkID", appParkAuthType.getParkID()+"");
        params.put("authTypeID", appParkAuthType.getAuthTypeID()+"");
        bAuthing = true;
        NetUtil.request(context, NetUrl.identifyURLV3(), params, new NetUtil.NetListenerR() {
            @Override
            public void onResponse(ResultInfo resultInfo) {
                bAuthing = false;
                if (resultInfo != null) {
                    if (resultInfo.isSuccess()) {
                        baseView.showMessage("身份认证申请已发出，请等候批复!");
                        // On success a broadcast goes out through homeActivity when the
                        // application instance and that activity both exist; the rows are not
                        // reloaded here.
                        if (PelraraApplication.getInstance() != null
                                && PelraraApplication.getInstance().homeActivity != null) {
                            Intent intent = new Intent("cn.com.pelrara.changzhoupark.BROADCAST_APPLY_CERTIFY_SUCCESS");
                            PelraraApplication.getInstance().homeActivity.sendBroadcast(intent);
                        }
                    } else {
                        // A non-empty server message is shown as is; otherwise a generic failure
                        // message is shown.
                        baseView.showMessage(resultInfo.getMessage() != null && !resultInfo.getMessage().isEmpty() ? resultInfo.getMessage() : "获取数据失败");
                    }
                }else {
                    // A null reply is reported as a failed request.
                    baseView.showMessage("身份认证请求失败");
                }
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String tag) {
                bAuthing = false;
                baseView.showMessage("连接超时，请稍后重试");
            }
        }, new OnNetCheckListener() {
            @Override
            public void netCheckER() {
                // A failed network check only clears the flag, with no message.
                bAuthing = false;
            }
        });
    }
}
