/*
 * Holds one private message: sender and target ids, read and delete flags, subject, body, two date
 * strings, avatar, display name, a reply count and an optional list of Preply replies. It only
 * stores values, and no setter validates a field or derives another one.
 */
package cn.com.landeto.paituo.bean;

import java.util.List;

public class Pmessage {
	private int pmid;// 短信id
	private String msgfrom;// 发信人用户名
	private int msgfromid;// 发信人ID
	private int msgtoid;
	/**
	 * Any int is accepted; nothing rejects values other than 0 and 1.
	 */
	private int isnew;// 是否已读 0已读 1未读
	private String subject;// 短信主题
	private String dateline;// 短信时间
	private String message;// 短信内容
	private int delstatus;// 0 未删除 1已删除
	/**
	 * related, fromappid and daterange are passed through as plain ints, and no code here reads
	 * them.
	 */
	private int related;
	private int fromappid;
	private int daterange;
	/**
	 * touid is stored apart from msgtoid; neither setter updates the other.
	 */
	private int touid;// 目标用户id
	private String avatar;// 头像URL
	/**
	 * replyId is independent of pmid and related; setting it changes nothing else.
	 */
	private int replyId;// 为了标识回复对象
	private String name;// 名称
	/**
	 * Kept alongside dateline as a separate string, so the two formats are set and read
	 * independently.
	 */
	private String datelinetime; // 新的时间格式
	private int talknum;// 回复的数量
	/**
	 * Null until setReplayList runs, and talknum is not derived from its size.
	 */
	private List<Preply> replayList;// 回复短信列表
	private String folder;// 标识当前消息是否是回复

	public int getReplyId() {
		return replyId;
	}

	public void setReplyId(int replyId) {
		this.replyId = replyId;
	}

	public String getFolder() {
		return folder;
	}

	public void setFolder(String folder) {
		this.folder = folder;
	}
	
	public String getDatelinetime() {
		return datelinetime;
	}

	public void setDatelinetime(String datelinetime) {
		this.datelinetime = datelinetime;
	}

	/**
	 * Leaves out replyId, name, datelinetime, replayList, folder and ismy, so check those through
	 * their getters when debugging.
	 */
	@Override
	public String toString() {
		return "Pmessage [avatar=" + avatar + ", dateline="
				+ dateline + ", daterange=" + daterange + ", delstatus="
				+ delstatus + ", fromappid=" + fromappid + ", isnew=" + isnew
				+ ", message=" + message + ", msgfrom=" + msgfrom
				+ ", msgfromid=" + msgfromid + ", msgtoid=" + msgtoid
				+ ", pmid=" + pmid + ", related=" + related + ", subject="
				+ subject + ", talknum=" + talknum + ", touid=" + touid + "]";
	}



	public int getPmid() {
		return pmid;
	}

	public void setPmid(int pmid) {
		this.pmid = pmid;
	}

	public String getMsgfrom() {
		return msgfrom;
	}

	public void setMsgfrom(String msgfrom) {
		this.msgfrom = msgfrom;
	}

	public int getMsgfromid() {
		return msgfromid;
	}

	public void setMsgfromid(int msgfromid) {
		this.msgfromid = msgfromid;
	}

	public int getMsgtoid() {
		return msgtoid;
	}

	public void setMsgtoid(int msgtoid) {
		this.msgtoid = msgtoid;
	}

	public int getIsnew() {
		return isnew;
	}

	public void setIsnew(int isnew) {
		this.isnew = isnew;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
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

	public int getDelstatus() {
		return delstatus;
	}

	public void setDelstatus(int delstatus) {
		this.delstatus = delstatus;
	}

	public int getRelated() {
		return related;
	}

	public void setRelated(int related) {
		this.related = related;
	}

	public int getFromappid() {
		return fromappid;
	}

	public void setFromappid(int fromappid) {
		this.fromappid = fromappid;
	}

	public int getDaterange() {
		return daterange;
	}

	public void setDaterange(int daterange) {
		this.daterange = daterange;
	}

	public int getTouid() {
		return touid;
	}

	public void setTouid(int touid) {
		this.touid = touid;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getTalknum() {
		return talknum;
	}

	public void setTalknum(int talknum) {
		this.talknum = talknum;
	}

	public List<Preply> getReplayList() {
		return replayList;
	}

	public void setReplayList(List<Preply> replayList) {
		this.replayList = replayList;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}


	/**
	 * ismy is declared here, after the other accessors; like the other ints, it is 0 until set.
	 */
	private int ismy;
	public int getIsmy() {
		return ismy;
	}

	public void setIsmy(int ismy) {
		this.ismy = ismy;
	}
}
