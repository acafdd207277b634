/*
 * Holds a list of Tag entries with a separate count.
 */
package cn.com.landeto.paituo.bean;

import java.util.LinkedList;

public  class Tags{

	
	/**
	 * Set on its own, so it need not equal list.size().
	 */
	private int count;
	private LinkedList<Tag> list;
		public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public LinkedList<Tag> getList() {
		return list;
	}
	public void setList(LinkedList<Tag> list) {
		this.list = list;
	}
	@Override
	public String toString() {
		return "Tags [count=" + count + ", list=" + list + "]";
	}
		
	
}
