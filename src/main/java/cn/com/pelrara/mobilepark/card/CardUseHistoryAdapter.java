/*
 * An adapter that draws member-card usage records in four row layouts, chosen by each record's
 * rule type. getItemViewType maps rule types 0 to 3 to a layout and sends any other value to the
 * coupon layout. The first time getView builds a row it inflates that layout and stores a holder
 * under one tag key; recycled rows get their holder back from that key. It then fills the holder's
 * text fields from the record and stores the record under a second tag key. The list is the
 * caller's own instance, read on each call, so the caller's changes show after
 * notifyDataSetChanged.
 */
package cn.com.pelrara.mobilepark.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppMemberCardUseRecord;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 卡使用记录Adapter
 */
public class CardUseHistoryAdapter extends BaseAdapter {
    public static final int TYPE_OPERATE = 0;
    public static final int TYPE_EXCHANGE_COUPON = 1;
    public static final int TYPE_EXCHANGE_MONEY = 2;
    public static final int TYPE_EXCHANGE_TIME = 3;
    /**
     * Must match the number of values getItemViewType can return (0 to 3), so ListView keeps a
     * separate pool of recycled rows for each layout.
     */
    public static final int TYPE_COUNT = 4;
    /**
     * Keeps at most one decimal digit and drops a trailing zero: 12.0 shows as "12" and 3.5 shows
     * as "3.5".
     */
    private DecimalFormat df = new DecimalFormat("#.#");
    /**
     * Times show to the minute in the device's default locale.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private Context context;
    /**
     * Kept by reference from the constructor, so later changes to the caller's list appear here.
     */
    private List<AppMemberCardUseRecord> data;

