/*
 * Shows the options after a location code inside a park is scanned. The scanned Point, the park ID
 * (as a string) and the plate come from the intent, and the stored FindCarInfo for that user, park
 * and plate decides what the main button does. With no saved car position, the button marks the
 * scanned point as the car's spot. With one, it records the scanned point as the user's position
 * and opens ParkMapActivity with both points, unless the two points match or the map is not
 * downloaded. A menu fetched from the server is drawn into ll_menu_content; when the response is
 * null, empty or an error, a single built-in overview entry is drawn instead. Each menu entry
 * opens the map with its own type.
 */
package cn.com.pelrara.mobilepark.findcar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.PelraraApplication;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.findcar.bo.FindCarInfo;
import cn.com.pelrara.mobilepark.findcar.bo.Menu;
import cn.com.pelrara.mobilepark.findcar.bo.Point;
import cn.com.pelrara.util.ImageLoader;
import cn.com.pelrara.util.TypeConvert;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanOptionActivity extends BaseActivity {
    private static final String TAG = ScanOptionActivity.class.getSimpleName();
    @ViewInject(R.id.ll_findcar_menu)
    LinearLayout ll_findcar_menu;
    @ViewInject(R.id.ll_menu_content)
    LinearLayout ll_menu_content;
    @ViewInject(R.id.tv_find_car)
    TextView tv_find_car;
    @ViewInject(R.id.tv_car_location)
    TextView tv_car_location;
    @ViewInject(R.id.img_find_car)
    ImageView img_find_car;
    @ViewInject(R.id.rl_find_car)
    RelativeLayout rl_find_car;
    @ViewInject(R.id.rl_close)
    RelativeLayout rl_close;
    /**
     * The location just scanned, taken from the "point" serializable extra; it becomes either
     * carPoint or myPoint.
     */
    Point point;
    /**
     * Kept as the string extra "parkID" and converted to int for every FindCarUtil call and for
     * the menu request.
     */
    String parkID;
    /**
     * Never null after initIntent: a fresh record with parkID filled in replaces a missing one, so
     * the listeners can assign carPoint or myPoint without checks.
     */
    FindCarInfo findCarInfo;
    String plate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.findcar_scan_option);
        ButterKnife.bind(this);
        ViewUtils.inject(this);

        // initIntent has to run before initListener, because the button mode depends on the
        // findCarInfo that initIntent loads.
        initIntent();
        initView();
        initListener();
        initData();
    }

    private void initIntent() {
        parkID = getIntent().getStringExtra("parkID");
        point = (Point) getIntent().getExtras().getSerializable("point");
        plate = getIntent().getStringExtra("plate");
        if (plate == null) {
            plate = "";
        }
        findCarInfo = FindCarUtil.getFindCarInfo(UserConfig.getUserID(),
                Integer.valueOf(parkID), plate);
        if (findCarInfo == null) {
            findCarInfo = new FindCarInfo();
        }
        findCarInfo.parkID = parkID;

        getMenuData(TypeConvert.parseInt(parkID, 0));
    }

    private void initListener() {
        rl_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The button mode is chosen once, at creation. After a position is marked, this listener
        // stays in place, so further taps save the same scanned point again until the screen is
        // reopened.
        if (findCarInfo.carPoint == null) {
            img_find_car.setImageResource(R.drawable.btn_scan_location);
            tv_find_car.setText(("标记当前位置（停车位置）"));
            rl_find_car.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The scanned point becomes the car position and is saved at once. The label
                    // is then filled in with the same floor and name format as the scanner. A
                    // broadcast carrying the plate announces that a position was saved.
                    findCarInfo.carPoint = point;
                    FindCarUtil.saveFindCarInfo(findCarInfo,
                            UserConfig.getUserID(), Integer.valueOf(parkID),
                            plate);
                    tv_car_location.setText(String.format(
                            "停车位置：%s%s",
                            findCarInfo.carPoint.floor,
                            findCarInfo.carPoint.pointName.equals("") ? ""
                                    : "-" + findCarInfo.carPoint.pointName));
                    showToast("已记录");
                    Intent intent = new Intent();
                    intent.setAction("cn.com.pelrara.changzhoupark.BROADCAST_FIND_CAR_SCAN_SAVE");
                    intent.putExtra("plate", plate);
                    sendBroadcast(intent);
                }
            });
        } else {
            img_find_car.setImageResource(R.drawable.btn_scan_findcar);
            tv_find_car.setText(("现在去找车"));
            tv_car_location.setText(String.format(
                    "停车位置：%s%s",
                    findCarInfo.carPoint.floor,
                    findCarInfo.carPoint.pointName.equals("") ? ""
                            : "-" + findCarInfo.carPoint.pointName));
            rl_find_car.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // myPoint is set on the in-memory record before the check, but it is persisted
                    // only if the check below does not return.
                    findCarInfo.myPoint = point;
                    FindCarInfo infoTmp = FindCarUtil.getFindCarInfo(
                            UserConfig.getUserID(), Integer.valueOf(parkID),
                            plate);
                    // Compares against the freshly stored record's carPoint id; a match means the
                    // user is already at the car, so nothing is saved and no map opens.
                    if (infoTmp != null && infoTmp.carPoint != null
                            && (infoTmp.carPoint.pointId == point.pointId)) {
                        showToast("您的爱车就在当前位置");
                        return;
                    }
                    // The save happens before the map check, so myPoint is stored even when the
                    // map is missing and navigation is refused.
                    FindCarUtil.saveFindCarInfo(findCarInfo,
                            UserConfig.getUserID(), Integer.valueOf(parkID),
                            plate);
                    // 判断地图是否下载
                    if (!FindCarUtil.isMapDownOK(parkID)) {
                        showToast("地图未下载，请到网络通畅的地方重试");
                        return;
                    }
                    Intent intent;
                    // This path always sends showType "1" together with both points, whereas menu
                    // entries send only their own type and no points.
                    intent = new Intent(ScanOptionActivity.this,
                            ParkMapActivity.class)
                            .putExtra("parkID", parkID)
                            .putExtra("startPoint", findCarInfo.myPoint)
                            .putExtra("endPoint", findCarInfo.carPoint)
                            .putExtra("showType", "1");
                    startActivity(intent);

                }
            });
        }

    }

    private void initData() {
    }

    private void initView() {
    }

    /**
     * 动态生成菜单设置监听器
     *
     * @param childs
     */
    private void adjustViews(final List<Menu> childs) {
        // A null list leaves the menu hidden; both callers in getMenuData always pass a non-null
        // list.
        if (childs == null) {
            return;
        }

        ll_findcar_menu.setVisibility(View.VISIBLE);
        rl_close.setVisibility(View.VISIBLE);
        // Clearing first makes a repeated call replace the entries rather than append to them.
        ll_menu_content.removeAllViews();
        for (int i = 0; i < childs.size(); i++) {
            Menu menu = childs.get(i);

            View userView = null;
            userView = LayoutInflater.from(ScanOptionActivity.this).inflate(
                    R.layout.findcar_menu_item, null);
            LinearLayout ll_menu_item = (LinearLayout) userView
                    .findViewById(R.id.ll_menu_item);
            ImageView iv_menu_item = (ImageView) userView
                    .findViewById(R.id.iv_menu_item);
            TextView tv_menu_item = (TextView) userView
                    .findViewById(R.id.tv_menu_item);
            // The Menu is stored as the tag so the shared OptionListener can read it back from the
            // clicked view.
            ll_menu_item.setTag(childs.get(i));
            ll_menu_item.setOnClickListener(OptionListener);
            tv_menu_item.setText(childs.get(i).getText());

            // A useType of 1 marks a local drawable, which the built-in fallback entry uses; any
            // other value is treated as a remote icon URL.
            if (menu.getUseType() == 1) {
                iv_menu_item.setImageResource(menu.getDrawableID());
            } else {
                if (menu.getIcon() != null && !"".equals(menu.getIcon())
                        && (menu.getIcon().startsWith("http://") || menu.getIcon().startsWith("https://"))) {
                    int index = menu.getIcon().lastIndexOf("/");
                    String image = menu.getIcon().substring(index);
                    String parkDir = "/pic/" + parkID;
                    String dest = parkDir + "/" + image;
                    ImageLoader.getInstance().load(
                            iv_menu_item,
                            R.drawable.new_park_img_default,
                            menu.getIcon(),
                            PelraraApplication.getRootPath() + dest);
                } else {
                    // Icons that are empty, null or not http/https URLs fall back to the default
                    // park image.
                    iv_menu_item.setImageResource(R.drawable.new_park_img_default);
                }
            }

            ll_menu_content.addView(userView);
        }
    }

    /**
     * One listener is shared by every menu item. It saves the scanned point as myPoint before
     * checking whether the map is downloaded, then opens the map with the tagged menu's type as
     * showType.
     */
    private View.OnClickListener OptionListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            findCarInfo.myPoint = point;
            FindCarUtil.saveFindCarInfo(findCarInfo, UserConfig.getUserID(),
                    Integer.valueOf(parkID), plate);
            // 判断地图是否下载
            if (!FindCarUtil.isMapDownOK(parkID)) {
                showToast("地图未下载，请到网络通畅的地方重试");
                return;
            }
            if (v.getTag() == null) {
                return;
            }
            Menu menu = (Menu) v.getTag();
            if (menu == null) {
                return;
            }
            Intent intent;
            intent = new Intent(ScanOptionActivity.this, ParkMapActivity.class)
                    .putExtra("parkID", parkID).putExtra("showType",
                            menu.getType() + "");
            startActivity(intent);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
        super.onPause();
    }

    /**
     * 获取扫描二维码后选项菜单
     *
     * @param parkID
     */
    private void getMenuData(int parkID) {
        Map<String, String> params = new HashMap<String, String>();
        // The park ID is sent as its decimal string, e.g. 12 becomes "12".
        params.put("parkID", parkID + "");
        // 获得扫描二维码后选项菜单
        NetUtil.request(ScanOptionActivity.this, 0,
                NetUrl.getSLDHMenuUrl(), params,
                new TypeToken<List<Menu>>() {
                }.getType(), new NetUtil.NetListenerL() {

                    @Override
                    public <T> void onResponse(List<T> objList, String message) {
                        List<Menu> childs = new ArrayList<Menu>();

                        // A null list and an empty list both produce the same single fallback
                        // entry (local drawable, type "0"), so the menu is never blank after a
                        // response.
                        if (objList == null) {
                            Menu menu = new Menu();
                            menu.setDrawableID(R.drawable.btn_scan_map);
                            menu.setUseType(1);
                            menu.setText("攻城略地，我要一览全貌！");
                            menu.setType("0");
                            childs.add(menu);
                        } else {
                            if (objList.size() > 0) {
                                // The unchecked cast relies on the TypeToken above, which asks for
                                // the response to be parsed as List<Menu>.
                                childs.addAll((List<Menu>) objList);
                            } else {
                                Menu menu = new Menu();
                                menu.setDrawableID(R.drawable.btn_scan_map);
                                menu.setUseType(1);
                                menu.setText("攻城略地，我要一览全貌！");
                                menu.setType("0");
                                childs.add(menu);
                            }
                        }
                        adjustViews(childs);
                    }
                }, new NetUtil.NetListenerError() {

                    @Override
                    public void onErrorResponse(String errorMessage) {
                        // A request error shows the same single fallback entry, so the menu still
                        // appears without a network.
                        List<Menu> childs = new ArrayList<Menu>();
                        Menu menu = new Menu();
                        menu.setDrawableID(R.drawable.btn_scan_map);
                        menu.setUseType(1);
                        menu.setText("攻城略地，我要一览全貌！");
                        menu.setType("0");
                        childs.add(menu);
                        adjustViews(childs);
                    }
                }, null);
    }

}
