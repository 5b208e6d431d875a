/*
 * Covers the renter's side of a park's spaces through shared helpers. pick opens the space list
 * for one rent type and returns the space that its single row passes on. submit opens that space's
 * detail and presses submit once the user's car has loaded. The short-rent test follows the
 * reservation to MyParkSpaceActivity and on to the pay intent for a parked car. The long-rent test
 * follows the fee payment until it stops at the signature check, then opens the resulting bill in
 * two ways.
 */
package cn.com.pelrara.mobilepark.parkingspace;

import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.rows;
import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.text;
import static cn.com.pelrara.mobilepark.ParkSpaceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

import cn.com.pelrara.mobilepark.ParkSpaceTestSupport;
import cn.com.pelrara.mobilepark.R;
import cn.com.pelrara.mobilepark.bo.AppBill;
import cn.com.pelrara.mobilepark.bo.LongRentFee;
import cn.com.pelrara.mobilepark.bo.RentableParkingSpace;
import cn.com.pelrara.mobilepark.person.MyParkSpaceActivity;
import stubserver.Store;
import stubserver.StubServer;

/**
 * A park's rentable spaces; reserve one for a car; long-rent one, whose fee
 * payment ends at the payment signature check; the space's bill.
 */
@RunWith(RobolectricTestRunner.class)
public class ReserveSpaceTest {
    private ParkSpaceTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new ParkSpaceTestSupport().start();
        support.login();
    }

    @After
    public void tearDown() {
        support.stop();
    }

    private RentableParkingSpace pick(int rentType) throws Exception {
        // The list is filtered by rentType, and each test seeds at most one offer of the requested
        // type, so exactly one row must show. The tapped row's space comes back as the "data"
        // extra of the started detail intent.
        final ParkingSpaceListActivity list = Robolectric.buildActivity(ParkingSpaceListActivity.class,
                new Intent().putExtra("parkID", ParkSpaceTestSupport.PARK_ID).putExtra("rentType", rentType)).setup().get();
        final ListView spaces = (ListView) list.findViewById(R.id.xListView);
        waitFor(() -> rows(spaces).getCount() == 1);
        spaces.performItemClick(rows(spaces).getView(0, null, spaces), 1, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ParkingSpaceDetaiForZActivity.class.getName(), next.getComponent().getClassName());
        return (RentableParkingSpace) next.getSerializableExtra("data");
    }

    private ParkingSpaceDetaiForZActivity submit(RentableParkingSpace space, int rentType) throws Exception {
        final ParkingSpaceDetaiForZActivity detail = Robolectric.buildActivity(ParkingSpaceDetaiForZActivity.class,
                new Intent().putExtra("data", space).putExtra("rentType", rentType)).setup().get();
        final LinearLayout cars = (LinearLayout) detail.findViewById(R.id.ll_parking_space_cars);
        // Submit is pressed only after the car list has its one child, the logged-in user's car,
        // so the reservation is made for PLATE.
        waitFor(() -> cars.getChildCount() == 1);
        detail.findViewById(R.id.btn_submit).performClick();
        return detail;
    }

    private static android.view.View operate(LinearLayout rows) {
        // Returns the first btn_operate among the rows, or null while none is drawn, so waitFor
        // can poll it.
        for (int i = 0; i < rows.getChildCount(); i++) {
            android.view.View v = rows.getChildAt(i).findViewById(R.id.btn_operate);
            if (v != null) {
                return v;
            }
        }
        return null;
    }

    @Test
    public void reserveASpaceForMyCar() throws Exception {
        // One offer of each rent type; pick(0) must skip the type 1 offer and return B1-021.
        Store.Rent rent = support.rent(0, "B1-021", 6);
        support.rent(1, "B1-100", 300);
        RentableParkingSpace space = pick(0);
        assertEquals("B1-021", space.getParkingSpaceCode());

        final ParkingSpaceDetaiForZActivity detail = submit(space, 0);
        // The single reservation points at the type 0 offer, carries the plate and has state 3.
        // The long-rent test finds state 1 right after submit instead.
        waitFor(() -> support.store.reservations.size() == 1);
        Store.Reservation r = support.store.reservations.get(0);
        assertEquals(rent.rentID, r.rentID);
        assertEquals(ParkSpaceTestSupport.PLATE, r.plate);
        assertEquals(3, r.state);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(MyParkSpaceActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        // the car parks in the reserved space: paying its open order opens the space's pay screen with the space
        Store.ParkingRecord parked = new Store.ParkingRecord();
        parked.orderCode = "TC" + support.store.nextID();
        parked.plate = ParkSpaceTestSupport.PLATE;
        parked.parkID = ParkSpaceTestSupport.PARK_ID;
        parked.parkName = ParkSpaceTestSupport.PARK_NAME;
        parked.inTime = new java.util.Date(System.currentTimeMillis() - 30 * 60000L);
        parked.pricePerHour = new java.math.BigDecimal("5");
        support.store.parkingRecords.add(parked);
        // The reservation gets an entry record ID. With that ID and the open record for the plate
        // that began 30 minutes ago, MyParkSpaceActivity draws the operate button polled below.
        r.enterRecordID = support.store.nextID();
        final MyParkSpaceActivity my = Robolectric.buildActivity(MyParkSpaceActivity.class).setup().get();
        final LinearLayout reserved = (LinearLayout) my.findViewById(R.id.ll_parkspace_rentInfo);
        waitFor(() -> operate(reserved) != null);
        operate(reserved).performClick();
        waitFor(() -> shadowOf(my).peekNextStartedActivity() != null);
        Intent pay = shadowOf(my).getNextStartedActivity();
        // The operate button opens ParkingSpacePayActivity with the reserved space as its
        // reservation extra.
        assertEquals(ParkingSpacePayActivity.class.getName(), pay.getComponent().getClassName());
        RentableParkingSpace reservedSpace = (RentableParkingSpace) pay.getSerializableExtra("reservation");
        assertNotNull(reservedSpace);
        assertEquals("B1-021", reservedSpace.getParkingSpaceCode());
    }

    @Test
    public void longRentEndsAtThePaymentCheck() throws Exception {
        // One type 1 offer at 300, the fee the long pay screen must carry as unitFee.
        Store.Rent rent = support.rent(1, "B1-100", 300);
        RentableParkingSpace space = pick(1);
        final ParkingSpaceDetaiForZActivity detail = submit(space, 1);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent pay = shadowOf(detail).getNextStartedActivity();
        assertEquals(ParkingSpaceLongPayActivity.class.getName(), pay.getComponent().getClassName());
        LongRentFee fee = (LongRentFee) pay.getSerializableExtra("longRent");
        assertEquals(300.0, fee.getUnitFee(), 0.001);
        // A long-rent submit leaves the reservation at state 1, unlike the short reservation's
        // state 3.
        assertEquals(1, support.store.reservations.get(0).state);

        // support.open builds the pay screen from the captured intent; cb_zfb is ticked before pay
        // is pressed, and the signature-check toast marks where payment stops.
        ParkingSpaceLongPayActivity longPay = support.open(ParkingSpaceLongPayActivity.class, pay);
        ((android.widget.CheckBox) longPay.findViewById(R.id.cb_zfb)).setChecked(true);
        longPay.findViewById(R.id.tv_right_button).performClick();
        waitFor(() -> "验签错误".equals(ShadowToast.getTextOfLatestToast()));
        // The bill is found by "S" followed by the reservation's appBillID, and it stays at status
        // 1 because the payment never completed.
        final Store.Bill bill = support.store.billByCode("S" + support.store.reservations.get(0).appBillID);
        assertNotNull(bill);
        assertEquals(1, bill.status);

        // the space's bill with its reservation
        AppBill bo = StubServer.GSON.fromJson(StubServer.GSON.toJson(bill), AppBill.class);
        // With showType 0 the screen reads the bill and the space from its extras, so the code and
        // space are asserted at once.
        ParkingSpaceOrderDetailActivity billView = support.open(ParkingSpaceOrderDetailActivity.class,
                new Intent().putExtra("showType", 0).putExtra("bill", bo).putExtra("reservation", space));
        assertEquals(bill.appBillCode, text(billView, R.id.tvOrderCode));
        assertEquals("B1-100", text(billView, R.id.tvSpaceCode));

        // the same bill opened by its code, as after a payment: the server answers its space too
        final ParkingSpaceOrderDetailActivity byCode = support.open(ParkingSpaceOrderDetailActivity.class,
                new Intent().putExtra("showType", 1).putExtra("orderCode", bill.appBillCode));
        // With showType 1 only the code is passed, so each field waits for the server's answer,
        // which also carries the space.
        waitFor(() -> bill.appBillCode.equals(text(byCode, R.id.tvOrderCode)));
        waitFor(() -> "B1-100".equals(text(byCode, R.id.tvSpaceCode)) && text(byCode, R.id.tv_time).startsWith("车位已成功锁定"));
        // The price is the offer's 300 shown with two decimals and a per-month suffix. Both times
        // are shown to the minute: the start from the reservation's creation time and the end from
        // the offer's longRentEndTime.
        assertEquals("300.00元/月", text(byCode, R.id.tvSpacePrice));
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        assertEquals(minutes.format(support.store.reservations.get(0).createTime), text(byCode, R.id.tvLongRentStartTime));
        assertEquals(minutes.format(rent.longRentEndTime), text(byCode, R.id.tvLongRentEndTime));
    }
}
