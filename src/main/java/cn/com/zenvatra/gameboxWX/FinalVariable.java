/*
 * Process-wide static state shared by the game-box classes; it is written at startup and read by
 * the pages and by requests.
 */
package cn.com.zenvatra.gameboxWX;

public class FinalVariable {
	/* 当前页面：0 游戏列表，1 游戏详情 */
	public static int WHERE = 0;
	/* SD卡根目录（以"/"结尾），GameBoxMain启动时设置 */
	public static String SDPATH;
	/* 设备号，请求头DEVICEID，GameBoxMain启动时设置 */
	public static String deviceID;
}
