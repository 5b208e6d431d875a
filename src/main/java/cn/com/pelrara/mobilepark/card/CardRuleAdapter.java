/*
 * List adapter for member-card deduction rules. Each row shows one sentence built from the rule's
 * points, deduction type, value and rule type. It uses the same keyed-tag ViewHolder recycling as
 * the other adapters and keeps the rule under R.string.secondparm.
 */
package cn.com.pelrara.mobilepark.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppMemberCardRule;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 会员卡礼券/积分动态规则列表
 */
public class CardRuleAdapter extends BaseAdapter {
    private ArrayList<AppMemberCardRule> data;
    private Context context;
    private LayoutInflater inflater;
    /**
     * "#0.##" drops trailing zeros and keeps at most two decimals: 5.0 gives "5", 2.5 gives "2.5"
     * and 3.456 gives "3.46".
     */
    private DecimalFormat df = new DecimalFormat("#0.##");

    public CardRuleAdapter(Context context, ArrayList<AppMemberCardRule> data) {
        this.context = context;
        this.data = data;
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
            convertView = inflater.inflate(R.layout.item_card_rule_adapter, parent, false);
            holder = new ViewHolder();
            holder.tvRule = (TextView) convertView.findViewById(R.id.tv_rule_desc);
            convertView.setTag(R.string.firstparm, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.firstparm);
        }
        AppMemberCardRule rule = data.get(position);
        // 1 积分 2 礼券；ruleType 3 为抵扣时长
        String pointName = rule.getDeductionType() == 2 ? "礼券" : "积分";
        // Any deductionType other than 2 is treated as points. Only ruleType 3 uses minutes; every
        // other type uses yuan.
        String unit = rule.getRuleType() == 3 ? "分钟" : "元";
        // Example: points 100, deductionType 1, value 5.0 and ruleType 1 give "使用100积分抵5元". With
        // deductionType 2, ruleType 3 and value 30 it gives "使用100礼券抵30分钟".
        holder.tvRule.setText(String.format("使用%s%s抵%s%s", df.format(rule.getPoints()), pointName,
                df.format(rule.getValue()), unit));
        convertView.setTag(R.string.secondparm, rule);
        return convertView;
    }

    static class ViewHolder {
        TextView tvRule;
    }
}
