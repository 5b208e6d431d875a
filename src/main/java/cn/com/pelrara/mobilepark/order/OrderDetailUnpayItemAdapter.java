package cn.com.pelrara.mobilepark.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.UnpayRecord;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;

import java.util.List;

/**
 * 账单详情中所含欠费列表，查看车辆回调 14（tag 为该欠费记录）
 */
public class OrderDetailUnpayItemAdapter extends BaseAdapter {
    public static final int CHECK_CAR = 14;

    private Context context;
    private List<UnpayRecord> data;
    private OnUserClickListener onUserClickListener;
    private boolean showParkName = true;

    public OrderDetailUnpayItemAdapter(Context context, List<UnpayRecord> data) {
        this.context = context;
        this.data = data;
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.onUserClickListener = listener;
    }

    public void setShowParkName(boolean showParkName) {
        this.showParkName = showParkName;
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
        UnpayRecord record = data.get(position);
        View view = UnpayItemAdapter.UnpayRowBinder.bind(context, convertView, parent, record, showParkName);
        view.findViewById(R.id.cb_unpay_select).setVisibility(View.GONE);
        View rlCheckCar = view.findViewById(R.id.rl_check_car);
        rlCheckCar.setTag(record);
        rlCheckCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onUserClickListener != null) {
                    onUserClickListener.onUserClick(v, CHECK_CAR);
                }
            }
        });
        return view;
    }
}
