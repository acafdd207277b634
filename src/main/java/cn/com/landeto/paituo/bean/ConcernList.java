/*
 * A page of Concern entries together with its pagination info.
 */
package cn.com.landeto.paituo.bean;

import java.util.List;

public class ConcernList {
	private PaginationInfo pageInfo;// 页面信息
	/**
	 * Unlike CommentList there is no default, so getConcerns returns null until setConcerns is
	 * called.
	 */
	private List<Concern> concerns;

	public PaginationInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PaginationInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public List<Concern> getConcerns() {
		return concerns;
	}

	public void setConcerns(List<Concern> concerns) {
		this.concerns = concerns;
	}
}
