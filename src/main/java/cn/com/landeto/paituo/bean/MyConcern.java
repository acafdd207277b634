/*
 * Pairs a list of MyConcernList entries with PaginationInfo, both null until set.
 */
package cn.com.landeto.paituo.bean;

import java.util.List;

public class MyConcern {
	private List<MyConcernList> MyConcernLists;
	private PaginationInfo pageInfo;
	public PaginationInfo getPageInfo() {
		return pageInfo;
	}
	public void setPageInfo(PaginationInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
	public List<MyConcernList> getMyConcernLists() {
		return MyConcernLists;
	}
	public void setMyConcernLists(List<MyConcernList> myConcernLists) {
		MyConcernLists = myConcernLists;
	}
	/**
	 * Embeds the list's own toString, so each MyConcernList entry prints its full field dump here.
	 */
	@Override
	public String toString() {
		return "MyConcern [MyConcernLists=" + MyConcernLists + ", pageInfo="
				+ pageInfo + "]";
	}
	

}
