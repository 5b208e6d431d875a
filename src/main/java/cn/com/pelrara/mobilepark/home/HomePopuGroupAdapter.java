package cn.com.pelrara.mobilepark.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.FuncPopupBO;

/**
 * 首页“更多”弹窗的功能列表：每行一个图标和功能名称
 */
public class HomePopuGroupAdapter extends BaseAdapter {
    private Context context;
    private List<FuncPopupBO> list;

    public HomePopuGroupAdapter(Context context, List<FuncPopupBO> list) {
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.home_popu_group_adapter, parent, false);
            holder = new ViewHolder();
            holder.iv_func = (ImageView) convertView.findViewById(R.id.iv_func);
            holder.tv_func = (TextView) convertView.findViewById(R.id.tv_func);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        FuncPopupBO bo = list.get(position);
        holder.iv_func.setImageResource(bo.getResID());
        holder.tv_func.setText(bo.getDisplay());
        return convertView;
    }

    static class ViewHolder {
        ImageView iv_func;
        TextView tv_func;
    }
}
