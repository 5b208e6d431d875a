/*
 * Shows an indoor map web page for one parking space and keeps feeding it the phone's
 * Bluetooth-computed position. onCreate may switch Bluetooth on, reads the intent extras,
 * configures the WebView and registers a receiver. Two seconds later it initialises the locator
 * and loads the map URL, whose JSON query either marks the parking space or asks for a route from
 * the current position, depending on type. Once the page finishes, updatePos starts a cycle: after
 * one second it calls the page's updatePosition function, and one second later it sends what=1 to
 * bleHandler, which calls updatePos again. The alive flag and the static thread field gate that
 * cycle. Pause, back and destroy clear alive, interrupt the thread and turn Bluetooth off if this
 * screen turned it on; onResume re-enables it and restarts the cycle once a map URL exists.
 */
package cn.com.pelrara.mobilepark.parkingspace;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.config.SysConfig;
import cn.com.pelrara.util.view.CustomProgressDialog;

import com.dataspace.ble.locating.dataspace_BluetoothLocating;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("SetJavaScriptEnabled")
@SuppressWarnings({"ResultOfMethodCallIgnored", "ConstantConditions"})
public class ParkSpaceIndoorDetailActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = ParkSpaceIndoorDetailActivity.class.getSimpleName();
    private final String MAP_URL = SysConfig.getIndoorDetailMapURL() + "?json=";
    private BroadcastReceiver receiver;
    private String parkName = "";
    private String parkingSpaceCode = "";
    private String regionName = "";
    // Replaced from the intent in initData; TYPE_POS selects the parking-space marker, and any
    // other value selects the route query.
    private int type = 1;


    @BindView(R.id.tv_park_name)
    TextView tv_park_name;
    @BindView(R.id.tv_parkspace_code)
    TextView tv_parkspace_code;
    @BindView(R.id.webview)
    WebView webview;
    final dataspace_BluetoothLocating Locating = new dataspace_BluetoothLocating();
    private String Types = "";

    public final static int TYPE_POS = 1;//初始化进来是传1
    public final static int TYPE_FIND_PARKINGSPACE = 2;

    private CustomProgressDialog pd;
    private View.OnClickListener rightListener;
    // Non-null only when this screen itself switched Bluetooth on, so the pause, back and destroy
    // paths only disable an adapter this screen enabled.
    private BluetoothAdapter mBluetoothAdapter;
    private String mapUrl = "";
    // Checked before each restart of the position cycle, so clearing it lets the current step
    // finish without scheduling another.
    private boolean alive = true;
    private Handler mHandler = new Handler();
    // Static, so it is shared by every instance. Each updatePos call overwrites it with a new
    // thread whose only work is posting to bleHandler.
    private static Thread thread;


    private Handler bleHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Message 1 is sent at the end of each position update, so this re-entry keeps the
            // roughly two-second cycle running while alive is true.
            if (msg.what==1){
                if (alive){
                    updatePos();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.parkspace_indoor_detail);
        ButterKnife.bind(this);
        initBeacon();
        initData();
        initView();
        registerReceivers();
        // The map is loaded after a two-second delay, and Locating is initialised inside it. Route
        // coordinates are therefore read at that moment, not at onCreate.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Locating.init(ParkSpaceIndoorDetailActivity.this);
                if(ParkSpaceIndoorDetailActivity.this.type==TYPE_POS){
                    // The whole JSON query is URI-encoded before being appended after json=.
                    // Values go through quoteValue first.
                    mapUrl = MAP_URL + Uri.encode("{myParking:{POI:" + quoteValue(parkingSpaceCode) + ",Area:\""+quoteValue(regionName)+"\"}}");
                }else{
                    mapUrl = MAP_URL + Uri.encode("{routeFromMyPosition:{myPosition:{x:" + Locating.getCalculatedLngLat()[0] + ",y:" + Locating.getCalculatedLngLat()[1] + "},endPOI:" + quoteValue(parkingSpaceCode) + ",endPOIArea:\""+quoteValue(regionName)+"\"}}");
                }
                Log.e("8888","8888 mapUrl:"+mapUrl);
                webview.loadUrl(mapUrl);

            }
        }, 2000);
    }

    private void initView() {
        pd = new CustomProgressDialog(this);
        setPageTitle(getResources().getString(R.string.title_parkspace_detail));
        initGoBack();
        initWebView();
    }

    private void initData() {
        parkName = getIntent().getStringExtra("parkName");
        parkingSpaceCode = getIntent().getStringExtra("parkingSpaceCode");
        regionName = getIntent().getStringExtra("regionName");
        type = getIntent().getIntExtra("type", TYPE_POS);
        showView();
        alive = true;

    }

    private void showView() {
        tv_park_name.setText(parkName);
        // The region is prefixed with a dash only when it is non-empty; for example, region B2 and
        // code 015 show as B2-015.
        tv_parkspace_code.setText("车位编号:"+(regionName!=null&&!regionName.equals("")?regionName+"-":"")+parkingSpaceCode);
    }

    private boolean isBleDisable(){
        // Returns true when the device reports the feature: below Lollipop it checks Bluetooth LE,
        // and from Lollipop on it checks plain Bluetooth.
        return Build.VERSION.SDK_INT< Build.VERSION_CODES.LOLLIPOP?getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE):getPackageManager().
                hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
    }

    private void initBeacon() {
        if (isBleDisable()){
            BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            mBluetoothAdapter = manager.getAdapter();
            if(mBluetoothAdapter == null) {
                showToast("您的手机不支持蓝牙");
            } else if (mBluetoothAdapter.isEnabled()) {
                // Already on for other uses: this screen neither switches it on nor off.
                mBluetoothAdapter = null;
            } else {
                mBluetoothAdapter.enable();
                showToast("已启动蓝牙");

            }
        }else {
            showToast("您的手机不支持蓝牙定位");
        }

    }

    /*
    * 初始化webview
    * */
    @JavascriptInterface
    @SuppressWarnings("all")
    private void initWebView() {

        webview.getSettings().setDefaultTextEncodingName("utf-8");
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.getSettings().setDomStorageEnabled(false);
        webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setAllowFileAccess(true);
        webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webview.getSettings().setUseWideViewPort(true);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setAllowContentAccess(true);

        webview.requestFocus();
        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Every origin that asks for geolocation is granted it, and the grant is not
                // retained.
                callback.invoke(origin, true, false);
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("8888","8888 onPageFinished alive:"+alive);
                // The first position cycle starts here, once the map page has loaded.
                if (alive){
                    updatePos();
                }
            }
        });
    }

    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();

        /* 注册对应的广播 */
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                Log.i(TAG, "onReceive" + intent.getAction());
            }

        };

        // The filter has no actions and the receiver only logs. It is unregistered in onDestroy.
        registerAppReceiver(receiver, intentFilter);

    }

    private void unregisterReceivers() {

        /* 注销对应的广播 */
        unregisterReceiver(receiver);

    }

    @Override
    protected void onDestroy() {

        if (null != pd) {
            pd.dismiss();
            pd = null;
        }
        unregisterReceivers();
        // Drops the delayed map load if the screen is destroyed within the first two seconds.
        mHandler.removeCallbacksAndMessages(null);
        alive = false;
        if (thread!=null){
            thread.interrupt();
            thread=null;
        }
        if(mBluetoothAdapter!=null){
            mBluetoothAdapter.disable();
        }
        Log.e("8888","8888 onDestroy alive:"+alive);
        super.onDestroy();

    }

    //监听返回键的点击事件
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent event){
        // Clearing alive before finishing stops bleHandler from restarting updatePos.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            this.alive = false;
            if (thread!=null){
                thread.interrupt();
                thread=null;
            }
            Log.e("8888","8888 onKeyDown alive:"+alive);
            if(mBluetoothAdapter!=null){
                mBluetoothAdapter.disable();
            }
            this.finish();

        }
        return super.onKeyDown(keyCode, event);
    }

    public void goBack() {
        this.alive = false;
        if (thread!=null){
            thread.interrupt();
            thread=null;
        }
        if(mBluetoothAdapter!=null){
            mBluetoothAdapter.disable();
        }
        Log.e("8888","8888 goBack alive:"+alive);
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.alive = false;
        // Removes pending update runnables and what=1 messages so the cycle stops while paused;
        // alive catches a step already running.
        bleHandler.removeCallbacksAndMessages(null);
        if (thread!=null){
            thread.interrupt();
            thread=null;
        }
        Log.e("8888","8888 onPause alive:"+alive);
        if(mBluetoothAdapter!=null){
            mBluetoothAdapter.disable();
        }
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        Log.e("8888","8888 mBluetoothAdapter "+mBluetoothAdapter);
        if(mBluetoothAdapter!=null){
            // enable() is called inside this log statement, so Bluetooth is requested on every
            // resume when this screen owns it. The next check calls enable() again, and once more
            // if that call returned false.
            Log.e("8888","8888 enable "+mBluetoothAdapter.enable());
        }
        this.alive = true;
        if(mBluetoothAdapter!=null&&!mBluetoothAdapter.enable()){
            mBluetoothAdapter.enable();
        }
        // mapUrl stays empty until the delayed load sets it, so the first resume after onCreate
        // starts nothing here and onPageFinished starts the cycle instead.
        if (!mapUrl.isEmpty()) {
            updatePos();
        }
    }

    /**
     * 通用获取地图里APP的位置信息
     */
    public void updatePositionUrl(){
        // Unlike updatePos, which calls into the loaded page, this reloads the whole page with
        // only a position query, and the query is not URI-encoded.
        mapUrl = MAP_URL + "{myPosition:{x:" + Locating.getCalculatedLngLat()[0] + ",y:" + Locating.getCalculatedLngLat()[1] + "}}";
        Log.e("8888","8888 mapUrl:"+mapUrl);
        webview.loadUrl(mapUrl);
    }

    @SuppressWarnings("all")
    @JavascriptInterface
    public void updatePos(){
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                bleHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The coordinates are read fresh on each step, so the page follows the
                        // locator's latest estimate.
                        String param = "{myPosition:{x:" + Locating.getCalculatedLngLat()[0] + ",y:" + Locating.getCalculatedLngLat()[1] + "}}";
                        String url = "javascript:updatePosition(\"" + param + "\")";
                        Log.e("8888","8888 updatePos");
                        webview.loadUrl(url);
                        Message message = new Message();
                        message.what=1;
                        bleHandler.sendMessageDelayed(message, 1000);
                    }
                }, 1000);
            }
        });
        thread.start();
    }

    /**
     * 获取定位后的地图信息
     * types:  myPosition、route、myParking
     */
    @JavascriptInterface
    public void updatePosition() {
        // The payload is embedded in a double-quoted JS string inside a javascript: URL, which is
        // why the whole payload passes through escapeJs.
        String param = "javascript:" + "updatePosition(\"";

        // Types picks the payload: myPosition uses live coordinates, route uses fixed POIs,
        // myParking uses this space, and anything else sends an empty string. For example, region
        // A'B becomes A\'B after quoteValue, then A\\\'B after escapeJs; the JS string yields
        // A\'B, which the single-quoted value reads as A'B.
        param += escapeJs(getTypes().equals("myPosition") ? "{myPosition:{x:" + Locating.getCalculatedLngLat()[0] + ",y:" + Locating.getCalculatedLngLat()[1] + "}}" : getTypes().equals("route") ? "{route:{startPOI:2,endPOI:113,endPOIArea:'A'}}" : getTypes().equals("myParking") ? "{myParking:{POI:" + quoteValue(parkingSpaceCode) + ",Area:'" + quoteValue(regionName) + "'}}" : "");

        param += "\")";
        webview.loadUrl(param);
    }

    private static String quoteValue(String value) {
        // A null value becomes the text null. Backslashes are escaped first so the backslashes
        // added for quotes are not doubled again.
        String s = String.valueOf(value);
        return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'");
    }

    // Escapes a value for a JavaScript string literal: backslash, both quote kinds, CR, LF, and
    // U+2028/U+2029, which JavaScript treats as line ends. % becomes \x25 so URL percent-decoding
    // cannot change the text, and < becomes \x3c.
    private static String escapeJs(String value) {
        StringBuilder sb = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '"': sb.append("\\\""); break;
                case '\'': sb.append("\\'"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '%': sb.append("\\x25"); break;
                case '<': sb.append("\\x3c"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    // Defaults to the empty string, so updatePosition sends an empty payload until setTypes is
    // called.
    public String getTypes() {
        return Types;
    }

    public void setTypes(String types) {
        Types = types;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
