/*
 * Pairs one page of AlbumPic entries with PaginationInfo, both null until set.
 */
package cn.com.landeto.paituo.bean;

import java.util.List;

public class ViewAlbumPhoto {
	private List<AlbumPic> list;
	private PaginationInfo pageInfo;// 页面信息
	public PaginationInfo getPageInfo() {
		return pageInfo;
	}
	public void setPageInfo(PaginationInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
	public List<AlbumPic> getList() {
		return list;
	}
	public void setList(List<AlbumPic> list) {
		this.list = list;
	}
	/**
	 * Relies on the toString of the list and of PaginationInfo, printing null for unset fields.
	 */
	@Override
	public String toString() {
		return "ViewAlbumPhoto [list=" + list + ", pageInfo=" + pageInfo + "]";
	}
	
}
