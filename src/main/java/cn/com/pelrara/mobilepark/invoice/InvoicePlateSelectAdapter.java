/*
 * Lists plate numbers as one text row each. Each plate string is also stored as the row's tag
 * under R.string.secondparm, so a click handler can read the chosen plate.
 */
package cn.com.pelrara.mobilepark.invoice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.R;

import java.util.List;

/**
 * 临停开票：所选停车场下的车牌选择列表
 */
public class InvoicePlateSelectAdapter extends BaseAdapter {
    private Context context;
    private List<String> data;

    public InvoicePlateSelectAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty and shows no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_invoice_plate_select_adapter, parent, false);
        }
        String plate = data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_plate)).setText(plate);
        convertView.setTag(R.string.secondparm, plate);
        return convertView;
    }
}
