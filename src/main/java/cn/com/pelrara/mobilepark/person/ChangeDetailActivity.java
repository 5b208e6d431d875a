/*
 * Shows the details of one balance-change record. initData reads a BalanceChangeBO from the
 * "changeDetail" extra and copies each field into its view, formatting dates with
 * StringUtil.formatDate. A field that is null, empty or not positive leaves its view as laid out,
 * and a missing extra leaves the whole screen that way. Analytics page tracking is started in
 * onResume and ended in onPause under the class name.
 */
package cn.com.pelrara.mobilepark.person;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.pelrara.mobilepark.BaseActivity;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.BalanceChangeBO;
import cn.com.pelrara.util.Format;
import cn.com.pelrara.util.StringUtil;

import com.umeng.analytics.MobclickAgent;

public class ChangeDetailActivity extends BaseActivity
{
	@BindView(R.id.tv_order_id)
	TextView tvOrderId;
	@BindView(R.id.tv_order_time)
	TextView tvOrderTime;
	@BindView(R.id.tv_amount)
	TextView tvAmount;
	@BindView(R.id.tv_order_status)
	TextView tvOrderStatus;
	@BindView(R.id.tv_park)
	TextView tvPark;
	@BindView(R.id.tv_space_code)
	TextView tvSpaceCode;
	@BindView(R.id.tv_price)
	TextView tvPrice;

	@BindView(R.id.sftv_rent_time)
	TextView sftvRentTime;
	@BindView(R.id.tv_plate)
	TextView tvPlate;
	@BindView(R.id.tv_book_time)
	TextView tvBookTime;
	@BindView(R.id.tv_in_time)
	TextView tvInTime;
	@BindView(R.id.tv_out_time)
	TextView tvOutTime;
	@BindView(R.id.tv_stay_time)
	TextView tvStayTime;

	private BalanceChangeBO changeBO = null;
	/**
	 * Status labels indexed by BalanceChangeBO.getStatus(); the status must be 0 to 4, since any
	 * other value throws ArrayIndexOutOfBoundsException in initData.
	 */
	private String[] orderArray = {"新建", "未支付", "已支付", "已完成", "已取消"};
	private static final String TAG = ChangeDetailActivity.class
			.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.change_detail);
		ButterKnife.bind(this);
		initView();
		initData();
	}

	private void initView()
	{
		setPageTitle(getResources().getString(R.string.title_change_detail));
		initGoBack();
	}

	private void initData()
	{
		changeBO = (BalanceChangeBO) getIntent()
				.getSerializableExtra("changeDetail");
		if (changeBO == null)
			return;

		if (changeBO.getBillCode() != null
				&& !changeBO.getBillCode().equals(""))
			tvOrderId.setText(changeBO.getBillCode());

		if (changeBO.getBillTime() != null)
			tvOrderTime
					.setText(StringUtil.formatDate(changeBO.getBillTime(),
							Format.DATA_FORMAT_YMDHMS_EN.toString()));

		// Zero and negative amounts are left blank; a positive amount becomes text through plain
		// string concatenation.
		if (changeBO.getChangeBalance() > 0)
			tvAmount.setText("" + changeBO.getChangeBalance());

		if (orderArray[changeBO.getStatus()] != null
				&& !orderArray[changeBO.getStatus()].equals(""))
			tvOrderStatus.setText(orderArray[changeBO.getStatus()]);

		if (changeBO.getParkName() != null
				&& !changeBO.getParkName().equals(""))
			tvPark.setText(changeBO.getParkName());

		if (changeBO.getParkingSpaceCode() != null
				&& !changeBO.getParkingSpaceCode().equals(""))
			tvSpaceCode.setText(changeBO.getParkingSpaceCode());

		// The price needs both the unit price and the unit above zero, and reads as the unit
		// price, then 元/, then the unit, then 分钟.
		if (changeBO.getUnitPrice() > 0 && changeBO.getUnit() > 0)
			tvPrice.setText(changeBO.getUnitPrice() + "元/" + changeBO.getUnit()
					+ "分钟");

		// Shown only when both ends are known. When both fall on the same day
		// (StringUtil.isSameDay), the end uses DATA_FORMAT_HM rather than the start's pattern.
		// Otherwise both ends use DATA_FORMAT_YMDHM_EN, and the two are joined by a hyphen.
		if (changeBO.getRentStartTime() != null
				&& changeBO.getRentEndTime() != null)
		{
			if (StringUtil.isSameDay(changeBO.getRentStartTime(),
					changeBO.getRentEndTime()))
				sftvRentTime
						.setText(StringUtil.formatDate(changeBO
								.getRentStartTime(), Format.DATA_FORMAT_YMDHM_EN
								.toString())
								+ "-"
								+ StringUtil.formatDate(
										changeBO.getRentEndTime(), Format.DATA_FORMAT_HM
												.toString()));
			else
				sftvRentTime
						.setText(StringUtil.formatDate(changeBO
								.getRentStartTime(), Format.DATA_FORMAT_YMDHM_EN
								.toString())
								+ "-"
								+ StringUtil.formatDate(
										changeBO.getRentEndTime(), Format.DATA_FORMAT_YMDHM_EN
												.toString()));
		}

		if (changeBO.getPlate() != null && !changeBO.getPlate().equals(""))
			tvPlate.setText(changeBO.getPlate());

		// Booking, entry and exit times each appear only when set, in the same pattern as the bill
		// time.
		if (changeBO.getBookTime() != null)
			tvBookTime.setText(StringUtil.formatDate(changeBO.getBookTime(),
					Format.DATA_FORMAT_YMDHMS_EN.toString()));

		if (changeBO.getStartTime() != null)
			tvInTime.setText(StringUtil.formatDate(changeBO.getStartTime(),
					Format.DATA_FORMAT_YMDHMS_EN.toString()));

		if (changeBO.getEndTime() != null)
			tvOutTime.setText(StringUtil.formatDate(changeBO.getEndTime(),
					Format.DATA_FORMAT_YMDHMS_EN.toString()));

		// The stay duration is shown as the record's own text, with no formatting.
		if (changeBO.getStayDuration() != null
				&& !changeBO.getStayDuration().equals(""))
			tvStayTime.setText(changeBO.getStayDuration());
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
	}
}
