/*
 * A tag: its name plus a pTagId number that defaults to 0.
 */
package cn.com.landeto.paituo.bean;

public class Tag {
	private int pTagId;
	private String name;// 标签名

	public void setpTagId(int pTagId) {
		this.pTagId = pTagId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
