/*
 * Connects CarCertificateActivity's view fields to the views in its layout and routes the clicks
 * of twelve of those views to the activity's single onViewClicked method. The constructor looks up
 * every view by resource id and stores it in the matching activity field. Each clickable view is
 * also kept in a private field here, so that unbind can remove its listener later. unbind must
 * come after the constructor and may run only once: it clears every activity field and listener
 * and drops the stored target. The activity then tells the clicked views apart by their ids.
 */
package cn.com.pelrara.mobilepark.certificate;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.com.pelrara.mobilepark.R;

public class CarCertificateActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind, which sets it to null; a null value means the bindings
   * are already cleared.
   */
  private CarCertificateActivity target;

  /**
   * These fields keep the views that got click listeners, so unbind can detach those listeners
   * even after the activity's own fields are nulled.
   */
  private View btnOKBound;
  private View llIdentify1Bound;
  private View llIdentify2Bound;
  private View llVehicleLicenceBound;
  private View llDriveBound;
  private View flVehicleLicenceBound;
  private View flIdentify1Bound;
  private View flIdentify2Bound;
  private View flDriveBound;
  private View ivClearCarBrandBound;
  private View ivClearCarModelBound;
  private View ivClearEngineNumBound;

  /**
   * With only the activity given, its window's decor view is the root for every id lookup, so
   * views anywhere in its content are found.
   */
  public CarCertificateActivity_ViewBinding(CarCertificateActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public CarCertificateActivity_ViewBinding(final CarCertificateActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup fails with an exception when the id is missing from the layout or the view
    // has another type; the quoted text names the field in that message.
    target.etCarBrand = Utils.findRequiredViewAsType(source, R.id.et_car_brand, "field 'etCarBrand'", EditText.class);
    target.etCarModel = Utils.findRequiredViewAsType(source, R.id.et_car_model, "field 'etCarModel'", EditText.class);
    target.etEngineNum = Utils.findRequiredViewAsType(source, R.id.et_engine_num, "field 'etEngineNum'", EditText.class);
    target.ivVehicleTakePhoto = Utils.findRequiredViewAsType(source, R.id.iv_vehicle_take_photo, "field 'ivVehicleTakePhoto'", ImageView.class);
    target.ivIdentify1TakePhoto = Utils.findRequiredViewAsType(source, R.id.iv_identify1_take_photo, "field 'ivIdentify1TakePhoto'", ImageView.class);
    target.ivIdentify2TakePhoto = Utils.findRequiredViewAsType(source, R.id.iv_identify2_take_photo, "field 'ivIdentify2TakePhoto'", ImageView.class);
    // Views that also take a click are fetched untyped first, cast into the field and then kept in
    // a Bound field, because the same view object gets the listener.
    view = Utils.findRequiredView(source, R.id.btn_ok, "field 'btnOK' and method 'onViewClicked'");
    target.btnOK = Utils.castView(view, R.id.btn_ok, "field 'btnOK'", Button.class);
    btnOKBound = view;
    // The debouncing listener drops a click that follows another too quickly, so a fast double tap
    // reaches onViewClicked only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llState = Utils.findRequiredViewAsType(source, R.id.ll_state, "field 'llState'", LinearLayout.class);
    target.tvState = Utils.findRequiredViewAsType(source, R.id.tv_state, "field 'tvState'", TextView.class);
    target.ivVehicleLicence = Utils.findRequiredViewAsType(source, R.id.iv_vehicle_licence, "field 'ivVehicleLicence'", ImageView.class);
    target.ivIdentify1 = Utils.findRequiredViewAsType(source, R.id.iv_identify1, "field 'ivIdentify1'", ImageView.class);
    target.ivIdentify2 = Utils.findRequiredViewAsType(source, R.id.iv_identify2, "field 'ivIdentify2'", ImageView.class);
    target.ivDrive = Utils.findRequiredViewAsType(source, R.id.iv_drive, "field 'ivDrive'", ImageView.class);
    target.tvVehicleTakePhoto = Utils.findRequiredViewAsType(source, R.id.tv_vehicle_take_photo, "field 'tvVehicleTakePhoto'", TextView.class);
    target.tvIdentify1TakePhoto = Utils.findRequiredViewAsType(source, R.id.tv_identify1_take_photo, "field 'tvIdentify1TakePhoto'", TextView.class);
    target.tvIdentify2TakePhoto = Utils.findRequiredViewAsType(source, R.id.tv_identify2_take_photo, "field 'tvIdentify2TakePhoto'", TextView.class);
    target.tvDriveTakePhoto = Utils.findRequiredViewAsType(source, R.id.tv_drive_take_photo, "field 'tvDriveTakePhoto'", TextView.class);
    // Every clickable view, including the frames, the rows and the clear icons, calls the same
    // onViewClicked, so that method has to branch on the clicked view's id.
    view = Utils.findRequiredView(source, R.id.ll_identify1, "field 'llIdentify1' and method 'onViewClicked'");
    target.llIdentify1 = Utils.castView(view, R.id.ll_identify1, "field 'llIdentify1'", LinearLayout.class);
    llIdentify1Bound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_identify2, "field 'llIdentify2' and method 'onViewClicked'");
    target.llIdentify2 = Utils.castView(view, R.id.ll_identify2, "field 'llIdentify2'", LinearLayout.class);
    llIdentify2Bound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_vehicle_licence, "field 'llVehicleLicence' and method 'onViewClicked'");
    target.llVehicleLicence = Utils.castView(view, R.id.ll_vehicle_licence, "field 'llVehicleLicence'", LinearLayout.class);
    llVehicleLicenceBound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_drive, "field 'llDrive' and method 'onViewClicked'");
    target.llDrive = Utils.castView(view, R.id.ll_drive, "field 'llDrive'", LinearLayout.class);
    llDriveBound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // These two views are only stored in fields; no listener is attached to them.
    target.llReason = Utils.findRequiredViewAsType(source, R.id.ll_reason, "field 'llReason'", LinearLayout.class);
    target.tvReason = Utils.findRequiredViewAsType(source, R.id.tv_reason, "field 'tvReason'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fl_vehicle_licence, "field 'flVehicleLicence' and method 'onViewClicked'");
    target.flVehicleLicence = Utils.castView(view, R.id.fl_vehicle_licence, "field 'flVehicleLicence'", FrameLayout.class);
    flVehicleLicenceBound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_identify1, "field 'flIdentify1' and method 'onViewClicked'");
    target.flIdentify1 = Utils.castView(view, R.id.fl_identify1, "field 'flIdentify1'", FrameLayout.class);
    flIdentify1Bound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_identify2, "field 'flIdentify2' and method 'onViewClicked'");
    target.flIdentify2 = Utils.castView(view, R.id.fl_identify2, "field 'flIdentify2'", FrameLayout.class);
    flIdentify2Bound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_drive, "field 'flDrive' and method 'onViewClicked'");
    target.flDrive = Utils.castView(view, R.id.fl_drive, "field 'flDrive'", FrameLayout.class);
    flDriveBound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // The three clear icons follow the same pattern as the frames and rows above.
    view = Utils.findRequiredView(source, R.id.iv_clear_car_brand, "field 'ivClearCarBrand' and method 'onViewClicked'");
    target.ivClearCarBrand = Utils.castView(view, R.id.iv_clear_car_brand, "field 'ivClearCarBrand'", ImageView.class);
    ivClearCarBrandBound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_clear_car_model, "field 'ivClearCarModel' and method 'onViewClicked'");
    target.ivClearCarModel = Utils.castView(view, R.id.iv_clear_car_model, "field 'ivClearCarModel'", ImageView.class);
    ivClearCarModelBound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_clear_engine_num, "field 'ivClearEngineNum' and method 'onViewClicked'");
    target.ivClearEngineNum = Utils.castView(view, R.id.iv_clear_engine_num, "field 'ivClearEngineNum'", ImageView.class);
    ivClearEngineNumBound = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.llIdentify1Control = Utils.findRequiredViewAsType(source, R.id.ll_identify1_control, "field 'llIdentify1Control'", LinearLayout.class);
    target.llIdentify2Control = Utils.findRequiredViewAsType(source, R.id.ll_identify2_control, "field 'llIdentify2Control'", LinearLayout.class);
    target.llDriveControl = Utils.findRequiredViewAsType(source, R.id.ll_drive_control, "field 'llDriveControl'", LinearLayout.class);
    target.ivDriveTakePhoto = Utils.findRequiredViewAsType(source, R.id.iv_drive_take_photo, "field 'ivDriveTakePhoto'", ImageView.class);
    target.ll_car_brand = Utils.findRequiredViewAsType(source, R.id.ll_car_brand, "field 'll_car_brand'", LinearLayout.class);
    // The v_ fields are looked up as plain View, so any view type in the layout is accepted for
    // these ids.
    target.v_car_brand = Utils.findRequiredView(source, R.id.v_car_brand, "field 'v_car_brand'");
    target.ll_car_seri = Utils.findRequiredViewAsType(source, R.id.ll_car_seri, "field 'll_car_seri'", LinearLayout.class);
    target.v_car_seri = Utils.findRequiredView(source, R.id.v_car_seri, "field 'v_car_seri'");
    target.ll_car_fdjh = Utils.findRequiredViewAsType(source, R.id.ll_car_fdjh, "field 'll_car_fdjh'", LinearLayout.class);
    target.v_car_fdjh = Utils.findRequiredView(source, R.id.v_car_fdjh, "field 'v_car_fdjh'");
    target.ll_car_info = Utils.findRequiredViewAsType(source, R.id.ll_car_info, "field 'll_car_info'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    CarCertificateActivity target = this.target;
    // A second unbind, or one that follows a failed constructor, hits a null target and throws
    // instead of clearing nothing quietly.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so even if a later step throws, this binding no longer refers to
    // the activity.
    this.target = null;

    // Nulling each field lets the activity outlive its views without keeping references to them.
    target.etCarBrand = null;
    target.etCarModel = null;
    target.etEngineNum = null;
    target.ivVehicleTakePhoto = null;
    target.ivIdentify1TakePhoto = null;
    target.ivIdentify2TakePhoto = null;
    target.btnOK = null;
    target.llState = null;
    target.tvState = null;
    target.ivVehicleLicence = null;
    target.ivIdentify1 = null;
    target.ivIdentify2 = null;
    target.ivDrive = null;
    target.tvVehicleTakePhoto = null;
    target.tvIdentify1TakePhoto = null;
    target.tvIdentify2TakePhoto = null;
    target.tvDriveTakePhoto = null;
    target.llIdentify1 = null;
    target.llIdentify2 = null;
    target.llVehicleLicence = null;
    target.llDrive = null;
    target.llReason = null;
    target.tvReason = null;
    target.flVehicleLicence = null;
    target.flIdentify1 = null;
    target.flIdentify2 = null;
    target.flDrive = null;
    target.ivClearCarBrand = null;
    target.ivClearCarModel = null;
    target.ivClearEngineNum = null;
    target.llIdentify1Control = null;
    target.llIdentify2Control = null;
    target.llDriveControl = null;
    target.ivDriveTakePhoto = null;
    target.ll_car_brand = null;
    target.v_car_brand = null;
    target.ll_car_seri = null;
    target.v_car_seri = null;
    target.ll_car_fdjh = null;
    target.v_car_fdjh = null;
    target.ll_car_info = null;

    // Each listener holds the activity through the captured target, so removing the listeners
    // breaks the link from the views back to the activity before the stored views are dropped.
    btnOKBound.setOnClickListener(null);
    btnOKBound = null;
    llIdentify1Bound.setOnClickListener(null);
    llIdentify1Bound = null;
    llIdentify2Bound.setOnClickListener(null);
    llIdentify2Bound = null;
    llVehicleLicenceBound.setOnClickListener(null);
    llVehicleLicenceBound = null;
    llDriveBound.setOnClickListener(null);
    llDriveBound = null;
    flVehicleLicenceBound.setOnClickListener(null);
    flVehicleLicenceBound = null;
    flIdentify1Bound.setOnClickListener(null);
    flIdentify1Bound = null;
    flIdentify2Bound.setOnClickListener(null);
    flIdentify2Bound = null;
    flDriveBound.setOnClickListener(null);
    flDriveBound = null;
    ivClearCarBrandBound.setOnClickListener(null);
    ivClearCarBrandBound = null;
    ivClearCarModelBound.setOnClickListener(null);
    ivClearCarModelBound = null;
    ivClearEngineNumBound.setOnClickListener(null);
    ivClearEngineNumBound = null;
  }
}
