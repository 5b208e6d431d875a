/*
 * Paging state with current and total page. Only getters exist, so both fields stay 0 unless they
 * are filled reflectively, such as by deserialization.
 */
package cn.com.pelrara.mobilepark.bo;

import java.io.Serializable;

public class PageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int currentPage;
	private int totalPage;

	public int getCurrentPage() {
		return currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
