package com.evdevik.android.taxi.passenger.entity;

/**
 * 分页类
 * The page a paged list asks for next (curPage, from 1) and its page size (rowPerPage, sent as
 * pageSize). totalPage is not told by any list answer and no caller sets it, so it stays 0.
 */
public class PageList {
	private int curPage = 1;
	private int rowPerPage;
	private int totalPage;

	public PageList(int rowPerPage) {
		this.rowPerPage = rowPerPage;
	}

	public int getCurPage() {
		return curPage;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public int getRowPerPage() {
		return rowPerPage;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
