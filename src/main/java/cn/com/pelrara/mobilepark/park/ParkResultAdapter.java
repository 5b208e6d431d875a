/*
 * Binds a paged strip of Park cards showing name, address, a count that depends on showType, and
 * route and follow buttons. Each card keeps its holder under the firstparm tag and its Park under
 * secondparm, and each button carries the Park as its plain tag. Button presses go through two
 * shared listeners that forward to the OnUserClickListener with action 2 for route and 6 for
 * follow. getDataPos lets callers find a park's position in the same list.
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
 * 地图底部停车场图库（ViewFlow）：每页显示车场名称、地址和车位数。
 * 页视图的 R.string.secondparm 标签为 Park；“导航”按钮回调 onUserClick(v,2)，
 * “关注/取消关注”按钮回调 onUserClick(v,6)，两个按钮的普通标签为 Park。
 * showType 0 显示空车位，1 显示可预订车位。
 */
public class ParkResultAdapter extends BaseAdapter {

	private Context context;
	private List<Park> data;
	private OnUserClickListener onUserListener;
	/**
	 * 1 shows bookable spaces; 0 or any other value uses the free-space display.
	 */
	private int showType = 0;

	private OnClickListener routeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Read at click time, so a listener set after the views are built still receives
			// clicks; with none set the press does nothing.
			if (onUserListener != null) {
				onUserListener.onUserClick(v, 2);
			}
		}
	};

	private OnClickListener followClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onUserListener != null) {
				onUserListener.onUserClick(v, 6);
			}
		}
	};

	public ParkResultAdapter(Context context, List<Park> data) {
		this.context = context;
		this.data = data;
	}

	public void setOnUserClickListener(OnUserClickListener onUserListener) {
		this.onUserListener = onUserListener;
	}

	/**
	 * Redraws all cards so the count line switches mode at once.
	 */
	public void setShowType(int showType) {
		this.showType = showType;
		notifyDataSetChanged();
	}

	/**
	 * 停车场在列表中的位置：dataType 0 按 parkID，1 按 uid 匹配；不在列表中返回 -1
	 */
	public int getDataPos(Park park) {
		if (park == null || data == null) {
			return -1;
		}
		for (int i = 0; i < data.size(); i++) {
			Park item = data.get(i);
			// For dataType 0 both entries must be dataType 0 with an equal parkID.
			if (park.getDataType() == 0 && item.getDataType() == 0 && item.getParkID() == park.getParkID()) {
				return i;
			}
			// For dataType 1 only the uid is compared, case-insensitively, whatever the list
			// entry's dataType; a null uid on the searched park never matches. The first match in
			// list order wins.
			if (park.getDataType() == 1 && park.getUid() != null && park.getUid().equalsIgnoreCase(item.getUid())) {
				return i;
			}
		}
		return -1;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_park_result_adapter, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_park_result_name);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_park_result_address);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_park_result_count);
			holder.tvRoute = (TextView) convertView.findViewById(R.id.tv_park_result_route);
			holder.tvFollow = (TextView) convertView.findViewById(R.id.tv_park_result_follow);
			convertView.setTag(R.string.firstparm, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.string.firstparm);
		}
		Park park = data.get(position);
		holder.tvName.setText(park.getParkName());
		holder.tvAddress.setText(park.getAddress() == null ? "" : park.getAddress());
		if (showType == 1) {
			// Bookable count is rentCount plus longRentCount, e.g. 3 and 2 give 可预订车位：5.
			holder.tvCount.setText(String.format("可预订车位：%d", park.getRentCount() + park.getLongRentCount()));
		} else if (park.getSpaceCount() >= 0) {
			// Free over total, e.g. 8 of 50 gives 空车位：8/50; a negative free count is shown as
			// unknown.
			holder.tvCount.setText(String.format("空车位：%d/%d", park.getSpaceCount(), park.getTotalCount()));
		} else {
			holder.tvCount.setText("空车位：未知");
		}
		holder.tvFollow.setText(park.getIsFav() == 1 ? "取消关注" : "关注");
		// Tags are reset on every bind so a recycled card hands the current Park, not the previous
		// one, to the listener.
		holder.tvRoute.setTag(park);
		holder.tvRoute.setOnClickListener(routeClickListener);
		holder.tvFollow.setTag(park);
		holder.tvFollow.setOnClickListener(followClickListener);
		convertView.setTag(R.string.secondparm, park);
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvAddress;
		TextView tvCount;
		TextView tvRoute;
		TextView tvFollow;
	}
}
