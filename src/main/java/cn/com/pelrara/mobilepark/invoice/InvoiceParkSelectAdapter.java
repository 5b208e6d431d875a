/*
 * Lists the parks that can be invoiced, one row per InvoiceParkPlates item showing the park name
 * and address. The item is also stored as the row's tag under R.string.secondparm, so a click
 * handler can read the chosen park.
 */
package cn.com.pelrara.mobilepark.invoice;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.InvoiceParkPlates;

import java.util.List;

/**
 * 临停开票：可开票停车场选择列表
 */
public class InvoiceParkSelectAdapter extends BaseAdapter {
    private Context context;
    private List<InvoiceParkPlates> data;

    public InvoiceParkSelectAdapter(Context context, List<InvoiceParkPlates> data) {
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
        // The row position doubles as the item id, since the items carry no id of their own here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_invoice_park_select_adapter, parent, false);
        }
        InvoiceParkPlates item = data.get(position);
        ((TextView) convertView.findViewById(R.id.tv_park_name)).setText(item.getParkName());
        ((TextView) convertView.findViewById(R.id.tv_park_address)).setText(item.getParkAddress());
        convertView.setTag(R.string.secondparm, item);
        return convertView;
    }
}
