/*
 * A user's member card: card code, two card IDs, names, park, phone, use and rule descriptions,
 * two point balances and the card's list of AppMemberCardRule entries, with enable and use flags.
 * No setters exist, so every field comes from deserialization or reflection. The rule list and
 * both BigDecimal balances are null when the source omits them.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

public class AppUserMemberCard implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cardCode;
	private int memberCardID;
	private int appMemberCardID;
	private String memberCardName;
	private String parkName;
	private String phone;
	private String useDesc;
	private String ruleDesc;
	/**
	 * memberPoints and couponPoints are BigDecimal, so balances keep exact decimal digits. Compare
	 * them with compareTo, since equals also checks scale: 1.0 and 1.00 are not equal under
	 * equals.
	 */
	private BigDecimal memberPoints;
	private BigDecimal couponPoints;
	private List<AppMemberCardRule> memberCardRules;
	private int enableFlag;
	private int useFlag;
	private int parkID;

	public String getCardCode() {
		return cardCode;
	}

	public int getMemberCardID() {
		return memberCardID;
	}

	public int getAppMemberCardID() {
		return appMemberCardID;
	}

	public String getMemberCardName() {
		return memberCardName;
	}

	public String getParkName() {
		return parkName;
	}

	public String getPhone() {
		return phone;
	}

	public String getUseDesc() {
		return useDesc;
	}

	public String getRuleDesc() {
		return ruleDesc;
	}

	public BigDecimal getMemberPoints() {
		return memberPoints;
	}

	public BigDecimal getCouponPoints() {
		return couponPoints;
	}

	public List<AppMemberCardRule> getMemberCardRules() {
		return memberCardRules;
	}

	public int getEnableFlag() {
		return enableFlag;
	}

	public int getUseFlag() {
		return useFlag;
	}

	public int getParkID() {
		return parkID;
	}
}
