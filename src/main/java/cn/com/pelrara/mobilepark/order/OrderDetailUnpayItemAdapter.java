/*
 * Shows the same unpaid-record rows as UnpayItemAdapter, with its listeners and check-car
 * callback, but hides each row's checkbox.
 */
package cn.com.pelrara.mobilepark.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.UnpayRecord;

import java.util.List;

/**
 * 账单详情中所含欠费列表：与 UnpayItemAdapter 相同但不显示勾选框，查看车辆回调 14（tag 为该欠费记录）
 */
public class OrderDetailUnpayItemAdapter extends UnpayItemAdapter {

    public OrderDetailUnpayItemAdapter(Context context, List<UnpayRecord> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // This must run on every call, because the parent getView sets the checkbox back to
        // VISIBLE each time.
        view.findViewById(R.id.cb_unpay_select).setVisibility(View.GONE);
        return view;
    }
}
