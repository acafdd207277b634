/*
 * One picture as listed in a page of results: its ids, owner, file paths and the page it came
 * from. Zenvatra passes instances through Intent extras, which is why this class and its
 * PaginationInfo are Serializable. The page info of the first item in a page is what supplies the
 * total page count.
 */
package cn.com.landeto.paituo.bean;

import java.io.Serializable;

public class AlbumPic implements Serializable {

	private static final long serialVersionUID = 1L;
	private int picId;
	private int albumId;
	private int uid;
	private String dateLine;
	private String filePath;// 图片路径
	private String thumb;
	private String userName;
	private String albumName;
	private String pic;
	/**
	 * Its type is Serializable, so this object can still be serialized with page info attached.
	 */
	private PaginationInfo pageInfo;// 页面信息

	public int getPicId() {
		return picId;
	}

	public void setPicId(int picId) {
		this.picId = picId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getDateLine() {
		return dateLine;
	}

	public void setDateLine(String dateLine) {
		this.dateLine = dateLine;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public PaginationInfo getPageInfo() {
		return pageInfo;
	}
	public void setPageInfo(PaginationInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
}
