/*
 * Lists place search results, each row showing a point's name and address. A view holder handles
 * reuse, and the point is attached to the row for click handlers.
 */
package cn.com.pelrara.mobilepark.park;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.BaiduPoint;

/**
 * 地点搜索结果列表：每行显示地点名称和地址，行视图的 R.string.secondparm 标签为 BaiduPoint
 */
public class BaiduPointsAdapter extends BaseAdapter {

	private Context context;
	private List<BaiduPoint> data;

	public BaiduPointsAdapter(Context context, List<BaiduPoint> data) {
		this.context = context;
		this.data = data;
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
			// Inflated rows are laid out against the parent but not attached, because the list
			// adds them itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_baidu_points_adapter, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_point_name);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_point_address);
			// String resource IDs serve as tag keys, keeping the holder and the point in separate
			// slots of the same view.
			convertView.setTag(R.string.firstparm, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.string.firstparm);
		}
		BaiduPoint point = data.get(position);
		holder.tvName.setText(point.getPointName());
		// A null address shows as empty text, so a recycled row does not keep the previous
		// address.
		holder.tvAddress.setText(point.getAddress() == null ? "" : point.getAddress());
		convertView.setTag(R.string.secondparm, point);
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvAddress;
	}
}
