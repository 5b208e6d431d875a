/*
 * Lists member card rules with a checkbox each, lets only one be checked at a time, and disables
 * rules the user cannot afford. Checked state is kept in mapState, keyed by row position. A click
 * clears every entry, marks the clicked row, redraws the list and calls the listener with code 6.
 * setCurScore sets the points limit that getView checks on each bind.
 */
package cn.com.pelrara.mobilepark.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.MemberCardRule;
import cn.com.pelrara.mobilepark.park.OnUserClickListener;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 优惠券兑换
 */

public class MemberCardRuleAdapter extends BaseAdapter {
    private List<MemberCardRule> data;

    private Context context;

    /**
     * Keys are row positions as decimal strings. After any click, at most one value is true.
     */
    private HashMap<String, Boolean> mapState = new HashMap<>();
    /**
     * Starting at zero, every rule with positive points stays disabled until setCurScore is
     * called.
     */
    private BigDecimal curScore = new BigDecimal(BigInteger.ZERO);

    public MemberCardRuleAdapter(Context context, List<MemberCardRule> data) {
        this.context = context;
        this.data = data;
    }

    private OnUserClickListener onUserListener;

    public void setOnUserClickListener(OnUserClickListener listener) {
        onUserListener = listener;
    }

    private boolean isDataEmpty() {
        return data == null || data.isEmpty();
    }

    @Override
    public int getCount() {
        return isDataEmpty() ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        // On empty data this returns null rather than throwing. Otherwise, List.get throws for a
        // position out of range.
        return isDataEmpty() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private LayoutInflater inflater;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // This returns null only when data is empty, and then getCount is 0.
        if (isDataEmpty()) return null;
        final MemberCardRule bo = data.get(position);
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }

        ViewHolder holder;

        if (convertView != null) {
            // A recycled row reuses the holder stored under the firstparm tag when the row was
            // first inflated.
            holder = (ViewHolder) convertView.getTag(R.string.firstparm);
        } else {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.card_exchange_item, parent, false);
            holder.rlRule = (LinearLayout) convertView.findViewById(R.id.rl_rule);
            holder.tvCoupon = (TextView) convertView.findViewById(R.id.tv_coupon);
            holder.chkSelect = (CheckBox) convertView.findViewById(R.id.chk_coupon_check);
            convertView.setTag(R.string.firstparm, holder);
        }
        holder.tvCoupon.setText(bo.getDiscountName());
        holder.chkSelect.setTag(bo);
        // A new listener is set on each bind, so it captures this row's position and not that of
        // the row the view showed before.
        holder.chkSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 单选：先清除所有选中状态
                Iterator<String> it = mapState.keySet().iterator();
                while (it.hasNext()) {
                    String key = it.next();
                    mapState.put(key, false);
                }
                mapState.put(String.valueOf(position), true);
                notifyDataSetChanged();
                if (onUserListener != null) {
                    // The view passed on is the checkbox, whose tag holds this row's rule.
                    onUserListener.onUserClick(view, 6);
                }
            }
        });

        boolean flag = false;
        // A position never drawn before has no entry, so it is recorded as false here.
        if (mapState.get(String.valueOf(position)) != null && mapState.get(String.valueOf(position)) == true) {
            flag = true;
        } else {
            mapState.put(String.valueOf(position), false);
        }
        holder.chkSelect.setChecked(flag);
        // 积分不足时不可选
        if (bo.getPoints().compareTo(curScore) > 0) {
            holder.chkSelect.setEnabled(false);
        } else {
            holder.chkSelect.setEnabled(true);
        }
        return convertView;
    }

    public void setCurScore(BigDecimal score) {
        // No redraw happens here, so the new limit applies only at the next getView.
        curScore = score;
    }

    static class ViewHolder {
        LinearLayout rlRule;
        TextView tvCoupon;
        CheckBox chkSelect;
    }


}
