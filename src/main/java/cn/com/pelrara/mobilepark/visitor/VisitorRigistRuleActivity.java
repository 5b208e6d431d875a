/*
 * Shows a static notice page for visitor registration, removing the window title bar before the
 * layout is set, then setting the page title and calling initGoBack from BaseActivity.
 */
package cn.com.pelrara.mobilepark.visitor;

import android.os.Bundle;
import android.view.Window;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;

/**
 * 访客登记须知（静态说明页）
 */
public class VisitorRigistRuleActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.visitor_rigist_rule_activity);
        setPageTitle("访客登记须知");
        initGoBack();
    }
}
