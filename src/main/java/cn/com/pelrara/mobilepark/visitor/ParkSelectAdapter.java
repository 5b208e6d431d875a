/*
 * Shows one row per ParkBO with its name and address. Recycled rows are reused without a holder,
 * so both text views are looked up again on each bind.
 */
package cn.com.pelrara.mobilepark.visitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.ParkBO;

/**
 * 访客登记选择停车场的列表。每行的 ParkBO 放在 tag R.string.secondparm 下，点击时读出。
 */
public class ParkSelectAdapter extends BaseAdapter {
    private Context context;
    /**
     * May be null; getCount then reports zero rows.
     */
    private ArrayList<ParkBO> parks;

    public ParkSelectAdapter(Context context, ArrayList<ParkBO> parks) {
        this.context = context;
        this.parks = parks;
    }

    @Override
    public int getCount() {
        return parks == null ? 0 : parks.size();
    }

    @Override
    public Object getItem(int position) {
        return parks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_park_select_adapter, null);
        }
        ParkBO park = parks.get(position);
        ((TextView) convertView.findViewById(R.id.tv_park_select_name)).setText(park.getParkName());
        ((TextView) convertView.findViewById(R.id.tv_park_select_address)).setText(park.getAddress());
        // The tag is set on every bind, not only at inflation, so a recycled row always refers to
        // the park it now shows.
        convertView.setTag(R.string.secondparm, park);
        return convertView;
    }
}
