/*
 * Shows an indoor parking map in a WebView and keeps feeding it the phone's position from a
 * Bluetooth locating library. onCreate reads the target space, area, entrance device and
 * navigation type from the launching Intent. It then waits two seconds for the locator to start
 * and loads a map URL whose query carries a JavaScript object literal for the chosen mode. When
 * the page finishes loading, updatePos starts a repeating chain on bleHandler that calls the
 * page's updatePosition function with fresh coordinates. The shared alive flag gates that chain,
 * and pausing, backing out or destroying clears it and switches Bluetooth off if this screen
 * switched it on.
 */
package cn.com.pelrara.mobilepark.parkingspace;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.mobilepark.bo.POIInforBo;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.dataspace.ble.locating.dataspace_BluetoothLocating;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class ParkSpaceIndoorMapActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Used as the log tag and as the analytics page name in onPause and onResume.
     */
    private static final String TAG = ParkSpaceIndoorMapActivity.class.getSimpleName();

    public static final int PARKID_DMDS = 3000238;

    // 导航类型
    public static final int NAV_ENTRANCE = 1;  //入口导航
    public static final int NAV_ONTIME = 2; //根据蓝牙定位实时导航
    public static final int NAV_OTHER = 3; //其他场景导航

    private CustomProgressDialog pd;
    private BroadcastReceiver receiver;
    private View.OnClickListener rightListener;

    @BindView(R.id.webview)
    WebView webview;

    // initData 初始数据
    private Map<Integer, POIInforBo> deviceMap = new HashMap<Integer, POIInforBo>();
    /**
     * Read from the "parkingSpaceCode" extra and written into the map JSON through poiLiteral, so
     * a value made only of digits goes in as a bare number.
     */
    private String parkingSpaceCode = "";
    /**
     * Read from the "regionName" extra and always written into the JSON as a quoted, escaped
     * string via quoteJs.
     */
    private String area = "";
    /**
     * Entrance beacon id from the "deviceID" extra, defaulting to 0. The entrance route and the
     * no-fix fallback in updatePos read deviceMap.get(deviceID), so it must be one of the keys 10
     * to 13.
     */
    private int deviceID = 0;
    /**
     * Read from the "type" extra. It picks the mapUrl shape in onCreate and whether updatePos may
     * fall back to the entrance coordinates.
     */
    private int nav_type = NAV_ENTRANCE;

    /**
     * Initialised only inside the delayed runnable in onCreate. getCalculatedLngLat is read as
     * index 0 for x and index 1 for y, and updatePos treats -1 in either slot as no fix.
     */
    final dataspace_BluetoothLocating Locating = new dataspace_BluetoothLocating();

    /**
     * Chooses which object updatePosition sends. It changes only through setTypes, and while it
     * stays empty the page receives an empty string.
     */
    private String Types = "";

    /**
     * Stays empty until the two-second runnable in onCreate sets it, and onResume uses that
     * emptiness to know whether the page has been requested.
     */
    private String mapUrl = "";

    /**
     * Gates each step of the updatePos chain and the start of the chain in onPageFinished.
     */
    private boolean alive = true;

    private Handler mHandler = new Handler();

    /**
     * Non-null only when initBeacon found Bluetooth off and turned it on. That non-null state is
     * what makes onPause, goBack, onKeyDown and onDestroy switch it off again.
     */
    private BluetoothAdapter mBluetoothAdapter;

    /**
     * Each gate has two beacon ids, and both ids map to the same POIInforBo, giving its start POI
     * and fallback x and y.
     */
    private static final int SOUTH_DEVICE_ID1 = 10;
    private static final int SOUTH_DEVICE_ID2 = 11;
    private static final double SOUTH_X = 117.7406065453798;
    private static final double SOUTH_Y = 39.12270351183861;
    private static final int SOUTH_START_POI = 1;
    private static final int NORTH_DEVICE_ID1 = 12;
    private static final int NORTH_DEVICE_ID2 = 13;
    private static final double NORTH_X = 117.7406640031972;
    private static final double NORTH_Y = 39.12300926952417;
    private static final int NORTH_START_POI = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.parkspace_indoor_map);
        ButterKnife.bind(this);
        initBeacon();
        initData();
        initView();
        registerReceivers();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The locator gets the two-second head start, so the NAV_ONTIME URL reads whatever
                // fix it has by then.
                Locating.init(ParkSpaceIndoorMapActivity.this);
                if (nav_type == NAV_ENTRANCE) {
                    // Example: with deviceID 12, code "1024" and area "B1", the query becomes
                    // {route:{startPOI:2,endPOI:1024,endPOIArea:"B1"}}, appended after "?json=" as
                    // is.
                    mapUrl = MAP_URL + "{route:{startPOI:" + deviceMap.get(deviceID).getPoi() + ",endPOI:" + poiLiteral(parkingSpaceCode) + ",endPOIArea:" + quoteJs(area, '"') + "}}";
                } else if (nav_type == NAV_ONTIME) {
                    mapUrl = MAP_URL + "{routeFromMyPosition:{myPosition:{x:" + Locating.getCalculatedLngLat()[0] + ",y:" + Locating.getCalculatedLngLat()[1] + "},endPOI:" + poiLiteral(parkingSpaceCode) + ",endPOIArea:" + quoteJs(area, '"') + "}}";
                } else {
                    mapUrl = SysConfig.getIndoorMapURL();
                }
                webview.loadUrl(mapUrl);
            }
        }, 2000);
    }

    /**
     * Built once when the class loads, and each URL in onCreate is this prefix plus a raw object
     * literal.
     */
    private static final String MAP_URL = SysConfig.getIndoorMapURL() + "?json=";

    private void initView() {
        pd = new CustomProgressDialog(this);
        setPageTitle(getResources().getString(R.string.title_indoor_map));
        initGoBack();
        initWebView();
    }

    /**
     * Fills deviceMap before any reader can run, because every lookup happens in the delayed
     * runnable or in later pushes.
     */
    private void initData() {
        //南门的2个设备ID
        POIInforBo mPoi = new POIInforBo();
        mPoi.setX(SOUTH_X);
        mPoi.setY(SOUTH_Y);
        mPoi.setPoi(SOUTH_START_POI);
        deviceMap.put(SOUTH_DEVICE_ID1, mPoi);
        deviceMap.put(SOUTH_DEVICE_ID2, mPoi);
        //北门的2个设备ID
        POIInforBo mPoi2 = new POIInforBo();
        mPoi2.setX(NORTH_X);
        mPoi2.setY(NORTH_Y);
        mPoi2.setPoi(NORTH_START_POI);
        deviceMap.put(NORTH_DEVICE_ID1, mPoi2);
        deviceMap.put(NORTH_DEVICE_ID2, mPoi2);
        // A missing extra yields null here: poiLiteral then emits the literal null, and quoteJs
        // emits the quoted text "null".
        parkingSpaceCode = getIntent().getStringExtra("parkingSpaceCode");
        area = getIntent().getStringExtra("regionName");
        deviceID = getIntent().getIntExtra("deviceID", 0);
        nav_type = getIntent().getIntExtra("type", NAV_ENTRANCE);
        alive = true;
    }

    /**
     * 初始化蓝牙设备
     */
    private void initBeacon() {
        // Use this check to determine whether BLE is supported on the device.
        if (!isBleDisable()) {
            // isBleDisable returns true when the BLE feature is present, so this branch is taken
            // when BLE is absent.
            showToast("initBeacon 您的手机不支持蓝牙定位");
        } else {
            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = bluetoothManager.getAdapter();
            if (mBluetoothAdapter == null) {
                showToast("initBeacon 您的手机不支持蓝牙");
            } else if (mBluetoothAdapter.isEnabled()) {
                // Already on for other uses: this screen neither switches it on nor off.
                mBluetoothAdapter = null;
            } else {
                // The adapter reference is kept only on this path, so later teardown turns off
                // only what this screen turned on.
                mBluetoothAdapter.enable();
                showToast("initBeacon 已启动蓝牙");
            }
        }
    }

    @JavascriptInterface
    private void initWebView() {
        webview.getSettings().setDefaultTextEncodingName("utf-8");
        // JavaScript must be on, because updatePos and updatePosition drive the page through
        // javascript: URLs.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setDomStorageEnabled(false);
        webview.getSettings().setCacheMode(android.webkit.WebSettings.LOAD_DEFAULT);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true

        webview.requestFocus();

        /*
         * 重写网页加载事件
         * */
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                                     JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                //处理定位权限
                callback.invoke(origin, true, false);
                // Grants geolocation to every requesting origin without remembering the choice.
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                Log.e("8888", "8888" + " onPageFinished alive:" + alive);
                // The first page load starts the push chain, but only while the activity is alive.
                if (alive) {
                    Log.e("8888", "8888" + " mapUrl:" + mapUrl);
                    updatePos();
                }
            }
        });

    }

    private void registerReceivers() {
        // The filter has no actions, and onReceive only logs whatever it is given.
        IntentFilter filter = new IntentFilter();
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive" + intent.getAction());
            }
        };
        registerAppReceiver(receiver, filter);
    }

    private void unregisterReceivers() {
        // Pairs with the registration in onCreate, and onDestroy is its only caller.
        this.unregisterReceiver(receiver);
    }

    @Override
    protected void onDestroy() {

        if (pd != null) {
            pd.dismiss();
            pd = null;
        }
        alive = false;
        // Cancels the two-second map load if the activity is destroyed before it runs.
        mHandler.removeCallbacksAndMessages(null);
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        // 关闭蓝牙
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.disable();
        }

        unregisterReceivers();//销毁时注销receiver
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same teardown as goBack, then still returns the superclass result after
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            alive = false;
            if (thread != null) {
                thread.interrupt();
                thread = null;
            }
            if (mBluetoothAdapter != null) {
                mBluetoothAdapter.disable();
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    public void goBack() {
        alive = false;
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.disable();
        }
        finish();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * Created in a field initializer on the main thread, so its runnables and message 1 run on the
     * main looper, where touching the WebView is allowed.
     */
    private Handler bleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Message 1 is delivered 500 ms after it is sent and forms the second half of the
                    // about one-second update period.
                    if (alive) {
                        updatePos();
                    }
                    break;
                case 2:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Static, so it is shared across instances, and each updatePos call replaces it.
     */
    private static Thread thread = null;

    @Override
    protected void onPause() {
        super.onPause();
        alive = false;
        // Clearing every pending callback and message drops both the pending push and message 1,
        // which ends the chain until onResume or a page load starts it again.
        bleHandler.removeCallbacksAndMessages(null);
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.disable();
        }
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Position pushes restart here once the map page has been requested; before that,
        // onPageFinished starts them.
        alive = true;
        // Right after onCreate, mapUrl is still empty because of the two-second delay, so this
        // branch only runs on later resumes.
        if (!mapUrl.isEmpty()) {
            updatePos();
        }
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        // Only when this screen turned Bluetooth on does it switch it back on here after onPause
        // switched it off.
        if (mBluetoothAdapter != null) {
            if (!mBluetoothAdapter.enable()) {
                mBluetoothAdapter.enable();
            }
        }
    }

    @JavascriptInterface
    public void updatePos() {
        // Each call posts one position push after 500 ms. The push then sends message 1 with a
        // 500 ms delay, and its handler calls updatePos again, so pushes repeat about once a second
        // until alive is false.
        thread = new Thread(new Runnable() {
            public void run() {
                // The thread only posts this runnable and ends, so each push itself runs on
                // bleHandler's main looper.
                bleHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 未定位到(-1)时使用入口设备的坐标
                        String json = "javascript:updatePosition(\"" +
                                (nav_type == NAV_ENTRANCE ?
                                        (Locating.getCalculatedLngLat()[0] == -1 || Locating.getCalculatedLngLat()[1] == -1) ?
                                                "{myPosition:{x:" + deviceMap.get(deviceID).getX() + ",y:" + deviceMap.get(deviceID).getY() + "}}" :
                                                "{myPosition:{x:" + Locating.getCalculatedLngLat()[0] + ",y:" + Locating.getCalculatedLngLat()[1] + "}}"
                                        : "{myPosition:{x:" + Locating.getCalculatedLngLat()[0] + ",y:" + Locating.getCalculatedLngLat()[1] + "}}"
                                ) + "\")";
                        Log.e("8888", "8888" + " updatePos");
                        // Example: in NAV_ENTRANCE with a fix of (-1, 3.2), the device's stored x
                        // and y are sent instead. With a fix of (5.0, 7.5), the page gets
                        // updatePosition("{myPosition:{x:5.0,y:7.5}}").
                        webview.loadUrl(json);
                        Message message = new Message();
                        message.what = 1;
                        // Message 1 makes the handler call updatePos again, which keeps the chain
                        // going.
                        bleHandler.sendMessageDelayed(message, 500);
                    }
                }, 500);
            }
        });
        thread.start();
    }

    @JavascriptInterface
    public void updatePosition() {
        String json = "javascript:updatePosition(" +
                quoteJs(getTypes().equals("myPosition") ?
                        "{myPosition:{x:" + Locating.getCalculatedLngLat()[0] + ",y:" + Locating.getCalculatedLngLat()[1] + "}}"
                        : getTypes().equals("route") ?
                        "{route:{startPOI:" + deviceMap.get(deviceID).getPoi() + ",endPOI:" + poiLiteral(parkingSpaceCode) + ",endPOIArea:" + quoteJs(area, '\'') + "}}"
                        : getTypes().equals("myParking") ?
                        "{myParking:{POI:" + poiLiteral(parkingSpaceCode) + ",Area:" + quoteJs(area, '\'') + "}}" : ""
                , '"') + ")";
        Log.e("8888", "8888" + "" + json);
        webview.loadUrl(json);
    }


    public String getTypes() {
        return Types;
    }

    private static String quoteJs(String value, char quote) {
        // String.valueOf turns a null value into the text "null", which then gets quoted.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length() + 2);
        sb.append(quote);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '_') {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        sb.append(quote);
        return sb.toString();
    }

    /**
     * Examples: "1024" gives 1024, "A12" gives 'A12', "" gives '' because the empty string is not
     * treated as numeric, and null gives the bare literal null.
     */
    private static String poiLiteral(String code) {
        if (code == null) {
            return "null";
        }
        boolean numeric = !code.isEmpty();
        for (int i = 0; i < code.length() && numeric; i++) {
            char c = code.charAt(i);
            numeric = c >= '0' && c <= '9';
        }
        return numeric ? code : quoteJs(code, '\'');
    }

    /**
     * The only way to change Types, and so the only way to choose what updatePosition sends.
     */
    public void setTypes(String types) {
        Types = types;
    }

    /**
     * 蓝牙4.0的判断
     */
    private boolean isBleDisable() {
        // Use this check to determine whether BLE is supported on the device.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Both branches make the same FEATURE_BLUETOOTH_LE query, so the result depends only
            // on the feature and not on the API level.
            return getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE);
        } else
            return getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE);
    }
}