    public CardUseHistoryAdapter(Context context, List<AppMemberCardUseRecord> data) {
        this.context = context;
        this.data = data;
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
        // Returns null for an empty or null list instead of indexing into it.
        return isDataEmpty() ? null : data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        // This default covers rule types outside 0 to 3, so those records use the coupon layout.
        int type = TYPE_EXCHANGE_COUPON;
        if (!isDataEmpty() && position < data.size()) {
            switch (data.get(position).getRuleType()) {
                case 0:
                    type = TYPE_OPERATE;
                    break;
                case 1:
                    type = TYPE_EXCHANGE_COUPON;
                    break;
                case 2:
                    type = TYPE_EXCHANGE_MONEY;
                    break;
                case 3:
                    type = TYPE_EXCHANGE_TIME;
                    break;
            }
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getCount returns 0 in this case, so ListView does not ask for rows; the null return only
        // guards direct calls.
        if (isDataEmpty()) {
            return null;
        }
        View view = convertView;
        AppMemberCardUseRecord cardUseRecord = data.get(position);
        int type = getItemViewType(position);
        OperateViewHolder operateViewHolder = null;
        ExchangeCouponViewHolder couponViewHolder = null;
        ExchangeMoneyViewHolder moneyViewHolder = null;
        ExchangeTimeViewHolder timeViewHolder = null;
        // Recycling happens only within one view type, so a non-null convertView already carries
        // the holder for this type under firstparm.
        if (view == null) {
            if (type == TYPE_OPERATE) {
                view = LayoutInflater.from(context).inflate(R.layout.card_operate_item, parent, false);
                operateViewHolder = new OperateViewHolder();
                operateViewHolder.tvOperateType = (TextView) view.findViewById(R.id.tv_operate_type);
                operateViewHolder.tvOperateTime = (TextView) view.findViewById(R.id.tv_opetate_time);
                // The holder goes under the firstparm key and the record under secondparm, so one
                // row view carries both.
                view.setTag(R.string.firstparm, operateViewHolder);
            } else if (type == TYPE_EXCHANGE_COUPON) {
                view = LayoutInflater.from(context).inflate(R.layout.card_use_item, parent, false);
                couponViewHolder = new ExchangeCouponViewHolder();
                couponViewHolder.tvDeductionScore = (TextView) view.findViewById(R.id.tv_deduction_score);
                couponViewHolder.tvCouponType = (TextView) view.findViewById(R.id.tv_coupon_type);
                couponViewHolder.tvCouponNum = (TextView) view.findViewById(R.id.tv_coupon_num);
                couponViewHolder.tvExchangeDate = (TextView) view.findViewById(R.id.tv_exchange_date);
                view.setTag(R.string.firstparm, couponViewHolder);
            } else if (type == TYPE_EXCHANGE_MONEY) {
                view = LayoutInflater.from(context).inflate(R.layout.card_exchange_money_item, parent, false);
                moneyViewHolder = new ExchangeMoneyViewHolder();
                moneyViewHolder.tvExchangeType = (TextView) view.findViewById(R.id.tv_exchange_type);
                moneyViewHolder.tvExchangeNum = (TextView) view.findViewById(R.id.tv_exchange_num);
                moneyViewHolder.tvExchangeMoney = (TextView) view.findViewById(R.id.tv_exchange_money);
                moneyViewHolder.tvExchangeTime = (TextView) view.findViewById(R.id.tv_exchange_time);
                view.setTag(R.string.firstparm, moneyViewHolder);
            } else if (type == TYPE_EXCHANGE_TIME) {
                view = LayoutInflater.from(context).inflate(R.layout.card_exchange_time_item, parent, false);
                timeViewHolder = new ExchangeTimeViewHolder();
                timeViewHolder.tvExchangeType = (TextView) view.findViewById(R.id.tv_exchange_type);
                timeViewHolder.tvExchangeNum = (TextView) view.findViewById(R.id.tv_exchange_num);
                timeViewHolder.tvExchangeTimeNum = (TextView) view.findViewById(R.id.tv_exchange_timenum);
                timeViewHolder.tvExchangeTime = (TextView) view.findViewById(R.id.tv_exchange_time);
                view.setTag(R.string.firstparm, timeViewHolder);
            }
        } else {
            if (type == TYPE_OPERATE) {
                operateViewHolder = (OperateViewHolder) view.getTag(R.string.firstparm);
            } else if (type == TYPE_EXCHANGE_COUPON) {
                couponViewHolder = (ExchangeCouponViewHolder) view.getTag(R.string.firstparm);
            } else if (type == TYPE_EXCHANGE_MONEY) {
                moneyViewHolder = (ExchangeMoneyViewHolder) view.getTag(R.string.firstparm);
            } else if (type == TYPE_EXCHANGE_TIME) {
                timeViewHolder = (ExchangeTimeViewHolder) view.getTag(R.string.firstparm);
            }
        }
        if (type == TYPE_OPERATE) {
            if (operateViewHolder != null) {
                operateViewHolder.tvOperateType.setText(cardUseRecord.getRemark());
                operateViewHolder.tvOperateTime.setText(sdf.format(cardUseRecord.getUseTime()));
            }
        } else if (type == TYPE_EXCHANGE_COUPON) {
            if (couponViewHolder != null) {
                // Rule type 1 shows the discount name and code. The points figure uses df, so 20.0
                // shows as "20" followed by the points suffix.
                couponViewHolder.tvDeductionScore.setText(df.format(cardUseRecord.getDeductionPoints()) + "积分");
                if (cardUseRecord.getRuleType() == 1) {
                    couponViewHolder.tvCouponType.setText(cardUseRecord.getDiscountName());
                    couponViewHolder.tvCouponNum.setText(cardUseRecord.getDiscountCode());
                } else if (cardUseRecord.getRuleType() == 2) {
                    couponViewHolder.tvCouponType.setText(cardUseRecord.getRemark());
                    couponViewHolder.tvCouponNum.setText(cardUseRecord.getDiscountCode());
                }
                couponViewHolder.tvExchangeDate.setText(sdf.format(cardUseRecord.getUseTime()));
            }
        } else if (type == TYPE_EXCHANGE_MONEY) {
            if (moneyViewHolder != null) {
                // Deduction type 1 labels the amount in points and type 2 labels it in vouchers.
                // For any other value neither text view is set here.
                if (cardUseRecord.getDeductionType() == 1) {
                    moneyViewHolder.tvExchangeType.setText("抵扣积分");
                    moneyViewHolder.tvExchangeNum.setText(df.format(cardUseRecord.getDeductionPoints()) + "积分");
                } else if (cardUseRecord.getDeductionType() == 2) {
                    moneyViewHolder.tvExchangeType.setText("抵扣礼券");
                    moneyViewHolder.tvExchangeNum.setText(df.format(cardUseRecord.getDeductionPoints()) + "礼券");
                }
                // Shows the remark from its fifth character on, dropping the first four
                // characters: a remark of "abcd30" shows "30".
                moneyViewHolder.tvExchangeMoney.setText(cardUseRecord.getRemark().substring(4));
                moneyViewHolder.tvExchangeTime.setText(sdf.format(cardUseRecord.getUseTime()));
            }
        } else if (type == TYPE_EXCHANGE_TIME) {
            if (timeViewHolder != null) {
                if (cardUseRecord.getDeductionType() == 1) {
                    timeViewHolder.tvExchangeType.setText("抵扣积分");
                    timeViewHolder.tvExchangeNum.setText(df.format(cardUseRecord.getDeductionPoints()) + "积分");
                } else if (cardUseRecord.getDeductionType() == 2) {
                    timeViewHolder.tvExchangeType.setText("抵扣礼券");
                    timeViewHolder.tvExchangeNum.setText(df.format(cardUseRecord.getDeductionPoints()) + "礼券");
                }
                // Same rule as the money layout: the first four characters of the remark are
                // dropped before display.
                timeViewHolder.tvExchangeTimeNum.setText(cardUseRecord.getRemark().substring(4));
                timeViewHolder.tvExchangeTime.setText(sdf.format(cardUseRecord.getUseTime()));
            }
        }
        // The row's record is attached to the view so that click handlers can read it from the
        // view without using the position.
        view.setTag(R.string.secondparm, cardUseRecord);
        return view;
    }

    /**
     * Each holder keeps the TextViews of one layout, so findViewById runs only when a row is first
     * inflated.
     */
    static class OperateViewHolder {
        TextView tvOperateType;
        TextView tvOperateTime;
    }

    static class ExchangeCouponViewHolder {
        TextView tvDeductionScore;
        TextView tvCouponType;
        TextView tvCouponNum;
        TextView tvExchangeDate;
    }

    static class ExchangeMoneyViewHolder {
        TextView tvExchangeType;
        TextView tvExchangeNum;
        TextView tvExchangeMoney;
        TextView tvExchangeTime;
    }

    static class ExchangeTimeViewHolder {
        TextView tvExchangeType;
        TextView tvExchangeNum;
        TextView tvExchangeTimeNum;
        TextView tvExchangeTime;
    }
}
