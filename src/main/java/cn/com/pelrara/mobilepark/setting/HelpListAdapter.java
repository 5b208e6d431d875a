/*
 * Adapts a list of RequestReply records to list rows, one request per row with plate, creation
 * time, park, content and a reply line. getView reuses rows through a ViewHolder kept in the view
 * tag and formats both times as yyyy-MM-dd HH:mm with StringUtil.
 */
package cn.com.pelrara.mobilepark.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.RequestReply;
import cn.com.pelrara.util.StringUtil;

/**
 * 求助/投诉历史记录：每行一条请求和客服的回复
 */
public class HelpListAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null; getCount then reports zero rows.
     */
    private List<RequestReply> list;

    public HelpListAdapter(Context context, List<RequestReply> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view whose tag is not a ViewHolder is not reused, so a fresh row is inflated
        // for it.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_help_list_adapter, null);
            holder = new ViewHolder();
            holder.tvPlate = (TextView) convertView.findViewById(R.id.tv_help_plate);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tv_help_time);
            holder.tvPark = (TextView) convertView.findViewById(R.id.tv_help_park);
            holder.tvContent = (TextView) convertView.findViewById(R.id.tv_help_content);
            holder.tvReply = (TextView) convertView.findViewById(R.id.tv_help_reply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        RequestReply item = list.get(position);
        holder.tvPlate.setText(item.getPlate());
        // A missing creation time shows as empty text instead of being formatted.
        holder.tvTime.setText(item.getCreateTime() == null ? "" : StringUtil.formatDate(item.getCreateTime(), "yyyy-MM-dd HH:mm"));
        holder.tvPark.setText(item.getParkName());
        holder.tvContent.setText(item.getContent());
        // A null or empty reply shows the waiting notice; otherwise the reply follows the label,
        // with its time added in full-width brackets only when a reply time exists.
        if (item.getReply() == null || item.getReply().length() == 0) {
            holder.tvReply.setText("客服回复：等待处理");
        } else {
            holder.tvReply.setText("客服回复：" + item.getReply()
                    + (item.getReplyTime() == null ? "" : "（" + StringUtil.formatDate(item.getReplyTime(), "yyyy-MM-dd HH:mm") + "）"));
        }
        return convertView;
    }

    /**
     * Holds the five text views found once at inflation, so rebinding a row skips findViewById.
     */
    static class ViewHolder {
        TextView tvPlate;
        TextView tvTime;
        TextView tvPark;
        TextView tvContent;
        TextView tvReply;
    }
}
