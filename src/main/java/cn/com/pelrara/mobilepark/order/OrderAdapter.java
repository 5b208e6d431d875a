/*
 * Fills list rows from a list of AppBill bills, one bill_item layout per bill, and reuses row
 * views through a ViewHolder kept in a view tag. Each row shows an icon chosen by bill type, the
 * title, a status label and colour, the total and a relative creation time. Both a tap and a long
 * press go to the same OnUserLongClickListener, told apart by the int passed, 1 for a tap and 2
 * for a long press. The bill itself is stored on the row under the secondparm tag so the listener
 * can read it.
 */
package cn.com.pelrara.mobilepark.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppBill;
import cn.com.pelrara.mobilepark.bo.OrderBO;
import cn.com.pelrara.mobilepark.park.OnUserLongClickListener;
import cn.com.pelrara.util.StringUtil;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private List<AppBill> data;
    private Context context;

    // 账单项点击监听器
    private OnUserLongClickListener onOrderUserClickListener;

    /**
     * Rows read this field when tapped, so setting it later still applies to rows already shown;
     * while it is null, taps and long presses do nothing.
     */
    public void setOnOrderUserClickListener(OnUserLongClickListener onOrderUserClickListener) {
        this.onOrderUserClickListener = onOrderUserClickListener;
    }

    public OrderAdapter(Context context, List<AppBill> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * A null list is treated the same as an empty one, giving a count of 0.
     */
    private boolean isDataEmpty() {
        if (data == null || data.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getCount() {
        return (isDataEmpty() ? 0 : data.size());
    }

    @Override
    public Object getItem(int position) {
        return isDataEmpty() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // With empty data getCount is 0, so the list has no row to ask for; this guard returns
        // null.
        if (isDataEmpty())
            return null;
        ViewHolder h;
        AppBill appBill = data.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.bill_item, null);
            h = new OrderAdapter.ViewHolder();
            // The holder lives under the firstparm tag, so a recycled view brings its looked-up
            // children with it.
            convertView.setTag(R.string.firstparm, h);

            h.imageView = (ImageView) convertView.findViewById(R.id.bill_item_image);
            h.tvTitle = (TextView) convertView.findViewById(R.id.bill_item_name);
            h.tvBillStatus = (TextView) convertView.findViewById(R.id.bill_item_state);
            h.tvAmountPayable = (TextView) convertView.findViewById(R.id.bill_item_money);
            h.tvCreateBillTime = (TextView) convertView.findViewById(R.id.bill_item_time);

        } else {
            h = (OrderAdapter.ViewHolder) convertView.getTag(R.string.firstparm);
        }

        // 按账单类型选择图标
        if (appBill.getType() == 1 || appBill.getType() == 20) {
            // Types 1 and 20, and any type not tested below, use park_fee; 4, the group 5 to 7,
            // the group 9/12/13 and the pair 8/10 each have their own icon.
            h.imageView.setImageResource(R.drawable.park_fee);
        } else if (appBill.getType() == 4) {
            h.imageView.setImageResource(R.drawable.car_fee);
        } else if (appBill.getType() == 5 || appBill.getType() == 6
                || appBill.getType() == 7) {
            h.imageView.setImageResource(R.drawable.bill_space);
        } else if (appBill.getType() == 9 || appBill.getType() == 12
                || appBill.getType() == 13) {
            h.imageView.setImageResource(R.drawable.bill_roadside);
        } else if (appBill.getType() == 8 || appBill.getType() == 10) {
            h.imageView.setImageResource(R.drawable.bill_roadside_unpay);
        } else {
            h.imageView.setImageResource(R.drawable.park_fee);
        }

        h.tvTitle.setText(StringUtil.replaceTongTongOrLuluByOfficalTag(appBill.getTitle()));
        // The status map is keyed by the status as a string, so status 2 looks up "2"; a status
        // with no entry sets null text.
        h.tvBillStatus.setText(OrderBO.ORDER_STATUS_MAP.get(Integer.toString(appBill.getStatus())));

        // Statuses 0, 1, 3 and 4 are red and 2 is grey; any other status leaves the colour the
        // recycled row already had.
        switch (appBill.getStatus()) {
            case 0:
            case 1:
                h.tvBillStatus.setTextColor(context.getResources().getColor(R.color.red3));
                break;
            case 2:
                h.tvBillStatus.setTextColor(context.getResources().getColor(R.color.txt_grey9));
                break;
            case 3:
            case 4:
                h.tvBillStatus.setTextColor(context.getResources().getColor(R.color.red3));
                break;
            default:
                break;

        }

        // Always two decimals, so a total of 12.5 shows as "12.50".
        h.tvAmountPayable.setText(String.format("%.2f", appBill.getTotal()));

        // A null creation time shows as empty text rather than being passed to the formatter.
        h.tvCreateBillTime.setText(appBill.getCreateTime() == null ? "" : StringUtil.getfriendlyTime(appBill.getCreateTime()));

        // Set on every bind so that a recycled row carries the bill it now shows, not the one it
        // showed before.
        convertView.setTag(R.string.secondparm, appBill);

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (onOrderUserClickListener != null) {
                    onOrderUserClickListener.onUserLongClick(v, 1);
                }
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (onOrderUserClickListener != null) {
                    // Passes 2 where the tap handler passes 1, so one listener method can tell the
                    // two gestures apart.
                    onOrderUserClickListener.onUserLongClick(v, 2);
                }
                // The long press is consumed, so lifting the finger does not also fire the click.
                return true;
            }
        });

        return convertView;
    }

    static class ViewHolder {
        ImageView imageView;
        TextView tvTitle;
        TextView tvBillStatus;
        TextView tvAmountPayable;
        TextView tvCreateBillTime;
    }

}
