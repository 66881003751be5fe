/*
 * Carries paging input and a form token; init() clamps the page once the total row count is known.
 */
package net.calnevik.core.dto;

import javax.servlet.http.HttpServletRequest;

import net.calnevik.core.base.util.FormTokenUtil;

/**
 * 分页及表单标志传递对象
 */
public class PagerDTO {
	/** 当前页，从1开始 */
	private int pageNo = 1;
	/** 每页条数 */
	private int perPage = 10;
	/** 表单隐藏域中的标志 */
	private String formToken;

	/**
	 * 按总条数修正当前页，使其落在1到总页数之间
	 */
	public void init(long totalCount) {
		// Ceiling division: 25 rows at 10 per page give 3 pages, so a requested page 5 becomes 3.
		long pageCount = (totalCount + perPage - 1) / perPage;
		if (pageNo > pageCount) {
			pageNo = (int) pageCount;
		}
		// Checked after the upper clamp: 0 rows give 0 pages, and this raises the page back to 1.
		if (pageNo < 1) {
			pageNo = 1;
		}
	}

	/**
	 * 生成新的表单标志
	 */
	public void setFormTokenCode(HttpServletRequest request) {
		this.formToken = FormTokenUtil.generateToken(request);
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPerPage() {
		return perPage;
	}

	public void setPerPage(int perPage) {
		this.perPage = perPage;
	}

	public String getFormToken() {
		return formToken;
	}

	public void setFormToken(String formToken) {
		this.formToken = formToken;
	}
}
