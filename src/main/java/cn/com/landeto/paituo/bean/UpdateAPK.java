/*
 * Details of an offered app update: name, version, download location, notes and size. The values
 * are only stored here; no version comparison happens.
 */
package cn.com.landeto.paituo.bean;

public class UpdateAPK {
	private String name;
	private String version;// 版本号
	private String path;// 下载地址
	private String desc;// 更新说明
	private int size;

	public void setName(String name) {
		this.name = name;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
