/*
 * Pairs one page of AlbumPic entries with its PaginationInfo; both stay null until set.
 */
package cn.com.landeto.paituo.bean;

import java.util.List;

public class EditorRecommend {
	private List<AlbumPic> AlbumPicList;
	private PaginationInfo pageInfo;
	public PaginationInfo getPageInfo() {
		return pageInfo;
	}
	public void setPageInfo(PaginationInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
	public List<AlbumPic> getAlbumPicList() {
		return AlbumPicList;
	}
	/**
	 * The capitalized field name differs from the parameter, so no this. prefix is needed.
	 */
	public void setAlbumPicList(List<AlbumPic> albumPicList) {
		AlbumPicList = albumPicList;
	}
	
}
