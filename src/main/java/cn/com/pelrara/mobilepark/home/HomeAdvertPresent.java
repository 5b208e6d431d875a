/*
 * Drives the home screen's advert carousel: initView looks up the carousel widgets, getAdvertList
 * fetches the adverts, and each successful reply rebuilds the pager pages, indicator dots and a
 * new AdvertViewAdapter in showView. A Handler loop then advances the pager every 5 seconds while
 * runFlag is set and the view is active; startThread and pauseThread switch it on and off. Replies
 * and failures also bump the static HomeFragment.requestNum shared with other home requests, and
 * the refresh indicator is hidden once it reaches the total expected for the login state. initView
 * must run before getAdvertList, since the request and rendering use its activity and widgets.
 */
package cn.com.pelrara.mobilepark.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.pelrara.mobilepark.BasePresent;
import cn.com.pelrara.mobilepark.BaseView;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.Advert;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeAdvertPresent implements BasePresent{
    private View view;
    private BaseView baseView;
    private HomeFragment hf;
    private Activity mActivity;

    /**
     * Looked up in initView; null until then.
     */
    FrameLayout fl_advert_root;
    ViewPager vp_img;
    LinearLayout ll_tips;
    ImageView iv_advert_default;

    private AdvertViewAdapter advertViewAdapter;
    /**
     * Replaced by the reply's list; the adapter built in showView holds this same list.
     */
    List<Advert> advertList = new ArrayList<>();
    /**
     * Decides whether the carousel or the default image is shown, and is the modulo used to pick
     * the highlighted dot.
     */
    private int imgSize = 0;//存储轮播图的数量
    private int vWidth=0;
    private int vHeight=0;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
            baseView.onBaseClick(v);
        }
    };

    /**
     * The activity is not known yet; it arrives with initView.
     */
    public HomeAdvertPresent(BaseView baseView,HomeFragment hf){
        this.baseView=baseView;
        this.hf=hf;
    }

    @Override
    public void initView(View view, Activity mActivity, int position) {
        this.view=view;
        this.mActivity=mActivity;

        fl_advert_root = (FrameLayout) view.findViewById(R.id.fl_advert_root);
        vp_img = (ViewPager) view.findViewById(R.id.vp_img);
        ll_tips = (LinearLayout) view.findViewById(R.id.ll_tips);
        iv_advert_default = (ImageView) view.findViewById(R.id.iv_advert_default);
    }

    private Handler handler_loop = new Handler();
    private void loopViewPager() {
        // 只保留一个轮播任务
        handler_loop.removeCallbacksAndMessages(null);
        handler_loop.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When runFlag is cleared or the view goes inactive, the runnable stops reposting
                // itself, so the loop ends at the next tick and only startThread restarts it;
                // because loopViewPager first removes pending callbacks, repeated starts restart
                // the 5-second wait instead of stacking loops.
                if (runFlag && baseView.isActive()) {
                    vp_img.setCurrentItem(vp_img.getCurrentItem() + 1, true);
                    handler_loop.postDelayed(this, 5000);
                }
            }
        }, 5000);
    }

    private boolean runFlag=false;

    public void pauseThread(){
        runFlag=false;
    }
    public void startThread(){
        runFlag=true;
        loopViewPager();//轮播
    }

    public void getAdvertList() {
        // The TypeToken captures List<Advert> so NetUtil can parse the reply as a typed list.
        final Type type = new TypeToken<List<Advert>>() {
        }.getType();
        Map<String, String> map = new HashMap<>();
        map.put("userID",  "1111");
        NetUtil.request(mActivity, 0, NetUrl.getAdvertList(), map, type,
                new NetUtil.NetListenerL() {
                    @Override
                    public <T> void onResponse(List<T> result, String tag) {
                        // A reply arriving after the view is inactive is dropped without counting
                        // toward requestNum.
                        if(!baseView.isActive()){
                            return ;
                        }
                        // A null list only resets imgSize, so showView shows the default image
                        // while advertList keeps its earlier contents.
                        if (result == null) {
                            Log.e("1111","1111 adverList null");
                            imgSize =0;
                        } else {
                            advertList = (List<Advert>) result;
                            imgSize = advertList.size();
                            Log.e("1111","11110 adverList "+ imgSize);
                        }
                        HomeFragment.requestNum++;
                        // && binds tighter than ||, so this reads (logged in and 6 replies) or
                        // (logged out and 2 replies); because the check uses ==, the refresh is
                        // hidden only on the reply that hits the total exactly.
                        if(UserConfig.isLogin()&&HomeFragment.requestNum==6||(!UserConfig.isLogin()&&HomeFragment.requestNum==2)){
                            baseView.hideRefresh();
                        }
                        showView();
                    }
                }, new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String tag) {
                        // Failures count toward requestNum too, so the refresh can still close,
                        // but showView is not called and the current carousel stays.
                        baseView.showMessage("连接超时，请稍后重试");
                        HomeFragment.requestNum++;
                        if(UserConfig.isLogin()&&HomeFragment.requestNum==6||(!UserConfig.isLogin()&&HomeFragment.requestNum==2)){
                            baseView.hideRefresh();
                        }
                    }
                }, null);
    }


    private void showView() {
        Log.e("11111", "11111 showView");
        if (imgSize > 0) {
            fl_advert_root.setVisibility(View.VISIBLE);
            iv_advert_default.setVisibility(View.GONE);
            List<View> views = new ArrayList<>();
            // Old dots are cleared so a refresh does not add a second set.
            ll_tips.removeAllViews();
            for (int i = 0; i < imgSize; i++) {
                View vp_view = LayoutInflater.from(mActivity).inflate(R.layout.advert_view_vp, null);
                views.add(vp_view);
                // 添加指示圆点
                final ImageView imgCircle = new ImageView(mActivity);
                imgCircle.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
                // The first dot starts highlighted to match page 0, which is set below.
                if (i == 0) {
                    imgCircle.setBackgroundResource(R.drawable.hintimage_hover);
                } else {
                    imgCircle.setBackgroundResource(R.drawable.hintimage_normal);
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                lp.leftMargin = 10;
                lp.rightMargin = 10;
                ll_tips.addView(imgCircle, lp);
            }
            // The carousel shows a page and its two neighbours at once, each in a view of its own.
            while (views.size() < 3) {
                // One advert, for example, gives one page view plus two padding views, and the
                // adapter shows advert 0 in each of them.
                views.add(LayoutInflater.from(mActivity).inflate(R.layout.advert_view_vp, null));
            }
            // A single advert has nothing to switch between, so its dot is hidden.
            if (imgSize < 2) {
                ll_tips.setVisibility(View.GONE);
            } else {
                ll_tips.setVisibility(View.VISIBLE);
            }
            // A new adapter per refresh, with freshly inflated views.
            advertViewAdapter = new AdvertViewAdapter(views, advertList);
            advertViewAdapter.setWidth(PelraraApplication.getScreenWidth(mActivity));
            // Pages span the screen width and a fixed 120 dp height, converted to pixels.
            advertViewAdapter.setHeight(PelraraApplication.dip2px(120));
            vp_img.setAdapter(advertViewAdapter);
            // Starting at position 0 means the pager cannot be swiped back past the first page,
            // only forward.
            vp_img.setCurrentItem(0);
            vp_img.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // The dot is picked by folding the page position with the current imgSize;
                    // with 3 adverts, position 4 highlights dot 1.
                    if(imgSize>0) {
                        for (int posi = 0; posi < ll_tips.getChildCount(); posi++) {
                            if (posi == (position % imgSize)) {
                                ll_tips.getChildAt(posi).setBackgroundResource(R.drawable.hintimage_hover);
                            } else {
                                ll_tips.getChildAt(posi).setBackgroundResource(R.drawable.hintimage_normal);
                            }
                        }
                    }
                }


                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            advertViewAdapter.setOnUserClickListener(new OnUserClickListener() {

                @Override
                public void onUserClick(View v, int where) {
                    // The advert comes from the tag_first tag set by the adapter, and its url is
                    // passed to AdverDetailActivity under the extra "url".
                    Advert advert = (Advert) v.getTag(R.id.tag_first);
                    mActivity.startActivity(new Intent(mActivity, AdverDetailActivity.class)
                            .putExtra("url", advert.getUrl()));
                }
            });
            // Autoplay restarts after every successful load that has adverts.
            startThread();//启动线程
        }else {

            // With no adverts the carousel is hidden and the default image is shown.
            fl_advert_root.setVisibility(View.GONE);
            iv_advert_default.setVisibility(View.VISIBLE);
        }
    }

}
