/*
 * Renders each billable-bill row: an optional month header, the charge time, the fee, and a check
 * box bound by BaseCheckAdapter. The fee is rounded half-up to two decimals, so 12.5 shows as
 * "12.50元" and 3.455 as "3.46元"; a null time or fee gives empty text. In check mode, taps and long
 * presses on the row go to onUserClickListener, and the row carries the bill and its position as
 * tags.
 */
package cn.com.pelrara.mobilepark.invoice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.BaseCheckAdapter;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.InvoiceBill;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 可开票账单列表：勾选 10，取消 11；点击单个账单 20（tag secondparm 为账单）；长按勾选 21（tag_third 为位置）
 */
public class InvoiceBillListAdapter extends BaseCheckAdapter<InvoiceBill> {
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

    public InvoiceBillListAdapter(Context context, List<InvoiceBill> data) {
        super(context, data, true);
    }

    /**
     * Select-all is offered only in check mode with two or more bills; with zero or one bill this
     * returns false.
     */
    public boolean isCanShowSelectAll() {
        return showCheck && getCount() > 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_invoice_bill_adapter, parent, false);
        }
        InvoiceBill bill = data.get(position);
        TextView tvMonth = (TextView) convertView.findViewById(R.id.tv_bill_month);
        // The month header shows only when the bill is flagged to show it and has a charge time.
        // Otherwise it is hidden, so a recycled row does not keep an old header.
        if (bill.isShowMonth() && bill.getChargeTime() != null) {
            tvMonth.setVisibility(View.VISIBLE);
            tvMonth.setText(monthFormat.format(bill.getChargeTime()));
        } else {
            tvMonth.setVisibility(View.GONE);
        }
        ((TextView) convertView.findViewById(R.id.tv_bill_time)).setText(
                bill.getChargeTime() == null ? "" : timeFormat.format(bill.getChargeTime()));
        ((TextView) convertView.findViewById(R.id.tv_bill_fee)).setText(
                bill.getFee() == null ? "" : String.format("%s元", bill.getFee().setScale(2, BigDecimal.ROUND_HALF_UP)));
        bindCheck((CheckBox) convertView.findViewById(R.id.cb_bill_select), position);
        View row = convertView.findViewById(R.id.ll_bill_row);
        // The tags go on the row, not on convertView, because the click handlers receive the row
        // view and read the bill and position from it.
        row.setTag(R.string.secondparm, bill);
        row.setTag(R.id.tag_third, position);
        if (showCheck) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onUserClickListener != null) {
                        onUserClickListener.onUserClick(v, CLICK_ONE);
                    }
                }
            });
            row.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onUserClickListener != null) {
                        onUserClickListener.onUserClick(v, LONG_CLICK);
                    }
                    // Returning true consumes the long press, so a click does not also fire for
                    // the same touch.
                    return true;
                }
            });
        } else {
            // Recycled rows may still hold the check-mode listeners, so they are removed. Because
            // setting a listener also makes a view clickable, clickability is turned off
            // explicitly.
            row.setOnClickListener(null);
            row.setOnLongClickListener(null);
            row.setClickable(false);
            row.setLongClickable(false);
        }
        return convertView;
    }
}
