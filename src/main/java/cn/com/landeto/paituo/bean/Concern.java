/*
 * Carries one picture entry: the poster's uid, name and avatar, a like count, a description, place
 * and date details, and a page of its comments with PaginationInfo. The fields are only set and
 * read, and no logic links them.
 */
package cn.com.landeto.paituo.bean;

import java.util.LinkedList;

public class Concern{

	private int uid;
	private String name;
	private String avatar;
	private int picid;
	private String filepath;// 图片路径
	private int click_16;// 赞
	private String describe;
	/**
	 * Starts as an empty list, so getComments returns a usable list until setComments replaces it,
	 * possibly with null.
	 */
	private LinkedList<Comment> comments=new LinkedList<Comment>();
	private PaginationInfo pageInfo;// 评论分页信息
	/**
	 * Set on its own, so nothing keeps it equal to comments.size().
	 */
	private int countcom;// 评论数量
	/**
	 * Defaults to false; it is read through isClick() and written through setClick().
	 */
	private boolean isClick = false;
	/**
	 * Independent of isClick; setting one does not change the other.
	 */
	private String clickURL;
	private int timestamp;// 时间戳
	private String picName;// 图片名
	private String picPlace;// 地址
	private String picDate;// 日期
	

	/**
	 * Returns the live list, so adding to it changes this object's comments directly.
	 */
	public LinkedList<Comment> getComments() {
		return comments;
	}

	public void setComments(LinkedList<Comment> comments) {
		this.comments = comments;
	}

	public PaginationInfo getPageInfo() {
		return pageInfo;
	}

	public void setPageInfo(PaginationInfo pageInfo) {
		this.pageInfo = pageInfo;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getPicid() {
		return picid;
	}

	public void setPicid(int picid) {
		this.picid = picid;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public int getClick_16() {
		return click_16;
	}

	public void setClick_16(int click_16) {
		this.click_16 = click_16;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}


	public int getCountcom() {
		return countcom;
	}

	public void setCountcom(int countcom) {
		this.countcom = countcom;
	}

	/**
	 * The boolean accessor follows the is/set naming, so bean tools see the property as click.
	 */
	public boolean isClick() {
		return isClick;
	}

	public void setClick(boolean isClick) {
		this.isClick = isClick;
	}

	public String getClickURL() {
		return clickURL;
	}

	public void setClickURL(String clickURL) {
		this.clickURL = clickURL;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public String getPicPlace() {
		return picPlace;
	}

	public void setPicPlace(String picPlace) {
		this.picPlace = picPlace;
	}

	public String getPicDate() {
		return picDate;
	}

	public void setPicDate(String picDate) {
		this.picDate = picDate;
	}

	/**
	 * Builds a semicolon-separated key=value line that leaves out comments and pageInfo; null
	 * strings print as "null".
	 */
	@Override
	public String toString() {
		return "uid=" + String.valueOf(uid) + ";name=" + name
				+ ";avatar=" + avatar + ";picid=" + String.valueOf(picid)
				+ ";filepath=" + filepath + ";click_16="
				+ String.valueOf(click_16) + ";describe=" + describe
				+ ";countcom评论数量=" + String.valueOf(countcom) + ";picName=" + picName
				+ ";picPlace=" + picPlace + ";picDate=" + picDate + ";isClick="
				+ String.valueOf(isClick) + ";clickURL=" + clickURL
				+ ";timestamp=" + String.valueOf(timestamp);
	}

}
