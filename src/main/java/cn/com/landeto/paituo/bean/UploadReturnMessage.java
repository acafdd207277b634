/*
 * The server's reply to an upload: a status code, a message and a follow-up URL.
 */
package cn.com.landeto.paituo.bean;

public class UploadReturnMessage {
	private int code;// 1成功
	private String msg;
	private String toUrl;

	/**
	 * Reads 0 until it is set.
	 */
	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getToUrl() {
		return toUrl;
	}

	public void setToUrl(String toUrl) {
		this.toUrl = toUrl;
	}
}
