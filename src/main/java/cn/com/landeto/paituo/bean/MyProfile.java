/*
 * A user's profile as shown on a profile page: identity, avatar, place of residence, counters for
 * albums, follows and views, the follow and blacklist state, and the albums themselves. Every
 * field is a plain value filled by setters. Nothing is derived or checked here, so each value is
 * whatever the parser or caller supplies.
 */
package cn.com.landeto.paituo.bean;

import java.util.List;

public class MyProfile {
	private int uid;
	private String avatar;
	private int self;
	private String name;
	private String sex;// 男/女/未知
	/**
	 * No range is enforced here; IActivity.ALLOW_AGE holds the {1, 120} bounds the screens share.
	 */
	private int age;
	private String resideProvince;
	private String resideCity;
	private String note;
	/**
	 * Separate from albumList; nothing keeps this count equal to that list's size.
	 */
	private int albumNum;
	private int followingNum;
	private int followedNum;
	private int viewNum;
	private int followstat;// 关注状态
	/**
	 * Reads false when never set.
	 */
	private boolean black;// 黑名单
	/**
	 * Null until setAlbumList is called; the getter hands back that same list.
	 */
	private List<Album> albumList;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getSelf() {
		return self;
	}

	public void setSelf(int self) {
		this.self = self;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public String getResideProvince() {
		return resideProvince;
	}

	public void setResideProvince(String resideProvince) {
		this.resideProvince = resideProvince;
	}

	public String getResideCity() {
		return resideCity;
	}

	public void setResideCity(String resideCity) {
		this.resideCity = resideCity;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setAlbumNum(int albumNum) {
		this.albumNum = albumNum;
	}

	public int getFollowingNum() {
		return followingNum;
	}

	public void setFollowingNum(int followingNum) {
		this.followingNum = followingNum;
	}

	public int getFollowedNum() {
		return followedNum;
	}

	public void setFollowedNum(int followedNum) {
		this.followedNum = followedNum;
	}

	public int getViewNum() {
		return viewNum;
	}

	public void setViewNum(int viewNum) {
		this.viewNum = viewNum;
	}

	public int getFollowstat() {
		return followstat;
	}

	public void setFollowstat(int followstat) {
		this.followstat = followstat;
	}

	public boolean isBlack() {
		return black;
	}

	public void setBlack(boolean black) {
		this.black = black;
	}

	public List<Album> getAlbumList() {
		return albumList;
	}

	public void setAlbumList(List<Album> albumList) {
		this.albumList = albumList;
	}
}
