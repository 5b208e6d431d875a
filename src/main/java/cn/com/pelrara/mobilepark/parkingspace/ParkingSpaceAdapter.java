/*
 * Binds rentable parking spaces: each row shows park, space code, rent type, price and rentable
 * time, with two buttons for the indoor map and the park location. Long-rent rows (rentType 1)
 * price per period named by getLongRentUnit and show a start-end range; every other rentType is
 * shown as single rent, taking its price suffix and time text from StringUtil. Rows keep their
 * holder under firstparm and the space under secondparm, and the two buttons forward to the
 * OnUserClickListener with actions 4 and 5 through shared listeners.
 */
package cn.com.pelrara.mobilepark.parkingspace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.RentableParkingSpace;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;
import cn.com.pelrara.util.StringUtil;

/**
 * 可预订车位列表：每行显示停车场、车位编号、价格和可租时间。
 * 行视图的 R.string.secondparm 标签为 RentableParkingSpace；“场内地图”回调 onUserClick(v,4)，
 * “车场位置”回调 onUserClick(v,5)，两个按钮的普通标签为 RentableParkingSpace。
 */
public class ParkingSpaceAdapter extends BaseAdapter {

	private Context context;
	private List<RentableParkingSpace> data;
	private OnUserClickListener onUserListener;

	private OnClickListener indoorMapClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The listener is read at click time, so it may be set after rows are built; when it
			// is null the press is ignored.
			if (onUserListener != null) {
				onUserListener.onUserClick(v, 4);
			}
		}
	};

	private OnClickListener parkMapClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onUserListener != null) {
				onUserListener.onUserClick(v, 5);
			}
		}
	};

	public ParkingSpaceAdapter(Context context, List<RentableParkingSpace> data) {
		this.context = context;
		this.data = data;
	}

	public void setOnUserClickListener(OnUserClickListener onUserListener) {
		this.onUserListener = onUserListener;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_parking_space_adapter, parent, false);
			holder = new ViewHolder();
			holder.tvParkName = (TextView) convertView.findViewById(R.id.tv_space_park_name);
			holder.tvSpaceCode = (TextView) convertView.findViewById(R.id.tv_space_code);
			holder.tvRentType = (TextView) convertView.findViewById(R.id.tv_space_rent_type);
			holder.tvPrice = (TextView) convertView.findViewById(R.id.tv_space_price);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_space_time);
			holder.tvIndoorMap = (TextView) convertView.findViewById(R.id.tv_space_indoor_map);
			holder.tvParkMap = (TextView) convertView.findViewById(R.id.tv_space_park_map);
			convertView.setTag(R.string.firstparm, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.string.firstparm);
		}
		RentableParkingSpace space = data.get(position);
		holder.tvParkName.setText(space.getParkName());
		holder.tvSpaceCode.setText(String.format("车位：%s", space.getParkingSpaceCode()));
		// Only rentType 1 is long rent; 0 or any other value takes the single-rent branch.
		if (space.getRentType() == 1) {
			holder.tvRentType.setText("长租");
			// For example unitFee 300 with period type 2 shows 300.00元/月.
			holder.tvPrice.setText(String.format("%.2f元/%s", space.getUnitFee(), getLongRentUnit(space.getLongRentTimeType())));
			holder.tvTime.setText(StringUtil.getLongRentTimeString(space.getStartTime(), space.getEndTime()));
		} else {
			holder.tvRentType.setText("单次");
			holder.tvPrice.setText(String.format("%.2f%s", space.getUnitFee(), StringUtil.getSpacePriceInfo(space)));
			holder.tvTime.setText(StringUtil.getRentTimeString(space));
		}
		// Button tags are rebound on each call so a recycled row passes the current space to the
		// listener.
		holder.tvIndoorMap.setTag(space);
		holder.tvIndoorMap.setOnClickListener(indoorMapClickListener);
		holder.tvParkMap.setTag(space);
		holder.tvParkMap.setOnClickListener(parkMapClickListener);
		convertView.setTag(R.string.secondparm, space);
		return convertView;
	}

	/**
	 * 长租计费周期：1 周，2 月，3 季度，4 年
	 */
	private String getLongRentUnit(int longRentTimeType) {
		switch (longRentTimeType) {
		case 1:
			return "周";
		case 2:
			return "月";
		case 3:
			return "季度";
		case 4:
			return "年";
		default:
			// Period codes outside 1..4 show the generic 期.
			return "期";
		}
	}

	static class ViewHolder {
		TextView tvParkName;
		TextView tvSpaceCode;
		TextView tvRentType;
		TextView tvPrice;
		TextView tvTime;
		TextView tvIndoorMap;
		TextView tvParkMap;
	}
}
