/*
 * Shows a rule text passed in the "ruleDesc" intent extra and falls back to the R.string.card_rule
 * resource when it is missing or empty. Tapping OK returns RESULT_OK to the caller. Page timing is
 * reported to MobclickAgent under the class name in onResume and onPause.
 */
package cn.com.pelrara.mobilepark.card;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.util.view.JustifyTextView;

import com.umeng.analytics.MobclickAgent;

/**
 * 会员卡兑换/使用规则界面：显示传入的 ruleDesc，点击同意返回 RESULT_OK
 */
public class CardExchangeRuleActivity extends BaseActivity implements View.OnClickListener
{
    private final static String TAG = CardExchangeRuleActivity.class.getSimpleName();
    @BindView(R.id.jtv_rule_desc)
    JustifyTextView jtvRuleDesc;
    @BindView(R.id.btn_ok)
    Button          btnOK;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.card_exchange_rule);
        ButterKnife.bind(this);

        setPageTitle("兑换规则");
        initGoBack();
        btnOK.setOnClickListener(this);

        String ruleDesc = getIntent().getStringExtra("ruleDesc");
        // getStringExtra gives null when the extra was not sent, so null and "" both use the
        // resource. In the other branch each two-character backslash-n sequence becomes a real
        // line break, so "a\\nb" shows on two lines, and a trailing newline is added.
        if (ruleDesc == null || ruleDesc.length() == 0)
        {
            jtvRuleDesc.setText(R.string.card_rule);
        }
        else
        {
            // 服务端文本中的 \n 为字面量
            jtvRuleDesc.setText(ruleDesc.replace("\\n", "\n") + "\n");
        }
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btn_ok)
        {
            // The result Intent has no extras, so the result code alone signals acceptance.
            // Leaving through the back button never sets RESULT_OK, so the caller sees
            // RESULT_CANCELED.
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    protected void onPause()
    {
        // The page end is recorded before the session pause, the reverse of the order in onResume,
        // so each page span sits inside its session.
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
}
