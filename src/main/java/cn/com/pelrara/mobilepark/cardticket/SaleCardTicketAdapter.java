/*
 * List adapter for card tickets on sale, showing the name, description, price and an optional
 * checkbox. The check state lives on each CardTicket. check and uncheck change the model, and
 * getView copies it to the checkbox. Checkbox clicks are passed to MyClickListener with the row
 * position.
 */
package cn.com.pelrara.mobilepark.cardticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.CardTicket;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 卡券商城/购券支付中的卡券列表
 */
public class SaleCardTicketAdapter extends BaseAdapter {

	/**
	 * Receives the clicked checkbox and its row position; the checkbox tags say which action to
	 * take.
	 */
	public interface MyClickListener {
		void onClick(View v, int position);
	}

	private List<CardTicket> data;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * false by default, so the checkbox stays hidden until setCanCheck(true).
	 */
	private boolean canCheck = false;
	private MyClickListener listener;
	/**
	 * "##0.00" prints two decimals, so a price of 8 shows as "￥8.00".
	 */
	private DecimalFormat df = new DecimalFormat("##0.00");

	public SaleCardTicketAdapter(Context context, List<CardTicket> data) {
		this.context = context;
		this.data = data;
	}

	public void setCanCheck(boolean canCheck) {
		this.canCheck = canCheck;
	}

	public void setListener(MyClickListener listener) {
		this.listener = listener;
	}

	public void check(int discountID) {
		setChecked(discountID, true);
	}

	public void uncheck(int discountID) {
		setChecked(discountID, false);
	}

	/**
	 * Changes every ticket with a matching discountID, so duplicates toggle together. Views do not
	 * refresh until the caller calls notifyDataSetChanged.
	 */
	private void setChecked(int discountID, boolean checked) {
		if (data == null) {
			return;
		}
		for (CardTicket ticket : data) {
			if (ticket.getDiscountID() == discountID) {
				ticket.setChecked(checked);
			}
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_sale_card_ticket_adapter, parent, false);
		}
		CardTicket ticket = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_ticket_name)).setText(ticket.getDiscountName());
		((TextView) convertView.findViewById(R.id.tv_ticket_desc)).setText(ticket.getUseDesc());
		((TextView) convertView.findViewById(R.id.tv_ticket_price)).setText("￥" + df.format(ticket.getPrice()));
		CheckBox cbCheck = (CheckBox) convertView.findViewById(R.id.cb_ticket_check);
		cbCheck.setVisibility(canCheck ? View.VISIBLE : View.GONE);
		// Set from the model on every bind, because a CheckBox toggles its own look on click and a
		// recycled view may show a stale state.
		cbCheck.setChecked(ticket.isChecked());
		// 点击后要执行的动作：未选中则选中，已选中则取消
		cbCheck.setTag(R.string.firstparm, ticket.isChecked() ? "uncheck" : "check");
		// The ticket travels on the checkbox so the listener can reach it without looking up the
		// position.
		cbCheck.setTag(R.string.secondparm, ticket);
		// A new listener per bind captures this row's position, and the field is read at click
		// time, so setListener may be called after rows are built.
		cbCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClick(v, position);
				}
			}
		});
		convertView.setTag(R.string.secondparm, ticket);
		return convertView;
	}
}
