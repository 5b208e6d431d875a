/*
 * Lists payable parking discounts with a checkbox for each one and keeps the selection as a set of
 * discount codes held apart from the row views, so recycled rows show the correct state. A tap on
 * a checkbox updates that set and then notifies the OnUserCheckListener with the checkbox, whose
 * tag is the row's ParkEleDiscount. rollBackState and updateData with mode 1 clear the selection,
 * setCheckSelectedDiscountData replaces it, and each of them redraws the list.
 */
package cn.com.pelrara.mobilepark.coupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.ParkEleDiscount;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 支付时选择停车券列表（多选）
 */
public class CouponSelectAdapter extends BaseAdapter {
    private List<ParkEleDiscount> data;
    private Context context;
    private LayoutInflater inflater;
    private OnUserCheckListener listener;
    /** 已勾选券的券码 */
    private Set<String> checkedCodes = new HashSet<String>();

    public CouponSelectAdapter(Context context, List<ParkEleDiscount> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnUserCheckListenr(OnUserCheckListener listener) {
        this.listener = listener;
    }

    /**
     * 清空所有的选择状态
     */
    public void rollBackState() {
        checkedCodes.clear();
        notifyDataSetChanged();
    }

    /**
     * @param mode 1 初始化 2 刷新
     */
    public void updateData(List<ParkEleDiscount> list, int mode) {
        this.data = list;
        // Only mode 1 clears the selection; any other value, such as 2, keeps the codes, so items
        // still present after a refresh stay checked.
        if (mode == 1) {
            checkedCodes.clear();
        }
        notifyDataSetChanged();
    }

    public void setCheckSelectedDiscountData(List<ParkEleDiscount> selected) {
        // Replaces the current selection instead of adding to it; a null list leaves nothing
        // checked.
        checkedCodes.clear();
        if (selected != null) {
            for (ParkEleDiscount d : selected) {
                checkedCodes.add(d.getDiscountCode());
            }
        }
        notifyDataSetChanged();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_coupon_select_adapter, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_discount_name);
            holder.tvCode = (TextView) convertView.findViewById(R.id.tv_discount_code);
            holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_discount_select);
            // The holder goes under firstparm so that the secondparm tag stays free for the row's
            // data item.
            convertView.setTag(R.string.firstparm, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.firstparm);
        }
        final ParkEleDiscount discount = data.get(position);
        holder.tvName.setText(discount.getDiscountName());
        holder.tvCode.setText(discount.getDiscountCode());
        // This tag is the discount that the listener receives through the view.
        holder.cbSelect.setTag(discount);
        // The state comes from the code set, and setChecked does not fire an OnClickListener, so
        // redrawing a row never reports a change.
        holder.cbSelect.setChecked(checkedCodes.contains(discount.getDiscountCode()));
        // A click listener reacts only to user taps; by the time onClick runs the CheckBox has
        // already toggled, so isChecked holds the new state.
        holder.cbSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isChecked = ((CheckBox) v).isChecked();
                if (isChecked) {
                    checkedCodes.add(discount.getDiscountCode());
                } else {
                    checkedCodes.remove(discount.getDiscountCode());
                }
                if (listener != null) {
                    listener.onCheckChanged(v, isChecked);
                }
            }
        });
        convertView.setTag(R.string.secondparm, discount);
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvCode;
        CheckBox cbSelect;
    }
}
