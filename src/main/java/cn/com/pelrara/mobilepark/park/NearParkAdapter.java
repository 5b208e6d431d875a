/*
 * Lists nearby parks with name, address, free spaces and distance from the user's position, using
 * a view holder for reuse. The caller sets latitude and longitude, and while both stay 0 no
 * distance is shown. The route and map buttons each share one listener, forwarding codes 2 and 3
 * with the park as the button's tag. The park is also attached to the row under
 * R.string.secondparm.
 */
package cn.com.pelrara.mobilepark.park;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.Park;

/**
 * 附近停车场列表：每行显示车场名称、地址、空车位和距离。
 * 行视图的 R.string.secondparm 标签为 Park；“导航”按钮回调 onUserClick(v,2)，
 * “地图”按钮回调 onUserClick(v,3)，两个按钮的普通标签为 Park。
 */
public class NearParkAdapter extends BaseAdapter {

	/** 地球半径（米） */
	private static final double EARTH_RADIUS = 6378137.0;

	private Context context;
	private List<Park> data;
	private OnUserClickListener onUserListener;
	/**
	 * Zero in both coordinates means the position is not known yet.
	 */
	private double longitude = 0;
	private double latitude = 0;

	private OnClickListener routeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onUserListener != null) {
				onUserListener.onUserClick(v, 2);
			}
		}
	};

	private OnClickListener mapClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onUserListener != null) {
				onUserListener.onUserClick(v, 3);
			}
		}
	};

	public NearParkAdapter(Context context, List<Park> data) {
		this.context = context;
		this.data = data;
	}

	public void setOnUserClickListener(OnUserClickListener onUserListener) {
		this.onUserListener = onUserListener;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * 两点间的球面距离（米）
	 */
	public static double getDistanceFromXtoY(double lat1, double lon1, double lat2, double lon2) {
		// Applies the haversine formula on a sphere of the constant radius, where s is the central
		// angle in radians. Example: two points 0.01 degrees of latitude apart on one meridian
		// give s ≈ 0.0001745, which is about 1113 m.
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = radLat1 - radLat2;
		double b = Math.toRadians(lon1) - Math.toRadians(lon2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
		return s * EARTH_RADIUS;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_near_park_adapter, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_near_park_name);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_near_park_address);
			holder.tvSpace = (TextView) convertView.findViewById(R.id.tv_near_park_space);
			holder.tvDistance = (TextView) convertView.findViewById(R.id.tv_near_park_distance);
			holder.tvRoute = (TextView) convertView.findViewById(R.id.tv_near_park_route);
			holder.tvMap = (TextView) convertView.findViewById(R.id.tv_near_park_map);
			convertView.setTag(R.string.firstparm, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.string.firstparm);
		}
		Park park = data.get(position);
		holder.tvName.setText(park.getParkName());
		holder.tvAddress.setText(park.getAddress() == null ? "" : park.getAddress());
		// A negative space count means unknown; otherwise the text shows free over total, so 12 of
		// 80 shows as 12/80.
		if (park.getSpaceCount() >= 0) {
			holder.tvSpace.setText(String.format("空车位：%d/%d", park.getSpaceCount(), park.getTotalCount()));
		} else {
			holder.tvSpace.setText("空车位：未知");
		}
		if (latitude != 0 || longitude != 0) {
			// Coordinate Y is passed as the park's latitude and X as its longitude.
			double distance = getDistanceFromXtoY(latitude, longitude, park.getCoordinateY(), park.getCoordinateX());
			// From 1000 m up, the distance shows in kilometres with one decimal, so 1113.2 m shows
			// "1.1km". Below that it shows whole metres truncated, so 856.9 m shows "856m".
			if (distance >= 1000) {
				holder.tvDistance.setText(String.format("%.1fkm", distance / 1000));
			} else {
				holder.tvDistance.setText(String.format("%dm", (int) distance));
			}
		} else {
			holder.tvDistance.setText("");
		}
		// Tags are rebound on every call because recycled buttons would otherwise still carry the
		// previous park.
		holder.tvRoute.setTag(park);
		holder.tvRoute.setOnClickListener(routeClickListener);
		holder.tvMap.setTag(park);
		holder.tvMap.setOnClickListener(mapClickListener);
		convertView.setTag(R.string.secondparm, park);
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvAddress;
		TextView tvSpace;
		TextView tvDistance;
		TextView tvRoute;
		TextView tvMap;
	}
}
