/*
 * Pairs a card code with a rule ID to mark a rule as used, and bases equality and hashing on that
 * pair so collections can find a matching entry.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class AppUsedCardRule implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cardCode;
	private int ruleID;

	public String getCardCode() {
		return cardCode;
	}

	public void setCardCode(String cardCode) {
		this.cardCode = cardCode;
	}

	public int getRuleID() {
		return ruleID;
	}

	public void setRuleID(int ruleID) {
		this.ruleID = ruleID;
	}

	// A used rule is identified by its card and rule (List.contains in CardPayActivity).
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof is false for null, so equals(null) returns false.
		if (!(o instanceof AppUsedCardRule)) {
			return false;
		}
		AppUsedCardRule other = (AppUsedCardRule) o;
		// A null cardCode equals only another null cardCode.
		return ruleID == other.ruleID
				&& (cardCode == null ? other.cardCode == null : cardCode.equals(other.cardCode));
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal objects hash alike; cardCode "A" (hash 65)
		// with ruleID 5 gives 31*65+5 = 2020, and a null code with ruleID 5 gives 5.
		return 31 * (cardCode == null ? 0 : cardCode.hashCode()) + ruleID;
	}
}
