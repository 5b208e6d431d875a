/*
 * Discount ticket that extends AppParkeleDiscont with a discount ID, ticket type, price, its own
 * park ID and a checked flag. All of these are settable, so the app can build tickets and mark
 * them selected. It also adds a String form of setValidTime for day-only dates.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CardTicket extends AppParkeleDiscont implements Serializable {

	private static final long serialVersionUID = 1L;

	private int discountID;
	private int ticketType;
	private double price;
	private int parkID;
	/**
	 * checked is a plain boolean used as a selection mark and starts false.
	 */
	private boolean checked;

	public int getDiscountID() {
		return discountID;
	}

	public void setDiscountID(int discountID) {
		this.discountID = discountID;
	}

	public int getTicketType() {
		return ticketType;
	}

	public void setTicketType(int ticketType) {
		this.ticketType = ticketType;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setParkID(int parkID) {
		this.parkID = parkID;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	// Locally made tickets give the validity as "yyyy-MM-dd".
	public void setValidTime(String validTime) {
		try {
			// A new SimpleDateFormat per call means no formatter instance is shared between
			// threads. The parsed Date is the start of that day in the default time zone.
			setValidTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(validTime));
		} catch (ParseException e) {
			// The Date cast picks the inherited setValidTime(Date) overload, since a bare null
			// would match both overloads and not compile. Text that does not parse clears the
			// validity to null.
			setValidTime((Date) null);
		}
	}
}
