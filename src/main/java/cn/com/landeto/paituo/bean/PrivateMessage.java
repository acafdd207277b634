/*
 * Pairs one page of Pmessage entries with PaginationInfo; both fields stay null until their
 * setters run.
 */
package cn.com.landeto.paituo.bean;

import java.util.List;

public class PrivateMessage {

	/**
	 * 私信
	 */
	
	private PaginationInfo pageInfo;// 页面信息
	private List<Pmessage> list;

	public PaginationInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PaginationInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public List<Pmessage> getList() {
		return list;
	}

	public void setList(List<Pmessage> list) {
		this.list = list;
	}

}
