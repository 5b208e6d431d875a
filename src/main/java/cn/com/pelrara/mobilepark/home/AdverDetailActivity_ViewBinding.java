/*
 * Binds the activity's web view field to the view with id webview under a root view, and on unbind
 * clears both that field and the binding's own reference.
 */
package cn.com.pelrara.mobilepark.home;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.pelrara.mobilepark.R;

public class AdverDetailActivity_ViewBinding implements Unbinder {
  private AdverDetailActivity target;

  public AdverDetailActivity_ViewBinding(AdverDetailActivity target) {
    // With no root given, the activity window's decor view serves as the root, so the whole window
    // is searched.
    this(target, target.getWindow().getDecorView());
  }

  public AdverDetailActivity_ViewBinding(AdverDetailActivity target, View source) {
    this.target = target;

    target.webview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'webview'", WebView.class);
  }

  @Override
  public void unbind() {
    AdverDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webview = null;
  }
}
