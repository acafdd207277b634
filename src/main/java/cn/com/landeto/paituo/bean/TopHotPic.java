/*
 * Pairs one page of AlbumPic entries with PaginationInfo, both null until set.
 */
package cn.com.landeto.paituo.bean;

import java.util.List;

public class TopHotPic {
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
	 * Assigns the capitalized field, which differs from the parameter only in case.
	 */
	public void setAlbumPicList(List<AlbumPic> albumPicList) {
		AlbumPicList = albumPicList;
	}
}
