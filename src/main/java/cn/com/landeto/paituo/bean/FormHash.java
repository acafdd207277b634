/*
 * Holds a single formhash string, null until setFormhash is called.
 */
package cn.com.landeto.paituo.bean;

public class FormHash {
	private String formhash;

	public String getFormhash() {
		return formhash;
	}

	public void setFormhash(String formhash) {
		this.formhash = formhash;
	}

}
