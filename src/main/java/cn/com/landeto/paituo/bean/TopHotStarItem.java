/*
 * One entry in a list of top users: id, login and display names, domain, date, avatar, sex and
 * email, all stored as given with no checks.
 */
package cn.com.landeto.paituo.bean;

public class TopHotStarItem {
	private int uid;
	private String username;
	private String name;
	private String domain;
	private String dataline;
	private String avatar;
	/**
	 * A String here, not a numeric code.
	 */
	private String sex;
	private String email;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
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

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public void setDataline(String dataline) {
		this.dataline = dataline;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
