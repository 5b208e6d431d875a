package cn.com.pelrara.mobilepark.invoice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.InvoiceBill;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 可开票账单列表：勾选 10，取消 11；点击单个账单 20（tag secondparm 为账单）；长按勾选 21（tag_third 为位置）
 */
public class InvoiceBillListAdapter extends BaseAdapter {
    public static final int CHECKED = 10;
    public static final int UNCHECKED = 11;
    public static final int CLICK_ONE = 20;
    public static final int LONG_CLICK = 21;

    private Context context;
    private List<InvoiceBill> data;
    private OnUserClickListener onUserClickListener;
    private boolean showCheck = true;
    private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
    /** 按位置记录勾选状态，1 为勾选 */
    public int[] checkResult = new int[0];

    public InvoiceBillListAdapter(Context context, List<InvoiceBill> data) {
        this.context = context;
        this.data = data;
        checkResult = new int[getCount()];
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.onUserClickListener = listener;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
        notifyDataSetChanged();
    }

    public boolean isCanShowSelectAll() {
        return showCheck && getCount() > 1;
    }

    public void setAllSelect(boolean select) {
        for (int i = 0; i < checkResult.length; i++) {
            checkResult[i] = select ? 1 : 0;
        }
        notifyDataSetChanged();
        if (onUserClickListener != null) {
            onUserClickListener.onUserClick(null, select ? CHECKED : UNCHECKED);
        }
    }

    public boolean isAllSelected() {
        if (checkResult.length == 0) {
            return false;
        }
        for (int r : checkResult) {
            if (r != 1) {
                return false;
            }
        }
        return true;
    }

    public void setCheckSelectedData(List<Integer> positions) {
        for (Integer p : positions) {
            if (p != null && p >= 0 && p < checkResult.length) {
                checkResult[p] = 1;
            }
        }
        notifyDataSetChanged();
        if (onUserClickListener != null) {
            onUserClickListener.onUserClick(null, CHECKED);
        }
    }

    /**
     * @param mode 1 重新加载（清空勾选）
     */
    public void updateData(List<InvoiceBill> list, int mode) {
        this.data = list;
        if (mode == 1 || checkResult.length != getCount()) {
            checkResult = new int[getCount()];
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_invoice_bill_adapter, parent, false);
        }
        InvoiceBill bill = data.get(position);
        TextView tvMonth = (TextView) convertView.findViewById(R.id.tv_bill_month);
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
        CheckBox cb = (CheckBox) convertView.findViewById(R.id.cb_bill_select);
        cb.setOnCheckedChangeListener(null);
        cb.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        cb.setChecked(position < checkResult.length && checkResult[position] == 1);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (position < checkResult.length) {
                    checkResult[position] = isChecked ? 1 : 0;
                }
                if (onUserClickListener != null) {
                    onUserClickListener.onUserClick(buttonView, isChecked ? CHECKED : UNCHECKED);
                }
            }
        });
        View row = convertView.findViewById(R.id.ll_bill_row);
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
                    return true;
                }
            });
        } else {
            row.setOnClickListener(null);
            row.setOnLongClickListener(null);
            row.setClickable(false);
            row.setLongClickable(false);
        }
        return convertView;
    }
}
