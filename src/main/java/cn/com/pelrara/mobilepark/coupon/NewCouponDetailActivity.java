/*
 * Shows one coupon passed in through the launching Intent and lets the user give, lend, return or
 * move it to another plate. initData fills the views and builds the popup menu entries from the
 * coupon's giveFlag bits. A menu tap goes to dealFunction, which sets curType and, for a plate
 * change, picks curChangePlate. sendCarStateRequest then asks the server whether the car is in the
 * park, warns if it is, and either opens CouponGiveActivity or calls changePlateRequest. The
 * screen closes once an operation succeeds.
 */
package cn.com.pelrara.mobilepark.coupon;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.account.PlateAddActivity;
import cn.com.pelrara.mobilepark.bo.AppAuthPopupBO;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.AppParkeleDiscont;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.BitUtils;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.StringUtil;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The coupon field must be set by initData before any menu action runs, because dealFunction and
 * both network callbacks read it without a null check.
 */
public class NewCouponDetailActivity extends BaseActivity implements View.OnClickListener
{
    private static final String TAG = NewCouponDetailActivity.class.getSimpleName();
    /**
     * Request code for PlateAddActivity, used when the user has fewer than two bound cars and must
     * add one before changing plates.
     */
    private static final int GET_BIND_PLATE = 3; // 是否绑定其他车牌请求码
    /**
     * Request code for CouponGiveActivity. When it returns RESULT_OK, this activity finishes. The
     * value 4 is also used as the curType for a plate change.
     */
    private static final int CHANGE_COUPON = 4; // 更换车牌、转增、归还

    /**
     * Indexed directly by coupon.getStatus(), so valid statuses are 0 to 5. initData shows a
     * fallback text for anything else.
     */
    private static final String[] couponStatus = {"已提交申请","领取成功","领取失败","已提交删除","删除成功","删除失败"};
    /**
     * Indexed by coupon.getHasused(), where 0 is unused and 1 is used.
     */
    private static final String[] useStatus = {"未使用","已使用"};

    /**
     * Only values 1 and 2 open CouponGiveActivity. Any other value, including 3 and the default 4,
     * is sent as the "type" parameter of changePlateRequest.
     */
    private int curType = CHANGE_COUPON; // 1-转赠，2-转借，3-归还，4-更换车牌
    /**
     * The target plate for a plate change. It is set either by the plate chooser dialog or by the
     * plate returned from PlateAddActivity, and it is read when changePlateRequest is called.
     */
    private String curChangePlate = "";
    private CouponOperateAdapter couponOperateAdapter;
    /**
     * The adapter keeps this list, so entries added in initData appear in the popup.
     */
    private ArrayList<AppAuthPopupBO> appAuthPopupBOList = new ArrayList<AppAuthPopupBO>();
    /**
     * Reused as scratch while building each menu entry.
     */
    private AppAuthPopupBO data;

    private AppParkeleDiscont coupon; // 当前查询的优惠券

