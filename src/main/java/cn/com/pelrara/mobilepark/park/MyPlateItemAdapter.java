/*
 * Lists the user's cars. Each row shows the plate, brand and model, a lock action whose text
 * follows the lock state, and an owner-certification action. Three shared listeners forward a tap
 * on the lock text as code 1, a tap on the certification text as code 4 and a long press on the
 * row as code 0. Each passes a view whose plain tag is the row's car.
 */
package cn.com.pelrara.mobilepark.park;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppNewMyCarInfo;
import cn.com.pelrara.util.BitUtils;

/**
 * 我的车牌列表：每行显示车牌、品牌型号、锁车状态和车主认证，下方 ll_auth 放各停车场的认证项。
 * 锁车区域回调 onUserClick(v,1)，车主认证回调 onUserClick(v,4)，长按行回调 onUserLongClick(v,0)，
 * 这些视图的普通标签为 AppNewMyCarInfo。
 */
public class MyPlateItemAdapter extends BaseAdapter {

	private Context context;
	private List<AppNewMyCarInfo> data;
	private OnUserClickListener onUserListener;
	private OnUserLongClickListener onUserLongListener;

	/**
	 * Shared across rows; getView rebinds the tag on each call so this listener sees the current
	 * row's car.
	 */
	private OnClickListener lockClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onUserListener != null) {
				onUserListener.onUserClick(v, 1);
			}
		}
	};

	private OnClickListener certifyClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (onUserListener != null) {
				onUserListener.onUserClick(v, 4);
			}
		}
	};

	private OnLongClickListener deleteLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			if (onUserLongListener != null) {
				onUserLongListener.onUserLongClick(v, 0);
			}
			// Consuming the long press keeps it from also being treated as a click.
			return true;
		}
	};

	public MyPlateItemAdapter(Context context, List<AppNewMyCarInfo> data) {
		this.context = context;
		this.data = data;
	}

	public void setOnUserClickListener(OnUserClickListener onUserListener) {
		this.onUserListener = onUserListener;
	}

	public void setOnUserLongClickListener(OnUserLongClickListener onUserLongListener) {
		this.onUserLongListener = onUserLongListener;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_my_plate_item_adapter, parent, false);
		}
		AppNewMyCarInfo car = data.get(position);
		TextView tvPlate = (TextView) convertView.findViewById(R.id.tv_my_plate);
		TextView tvCarInfo = (TextView) convertView.findViewById(R.id.tv_my_plate_car_info);
		TextView tvLock = (TextView) convertView.findViewById(R.id.tv_my_plate_lock);
		TextView tvCertify = (TextView) convertView.findViewById(R.id.tv_my_plate_certify);

		tvPlate.setText(car.getPlate());
		// Null parts become empty and the joined text is trimmed, so brand "A" with no model shows
		// "A", not "A ".
		String brand = car.getCarBrand() == null ? "" : car.getCarBrand();
		String model = car.getCarModel() == null ? "" : car.getCarModel();
		tvCarInfo.setText((brand + " " + model).trim());

		// Lock states: 1 shows tap-to-unlock, 2 unlocking and 3 locking. Any other value,
		// including 0, shows tap-to-lock.
		switch (car.getIsLock()) {
		case 1:
			tvLock.setText("点击解锁");
			break;
		case 2:
			tvLock.setText("正在解锁");
			break;
		case 3:
			tvLock.setText("正在锁车");
			break;
		default:
			tvLock.setText("点击锁车");
			break;
		}
		// Certification shows as done only when BitUtils.getBitValue returns 1 for index 2 of
		// carState.
		tvCertify.setText(BitUtils.getBitValue(car.getCarState(), 2) == 1 ? "车主已认证" : "车主认证");

		tvLock.setTag(car);
		tvLock.setOnClickListener(lockClickListener);
		tvCertify.setTag(car);
		tvCertify.setOnClickListener(certifyClickListener);
		// The row's plain tag is set too, since the long-press handler receives the row itself.
		convertView.setTag(car);
		convertView.setOnLongClickListener(deleteLongClickListener);
		return convertView;
	}
}
