/*
 * Loads the parks where the current user can request invoices, shows the first park with its first
 * plate, and lets the user switch park or plate through popups anchored at the bottom of the
 * screen before opening an invoice web page. queryPark sends the user ID, and the response
 * replaces invoiceParkPlatesList, which feeds the park popup; setMyPlates copies the chosen park's
 * plates into the plates list that the plate popup reads. parkID, parkName and plate hold the
 * current selection, and the OK button builds the web page URL from parkID and plate. A history
 * button opens the same web activity with pageType 1. When the request fails, a no-network panel
 * replaces the content, and tapping that panel queries again.
 */
package cn.com.pelrara.mobilepark.invoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.InvoiceParkPlates;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择发票信息界面，可以选择车场，选择展示的发票车牌
 */


public class InvoiceTempBillSelectorActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = InvoiceTempBillSelectorActivity.class.getSimpleName();
    /**
     * The same list instance is kept for the life of the activity; setMyPlates only clears and
     * refills it, and each plate popup builds its adapter over it.
     */
    private List<String> plates = new ArrayList<String>();
    /**
     * Starts empty, so the park popup stays closed until a response arrives; queryPark then
     * replaces the whole reference with the list cast from the response, which may be null.
     */
    private ArrayList<InvoiceParkPlates> invoiceParkPlatesList = new ArrayList<InvoiceParkPlates>();
    private CustomProgressDialog pd;

    /**
     * Stays -1 until a park is shown, and is set back to -1 when the response carries no parks.
     */
    private int parkID = -1;
    private String plate = "";//保存我的页面所展示的下拉框中当前选择的item条目
    private String parkName = "";//保存我的页面所展示的下拉框中当前选择的item条目


    private SelectParkPopupWindow parkPopupWindow;
    private SelectPlatePopupWindow platePopupWindow;

    @BindView(R.id.btn_ok)
    Button btn_ok;
    @BindView(R.id.rl_park_select)
    RelativeLayout rl_park_select;
    @BindView(R.id.rl_plate_select)
    RelativeLayout rl_plate_select;

    @BindView(R.id.tv_plate)
    TextView tv_plate;
    @BindView(R.id.tv_park_name)
    TextView tv_park_name;
    @BindView(R.id.tv_park_address)
    TextView tv_park_address;
    FrameLayout fl_park;
    ImageView iv_park;
    ImageView iv_park_identify;
    ImageView iv_plate;
    ImageView iv_park_right;
    ImageView iv_plate_right;
    @BindView(R.id.ll_no_net)
    LinearLayout ll_no_net;
    @BindView(R.id.ll_content)
    LinearLayout ll_content;

    public static final int PAGENUM = 15;
    // 普通发票特有的URL
    public static final String INVOICE_TEMP_BILL_URL = "/home/weixin/normal_invoice.html?";


    /**
     * The order matters: requestWindowFeature must come before setContentView, ButterKnife can
     * bind only after the layout exists, and initView must run before initData because queryPark
     * calls pd.show on the dialog that initView creates.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.invoice_temp_bill_selector);
        ButterKnife.bind(this);
        initView();
        initData();
    }

    @Override
    protected void onPause() {
        // Ends the Umeng page timing before the activity pauses; onResume starts it again after
        // super.onResume, so each visible period is counted once.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from outliving the activity; the network
        // callbacks check pd for null because a response can arrive after this point.
        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        super.onDestroy();
    }

    private void initView() {
        initGoBack();
        // The history icon opens the web page with pageType=1 and only the user ID and token, with
        // no park or plate.
        setBtnRight(R.drawable.history, new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(InvoiceTempBillSelectorActivity.this, InvoiceTempBillWebActivity.class);
                //pageType=1 --> 历史列表页面
                String contentUrl = INVOICE_TEMP_BILL_URL + "pageType=" + 1 + "&userID="
                        + UserConfig.getUserID() + "&appToken=" + UserConfig.getToken();
                intent.putExtra("contentUrl", contentUrl);
                intent.putExtra("pageType", 1);
                startActivity(intent);
            }
        });

        // Must exist before initData runs, because queryPark shows it immediately.
        pd = new CustomProgressDialog(this);

        ll_no_net.setOnClickListener(this);
        rl_park_select.setOnClickListener(this);
        rl_plate_select.setOnClickListener(this);
        btn_ok.setOnClickListener(this);
    }

    private void initData() {

        //设置我的页面标题
        setPageTitle("我的发票");

        //获取用户可开票车场
        queryPark();

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // For btn_ok, the park and plate currently shown are sent as query parameters. For
        // example, parkID 12 and plate "A12345" give
        // "/home/weixin/normal_invoice.html?parkid=12&plate=A12345&userID=…&appToken=…", opened
        // with pageType 0.
        switch (v.getId()) {
            case R.id.btn_ok:
                intent = new Intent();
                intent.setClass(InvoiceTempBillSelectorActivity.this, InvoiceTempBillWebActivity.class);
                String contentUrl = INVOICE_TEMP_BILL_URL + "parkid=" + parkID + "&plate=" + plate + "&userID="
                        + UserConfig.getUserID() + "&appToken=" + UserConfig.getToken();
                intent.putExtra("pageType", 0);
                intent.putExtra("contentUrl", contentUrl);
                startActivity(intent);
                break;
            case R.id.ll_no_net:
                queryPark();
                break;
            case R.id.rl_park_select:
                // A popup opens only when there is at least one entry, so with no parks or no
                // plates the tap does nothing.
                if (invoiceParkPlatesList != null && invoiceParkPlatesList.size() >= 1) {
                    showParkSelectWindows();
                }
                break;
            case R.id.rl_plate_select:
                if (plates != null && plates.size() >= 1) {
                    showPlateSelectWindows();
                }
                break;
        }
    }

    /**
     * Replaces the shared plate list with the given one, selects its first plate and enables OK. A
     * null or empty input leaves the list empty, clears the selected plate and shows the no-plate
     * message instead.
     */
    private void setMyPlates(List<String> mplates) {
        if (plates != null && !plates.isEmpty()) {
            plates.clear();
        }

        if (mplates != null && !mplates.isEmpty()) {
            // Copies into the existing list instead of assigning it, so the plates field always
            // keeps the same instance.
            plates.addAll(mplates);
            adjustPlateViews(mplates.get(0));
            btn_ok.setEnabled(true);
        } else {
            plate = "";
            tv_plate.setText("当前车场无可开发票车牌");
        }
    }

    /**
     * 请求用户有开票权限的车场list
     */
    private void queryPark() {

        // The park query's only parameter is the user ID, sent as a string under USER_ID.
        Map<String, String> map = new HashMap<>();
        map.put("USER_ID", "" + UserConfig.getUserID());
        pd.show(getResources().getString(R.string.pd_query));

        //请求获取车场信息
        NetUtil.request(InvoiceTempBillSelectorActivity.this,
                NetUrl.getInvoiceParks(),
                map,
                new NetUtil.NetListenerR() {

                    @Override
                    public void onResponse(ResultInfo result) {
                        // pd may already be null if onDestroy ran before the response arrived.
                        if (pd != null) {
                            pd.hide();
                        }

                        // There are three outcomes. A success with a non-empty parkLists selects
                        // the first park. A success with a missing, null or empty parkLists shows
                        // placeholder texts and clears parkID, parkName and plate, with the
                        // content still visible. Any other result shows the no-network panel.
                        if (result != null && result.isSuccess()) {
                            if (result.getData().containsKey("parkLists")) {
                                // This is an unchecked cast of whatever the response map holds. A
                                // null value here falls through to the empty-park branch below.
                                invoiceParkPlatesList = (ArrayList<InvoiceParkPlates>) result.getData().get("parkLists");
                                if (invoiceParkPlatesList != null && !invoiceParkPlatesList.isEmpty()) {
                                    //显示正常的可开票车场信息
                                    ll_content.setVisibility(View.VISIBLE);
                                    ll_no_net.setVisibility(View.GONE);

                                    // The first park becomes the selection, and its plates fill
                                    // the plate list with the first plate selected.
                                    adjustParkViews(invoiceParkPlatesList.get(0));
                                    setMyPlates(invoiceParkPlatesList.get(0).getPlates());

                                } else {//可开票车场为空
                                    tv_park_name.setText("当前没有支持开发票车场");
                                    tv_park_address.setText("");
                                    tv_plate.setText("当前车场无可开发票车牌");
                                    parkID = -1;
                                    parkName = "";
                                    plate = "";
                                    ll_content.setVisibility(View.VISIBLE);
                                    ll_no_net.setVisibility(View.GONE);
                                }
                            } else {
                                //无可开票车场数据
                                tv_park_name.setText("当前没有支持开发票车场");
                                tv_park_address.setText("");
                                tv_plate.setText("当前车场无可开发票车牌");
                                parkID = -1;
                                parkName = "";
                                plate = "";
                                ll_content.setVisibility(View.VISIBLE);
                                ll_no_net.setVisibility(View.GONE);
                            }
                        } else {//可开票车场信息请求异常
                            // A null or unsuccessful result is handled like a connection failure,
                            // except that no toast is shown.
                            ll_no_net.setVisibility(View.VISIBLE);
                            ll_content.setVisibility(View.GONE);

                        }

                    }
                },
                new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String result) {
                        if (pd != null) {
                            pd.hide();
                        }
                        showToast("连接超时，请稍后重试");


                        //显示无网络信息
                        ll_no_net.setVisibility(View.VISIBLE);
                        ll_content.setVisibility(View.GONE);
                    }
                },
                new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {
                        if (pd != null) {
                            pd.hide();
                        }
                    }
                }
        );

    }

    /**
     * 打开车牌或者车场选择列表
     */
    //--------------------------------PopWindow弹出窗前端页面展示--------------------------
    private void showPlateSelectWindows() {
        // A new popup is built on each tap, so its adapter and height always match the current
        // plates list.
        platePopupWindow = new SelectPlatePopupWindow(InvoiceTempBillSelectorActivity.this);
        platePopupWindow.showAtLocation((View) findViewById(R.id.ll_root),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    private void showParkSelectWindows() {
        parkPopupWindow = new SelectParkPopupWindow(InvoiceTempBillSelectorActivity.this);
        parkPopupWindow.showAtLocation((View) findViewById(R.id.ll_root),
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * A null plate is ignored, so the previous selection and text stay in place.
     */
    private void adjustPlateViews(String plate) {
        if (plate != null) {
            this.plate = plate;
            tv_plate.setText(plate);
        }
    }

    /**
     * A null park is ignored. Otherwise the name, address and ID all come from the same park, so
     * the displayed text and the URL parameters agree.
     */
    private void adjustParkViews(InvoiceParkPlates invoiceParkPlates) {
        if (invoiceParkPlates == null) {
            return;
        }
        tv_park_name.setText(invoiceParkPlates.getParkName());
        tv_park_address.setText(invoiceParkPlates.getParkAddress());
        parkID = invoiceParkPlates.getParkID();
        parkName = invoiceParkPlates.getParkName();
    }


    /**
     * 车场列表弹出窗展示
     */
    public class SelectParkPopupWindow extends PopupWindow {

        private View mMenuView;
        private ListView list;
        private InvoiceParkSelectAdapter adapter;

        /**
         * Inflates the park list layout and sizes the list by row count. Picking a row updates the
         * selection and dismisses the popup, and so does releasing a touch above the list header.
         */
        public SelectParkPopupWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.invoice_park_select, null);
            list = (ListView) mMenuView.findViewById(R.id.listView);
            adapter = new InvoiceParkSelectAdapter(InvoiceTempBillSelectorActivity.this, invoiceParkPlatesList);

            this.setContentView(mMenuView);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setFocusable(true);
            // A semi-transparent black background (alpha 0xB0) covers the popup area behind the
            // list.
            ColorDrawable dw = new ColorDrawable(0xB0000000);
            this.setBackgroundDrawable(dw);

            // Each park row gets 90 units, capped at 540 units (six rows) once there are more than
            // five parks, and the value is passed through getFixPx. For example, 3 parks give
            // getFixPx(…, 270) and 8 parks give getFixPx(…, 540).
            int height = invoiceParkPlatesList.size() > 5 ?
                    PelraraApplication.getFixPx(InvoiceTempBillSelectorActivity.this, 540) :
                    PelraraApplication.getFixPx(InvoiceTempBillSelectorActivity.this, 90 * invoiceParkPlatesList.size());


            list.setDividerHeight(0);
            LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    height);
            linearparams.setMargins(0, 0, 0, 0);
            list.setLayoutParams(linearparams);

            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // The park is read from the tag that the row view holds under the secondparm
                    // key, not from the position argument.
                    InvoiceParkPlates invoiceParkPlates = (InvoiceParkPlates) view.getTag(R.string.secondparm);
                    adjustParkViews(invoiceParkPlates);
                    // Changing the park replaces the plate list and selects that park's first
                    // plate; the earlier plate choice is dropped.
                    setMyPlates(invoiceParkPlates.getPlates());
                    dismiss();
                }
            });

            // A touch released above the top of park_select_top closes the popup. Returning true
            // consumes every touch on this view, including touches inside the list area.
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    View pop = mMenuView.findViewById(R.id.park_select_top);
                    int top = pop.getTop();
                    int y = (int) event.getY();

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < top) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

        }
    }

    /**
     * 车牌列表弹出窗展示
     */
    public class SelectPlatePopupWindow extends PopupWindow {

        private View mMenuView;
        private ListView list;
        private InvoicePlateSelectAdapter adapter;

        /**
         * Mirrors the park popup but shows the plates list with 70-unit rows. A row tap changes
         * only the selected plate, not the park.
         */
        public SelectPlatePopupWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.invoice_plate_select, null);
            list = (ListView) mMenuView.findViewById(R.id.lst_plate_select);
            adapter = new InvoicePlateSelectAdapter(InvoiceTempBillSelectorActivity.this, plates);

            this.setContentView(mMenuView);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setFocusable(true);
            ColorDrawable dw = new ColorDrawable(0xB0000000);
            this.setBackgroundDrawable(dw);

            // The height is capped at 420 units (six rows of 70) once there are more than five
            // plates. For example, 2 plates give getFixPx(…, 140).
            int height = plates.size() > 5 ?
                    PelraraApplication.getFixPx(InvoiceTempBillSelectorActivity.this, 420) :
                    PelraraApplication.getFixPx(InvoiceTempBillSelectorActivity.this, 70 * plates.size());
            list.setDividerHeight(0);
            LinearLayout.LayoutParams linearparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    height);
            linearparams.setMargins(0, 0, 0, 0);
            list.setLayoutParams(linearparams);

            list.setAdapter(adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // As with parks, the plate string comes from the row view's secondparm tag,
                    // and adjustPlateViews ignores it if it is null.
                    String plate = (String) view.getTag(R.string.secondparm);
                    adjustPlateViews(plate);
                    dismiss();
                }
            });

            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // ll_plate_select marks the top edge here. Releasing a touch above it
                    // dismisses the popup, in the same way as the park popup.
                    View pop = mMenuView.findViewById(R.id.ll_plate_select);
                    int top = pop.getTop();

                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < top) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

        }
    }

}
