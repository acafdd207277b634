/*
 * Holds private and system message counts and a total.
 */
package cn.com.landeto.paituo.bean;

public class NewMessage {
	int countOfPM;// 私信数
	int countOfSM;// 系统消息数
	int total;// 总消息数

	public int getCountOfPM() {
		return countOfPM;
	}

	public void setCountOfPM(int countOfPM) {
		this.countOfPM = countOfPM;
	}

	public int getCountOfSM() {
		return countOfSM;
	}

	public void setCountOfSM(int countOfSM) {
		this.countOfSM = countOfSM;
	}

	public int getTotal() {
		// A total of 0 means unset: PM 2 and SM 3 give 5, while a stored total of 7 returns 7.
		return total == 0 ? (countOfPM + countOfSM) : total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	/**
	 * Prints the raw total field, which may be 0 where getTotal returns the sum.
	 */
	@Override
	public String toString() {
		return "countOfPM=" + countOfPM + "countOfSM=" + countOfSM + "total="
				+ total;
	}
}
