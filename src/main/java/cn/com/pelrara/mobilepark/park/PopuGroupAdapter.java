/*
 * Binds each AppAuthPopupBO of the popup menu to an icon and a label, reusing row views through a
 * holder stored as the view's plain tag.
 */
package cn.com.pelrara.mobilepark.park;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppAuthPopupBO;

/**
 * 右上角弹出菜单：每行一个图标和功能名称
 */
public class PopuGroupAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference; a null list gives an empty menu.
	 */
	private List<AppAuthPopupBO> list;

	public PopuGroupAdapter(Context context, List<AppAuthPopupBO> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_popu_group_adapter, parent, false);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_popu_icon);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_popu_name);
			// Uses the unkeyed tag, since nothing else is stored on these rows.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AppAuthPopupBO bo = list.get(position);
		// A resource ID of 0 means no icon; the image is cleared so a recycled row does not keep
		// the previous entry's icon.
		if (bo.getResID() != 0) {
			holder.ivIcon.setImageResource(bo.getResID());
		} else {
			holder.ivIcon.setImageDrawable(null);
		}
		holder.tvName.setText(bo.getDisplay());
		return convertView;
	}

	static class ViewHolder {
		ImageView ivIcon;
		TextView tvName;
	}
}
