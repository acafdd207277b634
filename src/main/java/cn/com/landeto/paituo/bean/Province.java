/*
 * Holds province names as a plain array, stored without copying.
 */
package cn.com.landeto.paituo.bean;

public class Province {
	private String[] names;// 省份名

	public void setNames(String[] names) {
		this.names = names;
	}
}
