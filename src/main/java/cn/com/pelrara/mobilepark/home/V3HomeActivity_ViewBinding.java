/*
 * Binds twelve activity fields in the same way: three FrameLayouts, three LinearLayouts, three
 * ImageViews and three TextViews, one of each for the home, near and my suffixes. They are looked
 * up once in the constructor and nulled again by unbind.
 */
package cn.com.pelrara.mobilepark.home;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.pelrara.mobilepark.R;

public class V3HomeActivity_ViewBinding implements Unbinder {
  private V3HomeActivity target;

  /**
   * Uses the window's decor view as the search root, so the activity's content must already be
   * set; called before setContentView, the required lookups throw.
   */
  public V3HomeActivity_ViewBinding(V3HomeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * All lookups are required, so a missing id fails here when the binding is built rather than
   * later when the field is first used.
   */
  public V3HomeActivity_ViewBinding(V3HomeActivity target, View source) {
    this.target = target;

    target.fl_home = Utils.findRequiredViewAsType(source, R.id.fl_home, "field 'fl_home'", FrameLayout.class);
    target.fl_near = Utils.findRequiredViewAsType(source, R.id.fl_near, "field 'fl_near'", FrameLayout.class);
    target.fl_my = Utils.findRequiredViewAsType(source, R.id.fl_my, "field 'fl_my'", FrameLayout.class);
    target.ll_home = Utils.findRequiredViewAsType(source, R.id.ll_home, "field 'll_home'", LinearLayout.class);
    target.ll_near = Utils.findRequiredViewAsType(source, R.id.ll_near, "field 'll_near'", LinearLayout.class);
    target.ll_my = Utils.findRequiredViewAsType(source, R.id.ll_my, "field 'll_my'", LinearLayout.class);
    target.iv_home = Utils.findRequiredViewAsType(source, R.id.iv_home, "field 'iv_home'", ImageView.class);
    target.iv_near = Utils.findRequiredViewAsType(source, R.id.iv_near, "field 'iv_near'", ImageView.class);
    target.iv_my = Utils.findRequiredViewAsType(source, R.id.iv_my, "field 'iv_my'", ImageView.class);
    target.tv_home = Utils.findRequiredViewAsType(source, R.id.tv_home, "field 'tv_home'", TextView.class);
    target.tv_near = Utils.findRequiredViewAsType(source, R.id.tv_near, "field 'tv_near'", TextView.class);
    target.tv_my = Utils.findRequiredViewAsType(source, R.id.tv_my, "field 'tv_my'", TextView.class);
  }

  @Override
  public void unbind() {
    // As in the fragment binding, target is cleared before the fields, so a second unbind throws
    // IllegalStateException.
    V3HomeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the same twelve fields the constructor assigned.
    target.fl_home = null;
    target.fl_near = null;
    target.fl_my = null;
    target.ll_home = null;
    target.ll_near = null;
    target.ll_my = null;
    target.iv_home = null;
    target.iv_near = null;
    target.iv_my = null;
    target.tv_home = null;
    target.tv_near = null;
    target.tv_my = null;
  }
}
