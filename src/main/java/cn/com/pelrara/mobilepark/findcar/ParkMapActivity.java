/*
 * Shows a park's indoor map from downloaded local files: index.html from the find-car folder
 * shared by all parks, and the park's own map.json. onCreate reads the intent extras, and then
 * loadMap either shows an empty-state label when any piece is missing or builds one JSON object.
 * That object holds the map file, the stored features and map points, the map-version config, the
 * plate, and the start and end points. The object is kept in mapParams and handed to the page's
 * showMap function once the page has loaded, and the back key steps through the WebView history
 * before it leaves the activity.
 */
package cn.com.pelrara.mobilepark.findcar;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.findcar.bo.MapVersion;
import cn.com.pelrara.mobilepark.findcar.bo.Point;
import cn.com.pelrara.mobilepark.netaccess.DataAccessFacade;

/**
 * 停车场室内地图：用下载解压的页面包（findcar/index.html）显示 findcar/&lt;parkID&gt;/map.json，
 * 再把特征点、地图点、配置和起终点交给页面的 showMap。
 * showType："0" 全貌，"1" 从我到车的路线，"4" 显示车的位置，"6" 入口到车位的路线，"7" 显示车位，或服务端菜单的类型。
 */
public class ParkMapActivity extends BaseActivity {
    private static final String TAG = ParkMapActivity.class.getSimpleName();
    private static final String PAGE_NAME = "index.html";

    private WebView webMap;
    private TextView tvNoMap;
    private String parkID;
    private String showType;
    private Point startPoint;
    private Point endPoint;
    private String plate;
    private String mapParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.park_map_activity);
        setPageTitle("停车场地图");
        initGoBack();
        webMap = (WebView) findViewById(R.id.wv_park_map);
        tvNoMap = (TextView) findViewById(R.id.tv_park_map_empty);
        initData();
        loadMap();
    }

    private void initData() {
        parkID = getIntent().getStringExtra("parkID");
        showType = getIntent().getStringExtra("showType");
        // Without a showType the map opens with "0".
        if (showType == null) {
            showType = "0";
        }
        // Either point may be absent from the intent; an absent point is sent to the page as JSON
        // null.
        startPoint = (Point) getIntent().getSerializableExtra("startPoint");
        endPoint = (Point) getIntent().getSerializableExtra("endPoint");
        plate = getIntent().getStringExtra("plate");
    }

    private void loadMap() {
        File page = new File(FindCarUtil.getFilePathFindCar(), PAGE_NAME);
        File mapData = new File(FindCarUtil.getFilePathFindCar(parkID), "map.json");
        // Any missing download or file switches to the empty-state label, leaves the WebView
        // hidden and returns before the WebView is set up.
        if (parkID == null || !FindCarUtil.isMapDownOK(parkID) || !page.exists() || !mapData.exists()) {
            webMap.setVisibility(View.GONE);
            tvNoMap.setVisibility(View.VISIBLE);
            showToast(getResources().getString(R.string.space_no_map));
            return;
        }
        JsonObject params = new JsonObject();
        params.addProperty("parkID", parkID);
        params.addProperty("showType", showType);
        params.addProperty("plate", plate == null ? "" : plate);
        // Every source goes through parse, so a missing value becomes JSON null and text that is
        // not JSON becomes a string instead of causing a failure.
        params.add("map", parse(readFile(mapData)));
        params.add("features", parse(FindCarUtil.getMapFeatrue(parkID)));
        params.add("mapPoints", parse(FindCarUtil.getMapPoint(parkID)));
        MapVersion version = FindCarUtil.getNewMapVersion(parkID);
        // With no stored version the config entry is null.
        params.add("config", version == null ? null : parse(version.config));
        params.add("startPoint", startPoint == null ? null : DataAccessFacade.gson.toJsonTree(startPoint));
        params.add("endPoint", endPoint == null ? null : DataAccessFacade.gson.toJsonTree(endPoint));
        // Serialized once, so every onPageFinished call, including those after back navigation,
        // injects the same object.
        mapParams = params.toString();

        webMap.getSettings().setJavaScriptEnabled(true);
        webMap.getSettings().setAllowFileAccess(true);
        webMap.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // showMap is called only after the page has loaded, when its script exists. The
                // JSON text is inlined as a JavaScript object literal, so the call has the form
                // showMap({"parkID":...,"showType":...}).
                view.loadUrl("javascript:showMap(" + mapParams + ")");
            }
        });
        webMap.loadUrl("file://" + page.getAbsolutePath());
    }

    /**
     * Returns null for null or empty input; text that JsonParser rejects is wrapped as a JSON
     * string primitive, so the page receives the raw text.
     */
    private static com.google.gson.JsonElement parse(String json) {
        if (json == null || json.length() == 0) {
            return null;
        }
        try {
            return new JsonParser().parse(json);
        } catch (Exception e) {
            return new com.google.gson.JsonPrimitive(json);
        }
    }

    /**
     * Returns null on an I/O error, which parse then turns into JSON null.
     */
    private static String readFile(File file) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            // All bytes are collected before decoding, so a multibyte UTF-8 character split across
            // two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e(TAG, "[readFile]", e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the page has history, back goes back within it instead of closing the map.
        if (keyCode == KeyEvent.KEYCODE_BACK && webMap.canGoBack()) {
            webMap.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
