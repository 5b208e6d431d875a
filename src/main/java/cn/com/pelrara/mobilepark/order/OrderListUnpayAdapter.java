package cn.com.pelrara.mobilepark.order;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.UnpayRecord;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;

import java.util.List;

/**
 * 我的账单-欠费列表。可进入多选状态：勾选 10，取消 11；单条补缴 12（tag 为记录）；
 * 点击单条 20（tag secondparm 为记录）；长按进入多选 21（tag_third 为位置）
 */
public class OrderListUnpayAdapter extends BaseAdapter {
    public static final int CHECKED = 10;
    public static final int UNCHECKED = 11;
    public static final int PAY_ONE = 12;
    public static final int CLICK_ONE = 20;
    public static final int LONG_CLICK = 21;

    private Context context;
    private List<UnpayRecord> data;
    private List<CheckBox> checkBoxList;
    private OnUserClickListener onUserClickListener;
    private boolean showCheck = false;
    /** 按位置记录勾选状态，1 为勾选 */
    public int[] checkResult = new int[0];

    public OrderListUnpayAdapter(Context context, List<UnpayRecord> data) {
        this.context = context;
        this.data = data;
        checkResult = new int[getCount()];
    }

    public void setUnpayRecordCheckBoxList(List<CheckBox> list) {
        this.checkBoxList = list;
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.onUserClickListener = listener;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
        notifyDataSetChanged();
    }

    /**
     * 多于一条欠费时才提供全选
     */
    public boolean isCanShowSelectAll() {
        return getCount() > 1;
    }

    public void rollBackState() {
        checkResult = new int[getCount()];
        notifyDataSetChanged();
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
    public void updateData(List<UnpayRecord> list, int mode) {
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
        final UnpayRecord record = data.get(position);
        View view = UnpayItemAdapter.UnpayRowBinder.bind(context, convertView, parent, record, true);
        final CheckBox cb = (CheckBox) view.findViewById(R.id.cb_unpay_select);
        if (convertView == null && checkBoxList != null) {
            checkBoxList.add(cb);
        }
        cb.setOnCheckedChangeListener(null);
        cb.setTag(record);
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
        rlCheckCar.setVisibility(View.GONE);
        view.setTag(R.string.secondparm, record);
        view.setTag(R.id.tag_third, position);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (showCheck) {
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
                return true;
            }
        });
        return view;
    }
}
