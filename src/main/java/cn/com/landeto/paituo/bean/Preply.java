/*
 * One private-message record: its id, sender name and ids, folder, read flag, subject, date, body
 * and status fields, all stored as given.
 */
package cn.com.landeto.paituo.bean;

public class Preply {
	private int pmid;// 短信id
	private String msgfrom;
	private int msgfromid;
	private int msgtoid;
	private String folder;
	/**
	 * Taken exactly as given; nothing here checks that it is 0 or 1.
	 */
	private int isNew;// 0已读 1未读
	private String subject;
	private String dateline;
	/**
	 * getMessage returns this exactly as set, or null if it was never set.
	 */
	private String message;
	private int delstatus;
	private int related;
	private int fromappid;

	public void setPmid(int pmid) {
		this.pmid = pmid;
	}

	public void setMsgfrom(String msgfrom) {
		this.msgfrom = msgfrom;
	}

	public void setMsgfromid(int msgfromid) {
		this.msgfromid = msgfromid;
	}

	public void setMsgtoid(int msgtoid) {
		this.msgtoid = msgtoid;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public void setSubject(String subject) {
		this.subject = subject;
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

	public void setDelstatus(int delstatus) {
		this.delstatus = delstatus;
	}

	public void setRelated(int related) {
		this.related = related;
	}

	public void setFromappid(int fromappid) {
		this.fromappid = fromappid;
	}
}
