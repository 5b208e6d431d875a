/*
 * List adapter for wallet balance changes, showing a title, a formatted time and a signed amount
 * for each BalanceChangeBO. It uses keyed-tag ViewHolder recycling and stores the item under
 * R.string.secondparm.
 */
package cn.com.pelrara.mobilepark.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.BalanceChangeBO;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 钱包余额变动列表
 */
public class WalletItemAdapter extends BaseAdapter {
    private List<BalanceChangeBO> data;
    private Context context;
    private LayoutInflater inflater;
    /**
     * "#0.00" always prints two decimals: -3.5 shows as "-3.50" and 12 as "12.00".
     */
    private DecimalFormat df = new DecimalFormat("#0.00");
    /**
     * One formatter per adapter. SimpleDateFormat is not thread-safe, so keep its use to getView.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public WalletItemAdapter(Context context, List<BalanceChangeBO> data) {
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
            convertView = inflater.inflate(R.layout.item_wallet_item_adapter, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_change_title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_change_time);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_change_money);
            convertView.setTag(R.string.firstparm, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.firstparm);
        }
        BalanceChangeBO bo = data.get(position);
        // type 1 余额变动，2 账单
        if (bo.getType() == 2) {
            // A null park name becomes "", and a non-null plate is appended after a space. The
            // result is trimmed and falls back to "账单支付" when empty. For example, null park and
            // plate "A123" give "A123"; both null give "账单支付".
            String title = bo.getParkName() == null ? "" : bo.getParkName();
            if (bo.getPlate() != null) {
                title = title + " " + bo.getPlate();
            }
            holder.tvTitle.setText(title.trim().length() == 0 ? "账单支付" : title.trim());
        } else {
            // Any type other than 2 is labelled as a balance change.
            holder.tvTitle.setText("余额变动");
        }
        // A null bill time shows as empty text, which also clears a recycled row.
        holder.tvTime.setText(bo.getBillTime() == null ? "" : format.format(bo.getBillTime()));
        double change = bo.getChangeBalance();
        // Only positive amounts get a "+"; negative ones keep DecimalFormat's "-", and zero shows
        // "0.00" with no sign. For example, 12.5 gives "+12.50".
        holder.tvMoney.setText((change > 0 ? "+" : "") + df.format(change));
        convertView.setTag(R.string.secondparm, bo);
        return convertView;
    }

    static class ViewHolder {
        TextView tvTitle;
        TextView tvTime;
        TextView tvMoney;
    }
}
