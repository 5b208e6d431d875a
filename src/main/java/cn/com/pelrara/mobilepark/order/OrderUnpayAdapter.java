/*
 * Holds the widget references of one unpaid-record card; the class has no behavior of its own,
 * only the nested holder whose fields a caller fills and reads.
 */
package cn.com.pelrara.mobilepark.order;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 欠费记录卡片（order_unpay_list_item）的控件集合，OrderUnPayActivity 逐条填充
 */
public class OrderUnpayAdapter {

    static class ViewHolder {
        TextView tvParkingsetCode;
        TextView tvParkName;
        TextView tvIntime;
        TextView tvOuttime;
        TextView tvStayTime;
        TextView tvTotal;
        TextView tvPaid;
        TextView tvShould;
        TextView tvPlate;
        LinearLayout ll_park_name;
        LinearLayout ll_parking_space;
        RelativeLayout rlCheckCar;
        View vCheckCar;
    }
}
