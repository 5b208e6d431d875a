/*
 * Binds LoginActivity's view fields to the views with the matching layout ids and clears those
 * fields again on unbind. Each lookup uses ButterKnife's findRequiredViewAsType, which throws if a
 * view is missing or has a different type, so the layout and these field types must agree. The
 * instance holds the target until unbind, which may be called only once.
 */
package cn.com.pelrara.mobilepark.login;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.pelrara.mobilepark.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Without an explicit source view, the activity window's decor view is searched, so the
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // The string names the field in the error message thrown when the id is absent or the view is
    // not an EditText.
    target.etUserName = Utils.findRequiredViewAsType(source, R.id.et_username, "field 'etUserName'", EditText.class);
    target.ivClearUserName = Utils.findRequiredViewAsType(source, R.id.iv_clear_username, "field 'ivClearUserName'", ImageView.class);
    target.etPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'etPassword'", EditText.class);
    target.ivClearPwd = Utils.findRequiredViewAsType(source, R.id.iv_clear_pwd, "field 'ivClearPwd'", ImageView.class);
    target.btnGetCode = Utils.findRequiredViewAsType(source, R.id.btn_get_code, "field 'btnGetCode'", Button.class);
    target.btnLogin = Utils.findRequiredViewAsType(source, R.id.btn_login, "field 'btnLogin'", Button.class);
    target.tvLoinNotice = Utils.findRequiredViewAsType(source, R.id.tv_loin_notice, "field 'tvLoinNotice'", TextView.class);
    target.tv_yuyin = Utils.findRequiredViewAsType(source, R.id.tv_yuyin, "field 'tv_yuyin'", TextView.class);
    target.ll_yuyin = Utils.findRequiredViewAsType(source, R.id.ll_yuyin, "field 'll_yuyin'", LinearLayout.class);
    target.tv_skip = Utils.findRequiredViewAsType(source, R.id.tv_skip, "field 'tv_skip'", TextView.class);
    target.sv_login = Utils.findRequiredViewAsType(source, R.id.sv_login, "field 'sv_login'", ScrollView.class);
    target.cbAgree = Utils.findRequiredViewAsType(source, R.id.cb_agree, "field 'cbAgree'", CheckBox.class);
    target.tvProvicy = Utils.findRequiredViewAsType(source, R.id.tv_provicy, "field 'tvProvicy'", TextView.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so the binding no longer keeps the
    // activity alive.
    this.target = null;

    target.etUserName = null;
    target.ivClearUserName = null;
    target.etPassword = null;
    target.ivClearPwd = null;
    target.btnGetCode = null;
    target.btnLogin = null;
    target.tvLoinNotice = null;
    target.tv_yuyin = null;
    target.ll_yuyin = null;
    target.tv_skip = null;
    target.sv_login = null;
    target.cbAgree = null;
    target.tvProvicy = null;
  }
}
