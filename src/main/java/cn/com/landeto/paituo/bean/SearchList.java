/*
 * A page of Search results together with its pagination info.
 */
package cn.com.landeto.paituo.bean;

import java.util.ArrayList;
import java.util.List;

public class SearchList {
	private PaginationInfo pageInfo;// 页面信息
	private List<Search> searches = new ArrayList<Search>();// 无 list 时 JsonParse 不调用 setSearches

	public PaginationInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PaginationInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	/**
	 * Returns the same live list; it starts as an empty ArrayList, so it is non-null unless
	 * setSearches was given null.
	 */
	public List<Search> getSearches() {
		return searches;
	}

	public void setSearches(List<Search> searches) {
		this.searches = searches;
	}
}
