/*
 * Shows the photos of one parking record as swipeable pages and lets the user report that the
 * pictured car is not theirs. onCreate binds the views. initView then sets up the title, the
 * progress dialog and the storage permission request. initData reads the intent extras into fields
 * and builds one CarViewBO per comma-separated image URL. Pages and indicator dots are built only
 * after the ViewPager has been laid out, because the adapter needs its measured size. Tapping the
 * tip area starts a two-step exchange: isRequsted asks whether a report already exists, and only a
 * confirmed dialog leads sendHelp to submit one, both sharing the plate, parkID and recordTime
 * fields and the one progress dialog.
 */
package cn.com.pelrara.mobilepark.order;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.CarViewBO;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;
import cn.com.pelrara.util.ImageLoader;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarViewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = CarViewActivity.class.getSimpleName();

    @BindView(R.id.rl_top)
    LinearLayout llTop;
    @BindView(R.id.ll_tips)
    LinearLayout llTips;
    @BindView(R.id.rl_tip)
    RelativeLayout rlTip;
    @BindView(R.id.viewpager)
    ViewPager vpImg;

    private String imgUrls = "";
    /**
     * Number of pieces from splitting imgUrls, which sets how many pages and dots are built; it
     * stays 0 when no URLs arrive.
     */
    private int imgSize = 0;
    private String[] imgUrlArray;
    private List<View> listViews = new ArrayList<View>(); // Tabspager界面列表
    private String plate = "";
    private String recordTime = "";
    private CarViewAdapter carViewAdapter;
    private List<CarViewBO> carViewBOList = new ArrayList<CarViewBO>();
    private int parkType = 0;
    private int parkID = 0;
    private String parkingSpaceCode = "";
    /**
     * Shared by both network calls; each call's three callbacks hide it again.
     */
    private CustomProgressDialog pd;
    /**
     * Measured ViewPager size, 0 until the first global layout pass; passed to the adapter and on
     * to the drag screen.
     */
    private int vWidth = 0;
    private int vHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.car_view);
        // Binding must follow setContentView so the @BindView fields are filled before initView
        // and initData touch them.
        ButterKnife.bind(this);
        initView();
        initData();

    }

    private void initView() {
        setPageTitle("图片查看");
        initGoBack();

        rlTip.setOnClickListener(this);
        pd = new CustomProgressDialog(this);
        // Not cancelable by the user, so it closes only when a network callback hides it.
        pd.setCancelable(false);

        // 6.0以上的系统需要加上动态权限的申请
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermission();
        }
    }

    // 6.0以上的系统需要加上动态权限的申请
    private void checkPermission() {
        //检测当前app是否拥有某个权限
        int checkCallPhonePermission =
                ContextCompat.checkSelfPermission(CarViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        //判断是否有权限
        if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
            // 申请权限
            // 参数三：请求码
            ActivityCompat.requestPermissions(CarViewActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        }
    }

    private void initData() {
        // Of the string extras only parkingSpaceCode is given a default below; plate and
        // recordTime keep whatever the intent holds, null included.
        plate = getIntent().getStringExtra("plate");
        parkID = getIntent().getIntExtra("parkID", 0);
        imgUrls = getIntent().getStringExtra("imgUrls");
        parkType = getIntent().getIntExtra("isRoadside", 0);
        parkingSpaceCode = getIntent().getStringExtra("parkingSpaceCode");
        recordTime = getIntent().getStringExtra("recordTime");

        // sendHelp puts this value into its request map, so a missing extra is sent as an empty
        // string.
        if (parkingSpaceCode == null)
            parkingSpaceCode = "";
        if (imgUrls != null && !imgUrls.equals("")) {
            // For example "a.jpg,b.jpg" gives two entries and imgSize 2; String.split drops
            // trailing empty pieces, so "a.jpg," gives one. A null or empty string skips this
            // block and leaves imgSize at 0.
            imgUrlArray = imgUrls.split(",");
            imgSize = imgUrlArray.length;
            // Cleared because initData runs again after a permission grant, and the entries would
            // otherwise be duplicated.
            carViewBOList.clear();

            for (String imgUrl : imgUrlArray) {
                CarViewBO carViewBO = new CarViewBO();
                carViewBO.setImgUrl(imgUrl);
                carViewBO.setPlate(plate);
                carViewBO.setIsRoadside(parkType);
                carViewBO.setStartTime(recordTime);
                carViewBOList.add(carViewBO);
            }

        }

        // 当前图标指向第一个
        llTips.removeAllViews();
        vpImg.setCurrentItem(0);
        for (int i = 0; i < llTips.getChildCount(); i++) {
            if (i == 0) {
                llTips.getChildAt(i).setBackgroundResource(R.drawable.hintimage_hover);
            } else {
                llTips.getChildAt(i).setBackgroundResource(R.drawable.hintimage_normal);

            }
        }
        // Highlights the dot whose index equals the selected page, which relies on dots being
        // added in the same order as the pages.
        vpImg.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // 当前图标指向选中页
                for (int i = 0; i < llTips.getChildCount(); i++) {
                    if (i == position) {
                        llTips.getChildAt(i).setBackgroundResource(R.drawable.hintimage_hover);
                    } else {
                        llTips.getChildAt(i).setBackgroundResource(R.drawable.hintimage_normal);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        // 第一次初始化的时候
        // 获取ViewPager的参数
        vpImg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener at once makes this a one-shot build; left registered,
                // every later layout pass would rebuild the pages and the adapter.
                vpImg.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Width and height are only valid after layout, which is why the build happens
                // here and not directly in initData.
                vWidth = vpImg.getWidth();
                vHeight = vpImg.getHeight();

                llTips.removeAllViews();
                listViews.clear();
                for (int i = 0; i < imgSize; i++) {
                    // One inflated page per URL, matched by index to carViewBOList when the
                    // adapter is created.
                    View tabview = LayoutInflater.from(CarViewActivity.this).inflate(R.layout.car_view_vp, null);
                    listViews.add(tabview);
                    ImageView imageView = new ImageView(CarViewActivity.this);
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(10, 10));
                    if (i == 0) {
                        imageView.setBackgroundResource(R.drawable.hintimage_hover);
                    } else {
                        imageView.setBackgroundResource(R.drawable.hintimage_normal);
                    }
                    // The params given to addView replace the 10x10 ones set above, so each dot is
                    // sized by its wrap-content params with 10-pixel margins on each side.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    layoutParams.leftMargin = 10;
                    layoutParams.rightMargin = 10;
                    llTips.addView(imageView, layoutParams);
                }

                // A single image, or none, needs no position indicator, so with imgSize 1 the dot
                // row is GONE.
                if (imgSize < 2) {
                    llTips.setVisibility(View.GONE);
                } else {
                    llTips.setVisibility(View.VISIBLE);
                }

                // 实例化ViewPager适配器
                carViewAdapter = new CarViewAdapter(listViews, carViewBOList);
                // The size is handed over before setAdapter, so pages built by the adapter already
                // see the measured dimensions.
                carViewAdapter.setHeight(vHeight);
                carViewAdapter.setWidth(vWidth);
                vpImg.setAdapter(carViewAdapter);
                carViewAdapter.notifyDataSetChanged();

                // 当前图标指向第一个
                vpImg.setCurrentItem(0);
                for (int i = 0; i < llTips.getChildCount(); i++) {
                    if (i == 0) {
                        llTips.getChildAt(i).setBackgroundResource(R.drawable.hintimage_hover);
                    } else {
                        llTips.getChildAt(i).setBackgroundResource(R.drawable.hintimage_normal);
                    }
                }
                // Acts only for tag 15, and only when the clicked view carries a CarViewBO under
                // tag_first; that record and the measured size are passed to CarViewDragActivity.
                carViewAdapter.setOnUserClickListener(new OnUserClickListener() {
                    @Override
                    public void onUserClick(View v, int tag) {
                        if (tag == 15) {
                            if (v.getTag(R.id.tag_first) == null)
                                return;

                            CarViewBO carViewBO = (CarViewBO) v.getTag(R.id.tag_first);
                            if (carViewBO != null) {
                                Intent intent = new Intent(CarViewActivity.this, CarViewDragActivity.class);
                                intent.putExtra("carViewBo", carViewBO);
                                intent.putExtra("width", vWidth);
                                intent.putExtra("height", vHeight);
                                startActivity(intent);
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // rl_tip is the only view this activity registers with itself as click listener.
        if (v.getId() == R.id.rl_tip) {
            isRequsted();
        }
    }

    @Override
    public void onDestroy() {
        // Releases the shared ImageLoader and asks for a garbage collection before the base class
        // tears down.
        ImageLoader.release();
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // 手机分析埋点
        MobclickAgent.onPageEnd(TAG);
        // Pairs with onPageStart/onResume below so the analytics page session covers only the time
        // this screen is visible.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 手机分析埋点
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);

    }

    /**
     * Asks the server whether a report for this plate, park and record time already exists, then
     * either shows that it has been filed or offers to file one.
     */
    private void isRequsted() {

        Map<String, String> params = new HashMap<String, String>();

        params.put("plate", plate);
        params.put("parkID", "" + parkID);
        params.put("recordTime", recordTime);
        pd.show(getResources().getString(R.string.pd_query));
        NetUtil.request(this, NetUrl.isRequested(), params, new NetUtil.NetListenerR() {

            @Override
            public void onResponse(ResultInfo resultInfo) {
                pd.hide();
                // A null result, or a failure with a null or empty message, falls back to the
                // fixed failure text; otherwise the server's message is shown.
                if (resultInfo == null || !resultInfo.isSuccess()) {
                    showToast(resultInfo == null || resultInfo.getMessage() == null || resultInfo.getMessage().equalsIgnoreCase("") ? "提交失败" : resultInfo
                            .getMessage());
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(CarViewActivity.this, R.style.AlertDialog);

                // A success with no isRequested value ends here quietly, with no dialog shown.
                if (resultInfo.getData() == null || resultInfo.getData().get("isRequested") == null)
                    return;

                // Any positive value counts as already reported; 0 or below leads to the
                // confirmation dialog that can trigger sendHelp.
                int requsted = ((Integer) resultInfo.getData().get("isRequested")).intValue();

                if (requsted > 0) {
                    builder.setTitle("反馈成功").setMessage("您已提交反馈，我们会及时处理，请耐心等待！").setPositiveButton(R.string.button_positive, null)
                            .create().show();
                } else {
                    builder.setTitle("不是我的车").setMessage("您的车牌为" + plate + "，点击确定反馈图片上车牌与您的车牌不符。")
                            .setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the positive button submits; the negative button just
                                    // closes the dialog.
                                    sendHelp();

                                }
                            }).setNegativeButton(R.string.button_negative, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).create().show();
                }

            }
        }, new NetUtil.NetListenerError() {

            @Override
            public void onErrorResponse(String errorMsg) {
                pd.hide();
                showToast(errorMsg);
            }

        }, new OnNetCheckListener() {

            @Override
            public void netCheckER() {
                // On this callback the dialog is only hidden, with no toast.
                pd.hide();
            }
        });
    }

    /**
     * Submits the not-my-car report with fixed content, type "4" and requestType "1", plus the
     * record fields, under the submit progress text.
     */
    private void sendHelp() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("plate", plate);
        params.put("parkID", "" + parkID);
        params.put("content", "不是我的车");
        params.put("type", "4");
        params.put("requestType", "1");
        params.put("parkingSpaceCode", parkingSpaceCode);
        params.put("recordTime", recordTime);
        pd.show(getResources().getString(R.string.pd_sumbit));
        NetUtil.request(this, NetUrl.getRequestHelpUrl(), params, new NetUtil.NetListenerR() {

            @Override
            public void onResponse(ResultInfo resultInfo) {
                pd.hide();
                if (resultInfo == null || !resultInfo.isSuccess()) {
                    showToast(resultInfo == null || resultInfo.getMessage() == null || resultInfo.getMessage().equalsIgnoreCase("") ? "提交失败" : resultInfo
                            .getMessage());
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(CarViewActivity.this, R.style.AlertDialog);

                // Both outcomes confirm success; only a response with a requestID gets the message
                // saying the record will be voided if the claim holds.
                if (resultInfo.getData() == null || resultInfo.getData().get("requestID") == null) {
                    builder.setTitle("反馈成功").setMessage("您已提交反馈，我们会及时处理，请耐心等待！").setPositiveButton(R.string.button_positive, null)
                            .create().show();
                    return;
                }
                builder.setTitle("反馈成功").setMessage("我们会及时对您反馈的情况进行处理，若情况属实，此次停车记录将作废。感谢您的反馈。")
                        .setPositiveButton(R.string.button_positive, null).create().show();
            }
        }, new NetUtil.NetListenerError() {

            @Override
            public void onErrorResponse(String errorMsg) {
                pd.hide();
                showToast(errorMsg);
            }

        }, new OnNetCheckListener() {

            @Override
            public void netCheckER() {
                pd.hide();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 200:
                // Only the first result is checked, which is READ_EXTERNAL_STORAGE as it was
                // listed first; on grant initData runs again and registers another one-shot layout
                // listener, which rebuilds the pages and dots on the next layout pass.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    initData();
                } else {
                    Toast.makeText(this, "未开启存储权限,请手动到设置去开启权限，否则可能无法查看图片", Toast.LENGTH_LONG).show();
                }
                break;
            default:
                break;
        }
    }

}
