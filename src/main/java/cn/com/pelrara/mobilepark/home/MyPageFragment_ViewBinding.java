/*
 * Looks up the fragment's views inside a given root view and stores each one in a field of the
 * fragment, then clears those fields again when unbind is called. The constructor does every
 * lookup at once and fails on the first id that is missing or of the wrong type. unbind nulls the
 * same fields and drops its own link to the fragment, so it can run only once per binding.
 */
package cn.com.pelrara.mobilepark.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.util.view.RoundImageView;
import cn.com.pelrara.util.view.SwitchButton;

public class MyPageFragment_ViewBinding implements Unbinder {
  /**
   * Held only so unbind can reach the fragment's fields; it is set to null on the first unbind,
   * which is how a second call is detected.
   */
  private MyPageFragment target;

  /**
   * The source view must already contain every id listed below, so this binding must be built
   * after the layout that holds them has been inflated.
   */
  public MyPageFragment_ViewBinding(MyPageFragment target, View source) {
    this.target = target;

    // Each lookup goes through Utils.findRequiredViewAsType, which throws an error naming the
    // quoted field if the id is absent under source or the view is not of the given class, rather
    // than leaving the field null.
    target.ll_ok = Utils.findRequiredViewAsType(source, R.id.ll_ok, "field 'll_ok'", LinearLayout.class);
    target.ll_cancel = Utils.findRequiredViewAsType(source, R.id.ll_cancel, "field 'll_cancel'", LinearLayout.class);
    target.rl_lock_operate = Utils.findRequiredViewAsType(source, R.id.rl_lock_operate, "field 'rl_lock_operate'", RelativeLayout.class);
    target.rl_person_info = Utils.findRequiredViewAsType(source, R.id.rl_person_info, "field 'rl_person_info'", RelativeLayout.class);
    target.rl_mycar = Utils.findRequiredViewAsType(source, R.id.rl_mycar, "field 'rl_mycar'", RelativeLayout.class);
    target.rl_myspace = Utils.findRequiredViewAsType(source, R.id.rl_myspace, "field 'rl_myspace'", RelativeLayout.class);
    target.rl_mybill = Utils.findRequiredViewAsType(source, R.id.rl_mybill, "field 'rl_mybill'", RelativeLayout.class);
    target.rl_favorite_parks = Utils.findRequiredViewAsType(source, R.id.rl_favorite_parks, "field 'rl_favorite_parks'", RelativeLayout.class);
    target.rl_my_wallet = Utils.findRequiredViewAsType(source, R.id.rl_my_wallet, "field 'rl_my_wallet'", RelativeLayout.class);
    target.tv_free_password = Utils.findRequiredViewAsType(source, R.id.tv_free_password, "field 'tv_free_password'", TextView.class);
    target.rl_free_password = Utils.findRequiredViewAsType(source, R.id.rl_free_password, "field 'rl_free_password'", RelativeLayout.class);
    // The switch and the round image use the app's own view classes, so the layout must declare
    // those exact types at these ids, not plain framework views.
    target.sb_auto_lock = Utils.findRequiredViewAsType(source, R.id.sb_auto_lock, "field 'sb_auto_lock'", SwitchButton.class);
    target.rl_auto_lock = Utils.findRequiredViewAsType(source, R.id.rl_auto_lock, "field 'rl_auto_lock'", RelativeLayout.class);
    target.rl_help = Utils.findRequiredViewAsType(source, R.id.rl_help, "field 'rl_help'", RelativeLayout.class);
    target.rl_advice = Utils.findRequiredViewAsType(source, R.id.rl_advice, "field 'rl_advice'", RelativeLayout.class);
    target.tv_cache_size = Utils.findRequiredViewAsType(source, R.id.tv_cache_size, "field 'tv_cache_size'", TextView.class);
    target.rl_clean_cache = Utils.findRequiredViewAsType(source, R.id.rl_clean_cache, "field 'rl_clean_cache'", RelativeLayout.class);
    target.rl_about = Utils.findRequiredViewAsType(source, R.id.rl_about, "field 'rl_about'", RelativeLayout.class);
    target.fl_root = Utils.findRequiredViewAsType(source, R.id.fl_root, "field 'fl_root'", FrameLayout.class);
    target.iv_person_info = Utils.findRequiredViewAsType(source, R.id.iv_person_info, "field 'iv_person_info'", RoundImageView.class);
    target.tv_login_state = Utils.findRequiredViewAsType(source, R.id.tv_login_state, "field 'tv_login_state'", TextView.class);
    target.tv_user_name = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'tv_user_name'", TextView.class);
    target.tv_telno = Utils.findRequiredViewAsType(source, R.id.tv_telno, "field 'tv_telno'", TextView.class);
    target.rl_my_invoice = Utils.findRequiredViewAsType(source, R.id.rl_my_invoice, "field 'rl_my_invoice'", RelativeLayout.class);
    target.ll_right = Utils.findRequiredViewAsType(source, R.id.ll_right, "field 'll_right'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    // The reference is copied first so the null check and the clearing act on one value; target is
    // cleared before the fields so any later call throws instead of repeating the work.
    MyPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls exactly the fields the constructor assigned, so the views can be collected while the
    // fragment object lives on; a field added to the constructor needs a matching line here.
    target.ll_ok = null;
    target.ll_cancel = null;
    target.rl_lock_operate = null;
    target.rl_person_info = null;
    target.rl_mycar = null;
    target.rl_myspace = null;
    target.rl_mybill = null;
    target.rl_favorite_parks = null;
    target.rl_my_wallet = null;
    target.tv_free_password = null;
    target.rl_free_password = null;
    target.sb_auto_lock = null;
    target.rl_auto_lock = null;
    target.rl_help = null;
    target.rl_advice = null;
    target.tv_cache_size = null;
    target.rl_clean_cache = null;
    target.rl_about = null;
    target.fl_root = null;
    target.iv_person_info = null;
    target.tv_login_state = null;
    target.tv_user_name = null;
    target.tv_telno = null;
    target.rl_my_invoice = null;
    target.ll_right = null;
  }
}