    private SimpleDateFormat format = new SimpleDateFormat(Format.DATA_FORMAT_YMDHMS_EN.toString());
    /**
     * pd can be cancelled and covers the car state query. notCancelPd cannot be cancelled and
     * covers the submission that changes the coupon.
     */
    private CustomProgressDialog pd, notCancelPd;
    @BindView(R.id.tv_sender)
    TextView tvSender;
    @BindView(R.id.tv_use_condition)
    TextView tvUseCondition;
    private BroadcastReceiver receiver = null;
    /**
     * Negative IDs mark popup actions. dealFunction switches on them.
     */
    public static final int POPU_FUNC_REPLACE = -3;
    public static final int POPU_FUNC_GIVE = -2;
    public static final int POPU_FUNC_BORROW = -1;
    @BindView(R.id.rl_coupon_operate)
    RelativeLayout rlCouponOperate;
    @BindView(R.id.tv_available_time)
    TextView tvAvailableTime;
    @BindView(R.id.tv_plate_name)
    TextView tvPlateName;
    @BindView(R.id.tv_park_name)
    TextView tvParkName;
    @BindView(R.id.tv_coupon_name)
    TextView tvCouponName;
    @BindView(R.id.tv_coupon_code)
    TextView tvCouponCode;
    @BindView(R.id.tv_coupon_status)
    TextView tvCouponStatus;
    @BindView(R.id.tv_use_status)
    TextView tvUseStatus;
    @BindView(R.id.img_coupon)
    ImageView imgCoupon;
    @BindView(R.id.lv_coupon_operate)
    ListView lvCouponOperate;
    @BindView(R.id.ll_cancel)
    LinearLayout llCancel;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_coupon_detail_a);
        // Binding must come before initView and initData, because both touch the @BindView fields.
        ButterKnife.bind(this);
        initView();
        initData();
        registerReceivers();
    }


    private void initView()
    {
        setPageTitle(getResources().getString(R.string.title_CouponDetail));
        initGoBack();
        // The "more" button slides the operation popup in. initData hides this button when the
        // coupon cannot be operated on.
        setBtnRight(R.drawable.park_detail_more, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                rlCouponOperate.setVisibility(View.VISIBLE);
                rlCouponOperate.startAnimation(AnimationUtils.loadAnimation(NewCouponDetailActivity.this, R.anim.footer_appear));
            }
        });
        // The list handed to the adapter is still empty at this point. initData fills it later.
        couponOperateAdapter = new CouponOperateAdapter(this, appAuthPopupBOList);
        lvCouponOperate.setAdapter(couponOperateAdapter);
        lvCouponOperate.setOnItemClickListener(itemListener);
        llCancel.setOnClickListener(this);
        pd = new CustomProgressDialog(this);
        notCancelPd = new CustomProgressDialog(this);
        // Keeps the submit dialog open until changePlateRequest's callback hides it.
        notCancelPd.setCancelable(false);
    }

    private void initData()
    {
        Bundle bundle = getIntent().getExtras();
        // With no "coupon" extra, only the more button is hidden, so the views keep their layout
        // defaults and the menu stays empty.
        if (null != bundle && null != bundle.getSerializable("coupon"))
        {
            coupon = (AppParkeleDiscont) bundle.getSerializable("coupon");
            if (coupon == null)
            {
                return;
            }
            // The image is chosen by cycling discountType through seven slots. For example, type 9
            // gives 9 % 7 + 1 = 3, so coupon_img3. A negative type such as -3 gives -2, which
            // falls to the default coupon_img1. Slots 6 and 7 share coupon_img6.
            switch (coupon.getDiscountType() % 7 + 1)
            {
                case 1:
                    imgCoupon.setImageResource(R.drawable.coupon_img1);
                    break;
                case 2:
                    imgCoupon.setImageResource(R.drawable.coupon_img2);
                    break;
                case 3:
                    imgCoupon.setImageResource(R.drawable.coupon_img3);
                    break;
                case 4:
                    imgCoupon.setImageResource(R.drawable.coupon_img4);
                    break;
                case 5:
                    imgCoupon.setImageResource(R.drawable.coupon_img5);
                    break;
                case 6:
                    imgCoupon.setImageResource(R.drawable.coupon_img6);
                    break;
                case 7:
                    imgCoupon.setImageResource(R.drawable.coupon_img6);
                    break;
                default:
                    imgCoupon.setImageResource(R.drawable.coupon_img1);
            }
            // The business name wins when it is non-empty. Otherwise the park operator name is
            // used, and if that is also empty, "暂无" is shown.
            String sender = "";
            if (coupon.getBusinessName() != null && !coupon.getBusinessName().isEmpty())
            {
                sender = coupon.getBusinessName();
            }else
            {
                sender = coupon.getParkOperatorName();
            }
            tvSender.setText(StringUtil.isNull(sender) ? "暂无" : sender);
            tvUseCondition.setText(StringUtil.isNull(coupon.getUseDesc()) ? "暂无" : coupon.getUseDesc());
            String couponCode = coupon.getDiscountCode();
            tvCouponCode.setText(couponCode);
            String couponType = coupon.getDiscountName();
            tvCouponName.setText(couponType);
            // A missing validTime is shown as "待确认" instead of a formatted date.
            if(coupon.getValidTime()!=null)
            {
                tvAvailableTime.setText(format.format(coupon.getValidTime()));
            }else{
                tvAvailableTime.setText("待确认");
            }
            String plateName = "";
            if(!StringUtil.isNull(coupon.getPlate()))
            {
                plateName = coupon.getPlate();
            }else{
                plateName = "暂无";
            }
            tvPlateName.setText(plateName);
            tvParkName.setText(coupon.getParkName());
            // Range check so the array index stays within 0 to 5.
            if(coupon.getStatus()<0||coupon.getStatus()>5){
                tvCouponStatus.setText("状态未知");
            }else{
                tvCouponStatus.setText(couponStatus[coupon.getStatus()]);
            }
            // Range check so the array index stays within 0 to 1.
            if(coupon.getHasused()<0||coupon.getHasused()>1){
                tvUseStatus.setText("状态未知");
            }else{
                tvUseStatus.setText(useStatus[coupon.getHasused()]);
            }
            // Operations are offered only for a coupon that has an ID above 0, has not been used,
            // and has a validTime later than now. For example, a coupon expiring tomorrow with
            // hasused 0 shows the button, while one with hasused 1 hides it.
            if (coupon.getEleDiscountID()>0&&coupon.getHasused() == 0&&coupon.getValidTime()!=null&&new Date().getTime()<coupon.getValidTime().getTime())
            {
                setBtnRightVisible(View.VISIBLE);
            }else{
                setBtnRightVisible(View.GONE);
            }
            // Bit 1 of giveFlag, as read by BitUtils.getBitValue, enables the give entry.
            if (BitUtils.getBitValue(coupon.getGiveFlag(), 1) == 1)
            {
                data = new AppAuthPopupBO();
                data.setDisplay("转赠");
                data.setResID(R.drawable.give);
                data.setID(POPU_FUNC_GIVE);
                data.setType(2);
                appAuthPopupBOList.add(data);
            }
            // One shared entry covers bits 2 and 3. Bit 2 labels it as lend and takes priority
            // over bit 3, which labels it as return. dealFunction checks bit 2 again to tell them
            // apart.
            if ((BitUtils.getBitValue(coupon.getGiveFlag(), 2) == 1) || (BitUtils.getBitValue(coupon.getGiveFlag(), 3) == 1))
            {
                data = new AppAuthPopupBO();
                data.setResID(R.drawable.borrow);
                data.setID(POPU_FUNC_BORROW);
                data.setType(2);
                if (BitUtils.getBitValue(coupon.getGiveFlag(), 2) == 1)
                {
                    data.setDisplay("转借");
                }
                else
                {
                    data.setDisplay("归还");
                }
                appAuthPopupBOList.add(data);
            }
            // Change plate is always added, whatever the flags say.
            data = new AppAuthPopupBO();
            data.setDisplay("更换车牌");
            data.setResID(R.drawable.replacement);
            data.setID(POPU_FUNC_REPLACE);
            data.setType(2);
            appAuthPopupBOList.add(data);
        }else{
            setBtnRightVisible(View.GONE);
        }
    }
    /**
     * Only the cancel row is routed here. It slides the popup out without choosing an action.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_cancel:
                rlCouponOperate.setVisibility(View.GONE);
                rlCouponOperate.startAnimation(AnimationUtils.loadAnimation(NewCouponDetailActivity.this, R.anim.footer_disappear));
                break;
        }
    }
    /**
     * Every tap closes the popup, whether or not it triggered an action.
     */
    private AdapterView.OnItemClickListener itemListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            // The entry is read from the view tag stored under R.string.secondparm, not from the
            // position. A view without that tag is ignored and the popup stays open.
            AppAuthPopupBO data = (AppAuthPopupBO) view.getTag(R.string.secondparm);
            if (data == null) return;
            // Only type 2 entries run an action. initData gives every entry type 2.
            if (data.getType() == 2)
            {
                dealFunction(data.getID());
            }
            rlCouponOperate.setVisibility(View.GONE);
            rlCouponOperate.startAnimation(AnimationUtils.loadAnimation(NewCouponDetailActivity.this, R.anim.footer_disappear));
        }
    };

    private void registerReceivers()
    {
        IntentFilter filter = new IntentFilter();
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {

            }
        };
        registerAppReceiver(receiver, filter);

    }

    private void unregisterReceivers()
    {
        // Pairs with registerReceivers in onCreate and is called from onDestroy.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onPause()
    {
        // Umeng page tracking uses TAG as the page name. It ends here and starts again in
        // onResume.
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy()
    {
        // Dismissing both dialogs before the activity is torn down keeps a shown dialog from
        // outliving its window.
        if (pd != null)
        {
            pd.dismiss();
        }
        if (notCancelPd != null)
        {
            notCancelPd.dismiss();
        }
        unregisterReceivers();
        super.onDestroy();
    }

    /**
     * 获取车辆状态
     */
    private void sendCarStateRequest(int issueID,String oldPlate)
    {
        // Queries whether the coupon's current plate is in the park. The server result decides
        // between a confirmation dialog and going straight to the action chosen by curType. The
        // curType and curChangePlate in effect when the response arrives are the ones used.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("issueID", issueID + "");
        paramMap.put("oldPlate", oldPlate);
        pd.show(getResources().getString(R.string.pd_query));
        NetUtil.request(this, NetUrl.getCouponCarStateURL(), paramMap, new NetUtil.NetListenerR()
        {
            @Override
            public void onResponse(ResultInfo result)
            {
                pd.hide();
                // Success also needs an "IsInPark" key in the data map. A failed result shows the
                // server message if one is present, otherwise a generic failure text. A null
                // result shows a network error.
                if (result == null || !result.isSuccess() || !result.getData().containsKey("IsInPark"))
                {
                    if (result != null)
                    {
                        String infoMsg = "查询车辆状态失败";
                        if (result.getMessage()!= null && !result.getMessage().isEmpty())
                        {
                            infoMsg = result.getMessage();
                        }
                        showToast(infoMsg);
                    }
                    else
                    {
                        showToast("网络请求异常,请重试");
                    }
                    return;
                }

                // The value is cast to Integer, so the server must send it as an integer. Any
                // value above 0 means the car is in the park.
                int state = (Integer) result.getData().get("IsInPark");// 大于0表示在场
                if (state > 0)
                {
                    new AlertDialog.Builder(NewCouponDetailActivity.this, R.style.AlertDialog)
                            .setTitle("继续操作")
                            .setMessage("车牌" + coupon.getPlate()+ "在停车场中，是否继续操作")
                            .setPositiveButton(R.string.button_positive,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            if (curType == 1)
                                            {
                                                Intent intent = new Intent(NewCouponDetailActivity.this, CouponGiveActivity.class);
                                                intent.putExtra("coupon", coupon);
                                                intent.putExtra("showType",0);
                                                startActivityForResult(intent,CHANGE_COUPON);
                                            }
                                            else if (curType == 2)
                                            {
                                                Intent intent = new Intent(NewCouponDetailActivity.this, CouponGiveActivity.class);
                                                intent.putExtra("coupon", coupon);
                                                intent.putExtra("showType",1);
                                                startActivityForResult(intent,CHANGE_COUPON);
                                            }else{
                                                // Covers return (3) and plate change (4). The old
                                                // plate is the coupon's current plate and the new
                                                // one is curChangePlate.
                                                changePlateRequest(curType, coupon.getIssueID(), coupon.getPlate(), curChangePlate);
                                            }
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton(R.string.button_negative,null)
                            .create().show();
                }
                else
                {
                    // Not in the park, so the action runs the same as in the confirm branch above,
                    // without asking.
                    if (curType == 1)
                    {
                        Intent intent = new Intent(NewCouponDetailActivity.this, CouponGiveActivity.class);
                        intent.putExtra("coupon", coupon);
                        intent.putExtra("showType",0);
                        startActivityForResult(intent,CHANGE_COUPON);
                    }
                    else if (curType == 2)
                    {
                        Intent intent = new Intent(NewCouponDetailActivity.this, CouponGiveActivity.class);
                        intent.putExtra("coupon", coupon);
                        intent.putExtra("showType",1);
                        startActivityForResult(intent,CHANGE_COUPON);
                    }else{
                        changePlateRequest(curType, coupon.getIssueID(), coupon.getPlate(), curChangePlate);
                    }
                }
            }
        }, new NetUtil.NetListenerError()
        {
            @Override
            public void onErrorResponse(String info)
            {
                // Timeout or transport error. The progress dialog is hidden and the activity stays
                // open.
                pd.hide();
                showToast("连接超时，请稍后重试");
            }
        },new OnNetCheckListener() {
            @Override
            public void netCheckER() {
                // Called when the network pre-check fails. The dialog is hidden without a toast.
                pd.hide();
            }
        });
    }

    /**
     * 更换车牌
     */
    private void changePlateRequest(int type, int couponId, String oldPlate, String newPlate)
    {
        // Submits a return or plate change. The "type" parameter is curType (3 or 4) and issueID
        // is the coupon's issue ID. On success the toast text depends on curType and the activity
        // finishes.
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("issueID", couponId + "");
        paramMap.put("oldPlate", oldPlate);
        paramMap.put("newPlate", newPlate);
        paramMap.put("type", type + "");
        notCancelPd.show(getResources().getString(R.string.pd_sumbit));
        NetUtil.request(this, NetUrl.changeCouponURL(), paramMap, new NetUtil.NetListenerR()
        {
            @Override
            public void onResponse(ResultInfo result)
            {
                notCancelPd.hide();
                if (result == null || !result.isSuccess())
                {
                    if (result != null)
                    {
                        String infoMsg = "请求失败";
                        if (result.getMessage()!= null && !result.getMessage().isEmpty())
                        {
                            infoMsg = result.getMessage();
                        }
                        showToast(infoMsg);
                        // A server-side rejection closes the screen. A null result leaves it open
                        // so the user can retry.
                        finish();
                    }
                    else
                    {
                        showToast("网络请求异常,请重试");
                    }
                    return;
                }
                else
                {
                    if (curType == 3)
                    {
                        showToast("归还成功");
                    }
                    else
                    {
                        showToast("更换车牌成功");
                    }

                }
                // Reached only on success, because both failure paths above return first.
                finish();
            }
        }, new NetUtil.NetListenerError()
        {
            @Override
            public void onErrorResponse(String info)
            {
                notCancelPd.hide();
                showToast("连接超时，请稍后重试");
            }
        },new OnNetCheckListener() {
            @Override
            public void netCheckER() {
                notCancelPd.hide();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A plate just added in PlateAddActivity becomes the target plate, then the in-park check
        // runs. No extra or a null plate does nothing.
        if (requestCode == GET_BIND_PLATE && resultCode == RESULT_OK)
        {
            if (data != null)
            {
                if (data.getStringExtra("plate") != null)
                {
                    curChangePlate = data.getStringExtra("plate");
                    sendCarStateRequest(coupon.getIssueID(),coupon.getPlate());

                }
                return;
            }
        }
        else if (requestCode == CHANGE_COUPON && resultCode == RESULT_OK)
        {
            // The give or lend flow in CouponGiveActivity finished successfully, so this detail
            // page is closed.
            finish();
        }
    }

    /**
     * 处理功能
     */
    private void dealFunction(int action)
    {
        // Maps a popup entry ID to curType and starts the in-park check. For a plate change it
        // first gets the target plate, either from the chooser dialog or by sending the user to
        // add a plate.
        switch (action)
        {
            case POPU_FUNC_GIVE: // 转赠
                curType = 1;
                sendCarStateRequest(coupon.getIssueID(),coupon.getPlate());
                break;
            case POPU_FUNC_BORROW: // 转借/归还
                // The request is asynchronous, so curType is updated here before its response
                // arrives and decides the flow.
                sendCarStateRequest(coupon.getIssueID(),coupon.getPlate());
                if (BitUtils.getBitValue(coupon.getGiveFlag(), 2) == 1)
                {
                    curType = 2;
                }
                else
                {
                    curType = 3;
                }
                break;
            case POPU_FUNC_REPLACE: // 更换车牌
                curType = CHANGE_COUPON;
                // 1.只有当前车辆时,提示去绑定其他车牌;
                // 2.否则弹出车辆选择(排除当前车辆的列表,单选);
                // 3.判断所选是否在场,如在场提示;
                // 4.发起更换车辆
                if (UserConfig.getUser().getCars() != null && UserConfig.getUser().getCars().size() < 2)
                {
                    new AlertDialog.Builder(NewCouponDetailActivity.this, R.style.AlertDialog)
                            .setTitle("请先绑定其他车牌")
                            .setIcon(android.R.drawable.ic_dialog_info)
                            .setPositiveButton("确定",
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            Intent intent = new Intent(NewCouponDetailActivity.this, PlateAddActivity.class);
                                            startActivityForResult(intent,GET_BIND_PLATE);
                                            dialog.dismiss();
                                        }
                                    })
                            .setNegativeButton("取消",null).show();
                    return;
                }
                else
                {
                    if (UserConfig.getUser().getCars() != null && UserConfig.getUser().getCars().size() >= 2)
                    {
                        String[] bindPlates = null;

                        // The first pass counts the bound plates that differ from the coupon's
                        // plate, ignoring case, to size the array. For example, cars A, B and C
                        // with coupon plate b give count 2 and bindPlates [A, C]. If every bound
                        // plate matches, the array is empty.
                        int count = 0;
                        for (int i = 0; i < UserConfig.getUser().getCars().size(); i++)
                        {
                            if (!((AppCar) UserConfig.getUser().getCars().get(i)).getPlateNo().equalsIgnoreCase(coupon.getPlate()))
                            {
                                count++;
                            }
                        }
                        bindPlates = new String[count];
                        int index = 0;
                        // The second pass fills the array in the same order, skipping the coupon's
                        // own plate.
                        for (int i = 0; i < UserConfig.getUser().getCars().size(); i++)
                        {
                            if (!((AppCar) UserConfig.getUser().getCars().get(i)).getPlateNo().equalsIgnoreCase(coupon.getPlate()))
                            {
                                bindPlates[index] = ((AppCar) UserConfig.getUser().getCars().get(i)).getPlateNo();
                                index++;
                            }
                        }
                        final String[] bindPlatesList = bindPlates;
                        new AlertDialog.Builder(this, R.style.AlertDialog)
                                .setTitle("请选择需要更换的车牌")
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setSingleChoiceItems(bindPlatesList, 0,
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                String plate = bindPlatesList[which];
                                                curChangePlate = plate;
                                                dialog.dismiss();
                                                sendCarStateRequest(coupon.getIssueID(),coupon.getPlate());

                                            }
                                        })
                                .setNegativeButton("取消",null).show();
                    }
                }
                break;
            default:
                // Reached for any entry ID other than the three popup constants.
                showToast("不支持此功能，请检查是否有新版本");
                break;
        }
    }
}
