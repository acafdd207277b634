/*
 * One page of comments together with its pagination info.
 */
package cn.com.landeto.paituo.bean;

import java.util.ArrayList;
import java.util.List;

public class CommentList {
	private PaginationInfo pageInfo;// 页面信息
	private List<Comment> comments = new ArrayList<Comment>();// 无 list 时 JsonParse 不调用 setComments

	public PaginationInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PaginationInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	/**
	 * Returns the held list itself, so adding to it changes this object; it is never null unless
	 * setComments was given null.
	 */
	public List<Comment> getComments() {
		return comments;
	}

	public void setComments(List<Comment> comments) {
		this.comments = comments;
	}
}
