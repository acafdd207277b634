/*
 * Pairs one page of Smessage entries with PaginationInfo; getList hands back the stored list
 * itself.
 */
package cn.com.landeto.paituo.bean;

import java.util.List;

public class SystemMessage {
	
	private List<Smessage> list;
	private PaginationInfo pageInfo;// 页面信息
	public List<Smessage> getList() {
		return list;
	}
	public void setList(List<Smessage> list) {
		this.list = list;
	}
	public PaginationInfo getPageInfo() {
		return pageInfo;
	}
	public void setPageInfo(PaginationInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
}
