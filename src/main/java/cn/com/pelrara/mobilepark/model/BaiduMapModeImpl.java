/*
 * Builds form parameters for the map screens' four server calls and sends them all through one
 * private request method. Each call carries a type constant and first asks the listener's
 * OnNetRequestStart(type); a false answer sends nothing. Otherwise the response, error and
 * network-check callbacks from NetUtil are forwarded with the same type, so one listener can tell
 * the replies apart. The Activity given at construction is the context for every request.
 */
package cn.com.pelrara.mobilepark.model;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import cn.com.pelrara.mobilepark.bo.Park;
import cn.com.pelrara.mobilepark.bo.ResultInfo;
import cn.com.pelrara.mobilepark.config.UserConfig;
import cn.com.pelrara.mobilepark.netaccess.OnNetCheckListener;
import cn.com.pelrara.util.netutil.NetUrl;
import cn.com.pelrara.util.netutil.NetUtil;

/**
 * Server requests of the map screens (MapFragment, BaiduMapFragment). Every request first asks
 * the listener (OnNetRequestStart) and is skipped when it answers false.
 */
public class BaiduMapModeImpl implements BaiduMapMode {

	public static final int REQUEST_SPACE_POINT = 1;
	public static final int REQUEST_PARKS = 2;
	/**
	 * searchParkingSpace uses type 3 for offset 0 and type 4 for any other offset; for example,
	 * offset 20 reports as REQUEST_SPACES_MORE.
	 */
	public static final int REQUEST_SPACES = 3;
	public static final int REQUEST_SPACES_MORE = 4;
	public static final int REQUEST_FAVORITE = 5;

	/**
	 * 请求过程的回调，type为请求类型
	 */
	public interface OnRequestListListener {
		boolean OnNetRequestStart(int type);

		void OnNetRequestSuccess(int type, ResultInfo info);

		void OnNetRequestError(int type, String error);

		void OnNetCheckError(int type);
	}

	private Activity activity;

	public BaiduMapModeImpl(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void getPointRequest(int parkID, String parkingSpaceCode, OnRequestListListener l) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("parkID", "" + parkID);
		map.put("parkingSpaceCode", parkingSpaceCode);
		// The plate parameter is always sent, as an empty string.
		map.put("plate", "");
		request(REQUEST_SPACE_POINT, NetUrl.getSpacePointUrl(), map, l);
	}

	@Override
	public void searchParks(String keyword, double longitude, double latitude, OnRequestListListener l) {
		Map<String, String> map = new HashMap<String, String>();
		// A null keyword is sent as an empty string, not omitted.
		map.put("keyword", keyword == null ? "" : keyword);
		// Longitude is sent as coordX and latitude as coordY.
		map.put("coordX", Double.toString(longitude));
		map.put("coordY", Double.toString(latitude));
		map.put("userID", Integer.toString(UserConfig.getUserID()));
		request(REQUEST_PARKS, NetUrl.getNewSearchParksUrl(), map, l);
	}

	@Override
	public void searchParkingSpace(int rows, int offset, int rentType, double longitude, double latitude,
			OnRequestListListener l) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("coordX", Double.toString(longitude));
		map.put("coordY", Double.toString(latitude));
		map.put("rows", Integer.toString(rows));
		map.put("offset", Integer.toString(offset));
		map.put("rentType", Integer.toString(rentType));
		request(offset == 0 ? REQUEST_SPACES : REQUEST_SPACES_MORE, NetUrl.getSearchParkingSpaceUrl(), map, l);
	}

	@Override
	public void setParkFavorite(Park park, OnRequestListListener l) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userID", Integer.toString(UserConfig.getUserID()));
		// 外部停车场（dataType 1）以UID标识，自有停车场以parkID标识
		if (park.getDataType() == 1) {
			map.put("UID", park.getUid());
		} else {
			map.put("parkID", Integer.toString(park.getParkID()));
		}
		// Sends the opposite of the current state: isFav 1 sends "0", and any other value sends
		// "1".
		map.put("isFavorite", park.getIsFav() == 1 ? "0" : "1");
		request(REQUEST_FAVORITE, NetUrl.updateFavoritePark(), map, l);
	}

	private void request(final int type, String url, Map<String, String> map, final OnRequestListListener l) {
		// The listener must not be null, because it is called before anything is sent. A false
		// answer ends the call with no callback at all.
		if (!l.OnNetRequestStart(type)) {
			return;
		}
		NetUtil.request(activity, url, map, new NetUtil.NetListenerR() {
			@Override
			public void onResponse(ResultInfo response) {
				l.OnNetRequestSuccess(type, response);
			}
		}, new NetUtil.NetListenerError() {
			@Override
			public void onErrorResponse(String msg) {
				l.OnNetRequestError(type, msg);
			}
		}, new OnNetCheckListener() {
			@Override
			public void netCheckER() {
				l.OnNetCheckError(type);
			}
		});
	}
}
