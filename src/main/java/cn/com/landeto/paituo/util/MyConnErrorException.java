/*
 * Checked exception for failed uploads. Only the message-only constructor also builds a device
 * report with getLog and posts it through HttpUploader.upLoadLog, so that constructor makes a
 * blocking network request on the constructing thread.
 */
package cn.com.landeto.paituo.util;

import cn.com.landeto.paituo.main.Zenvatra;

public class MyConnErrorException extends Exception {
	
	private static final long serialVersionUID = 1L;
	
	public MyConnErrorException() {
		super();
	}

	public MyConnErrorException(String message) {
		super(message);
		// Runs during construction, before any throw; upLoadLog catches its own exceptions.
		new HttpUploader().upLoadLog(getLog(message));
	}

	public MyConnErrorException(String message, Throwable cause) {
		super(message, cause);
	}

	public MyConnErrorException(Throwable cause) {
		super(cause);
	}
	
	private String getLog(String message){
		StringBuffer sb = new StringBuffer();
		sb.append("\n");
		sb.append(CommonUtils.getCurrentTime());
		sb.append("\n");
		sb.append("系统版本：" + CommonUtils.getPlatformVersion());
		sb.append("\n");
		sb.append("品牌：" + CommonUtils.getManufacturer());
		sb.append("\n");
		sb.append("型号：" + CommonUtils.getPhoneModel());
		sb.append("\n");
		sb.append("用户id：" + Zenvatra.CURRENT_USER_ID);
		sb.append("\n");
		sb.append(message);
		sb.append("\n");
		return sb.toString();
	}

}
