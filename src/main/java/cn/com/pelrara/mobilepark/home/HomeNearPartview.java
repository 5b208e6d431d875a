package cn.com.pelrara.mobilepark.home;

import android.content.Intent;

import cn.com.pelrara.mobilepark.BaseView;

/**
 * The home page as its top and nearby parts see it: besides BaseView, it takes the parts'
 * results (communicate), hides the refresh label and shows messages.
 */
public interface HomeNearPartview extends BaseView {

    void communicate(Intent intent);

    void hideRefresh();

    void showMessage(String message);
}
