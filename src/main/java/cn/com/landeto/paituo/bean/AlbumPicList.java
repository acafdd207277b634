/*
 * Wraps an AlbumPic list with a cursor index for stepping back and forth; the list is kept by
 * reference and the index is not bounds-checked.
 */
package cn.com.landeto.paituo.bean;

import java.io.Serializable;
import java.util.List;

public class AlbumPicList implements Serializable{

	private static final long serialVersionUID = 1L;
	private List<AlbumPic> ablumPicList;
	private int index;// 当前位置
	
	
	public AlbumPicList(List<AlbumPic> ablumPicList, int index) {
		super();
		this.ablumPicList = ablumPicList;
		this.index = index;
	}
	public List<AlbumPic> getAblumPicList() {
		return ablumPicList;
	}
	public void setAblumPicList(List<AlbumPic> ablumPicList) {
		this.ablumPicList = ablumPicList;
	}
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * With size 3, index 1 gives true and index 2 gives false; an empty list gives false, and a
	 * null list throws.
	 */
	public boolean hasNext(){
		return index < ablumPicList.size()-1;
	}
	public boolean hasPre(){
		return index > 0;
	}
}
