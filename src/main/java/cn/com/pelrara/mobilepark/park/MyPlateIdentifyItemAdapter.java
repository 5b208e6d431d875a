/*
 * Lists, for one plate, the parks where it can be certified: each row shows a park name and a
 * dynamically built list of auth-type entries. Every entry shares one click listener that forwards
 * code 5 to the registered OnUserClickListener. The auth type, plate and park ID are stored as
 * tags on the clicked view.
 */
package cn.com.pelrara.mobilepark.park;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppMyCarParkInfo;
import cn.com.pelrara.mobilepark.bo.AppNewAuthType;

/**
 * 一辆车在各停车场的身份认证项：每行一个停车场，列出可申请的认证方式。
 * 点击认证方式回调 onUserClick(v,5)，标签 tag_first 为 AppNewAuthType，tag_second 为车牌，
 * tag_third 为停车场ID（Integer）。
 */
public class MyPlateIdentifyItemAdapter extends BaseAdapter {

	private Context context;
	private List<AppMyCarParkInfo> data;
	private String plate;
	private OnUserClickListener onUserListener;

	/**
	 * One instance serves every entry, so which entry was tapped is known only from the tags on
	 * the passed view.
	 */
	private OnClickListener authClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onUserListener != null) {
				onUserListener.onUserClick(v, 5);
			}
		}
	};

	public MyPlateIdentifyItemAdapter(Context context, List<AppMyCarParkInfo> data, String plate) {
		this.context = context;
		this.data = data;
		this.plate = plate;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_plate_identify_item_adapter, parent, false);
		}
		AppMyCarParkInfo parkInfo = data.get(position);
		TextView tvParkName = (TextView) convertView.findViewById(R.id.tv_identify_park_name);
		LinearLayout llAuthTypes = (LinearLayout) convertView.findViewById(R.id.ll_identify_auth_types);
		tvParkName.setText(parkInfo.getParkName());
		// Clearing first is needed because a recycled row still holds the previous park's entries,
		// which would otherwise pile up.
		llAuthTypes.removeAllViews();
		List<AppNewAuthType> authList = parkInfo.getAuthList();
		if (authList != null) {
			for (AppNewAuthType authType : authList) {
				// Each entry is inflated against the container without attaching, then added
				// explicitly below.
				TextView tvAuth = (TextView) LayoutInflater.from(context).inflate(R.layout.item_my_plate_identify_auth, llAuthTypes, false);
				tvAuth.setText(String.format("申请%s", authType.getAuthTypeName()));
				tvAuth.setTag(R.id.tag_first, authType);
				tvAuth.setTag(R.id.tag_second, plate);
				// The park ID is boxed as an Integer, so handlers cast this tag to Integer.
				tvAuth.setTag(R.id.tag_third, Integer.valueOf(parkInfo.getParkID()));
				tvAuth.setOnClickListener(authClickListener);
				llAuthTypes.addView(tvAuth);
			}
		}
		return convertView;
	}
}
