/*
 * Profile fields as loaded for editing, plus the province and city choices offered to the user.
 * Zenvatra reads getuId and getName from an instance to learn the current user at startup.
 */
package cn.com.landeto.paituo.bean;

public class MyProfileEdit {
	/**
	 * Zenvatra copies this into CURRENT_USER_ID; if the value was never set, that static reads 0.
	 */
	private int uId;
	private String name;
	private String sex;// 男/女/未知
	private int age;
	private String note;
	private String avatar;
	private String resideprovince;
	private String residecity;
	/**
	 * The arrays are stored and returned as given, without copying, so changes a caller makes show
	 * through.
	 */
	private String[] province;// 可选省份
	private String[] city;// 可选城市

	public int getuId() {
		return uId;
	}

	public void setuId(int uId) {
		this.uId = uId;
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

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getResideprovince() {
		return resideprovince;
	}

	public void setResideprovince(String resideprovince) {
		this.resideprovince = resideprovince;
	}

	public String getResidecity() {
		return residecity;
	}

	public void setResidecity(String residecity) {
		this.residecity = residecity;
	}

	public String[] getProvince() {
		return province;
	}

	public void setProvince(String[] province) {
		this.province = province;
	}

	public String[] getCity() {
		return city;
	}

	public void setCity(String[] city) {
		this.city = city;
	}
}
