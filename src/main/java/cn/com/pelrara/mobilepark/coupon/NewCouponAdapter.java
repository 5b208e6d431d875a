/*
 * Renders a list of AppParkeleDiscont coupons, each with its name, park, plate and an expiry line.
 * Row views are reused through a ViewHolder kept under the R.string.firstparm tag, and the coupon
 * itself goes under R.string.secondparm for click handlers.
 */
package cn.com.pelrara.mobilepark.coupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppParkeleDiscont;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 停车券列表
 */
public class NewCouponAdapter extends BaseAdapter {
    private List<AppParkeleDiscont> data;
    private Context context;
    private LayoutInflater inflater;
    /**
     * One formatter serves the whole adapter and gives minute precision in 24-hour time; it is
     * used only from getView.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public NewCouponAdapter(Context context, List<AppParkeleDiscont> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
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
            convertView = inflater.inflate(R.layout.item_new_coupon_adapter, parent, false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_coupon_name);
            holder.tvPark = (TextView) convertView.findViewById(R.id.tv_park_name);
            holder.tvPlate = (TextView) convertView.findViewById(R.id.tv_plate);
            holder.tvValidTime = (TextView) convertView.findViewById(R.id.tv_valid_time);
            convertView.setTag(R.string.firstparm, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.string.firstparm);
        }
        AppParkeleDiscont coupon = data.get(position);
        holder.tvName.setText(coupon.getDiscountName());
        holder.tvPark.setText(coupon.getParkName());
        // A null plate is shown as "" so that a recycled row does not keep the previous coupon's
        // plate.
        holder.tvPlate.setText(coupon.getPlate() == null ? "" : coupon.getPlate());
        // Both branches set the text, so a recycled row never shows an old expiry; a null valid
        // time leaves the line blank.
        if (coupon.getValidTime() != null) {
            holder.tvValidTime.setText("有效期至 " + format.format(coupon.getValidTime()));
        } else {
            holder.tvValidTime.setText("");
        }
        convertView.setTag(R.string.secondparm, coupon);
        return convertView;
    }

    static class ViewHolder {
        TextView tvName;
        TextView tvPark;
        TextView tvPlate;
        TextView tvValidTime;
    }
}
