/*
 * Binds HomeFragment's layout views to its fields in the style of ButterKnife-generated code: the
 * constructor looks up each id in source and casts it, and unbind clears the same fields.
 */
package cn.com.pelrara.mobilepark.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.util.view.OverScrollView;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is missing from source or its view has another
    // type, so the layout must contain all eight views.
    target.ll_home_root = Utils.findRequiredViewAsType(source, R.id.ll_home_root, "field 'll_home_root'", LinearLayout.class);
    target.ll_top_root = Utils.findRequiredViewAsType(source, R.id.ll_top_root, "field 'll_top_root'", LinearLayout.class);
    target.ll_home_near_part = Utils.findRequiredViewAsType(source, R.id.ll_home_near_part, "field 'll_home_near_part'", LinearLayout.class);
    target.ll_home_auth_part = Utils.findRequiredViewAsType(source, R.id.ll_home_auth_part, "field 'll_home_auth_part'", LinearLayout.class);
    target.ll_home_parkspace_part = Utils.findRequiredViewAsType(source, R.id.ll_home_parkspace_part, "field 'll_home_parkspace_part'", LinearLayout.class);
    target.fl_advert_root = Utils.findRequiredViewAsType(source, R.id.fl_advert_root, "field 'fl_advert_root'", FrameLayout.class);
    target.osv_part = Utils.findRequiredViewAsType(source, R.id.osv_part, "field 'osv_part'", OverScrollView.class);
    target.tv_progress = Utils.findRequiredViewAsType(source, R.id.tv_progress, "field 'tv_progress'", TextView.class);
  }

  @Override
  public void unbind() {
    HomeFragment target = this.target;
    // target is cleared before the fields, so a second unbind call fails here; nulling the fields
    // makes the fragment drop its view references.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ll_home_root = null;
    target.ll_top_root = null;
    target.ll_home_near_part = null;
    target.ll_home_auth_part = null;
    target.ll_home_parkspace_part = null;
    target.fl_advert_root = null;
    target.osv_part = null;
    target.tv_progress = null;
  }
}
