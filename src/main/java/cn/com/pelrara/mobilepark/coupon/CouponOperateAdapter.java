/*
 * Backs a list of operation items, each an AppAuthPopupBO drawn as an optional icon plus its
 * display text. Each row view carries its item under the R.string.secondparm tag, so a click
 * handler can recover the chosen item from the view.
 */
package cn.com.pelrara.mobilepark.coupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppAuthPopupBO;

import java.util.ArrayList;

/**
 * 停车券详情的操作菜单（转赠/转借/归还/更换车牌）
 */
public class CouponOperateAdapter extends BaseAdapter {
    private ArrayList<AppAuthPopupBO> data;
    private Context context;
    private LayoutInflater inflater;

    public CouponOperateAdapter(Context context, ArrayList<AppAuthPopupBO> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, so getView is not asked for any row.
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
        // The inflater is created lazily when the first row is drawn.
        if (inflater == null) {
            inflater = LayoutInflater.from(context);
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_coupon_operate_adapter, parent, false);
        }
        AppAuthPopupBO bo = data.get(position);
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_operate_icon);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_operate_name);
        // An item whose resource ID is 0 leaves the ImageView untouched.
        if (bo.getResID() != 0) {
            ivIcon.setImageResource(bo.getResID());
        }
        tvName.setText(bo.getDisplay());
        // Tagging the row with its item lets an item-click handler read the item straight from the
        // view.
        convertView.setTag(R.string.secondparm, bo);
        return convertView;
    }
}
