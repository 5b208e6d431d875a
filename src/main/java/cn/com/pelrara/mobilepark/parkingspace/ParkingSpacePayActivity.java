package cn.com.pelrara.mobilepark.parkingspace;

import cn.com.pelrara.mobilepark.order.OrderPayActivity;

/**
 * 预订车位的停车缴费：与停车缴费（OrderPayActivity）是同一个页面，extras order（OrderBO）、type 0，
 * 可选 reservation（RentableParkingSpace）为订单所属的车位预订。
 */
public class ParkingSpacePayActivity extends OrderPayActivity {
}
