/*
 * One hit from a search, mixing user fields (name, avatar, follow counts and follow state) with
 * picture fields (id, paths, thumbnails, time and place taken). Which group is filled depends on
 * what the parser sets. Unset ints read 0 and unset strings read null.
 */
package cn.com.landeto.paituo.bean;

public class Search {
	private int uid;
	private int click_16;
	private String username;
	private String name;
	private String namestatus;
	private String avatar;
	private int picid;
	/**
	 * Arrives as a String rather than an int, so a caller needing a number must parse it and cope
	 * with null or non-numeric text.
	 */
	private String picCount;// 图片数
	private String pictime;
	private String filepath;
	private String thumb;
	private String remote;
	private String take_time;
	private String take_place;
	private String title;
	private String collect;
	private String tranc;
	/**
	 * picthumb, filepath and thumb are separate strings; no path is joined or built here.
	 */
	private String picthumb;
	private String isfriend;
	private int followid;
	/**
	 * Like picCount, both follow counts are Strings, so followednum must be parsed before any
	 * arithmetic.
	 */
	private String followednum;
	private String followingnum;
	/**
	 * An int, unlike isfriend, which is a String; nothing here relates the two.
	 */
	private int followstate;// 关注状态

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setClick_16(int click_16) {
		this.click_16 = click_16;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNamestatus(String namestatus) {
		this.namestatus = namestatus;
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

	public String getPicCount() {
		return picCount;
	}

	public void setPicCount(String picCount) {
		this.picCount = picCount;
	}

	public void setPictime(String pictime) {
		this.pictime = pictime;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setRemote(String remote) {
		this.remote = remote;
	}

	public void setTake_time(String take_time) {
		this.take_time = take_time;
	}

	public void setTake_place(String take_place) {
		this.take_place = take_place;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCollect(String collect) {
		this.collect = collect;
	}

	public void setTranc(String tranc) {
		this.tranc = tranc;
	}

	public String getPicthumb() {
		return picthumb;
	}

	public void setPicthumb(String picthumb) {
		this.picthumb = picthumb;
	}

	public void setIsfriend(String isfriend) {
		this.isfriend = isfriend;
	}

	public void setFollowid(int followid) {
		this.followid = followid;
	}

	public String getFollowednum() {
		return followednum;
	}

	public void setFollowednum(String followednum) {
		this.followednum = followednum;
	}

	public void setFollowingnum(String followingnum) {
		this.followingnum = followingnum;
	}

	public int getFollowstate() {
		return followstate;
	}

	public void setFollowstate(int followstate) {
		this.followstate = followstate;
	}
}
