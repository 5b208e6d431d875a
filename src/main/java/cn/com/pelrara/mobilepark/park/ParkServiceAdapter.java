/*
 * Shows each ParkServiceItem as one row labelled by its service type and stores the item under the
 * row's secondparm tag for the click handler to read.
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
import cn.com.pelrara.mobilepark.bo.ParkServiceItem;

/**
 * 停车场服务项：0 电话，1 页面。视图的 R.string.secondparm 标签为 ParkServiceItem，
 * 车场详情页的点击监听从这个标签读取服务项。
 */
public class ParkServiceAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference; a null list reports no rows.
	 */
	private List<ParkServiceItem> data;

	public ParkServiceAdapter(Context context, List<ParkServiceItem> data) {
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
		// No holder is kept; the label view is looked up again on every bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_park_service_adapter, parent, false);
		}
		ParkServiceItem item = data.get(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_park_service_name);
		// Type 0 is labelled 电话咨询, 1 服务详情, and any other value 其他服务.
		if (item.getServiceType() == 0) {
			tvName.setText("电话咨询");
		} else if (item.getServiceType() == 1) {
			tvName.setText("服务详情");
		} else {
			tvName.setText("其他服务");
		}
		convertView.setTag(R.string.secondparm, item);
		return convertView;
	}
}
