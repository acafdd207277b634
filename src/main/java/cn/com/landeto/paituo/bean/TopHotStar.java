/*
 * Pairs one page of TopHotStarItem entries with PaginationInfo; getList returns the stored list
 * itself and is null before setList.
 */
package cn.com.landeto.paituo.bean;

import java.util.List;

public class TopHotStar {
	private PaginationInfo pageInfo;

	private List<TopHotStarItem> list;

	public PaginationInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PaginationInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public List<TopHotStarItem> getList() {
		return list;
	}

	public void setList(List<TopHotStarItem> list) {
		this.list = list;
	}

	
}
