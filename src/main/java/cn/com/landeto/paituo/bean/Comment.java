/*
 * One comment on a picture: who wrote it, when, its text and the author's avatar. Values are
 * stored exactly as set, with no checks.
 */
package cn.com.landeto.paituo.bean;

import java.io.Serializable;

public class Comment implements Serializable {

	private static final long serialVersionUID = 1L;
	private int cid;
	private int uid;
	private int id;
	private int authorid;// 评论人ID
	private String author;
	private String name;
	/**
	 * The date arrives and stays as text; nothing here parses it.
	 */
	private String dateline;
	private String message;// 评论内容
	private String idtype;
	private String avatar;// 头像URL

	public Comment() {
	}

	/**
	 * Fields not passed stay null or 0, so getName, getDateline and getAvatar on such an instance
	 * return null.
	 */
	public Comment(int authorid, String author, String message) {
		this.authorid = authorid;
		this.author = author;
		this.message = message;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getAuthorid() {
		return authorid;
	}

	public void setAuthorid(int authorid) {
		this.authorid = authorid;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setIdtype(String idtype) {
		this.idtype = idtype;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
