/*
 * List adapter for the user's member cards, showing the name, park, card code and a state label.
 * Recycled rows keep a ViewHolder under tag R.string.firstparm. The bound card is stored under
 * R.string.secondparm so click code can read it back from the row view. The list is held by
 * reference, so callers edit it and then call notifyDataSetChanged.
 */
package cn.com.pelrara.mobilepark.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppUserMemberCard;

import java.util.List;

/**
 * 我的会员卡列表
 */
public class CardAdapter extends BaseAdapter {
    private List<AppUserMemberCard> data;
    private Context context;
    private LayoutInflater inflater;

    public CardAdapter(Context context, List<AppUserMemberCard> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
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
        // The inflater is created on the first getView from the constructor's context and then
        // reused.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_card_adapter, parent, false);
            holder = new ViewHolder();
            holder.tvCardName = (TextView) convertView.findViewById(R.id.tv_card_name);
            holder.tvParkName = (TextView) convertView.findViewById(R.id.tv_park_name);
            holder.tvCardCode = (TextView) convertView.findViewById(R.id.tv_card_code);
            holder.tvCardState = (TextView) convertView.findViewById(R.id.tv_card_state);
            // Keyed tags are used instead of setTag(Object) so the holder and the card can both
            // sit on the same view.
            convertView.setTag(R.string.firstparm, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.firstparm);
        }
        AppUserMemberCard card = data.get(position);
        holder.tvCardName.setText(card.getMemberCardName());
        holder.tvParkName.setText(card.getParkName());
        holder.tvCardCode.setText(card.getCardCode());
        // Order matters: enableFlag 0 wins and shows "已停用" even when useFlag is 1. Otherwise
        // useFlag 1 or 2 shows "已失效". Any other case sets empty text on purpose, so a recycled row
        // does not keep the previous card's label.
        if (card.getEnableFlag() == 0) {
            holder.tvCardState.setText("已停用");
        } else if (card.getUseFlag() == 1 || card.getUseFlag() == 2) {
            holder.tvCardState.setText("已失效");
        } else {
            holder.tvCardState.setText("");
        }
        // Refreshed on every bind because a recycled view may still carry the previous card.
        convertView.setTag(R.string.secondparm, card);
        return convertView;
    }

    static class ViewHolder {
        TextView tvCardName;
        TextView tvParkName;
        TextView tvCardCode;
        TextView tvCardState;
    }
}
