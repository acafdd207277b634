/*
 * Holds one user's follow ids, names, follow status, picture and follower counts, profile strings,
 * and lists of Album and AlbumPic entries. It is Serializable, so an instance is serialized
 * together with its two lists. Apart from toString, it only stores and returns values.
 */
package cn.com.landeto.paituo.bean;

import java.io.Serializable;
import java.util.List;

public class MyConcernList implements Serializable{

	/**
	 * Fixed at 1, so adding fields does not by itself make older serialized instances unreadable;
	 * changing this value does.
	 */
	private static final long serialVersionUID = 1L;
	private int followId;
	private int fansUId;
	private String fansUserName;
	private int followstat;// 关注状态
	private int followednum;
	private int picnum;
	/**
	 * followednum and picnum are plain counts set from outside; nothing ties picnum to the size of
	 * albumPicList.
	 */
	public int getFollowednum() {
		return followednum;
	}
	public void setFollowednum(int followednum) {
		this.followednum = followednum;
	}
	public int getPicnum() {
		return picnum;
	}
	public void setPicnum(int picnum) {
		this.picnum = picnum;
	}
	/**
	 * Declared between methods, like albumList and fansName below; all three are null until their
	 * setters run.
	 */
	private List<AlbumPic> albumPicList;
	public List<AlbumPic> getAlbumPicList() {
		return albumPicList;
	}
	public void setAlbumPicList(List<AlbumPic> albumPicList) {
		this.albumPicList = albumPicList;
	}
	private List<Album> albumList;
	
	public List<Album> getAlbumList() {
		return albumList;
	}
	public void setAlbumList(List<Album> albumList) {
		this.albumList = albumList;
	}
	/**
	 * fansName is kept separate from fansUserName; neither setter affects the other.
	 */
	private String fansName;
	private String domain;
	/**
	 * dateline is kept as a string, so no date parsing or format check happens here.
	 */
	private String dateline;
	private String avatar;
	private String sex;
	private String email;
	private String resideprovince;
	private String residecity;
	private String spacenote;
	/**
	 * followId and fansUId are separate ints, with no check that they differ or are positive.
	 */
	public int getFollowId() {
		return followId;
	}
	public void setFollowId(int followId) {
		this.followId = followId;
	} 
	public int getFansUId() {
		return fansUId;
	}
	public void setFansUId(int fansUId) {
		this.fansUId = fansUId;
	}
	public String getFansUserName() {
		return fansUserName;
	}
	public void setFansUserName(String fansUserName) {
		this.fansUserName = fansUserName;
	}
	public String getFansName() {
		return fansName;
	}
	public void setFansName(String fansName) {
		this.fansName = fansName;
	}
	public String getDomain() {
		return domain;
	}
	public void setDomain(String domain) {
		this.domain = domain;
	}
	public String getDateline() {
		return dateline;
	}
	public void setDateline(String dateline) {
		this.dateline = dateline;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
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
	public String getSpacenote() {
		return spacenote;
	}
	public void setSpacenote(String spacenote) {
		this.spacenote = spacenote;
	}
	
	/**
	 * followstat accepts any int; no set of allowed values is enforced here.
	 */
	public int getFollowstat() {
		return followstat;
	}
	public void setFollowstat(int followstat) {
		this.followstat = followstat;
	}
	/**
	 * Prints each field, then the same values again through their getters, then the class,
	 * hashCode and Object's own toString of this instance; followednum, picnum and albumPicList
	 * are not printed.
	 */
	@Override
	public String toString() {
		return "MyConcernList [albumList=" + albumList + ", avatar=" + avatar
				+ ", dateline=" + dateline + ", domain=" + domain + ", email="
				+ email + ", fansName=" + fansName + ", fansUId=" + fansUId
				+ ", fansUserName=" + fansUserName + ", followId=" + followId
				+ ", followstat=" + followstat + ", residecity=" + residecity
				+ ", resideprovince=" + resideprovince + ", sex=" + sex
				+ ", spacenote=" + spacenote + ", getAlbumList()="
				+ getAlbumList() + ", getAvatar()=" + getAvatar()
				+ ", getDateline()=" + getDateline() + ", getDomain()="
				+ getDomain() + ", getEmail()=" + getEmail()
				+ ", getFansName()=" + getFansName() + ", getFansUId()="
				+ getFansUId() + ", getFansUserName()=" + getFansUserName()
				+ ", getFollowId()=" + getFollowId() + ", getFollowstat()="
				+ getFollowstat() + ", getResidecity()=" + getResidecity()
				+ ", getResideprovince()=" + getResideprovince() + ", getSex()="
				+ getSex() + ", getSpacenote()=" + getSpacenote()
				+ ", getClass()=" + getClass() + ", hashCode()=" + hashCode()
				+ ", toString()=" + super.toString() + "]";
	}

	
}
