/*
 * Holds one album's id, name, cover picture and picture count; Serializable so an instance can
 * travel in an Intent extra.
 */
package cn.com.landeto.paituo.bean;

import java.io.Serializable;

public class Album implements Serializable {

	private static final long serialVersionUID = 1L;
	private int albumid;
	private String albumname;
	private String pic;// 封面
	/**
	 * An int that reads 0 when never set.
	 */
	private int picnum;// 图片数

	public int getAlbumid() {
		return albumid;
	}

	public void setAlbumid(int albumid) {
		this.albumid = albumid;
	}

	public String getAlbumname() {
		return albumname;
	}

	public void setAlbumname(String albumname) {
		this.albumname = albumname;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public int getPicnum() {
		return picnum;
	}

	public void setPicnum(int picnum) {
		this.picnum = picnum;
	}
}
