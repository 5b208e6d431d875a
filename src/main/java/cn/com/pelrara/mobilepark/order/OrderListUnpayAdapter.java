/*
 * Adapts the unpaid records of the bill list, filling rows through UnpayItemAdapter.UnpayRowBinder
 * and adding the multi-select state of BaseCheckAdapter. In normal mode a row tap forwards
 * CLICK_ONE and the per-row pay button forwards PAY_ONE. In select mode the pay button is hidden
 * and a row tap toggles that row's checkbox. A long press always forwards LONG_CLICK, and
 * rollBackState clears every selection.
 */
package cn.com.pelrara.mobilepark.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.com.pelrara.mobilepark.BaseCheckAdapter;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.UnpayRecord;

import java.util.List;

/**
 * 我的账单-欠费列表。可进入多选状态：勾选 10，取消 11；单条补缴 12（tag 为记录）；
 * 点击单条 20（tag secondparm 为记录）；长按进入多选 21（tag_third 为位置）
 */
public class OrderListUnpayAdapter extends BaseCheckAdapter<UnpayRecord> {
    public static final int PAY_ONE = 12;

    /**
     * getView fills this with the checkbox of each newly inflated row, once. Recycled rows keep
     * their entry while the checkbox tag is rebound to the current record.
     */
    private List<CheckBox> checkBoxList;

    public OrderListUnpayAdapter(Context context, List<UnpayRecord> data) {
        super(context, data, false);
    }

    public void setUnpayRecordCheckBoxList(List<CheckBox> list) {
        this.checkBoxList = list;
    }

    /**
     * 多于一条欠费时才提供全选
     */
    public boolean isCanShowSelectAll() {
        return getCount() > 1;
    }

    public void rollBackState() {
        // A fresh int array is all zeros, so every row returns to unchecked before the list
        // redraws.
        checkResult = new int[getCount()];
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final UnpayRecord record = data.get(position);
        View view = UnpayItemAdapter.UnpayRowBinder.bind(context, convertView, parent, record, true);
        final CheckBox cb = (CheckBox) view.findViewById(R.id.cb_unpay_select);
        if (convertView == null && checkBoxList != null) {
            checkBoxList.add(cb);
        }
        cb.setTag(record);
        bindCheck(cb, position);
        View tvPayOne = view.findViewById(R.id.tv_pay_one);
        tvPayOne.setVisibility(showCheck ? View.GONE : View.VISIBLE);
        tvPayOne.setTag(record);
        tvPayOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onUserClickListener != null) {
                    onUserClickListener.onUserClick(v, PAY_ONE);
                }
            }
        });
        View rlCheckCar = view.findViewById(R.id.rl_check_car);
        // The binder may have made the check-car area visible, but this list never offers it.
        rlCheckCar.setVisibility(View.GONE);
        view.setTag(R.string.secondparm, record);
        view.setTag(R.id.tag_third, position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showCheck) {
                    // In select mode a row tap toggles the checkbox instead of opening the record.
                    cb.setChecked(!cb.isChecked());
                } else if (onUserClickListener != null) {
                    onUserClickListener.onUserClick(v, CLICK_ONE);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onUserClickListener != null) {
                    onUserClickListener.onUserClick(v, LONG_CLICK);
                }
                // Returning true consumes the press, so no ordinary click follows the long press.
                return true;
            }
        });
        return view;
    }
}
