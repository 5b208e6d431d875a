/*
 * Renders a list of Park objects as rows of name, address and free-space count, reusing each row's
 * views through a holder kept under the firstparm tag. The row's Park is stored under the
 * secondparm tag so click handlers can read it from the view.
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
import cn.com.pelrara.mobilepark.bo.Park;

/**
 * 常用（关注）车场列表：每行显示车场名称、地址和空车位，行视图的 R.string.secondparm 标签为 Park
 */
public class NewParkAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference, so the owner changes this list and calls notifyDataSetChanged; a null
	 * list reports zero rows.
	 */
	private List<Park> data;

	public NewParkAdapter(Context context, List<Park> data) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_new_park_adapter, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_new_park_name);
			holder.tvAddress = (TextView) convertView.findViewById(R.id.tv_new_park_address);
			holder.tvSpace = (TextView) convertView.findViewById(R.id.tv_new_park_space);
			convertView.setTag(R.string.firstparm, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.string.firstparm);
		}
		Park park = data.get(position);
		holder.tvName.setText(park.getParkName());
		// A null address shows as empty text, so a recycled row does not keep the previous park's
		// address.
		holder.tvAddress.setText(park.getAddress() == null ? "" : park.getAddress());
		// A negative count is shown as unknown; for example 12 becomes 空车位：12 and -1 becomes
		// 空车位：未知.
		if (park.getSpaceCount() >= 0) {
			holder.tvSpace.setText(String.format("空车位：%d", park.getSpaceCount()));
		} else {
			holder.tvSpace.setText("空车位：未知");
		}
		convertView.setTag(R.string.secondparm, park);
		return convertView;
	}

	static class ViewHolder {
		TextView tvName;
		TextView tvAddress;
		TextView tvSpace;
	}
}
