/*
 * Base for list adapters whose rows can carry a check box. It keeps the data and a per-position
 * int array, checkResult, in step, where 1 means checked. Subclasses build rows in getView and
 * call bindCheck for each box; bindCheck, setAllSelect and setCheckSelectedData write the array
 * and report through OnUserClickListener with CHECKED or UNCHECKED. updateData swaps the list and
 * rebuilds the array when asked to, or when the array's length no longer matches the row count.
 */
package cn.com.pelrara.mobilepark;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.com.pelrara.mobilepark.park.OnUserClickListener;

import java.util.List;

/**
 * 可多选的列表（可开票账单、欠费账单）：按位置记录勾选状态，勾选 10，取消 11；点击单条 20；长按 21
 */
public abstract class BaseCheckAdapter<T> extends BaseAdapter {
    public static final int CHECKED = 10;
    public static final int UNCHECKED = 11;
    public static final int CLICK_ONE = 20;
    public static final int LONG_CLICK = 21;

    protected Context context;
    protected List<T> data;
    protected OnUserClickListener onUserClickListener;
    protected boolean showCheck;
    /** 按位置记录勾选状态，1 为勾选 */
    public int[] checkResult = new int[0];

    public BaseCheckAdapter(Context context, List<T> data, boolean showCheck) {
        this.context = context;
        this.data = data;
        this.showCheck = showCheck;
        // Sized after the data is set, so there is one slot per row; a null list gives an empty
        // array.
        checkResult = new int[getCount()];
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.onUserClickListener = listener;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
        notifyDataSetChanged();
    }

    public void setAllSelect(boolean select) {
        for (int i = 0; i < checkResult.length; i++) {
            checkResult[i] = select ? 1 : 0;
        }
        notifyDataSetChanged();
        // The listener gets null as the view here, so a handler for 10 or 11 must not assume a
        // view is passed.
        if (onUserClickListener != null) {
            onUserClickListener.onUserClick(null, select ? CHECKED : UNCHECKED);
        }
    }

    public boolean isAllSelected() {
        // An empty list is never "all selected", so a select-all control stays off when there are
        // no rows.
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
            // Null, negative or past-the-end positions are ignored; the given positions only add
            // checks, and earlier checks remain.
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
    public void updateData(List<T> list, int mode) {
        this.data = list;
        // Example: with mode 0 and the same 5 rows the ticks are kept; with mode 0 and 7 rows a
        // new 7-slot array clears every tick; mode 1 always clears.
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

    /**
     * 按勾选状态显示该位置的选择框，勾选变化记入 checkResult 并通知 10/11
     */
    protected void bindCheck(CheckBox cb, final int position) {
        // The old listener is removed first because a recycled box still holds the listener for
        // its previous position; without this, setChecked would write into that position and fire
        // a false 10 or 11.
        cb.setOnCheckedChangeListener(null);
        cb.setVisibility(showCheck ? View.VISIBLE : View.GONE);
        cb.setChecked(position < checkResult.length && checkResult[position] == 1);
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Guards against a position past the array if the data changed without updateData
                // resizing it.
                if (position < checkResult.length) {
                    checkResult[position] = isChecked ? 1 : 0;
                }
                if (onUserClickListener != null) {
                    onUserClickListener.onUserClick(buttonView, isChecked ? CHECKED : UNCHECKED);
                }
            }
        });
    }
}
