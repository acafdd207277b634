/*
 * A page of ViewAlbum entries with its pagination info; the list is null until setList is called.
 */
package cn.com.landeto.paituo.bean;

import java.util.List;

public class MyProfileViewAlbum {
	private PaginationInfo paginationInfo;// 页面信息
	private List<ViewAlbum> list;

	public void setPaginationInfo(PaginationInfo paginationInfo) {
		this.paginationInfo = paginationInfo;
	}

	public List<ViewAlbum> getList() {
		return list;
	}

	public void setList(List<ViewAlbum> list) {
		this.list = list;
	}
}
