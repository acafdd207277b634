/*
 * Full details of one picture: its album, owner and owner's location, image URL, tag, dates, like
 * count, whether the viewer already liked it, the like URL, and its comments with their page info.
 * The class is Serializable, so an instance can be put into an Intent. That works because the
 * comment list, its Comment elements and the PaginationInfo are all Serializable as well.
 */
package cn.com.landeto.paituo.bean;

import java.io.Serializable;
import java.util.LinkedList;

public class Photo implements Serializable {

	private static final long serialVersionUID = 1L;
	private int picid;
	private int albumid;
	private String albumname;
	private int uid;
	/**
	 * An int that stays 0 until set; it is held apart from the comments list, and nothing here
	 * keeps the two equal.
	 */
	private int comtotal;// 评论数
	private String avatar;
	private String username;
	private String uname;
	private String resideprovince;
	private String residecity;
	private String picurl;
	/**
	 * A single String; nothing here splits it into several tags.
	 */
	private String tag;
	private String dateline;
	/**
	 * Nothing here ties this count to clicked, so a caller that flips clicked must change this
	 * count itself.
	 */
	private int click_9;// 赞
	private String taketime;
	private String takepalce;// 拍摄地点
	private String takedescribe;// 描述
	/**
	 * Starts false, and only setClicked changes it, so the like state comes from the parser or the
	 * caller.
	 */
	private boolean clicked;// 是否已赞
	private String clickurl;
	private String hash;
	/**
	 * Typed as LinkedList rather than List, so anyone calling setComments must pass that class.
	 */
	private LinkedList<Comment> comments;
	private PaginationInfo pageInfo;// 页面信息

	public int getPicid() {
		return picid;
	}

	public void setPicid(int picid) {
		this.picid = picid;
	}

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

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public int getComtotal() {
		return comtotal;
	}

	public void setComtotal(int comtotal) {
		this.comtotal = comtotal;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getResideprovince() {
		return resideprovince;
	}

	public void setResideprovince(String resideprovince) {
		this.resideprovince = resideprovince;
	}

	public String getResidecity() {
		return residecity;
	}

	public void setResidecity(String residecity) {
		this.residecity = residecity;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public int getClick_9() {
		return click_9;
	}

	public void setClick_9(int click_9) {
		this.click_9 = click_9;
	}

	public void setTaketime(String taketime) {
		this.taketime = taketime;
	}

	public String getTakepalce() {
		return takepalce;
	}

	public void setTakepalce(String takepalce) {
		this.takepalce = takepalce;
	}

	public String getTakedescribe() {
		return takedescribe;
	}

	public void setTakedescribe(String takedescribe) {
		this.takedescribe = takedescribe;
	}

	public boolean isClicked() {
		return clicked;
	}

	public void setClicked(boolean clicked) {
		this.clicked = clicked;
	}

	public String getClickurl() {
		return clickurl;
	}

	public void setClickurl(String clickurl) {
		this.clickurl = clickurl;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setComments(LinkedList<Comment> comments) {
		this.comments = comments;
	}

	public void setPageInfo(PaginationInfo pageInfo) {
		this.pageInfo = pageInfo;
	}
}
