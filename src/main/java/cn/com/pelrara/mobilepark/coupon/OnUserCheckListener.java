package cn.com.pelrara.mobilepark.coupon;

import android.view.View;

/**
 * 用户勾选/取消勾选停车券的回调，view 的 tag 为对应的 ParkEleDiscount
 */
public interface OnUserCheckListener {
    void onCheckChanged(View view, Boolean isChecked);
}
