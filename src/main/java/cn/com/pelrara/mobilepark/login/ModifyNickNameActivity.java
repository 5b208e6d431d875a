/*
 * Lets the user change their nickname. A text watcher caps the field at 36 bytes while typing.
 * changeNickName runs verify, then sends the name and user id to the server. On success it updates
 * the stored UserBO, broadcasts a user-info refresh so other screens can reload, and finishes. The
 * non-cancelable dialog covers the request, and onDestroy dismisses it and unregisters the
 * receiver.
 */
package cn.com.pelrara.mobilepark.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.RegularExpression;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ModifyNickNameActivity extends BaseActivity {

    private static final String TAG = ModifyNickNameActivity.class.getSimpleName();

    private BroadcastReceiver receiver = null;

    @BindView(R.id.et_modify_nickName)
    EditText etNickname;

    private String nickName;
    private CustomProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.modify_nickname);
        ButterKnife.bind(this);
        initView();
        registerReceivers();
    }

    private void initView() {
        setPageTitle(getResources().getString(R.string.title_ChangeNickName));
        initGoBack();
        if (UserConfig.getUser() != null) {
            // The current nickname is shown only as a hint, so the field starts empty and verify
            // rejects an unchanged entry.
            etNickname.setHint(UserConfig.getUser().getUserName());
        }
        etNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // When the whole text exceeds 36 bytes (getBytes uses the platform default
                // charset, UTF-8 on Android), the loop grows a prefix from the edit position and
                // keeps the longest one that still fits. Example: 12 Chinese characters (3 bytes
                // each, 36 bytes) plus a 13th typed at the end gives 39 bytes with start 12. The
                // 12-character prefix fits, speLen becomes 13 and the loop stops, so the text is
                // cut back to 12 characters.
                int speLen = start;
                if (s.toString().getBytes().length > 36) {// 判断是否超过长度
                    String oldStr = "";
                    while (speLen < s.toString().length()) {
                        String etNewText = s.toString().subSequence(0, speLen)
                                .toString();
                        if (etNewText.getBytes().length > 36) {
                            break;
                        } else {
                            speLen++;
                            oldStr = etNewText;
                        }
                    }
                    // Replacing the text fires onTextChanged again, but the result is at most 36
                    // bytes, so no further trimming happens; the cursor is moved to the end.
                    etNickname.setText(oldStr);
                    etNickname.setSelection(oldStr.length());
                }
            }
        });
        pd = new CustomProgressDialog(ModifyNickNameActivity.this);
        // Non-cancelable so the user cannot dismiss it while the update request is running.
        pd.setCancelable(false);

    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

            }
        };
        registerAppReceiver(receiver, intentFilter);
    }

    private void unregisterReceivers() {
        unregisterReceiver(receiver);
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
    protected void onDestroy() {
        if (pd != null) {
            pd.dismiss();
        }
        unregisterReceivers();
        super.onDestroy();
    }

    @Override
    public void goBack(View view) {
        finish();
    }


    public void changeNickName(View view) {
        if (!verify()) {
            return;
        }
        Map<String, String> params = new HashMap<String, String>();
        // nickName was set by the verify call just above.
        params.put("username", nickName);
        params.put("userID", UserConfig.getUserID() + "");

        pd.show(getResources().getString(R.string.pd_update));
        NetUtil.request(ModifyNickNameActivity.this, NetUrl.updateUserInfoURL(), params, new NetUtil.NetListenerR() {

            @Override
            public void onResponse(ResultInfo resultInfo) {
                pd.hide();
                // On success the cached user is updated before the broadcast, so receivers that
                // reread UserConfig see the new name.
                if (resultInfo!= null && resultInfo.isSuccess()) {
                    UserBO user = UserConfig.getUser();
                    user.setUserName(nickName);
                    UserConfig.setUser(user);
                    Intent i = new Intent(
                            "cn.com.pelrara.changzhoupark.BROADCADT_REFRESH_USER_INFO");
                    sendBroadcast(i);// 发送刷新用户信息的广播
                    finish();
                    showToast("修改昵称成功！");
                } else {
                    // A null result and a server-side failure show the same generic failure
                    // message.
                    showToast("修改昵称失败！");
                }
            }
        }, new NetUtil.NetListenerError() {
            @Override
            public void onErrorResponse(String s) {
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

    private boolean verify() {
        // The entered nickname is checked here, not a password.
        String newpwd = etNickname.getText().toString();
        if (StringUtil.isNullorSpace(newpwd)) {
            showToast("昵称不能为空,请重新输入！");
            return false;
        }
        // Stored before the format check, so it holds the latest entry even when verify then
        // returns false.
        this.nickName = newpwd;


        if (!RegularExpression.isUserName(nickName)) {
            showToast("昵称格式不正确，请重新输入！");
            return false;
        }
        // The comparison ignores case, so changing only the letter case is rejected as unchanged.
        if (UserConfig.getUser() != null && nickName.equalsIgnoreCase(UserConfig.getUser().getUserName())) {
            showToast("输入的昵称与原昵称一致，请修改！");
            return false;
        }


        return true;
    }

}
