/*
 * One notification message: its ids, type, read flag, author, note, date, sender name, avatar and
 * city, plus several text and file fields. Values are kept exactly as set, with no parsing or
 * checks.
 */
package cn.com.landeto.paituo.bean;

public class Smessage {
	private int id;
	private int picId;
	private int uid;
	/**
	 * Free text; nothing here limits which type strings may appear.
	 */
	private String type;// 消息类型
	/**
	 * Taken as given; no value range is checked.
	 */
	private int isnew;
	private int authorid;
	private String author;
	private String note;
	/**
	 * Held as text; no date parsing happens here.
	 */
	private String dateline;
	private String name;
	private String avatar;
	private String residecity;
	private String txturl;
	/**
	 * text, content and ntxt are independent strings; none is derived from another.
	 */
	private String text;
	/**
	 * Returned exactly as stored; no base address is added here, so a caller must build the full
	 * location itself.
	 */
	private String filepath;
	private String content;
	private String ntxt;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPicId() {
		return picId;
	}

	public void setPicId(int picId) {
		this.picId = picId;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}

	public int getAuthorid() {
		return authorid;
	}

	public void setAuthorid(int authorid) {
		this.authorid = authorid;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getDateline() {
		return dateline;
	}

	public void setDateline(String dateline) {
		this.dateline = dateline;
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

	public void setResidecity(String residecity) {
		this.residecity = residecity;
	}

	public void setTxturl(String txturl) {
		this.txturl = txturl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFilepath() {
		return filepath;
	}

	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getNtxt() {
		return ntxt;
	}

	public void setNtxt(String ntxt) {
		this.ntxt = ntxt;
	}
}
