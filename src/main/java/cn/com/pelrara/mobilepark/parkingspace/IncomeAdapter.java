/*
 * Binds balance-change records: each row shows the park name with an optional space code, the bill
 * time, the amount and a status label taken from STATUS. Rows reuse their views through a holder
 * under the firstparm tag and carry the BalanceChangeBO under secondparm, which
 * RechargeListActivity reads when a row is tapped.
 */
package cn.com.pelrara.mobilepark.parkingspace;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.BalanceChangeBO;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.StringUtil;

/**
 * 收支列表：每行显示停车场/车位、时间、金额和状态，行视图的 R.string.secondparm 标签为 BalanceChangeBO
 */
public class IncomeAdapter extends BaseAdapter {

	/**
	 * Indexed by the record's status code 0 to 4, so code 2 shows 已支付; codes outside that range
	 * show no status.
	 */
	private static final String[] STATUS = {"新建", "未支付", "已支付", "已完成", "已取消"};

	private Context context;
	private List<BalanceChangeBO> data;

	public IncomeAdapter(Context context, List<BalanceChangeBO> data) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_income_adapter, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_income_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_income_time);
			holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_income_amount);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_income_status);
			convertView.setTag(R.string.firstparm, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(R.string.firstparm);
		}
		BalanceChangeBO change = data.get(position);
		// The space code is appended after a space when present, e.g. park name P and code A12
		// give "P A12".
		String title = StringUtil.getString(change.getParkName());
		if (!StringUtil.isNull(change.getParkingSpaceCode())) {
			title = title + " " + change.getParkingSpaceCode();
		}
		holder.tvTitle.setText(title);
		// A null bill time shows as empty text instead of being formatted.
		holder.tvTime.setText(change.getBillTime() == null ? ""
				: StringUtil.formatDate(change.getBillTime(), Format.DATA_FORMAT_YMDHMS_EN.toString()));
		// Two decimals with the 元 unit, e.g. 12.5 becomes 12.50元.
		holder.tvAmount.setText(String.format("%.2f元", change.getChangeBalance()));
		holder.tvStatus.setText(change.getStatus() >= 0 && change.getStatus() < STATUS.length ? STATUS[change.getStatus()] : "");
		convertView.setTag(R.string.secondparm, change);
		return convertView;
	}

	static class ViewHolder {
		TextView tvTitle;
		TextView tvTime;
		TextView tvAmount;
		TextView tvStatus;
	}
}
