/*
 * Wraps one named SharedPreferences store, opened in private mode, with a single Editor created at
 * construction. The put and remove methods only stage changes on that shared editor, and nothing
 * reaches the store until commit() runs. The getters read stored values with fixed defaults. The
 * key constants name the cached entries other code reads and writes.
 */
package cn.com.landeto.paituo.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SharedPreferencesHelper {
	public static String DEFAULT_PREFERENCE_NAME = "Zenvatra";//默认SharedPreferences名称
	
	
	//以下是存在SharedPreferences里的信息
	public static String KEY_REGISTED = "registed";//是否注册过关键字
	public static String CONCERN_UPDATE_TIME = "concernUpdateTime";//获取最近关注数据时，数据最后更新时间
	public static String JSON_STRING_FOR_MAIN_PAGE = "jsonStringForMainPage";//SharedPreferences关键字，用来获取主页部分的信息
	public static String JSON_STRING_FOR_CONCERN_PAGE = "jsonStringForConcernPage";//SharedPreferences关键字，用来获取关注部分的信息
	public static String JSON_STRING_FOR_NEW_PIC = "jsonStringForNewPic";//SharedPreferences关键字，用来获取最新图片部分的信息
	public static String JSON_STRING_FOR_TOP_PIC = "jsonStringForTopPic";//SharedPreferences关键字，用来获取最热图片部分的信息
	public static String JSON_STRING_FOR_NEW_USER = "jsonStringForNewUser";//SharedPreferences关键字，用来获取最新用户部分的信息
	public static String JSON_STRING_FOR_TOP_USER = "jsonStringForTopUser";//SharedPreferences关键字，用来获取最强用户部分的信息
	public static String JSON_STRING_FOR_PROFILE = "jsonStringForProfile";//SharedPreferences关键字，用来存储个人设置信息
	
	
	
	
	Context context;
	SharedPreferences sp;
	/**
	 * One editor is shared by every put and remove, so changes from separate calls accumulate and
	 * are written together by a single commit().
	 */
	SharedPreferences.Editor editor;
	public SharedPreferencesHelper(Context c, String name) {
		// Fails fast because getSharedPreferences is called on the context right below.
		if(c==null)throw new IllegalArgumentException("The context should be not null");
		context = c;
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}
	public SharedPreferencesHelper(Context c) {
		this(c,DEFAULT_PREFERENCE_NAME);
	}

	public void putValue(String key, String value) {
		editor.putString(key, value);
	}
	/**
	 * The boxed parameters are unboxed by the editor calls, so a null Integer, Float, Boolean or
	 * Long throws NullPointerException.
	 */
	public void putInt(String key, Integer value) {
		editor.putInt(key, value);
	}
	public void putFloat(String key, Float value) {
		editor.putFloat(key, value);
	}
	public void putBoolean(String key, Boolean value) {
		editor.putBoolean(key, value);
	}
	public void putLong(String key, Long value) {
		editor.putLong(key, value);
	}

	/**
	 * Absent keys give null here but 0 from getInt, getlong and getFloat, so for those a stored
	 * zero can't be told apart from a missing entry.
	 */
	public String getValue(String key) {
		return sp.getString(key, null);
	}
	
	public int getInt(String key) {
		return sp.getInt(key, 0);
	}
	public long getlong(String key) {
		return sp.getLong(key, 0);
	}
	
	public boolean getBoolean(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public float getFloat(String key) {
		return sp.getFloat(key, 0f);
	}

	/**
	 * commit writes synchronously and returns false if the write failed; until it runs, staged
	 * values are not visible through the getters.
	 */
	public boolean commit() {
		return editor.commit();
	}

	public void remove(String key) {
		// contains looks at stored values, not pending edits, so a key put but not yet committed
		// is not removed here.
		if (sp.contains(key)) {
			editor.remove(key);
		}
	}
	/**得到全部SharedPreferences*/
	public Map<String, ?> getAll() {
		return sp.getAll();
	}
}
