/*
 * Turns resource names into ids by reading the public static int fields of the generated R classes
 * through reflection.
 */
package cn.com.zenvatra.gamebox;

import cn.com.landeto.paituo.vertical.R;

/*
 * 按名字取应用的资源id，找不到时为0
 */
public class MyR {

	public static int getLayout(String name) {
		return getField(R.layout.class, name);
	}

	public static int getId(String name) {
		return getField(R.id.class, name);
	}

	public static int getDrawable(String name) {
		return getField(R.drawable.class, name);
	}

	private static int getField(Class<?> c, String name) {
		try {
			// getInt(null) reads a static field; for example, getDrawable("refresh_menu") gives
			// the value of R.drawable.refresh_menu.
			return c.getField(name).getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}
}
