/*
 * Constants shared by the screens: album visibility labels, age bounds and two relative list paths
 * ending in "page=". A page number is appended to those paths as text, so page 2 gives
 * "...&page=2".
 */
package cn.com.landeto.paituo.main;

/**
 * What every screen of the app offers, and the constants its screens share.
 */
public interface IActivity {
	/** 相册权限：0 所有人可见（friend 0），1 仅自己可见（friend 3） */
	String[] AUTH_ARRAY = { "所有人可见", "仅自己可见" };
	/** 允许填写的年龄范围 {最小, 最大} */
	int[] ALLOW_AGE = { 1, 120 };
	/** 最热图片，页码接在后面 */
	String URL_TOPHOT = "phone.php?do=top&tm=hotpic&ver=1&page=";
	/** 最新图片，页码接在后面 */
	String URL_NEWPIC = "phone.php?do=top&tm=newpic&ver=1&page=";

	String getPhoneDeviceId();
}
