/*
 * Shows a park's service rules, fetched from the server for the "parkID" passed in the intent.
 * When the response lacks the text or reports failure, it falls back to the card_rule string
 * resource. The OK button returns RESULT_OK with an empty intent and closes the screen. A receiver
 * is registered in onCreate and unregistered in onDestroy, and page analytics run in onResume and
 * onPause.
 */
package cn.com.pelrara.mobilepark.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;
import cn.com.pelrara.util.view.JustifyTextView;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class CardServiceRuleActivity extends BaseActivity implements View.OnClickListener
{
    
    private final static String TAG = CardServiceRuleActivity.class.getSimpleName();
    @BindView(R.id.jtv_rule_desc)
    JustifyTextView jtvRuleDesc;
    @BindView(R.id.btn_ok)
    Button          btnOK;
    
    /**
     * Stays -1 when no "parkID" extra is given, and is then sent to the server as "-1".
     */
    private int parkID = -1;
    private CustomProgressDialog pd;
    private BroadcastReceiver receiver = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        
        super.onCreate(savedInstanceState);
        
        // Must come before setContentView, because Android rejects window features that are
        // requested after content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.card_exchange_rule);
        ButterKnife.bind(this);
        
        // initView creates pd, which getParkSoftDesc (called from initData) shows at once, so
        // initView has to run first.
        initView();
        initData();
        registerReceivers();
    }
    
    private void initView()
    {
        setPageTitle(this.getResources()
                             .getString(R.string.title_card_service_rule));
        initGoBack();
        
        btnOK.setOnClickListener(this);
        
        pd = new CustomProgressDialog(this);
    }
    
    private void initData()
    {
        Bundle bundle = this.getIntent()
                            .getExtras();
        if ((bundle != null) && bundle.containsKey("parkID"))
        {
            parkID = bundle.getInt("parkID");
        }
        // The request is sent whether or not a park ID was supplied.
        getParkSoftDesc();
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_ok:
                // The caller receives RESULT_OK with no extras, and the screen closes.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
            default:
                break;
        }
    }
    
    private void registerReceivers()
    {
        IntentFilter intentFilter = new IntentFilter();
        this.receiver = new BroadcastReceiver()
        {
            
            @Override
            public void onReceive(Context context, Intent intent)
            {
                
            }
        };
        
        // Paired with unregisterReceivers, which onDestroy calls.
        this.registerAppReceiver(this.receiver, intentFilter);
    }
    
    private void getParkSoftDesc()
    {
        Map<String, String> params = new HashMap<String, String>();
        // The user ID comes from UserConfig and is sent with the park ID.
        params.put("userID", UserConfig.getUserID() + "");
        params.put("parkID", parkID + "");
        
        pd.show(this.getResources()
                    .getString(R.string.pd_query));
        NetUtil.request(this, NetUrl.getParkSoftDesc(), params, new NetUtil.NetListenerR()
                {
                    @Override
                    public void onResponse(ResultInfo info)
                    {
                        pd.hide();
                        if ((info != null) && info.isSuccess() && (info.getData() != null))
                        {
                            if (info.getData()
                                    .get("softDesc") != null)
                            {
                                String softDesc = (String) info.getData().get("softDesc");
                                // Turns each two-character backslash-n sequence in the server text
                                // into a real line break; for example, a backslash-n between "a"
                                // and "b" becomes "a", a new line, then "b". A trailing newline is
                                // appended before display.
                                softDesc = softDesc.replace("\\n", "\n");
                                jtvRuleDesc.setText(softDesc + "\n");
                            }
                            else
                            {
                                // A missing "softDesc" falls back to the bundled rule text, just
                                // like an unsuccessful response.
                                jtvRuleDesc.setText(R.string.card_rule);
                            }
                        }
                        else
                        {
                            jtvRuleDesc.setText(R.string.card_rule);
                        }
                    }
                }, new NetUtil.NetListenerError()
                {
                    @Override
                    public void onErrorResponse(String s)
                    {
                        // On a connection error only a toast appears; the text view is not set to
                        // the fallback and keeps its layout default.
                        pd.hide();
                        showToast("连接超时，请稍后重试");
                    }
                }, new OnNetCheckListener()
                {
                    @Override
                    public void netCheckER()
                    {
                        // When the network check fails, the progress dialog is just hidden, with
                        // no message.
                        pd.hide();
                    }
                });
    }
    
    @Override
    protected void onPause()
    {
        // Page tracking ends before super.onPause and restarts after super.onResume, mirroring the
        // exchange screen.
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
        // Dismissing the dialog here keeps it from outliving the activity's window.
        if (pd != null)
        {
            pd.dismiss();
        }
        
        unregisterReceivers();
        super.onDestroy();
    }
    
    private void unregisterReceivers()
    {
        this.unregisterReceiver(this.receiver);
    }
    
}
