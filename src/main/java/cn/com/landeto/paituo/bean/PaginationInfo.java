/*
 * Paging numbers for one result page; Serializable so the object can travel inside AlbumPic
 * extras.
 */
package cn.com.landeto.paituo.bean;

import java.io.Serializable;

public class PaginationInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int count;// 条数
	/**
	 * Zenvatra requests further pages only while its current page is below this value; e.g. a
	 * total of 3 allows pages 2 and 3 after page 1.
	 */
	private int total;// 总页数
	private int current;// 当前页
	private int perPage;// 每页条数

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public void setPerPage(int perPage) {
		this.perPage = perPage;
	}
}
