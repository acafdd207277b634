/*
 * Holds city names as a plain array, stored and returned without copying.
 */
package cn.com.landeto.paituo.bean;

public class City {
	private String[] names;// 城市名

	public String[] getNames() {
		return names;
	}

	public void setNames(String[] names) {
		this.names = names;
	}
}
