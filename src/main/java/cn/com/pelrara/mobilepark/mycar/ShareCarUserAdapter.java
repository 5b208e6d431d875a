/*
 * Fills one list row per AppCarShareInfo with its phone number and, depending on userType, a
 * delete icon whose clicks go to the registered OnUserClickListener. The caller supplies the list,
 * listener and type; getView reads these fields at bind time, so a later setUserType affects only
 * rows bound after it.
 */
package cn.com.pelrara.mobilepark.mycar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppCarShareInfo;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;

/**
 * 车辆共享用户列表。userType 1（主用户）每行显示共享给的手机号和删除图标，
 * 删除回调 onUserClick(v,1)，普通标签为 AppCarShareInfo；userType 2（共享用户）每行显示共享来源，不可删除。
 */
public class ShareCarUserAdapter extends BaseAdapter {

	private Context context;
	private List<AppCarShareInfo> data;
	private OnUserClickListener onUserListener;
	/**
	 * Any value other than 1 is treated as the shared-user mode.
	 */
	private int userType = 1;

	/**
	 * One listener serves every row and receives no position, so the row's data has to travel in
	 * the icon's tag.
	 */
	private OnClickListener deleteClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onUserListener != null) {
				onUserListener.onUserClick(v, 1);
			}
		}
	};

	public ShareCarUserAdapter(Context context, List<AppCarShareInfo> data) {
		this.context = context;
		this.data = data;
	}

	public void setOnUserClickListener(OnUserClickListener onUserListener) {
		this.onUserListener = onUserListener;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the list never asks getView for a position.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_share_car_user_adapter, parent, false);
		}
		AppCarShareInfo shareInfo = data.get(position);
		TextView tvLabel = (TextView) convertView.findViewById(R.id.tv_share_label);
		TextView tvTel = (TextView) convertView.findViewById(R.id.tv_share_tel);
		ImageView ivDelete = (ImageView) convertView.findViewById(R.id.iv_share_delete);
		tvTel.setText(shareInfo.getShareTelNo());
		if (userType == 1) {
			tvLabel.setText("共享给");
			ivDelete.setVisibility(View.VISIBLE);
			ivDelete.setTag(shareInfo);
			ivDelete.setOnClickListener(deleteClickListener);
		} else {
			tvLabel.setText("共享来源");
			ivDelete.setVisibility(View.GONE);
			// Rows are recycled, so the visibility and listener set in the other branch must be
			// undone here.
			ivDelete.setOnClickListener(null);
		}
		return convertView;
	}
}
