/*
 * Handles a scanned QR code string to claim a parking coupon, choosing a path by the code's form.
 * The paths are a local find-car code, a print-ticket code that starts with PID, an http or https
 * URL that the server resolves into a coupon or map code, or DES-encrypted JSON coupon data.
 * dealQRCodeInfo is the entry point, and initView must have stored the Activity first, because
 * every request and plate dialog uses it. Paths that need a plate copy the logged-in user's plate
 * numbers into the shared plates array. They then claim directly when there is one car and
 * otherwise ask through a single-choice dialog.
 */
package cn.com.pelrara.mobilepark.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;

import cn.com.pelrara.mobilepark.BasePresent;
import cn.com.pelrara.mobilepark.BaseView;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppCar;
import cn.com.pelrara.mobilepark.bo.CouponQrCodeInfo;
import cn.com.pelrara.mobilepark.bo.QRCodeWX;
import cn.com.pelrara.mobilepark.bo.QRCodeWXData;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.bo.UserBO;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.findcar.FindCarUtil;
import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.DES;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeCouponPresent implements BasePresent{
    private BaseView baseView;
    private View view;
    private Activity context;


    /**
     * Coupon decoded by the last encrypted scan. dealQRCodeInfo assigns it and choosePlate reads
     * it, so it must be set before choosePlate runs.
     */
    private CouponQrCodeInfo couponInfo=null;
    /**
     * Plate numbers in the same order as the user's car list. choosePlate and dealWithCouponWX
     * rebuild it, and the dialog click handlers read it only when a plate is tapped.
     */
    private String[] plates = null;

    /**
     * Every user-facing message from this presenter goes through this view.
     */
    public HomeCouponPresent(BaseView mainPartview){
        baseView=mainPartview;
    }

    /**
     * Must run before dealQRCodeInfo; the stored Activity is the context for all network requests
     * and dialogs, and flag is not read.
     */
    @Override
    public void initView(View viewPage, Activity context,int flag) {
        view = viewPage;
        this.context = context;
    }
    public void dealQRCodeInfo(String result){
        // A null or empty scan stops here with a message and sends no request.
        if(result == null||result.equals("")){
            baseView.showMessage("扫面的二维码无信息!");
            return;
        }
        // The local find-car handler is tried first; when it returns true the code counts as
        // handled and no coupon path runs.
        if(FindCarUtil.getLocal2DCodeInfo(context,result,"0","")){
            return;
        }


        Gson gson = new Gson();
        // Print-ticket codes look like PID1,1003 and are matched before the URL forms, so a PID
        // prefix always wins.
        if(result.startsWith("PID")){//快速打印的二维码打印小票时的二维码
            GetParkPrintQrCode(result);
        }

        else if(result.startsWith("http://weixin.qq.com") || (result.startsWith("http://") && result.contains("MobileServer/bsqr"))
                || (result.startsWith("https://") && result.contains("MobileServer/bsqr"))) {
            //微信二维码
            GetCouDataType(result);
        }
        else{
            try{
                // Any failure in decrypting with DES.getKey or in parsing the JSON, such as bad
                // cipher text or a malformed object, ends with the invalid-code message and a log
                // entry.
                couponInfo = gson.fromJson(DES.decrypt(result, DES.getKey()), CouponQrCodeInfo.class);
            } catch (Exception e) {
                baseView.showMessage("无效的二维码信息!");
                Log.e("HomeCouponPresent",e.getMessage());
                return;
            }

            // A null result or a coupon ID of zero or below is rejected as invalid; only a
            // positive ID goes on to plate selection.
            if (couponInfo == null || couponInfo.getCouponID() <= 0) {
                baseView.showMessage("无效的二维码信息!");
            } else {
                choosePlate();
            }
        }
    }

    /**
     * Requires a login and at least one bound car, then fills plates from the user's cars and
     * hands the stored couponInfo to dealWithCoupon.
     */
    private void choosePlate(){
        UserBO user = UserConfig.getUser();
        if(!UserConfig.isLogin()){
            baseView.showMessage("请登录后再领券!");
            return;
        }
        if (user.getCars() == null || user.getCars().size() <= 0) {
            baseView.showMessage("您还未绑定车辆，请先绑定车辆再领券!");
        } else {
            // The array length equals the car count, so each index maps to the car at the same
            // position.
            plates = new String[user.getCars().size()];
            for (int i = 0; i < UserConfig.getUser().getCars().size(); i++) {
                AppCar car = UserConfig.getUser().getCars().get(i);
                plates[i] = car.getPlateNo();
            }
            dealWithCoupon(couponInfo);
        }
    }

    /**
     * Claims a coupon from a print-ticket code PID<parkID>,<discountCode>; a missing user ends
     * silently, with no cars the plate is sent empty, and with several cars the first car's plate
     * is used without asking.
     */
    private void GetParkPrintQrCode(String result){
        String plate = "";
        UserBO user = UserConfig.getUser();
        if(user == null){
            return;
        }
        List<AppCar> car = user.getCars();
        if(car != null && car.size()>0){
            plate = car.get(0).getPlateNo();
        }
//        PID1,1003
        int parkID;
        try {
            // For PID1,1003 this gives parkID 1; with no comma indexOf returns -1 and substring
            // throws, and a non-numeric ID throws NumberFormatException, both caught as
            // RuntimeException.
            parkID = Integer.parseInt(result.substring(result.indexOf("PID")+3,result.indexOf(',')));
        } catch (RuntimeException e) {
            baseView.showMessage("无效的二维码信息!");
            return;
        }
        // Takes everything after the first comma, so PID1,1003 yields 1003 and any later commas
        // stay part of the code.
        String discountCode = result.substring(result.indexOf(",")+1);
        Map<String, String> param = new HashMap<>();
        param.put("userID", "" + UserConfig.getUserID());
        param.put("parkID", ""+parkID);
        param.put("discountCode", discountCode);
        param.put("plate", plate);

        NetUtil.request(context, 0, NetUrl.bindParkDiscountURL(), param,
                new NetUtil.NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo response) {
                        if (response == null || !response.isSuccess()) {
                            // The server's own message is shown when present; a null response or a
                            // blank message falls back to a fixed failure text.
                            baseView.showMessage(response == null || response.getMessage() == null || response.getMessage().isEmpty() ? "优惠券领取失败" : response.getMessage());
                        } else {

                            baseView.showMessage("优惠券领取申请成功");
                        }

                    }
                }, new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String msg) {
                        baseView.showMessage("连接超时，请稍后重试");
                    }
                }, new OnNetCheckListener() {
                    // When the network check fails, this request shows no message.
                    @Override
                    public void netCheckER() {
                    }
                });
    }
    /**
     * Asks the server to resolve the scanned URL into a QRCodeWX; dataType 0 goes to the coupon
     * flow and 1 to the map flow, while other types or a response without a qrCode key do nothing.
     */
    private void GetCouDataType(String url){
        Map<String, String> param = new HashMap<>();
        param.put("codeUrl", url);
        NetUtil.request(context, 0, NetUrl.getQrcodeByurlURL(), param,
                new NetUtil.NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo response) {
                        if (response == null || !response.isSuccess()) {
                            baseView.showMessage(response == null || response.getMessage() == null || response.getMessage().isEmpty() ? "获取车牌信息失败" : response.getMessage());
                        } else {
                            if(response.getData().containsKey("qrCode")){
                                // The cast needs the response data map to hold a QRCodeWX object
                                // under qrCode.
                                QRCodeWX qrcode = (QRCodeWX)response.getData().get("qrCode");
                                if(qrcode.getDataType() == 0)         //电子优惠券
                                {
                                    dealWithCouponWX(qrcode);
                                }
                                else if(qrcode.getDataType() == 1){    //地图
                                    FindCarUtil.dealWithMapWX(context,qrcode,0);
                                }


                            }
                        }
                    }
                }, new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String msg) {
                        baseView.showMessage("连接超时，请稍后重试");
                    }
                }, new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {
                    }
                });
    }
    /**
     * Claims a coupon resolved from a URL; a null code returns silently, and a missing user or an
     * empty car list stops with a message before any parsing.
     */
    private void dealWithCouponWX(final QRCodeWX qrcode){
        if(qrcode == null){
            return;
        }
        if (UserConfig.getUser() == null) {
            baseView.showMessage("请登录后再领券!");
            return;
        }
        if (UserConfig.getUser().getCars() == null ||UserConfig.getUser().getCars().size() < 1) {
            baseView.showMessage("你还没有车辆,请先绑定车辆再领取!");
            return;
        }
        // Every double quote is removed from the payload before Gson reads it into QRCodeWXData,
        // so any value that contains quotes loses them.
        String data = qrcode.getData().replace("\"","");
        final QRCodeWXData codeData = DataAccessFacade.gson.fromJson(data,QRCodeWXData.class);
        plates = new String[UserConfig.getUser().getCars().size()];
        for (int i = 0; i < UserConfig.getUser().getCars().size(); i++) {
            AppCar car = UserConfig.getUser().getCars().get(i);
            plates[i] = car.getPlateNo();
        }
        // With exactly one car the claim is sent at once; with more, the user must pick a plate
        // first.
        if (UserConfig.getUser().getCars().size() == 1) {
            sendDiscountWX(plates[0], codeData.getAppUserID(), codeData.getParkID(),codeData.getDiscountID(),qrcode.getTicket());
        } else {
            // Item 0 is preselected, but nothing is sent until a plate is tapped; the cancel
            // button closes the dialog with no request.
            new AlertDialog.Builder(context,R.style.AlertDialog).setTitle("请选择要领取的车牌")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setSingleChoiceItems(plates, 0,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // which indexes the plates field as it stands at tap time.
                                    String showPlate = plates[which];
                                    sendDiscountWX(showPlate, codeData.getAppUserID(), codeData.getParkID(),codeData.getDiscountID(),qrcode.getTicket());
                                    dialog.dismiss();
                                }
                            }
                    ).setNegativeButton("取消",null).show();

        }
    }
    /**
     * Sends the claim for a URL-resolved coupon: the current user is toAppUserID, the code's own
     * appUserID goes with it, unique is empty, and the ticket goes as discountCode.
     */
    private void sendDiscountWX(final String showPlate,final int appUserID,final int parkID,final int codeID,final String ticket) {
        Map<String, String> param = new HashMap<>();
        param.put("toAppUserID", "" + UserConfig.getUserID());
        param.put("parkID", "" + parkID);
        param.put("discountID", "" + codeID);
        param.put("plate", showPlate);
        param.put("unique", "");
        param.put("appUserID", "" + appUserID);
        param.put("authTypeID", "-1");
        param.put("discountCode", ticket);

        NetUtil.request(context, 0, NetUrl.sendParkDiscountURL(), param,
                new NetUtil.NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo response) {
                        if (response == null || !response.isSuccess()) {
                            baseView.showMessage(response == null || response.getMessage() == null || response.getMessage().isEmpty() ? "优惠券领取失败" : response.getMessage());
                        } else {
                            baseView.showMessage("优惠券领取申请成功");
                        }
                    }
                }, new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String msg) {
                        baseView.showMessage("连接超时，请稍后重试");
                    }
                }, new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {
                    }
                });
    }

    //有车牌
    private void dealWithCoupon(final CouponQrCodeInfo couponInfo) {
        // Same plate choice as dealWithCouponWX, but driven by the plates array that choosePlate
        // filled.
        if (couponInfo == null) {
            return;
        }
        // Empty plates mean no bound cars; choosePlate already checks this, so this guard only
        // matters for other callers.
        if (plates == null || plates.length == 0) {
            baseView.showMessage("你还没有车辆,请先绑定车辆再领取!");
            return;
        }
        if (plates.length == 1) {
            sendDiscount(plates[0], couponInfo);
        } else {
            new AlertDialog.Builder(context,R.style.AlertDialog).setTitle("请选择要领取的车牌")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setSingleChoiceItems(plates, 0,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    String showPlate = plates[which];
                                    sendDiscount(showPlate, couponInfo);
                                    dialog.dismiss();
                                }
                            }
                    ).setNegativeButton("取消",null).show();

        }
    }

    /**
     * Uses the same endpoint and response handling as sendDiscountWX, but takes unique from the
     * coupon and sends no discountCode.
     */
    private void sendDiscount(String showPlate,CouponQrCodeInfo couponInfo){

        Map<String, String> param = new HashMap<>();
        param.put("toAppUserID", "" + UserConfig.getUserID());
        param.put("parkID", "" + couponInfo.getParkID());
        param.put("discountID", "" + couponInfo.getCouponID());
        param.put("plate", showPlate);
        // A coupon without unique sends an empty string, so the parameter is always present.
        param.put("unique", couponInfo.getUnique() == null ? "" : couponInfo.getUnique());
        param.put("appUserID", "" + couponInfo.getAppUserID());
        param.put("authTypeID", "-1");

        NetUtil.request(context, 0, NetUrl.sendParkDiscountURL(), param,
                new NetUtil.NetListenerR() {
                    @Override
                    public void onResponse(ResultInfo response) {
                        if (response == null || !response.isSuccess()) {
                            baseView.showMessage(response == null || response.getMessage() == null || response.getMessage().isEmpty() ? "优惠券领取失败" : response.getMessage());
                        } else {
                            baseView.showMessage("优惠券领取申请成功");
                        }
                    }
                }, new NetUtil.NetListenerError() {
                    @Override
                    public void onErrorResponse(String msg) {
                        baseView.showMessage("连接超时，请稍后重试");
                    }
                }, new OnNetCheckListener() {
                    @Override
                    public void netCheckER() {
                    }
                });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            baseView.onBaseClick(v);
        }
    };
}
