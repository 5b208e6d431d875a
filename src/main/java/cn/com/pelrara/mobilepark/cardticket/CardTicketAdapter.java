/*
 * List adapter for the user's card tickets, showing the name, use description and expiry date of
 * each CardTicket.
 */
package cn.com.pelrara.mobilepark.cardticket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.CardTicket;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 我的卡券列表
 */
public class CardTicketAdapter extends BaseAdapter {
	private List<CardTicket> data;
	private Context context;
	private LayoutInflater inflater;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	public CardTicketAdapter(Context context, List<CardTicket> data) {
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
		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}
		// No ViewHolder is used, so each bind calls findViewById again on the recycled view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_card_ticket_adapter, parent, false);
		}
		// A null validTime gives empty text; otherwise it shows "有效期至 " and the date as
		// yyyy-MM-dd.
		CardTicket ticket = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_ticket_name)).setText(ticket.getDiscountName());
		((TextView) convertView.findViewById(R.id.tv_ticket_desc)).setText(ticket.getUseDesc());
		((TextView) convertView.findViewById(R.id.tv_ticket_valid_time)).setText(
				ticket.getValidTime() == null ? "" : "有效期至 " + format.format(ticket.getValidTime()));
		// The ticket goes under R.string.secondparm so click code can read it from the row.
		convertView.setTag(R.string.secondparm, ticket);
		return convertView;
	}
}
