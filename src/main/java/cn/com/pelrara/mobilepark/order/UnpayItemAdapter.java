/*
 * Adapts unpaid records for the selection list. UnpayRowBinder, shared with the other unpaid
 * lists, inflates or reuses a row and fills its texts; getView then shows the checkbox and wires
 * the callbacks. Checking or unchecking forwards CHECKED or UNCHECKED, and tapping the check-car
 * area forwards CHECK_CAR, each with a view whose tag holds the row's record.
 */
package cn.com.pelrara.mobilepark.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.UnpayRecord;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;

import java.math.BigDecimal;
import java.util.List;

/**
 * 补缴欠费选择列表：每行一个勾选框（勾选 8，取消 9），查看车辆 14（tag 为该欠费记录）
 */
public class UnpayItemAdapter extends BaseAdapter {
    public static final int CHECKED = 8;
    public static final int UNCHECKED = 9;
    public static final int CHECK_CAR = 14;

    private Context context;
    private List<UnpayRecord> data;
    /**
     * getView fills this with each newly inflated row's checkbox; it stays null unless a caller
     * supplies a list.
     */
    private List<CheckBox> checkBoxList;
    private OnUserClickListener onUserClickListener;
    /**
     * True by default; setting it to false hides the park-name line of every row bound afterwards.
     */
    private boolean showParkName = true;

    public UnpayItemAdapter(Context context, List<UnpayRecord> data) {
        this.context = context;
        this.data = data;
    }

    public void setUnpayRecordCheckBoxList(List<CheckBox> list) {
        this.checkBoxList = list;
    }

    public void setOnUserClickListener(OnUserClickListener listener) {
        this.onUserClickListener = listener;
    }

    public void setShowParkName(boolean showParkName) {
        this.showParkName = showParkName;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, whereas getItem reads the list directly.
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
        final UnpayRecord record = data.get(position);
        View view = UnpayRowBinder.bind(context, convertView, parent, record, showParkName);
        CheckBox cb = (CheckBox) view.findViewById(R.id.cb_unpay_select);
        cb.setVisibility(View.VISIBLE);
        cb.setOnCheckedChangeListener(null);
        // Recycled rows keep their checkbox but get the current record as tag, so handlers should
        // read the record from the tag rather than by position.
        cb.setTag(record);
        // Only newly inflated rows are added, so each checkbox appears once in the list however
        // often its row is recycled.
        if (convertView == null && checkBoxList != null) {
            checkBoxList.add(cb);
        }
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onUserClickListener != null) {
                    onUserClickListener.onUserClick(buttonView, isChecked ? CHECKED : UNCHECKED);
                }
            }
        });
        View rlCheckCar = view.findViewById(R.id.rl_check_car);
        // The check-car area carries the record as tag for the CHECK_CAR handler; the binder has
        // already shown or hidden it.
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

    /**
     * 欠费记录行（item_unpay_record）的填充，三个欠费列表共用
     */
    static class UnpayRowBinder {
        /**
         * When no view is given for reuse, this inflates item_unpay_record without attaching it to
         * the parent. It then sets all seven texts and both visibilities, so a recycled row keeps
         * none of its old record's values.
         */
        static View bind(Context context, View convertView, ViewGroup parent, UnpayRecord record, boolean showParkName) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_unpay_record, parent, false);
            }
            ((TextView) view.findViewById(R.id.tv_plate)).setText(record.getPlate());
            ((TextView) view.findViewById(R.id.tv_park)).setText(record.getParkName());
            ((TextView) view.findViewById(R.id.tv_parkingcode)).setText(record.getParkingSpaceCode());
            ((TextView) view.findViewById(R.id.tv_in_time)).setText(record.getStartTime());
            ((TextView) view.findViewById(R.id.tv_out_time)).setText(record.getEndTime());
            ((TextView) view.findViewById(R.id.tv_total)).setText(format(record.getTotal()));
            ((TextView) view.findViewById(R.id.tv_unpay)).setText(format(record.getShould()));
            LinearLayout llParkName = (LinearLayout) view.findViewById(R.id.ll_park_name);
            llParkName.setVisibility(showParkName ? View.VISIBLE : View.GONE);
            // The check-car area appears only if the record has a non-empty plate or panorama
            // image URL; null and empty both count as missing.
            boolean hasImage = (record.getPlateURL() != null && record.getPlateURL().length() > 0)
                    || (record.getPanoramaURL() != null && record.getPanoramaURL().length() > 0);
            view.findViewById(R.id.rl_check_car).setVisibility(hasImage ? View.VISIBLE : View.GONE);
            return view;
        }

        private static String format(BigDecimal value) {
            // Null shows as empty text; other values round half up to two places, so 12.345
            // becomes "12.35" and 8 becomes "8.00".
            return value == null ? "" : String.format("%s", value.setScale(2, BigDecimal.ROUND_HALF_UP));
        }
    }
}
