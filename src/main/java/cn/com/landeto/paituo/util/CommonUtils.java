/*
 * Static helpers shared by the app's screens: toasts, an unshown progress dialog, an exit prompt,
 * relative-time text, email and nickname checks, profile error messages, content-URI path lookup,
 * stream reading, a time stamp and build fields. No state is kept beyond the two compiled
 * patterns, so the methods can be called in any order.
 */
package cn.com.landeto.paituo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import cn.com.landeto.paituo.main.Zenvatra;
import cn.com.landeto.paituo.vertical.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 公共工具方法
 */
public class CommonUtils {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * 昵称：汉字、字母、数字和下划线
	 */
	private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");

	/**
	 * Shows a short toast from a string resource id; the overload below shows literal text
	 * instead.
	 */
	public static void T(Context c, int resId) {
		Toast.makeText(c, resId, Toast.LENGTH_SHORT).show();
	}

	public static void T(Context c, String text) {
		Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context c, int resId, boolean isLong) {
		Toast.makeText(c, resId, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	}

	/**
	 * 返回未显示的进度框，调用者自己show/dismiss
	 */
	public static ProgressDialog loadProgressDialog(Context c, String message) {
		// Indeterminate, so it shows a spinner and no progress value ever needs setting.
		ProgressDialog dialog = new ProgressDialog(c);
		dialog.setIndeterminate(true);
		dialog.setMessage(message);
		return dialog;
	}

	/**
	 * 上传错误日志，在自己的线程里发送（MyConnErrorException生成时即上传带设备和用户信息的日志）
	 */
	public static void writeLog(Exception e) {
		// The stack trace is turned into text on the calling thread, so the worker thread only
		// needs the finished string.
		final StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		new Thread(new Runnable() {
			public void run() {
				// The object is discarded; building it is the whole point, and doing that on a new
				// thread keeps its work off the caller's thread.
				new MyConnErrorException(sw.toString());
			}
		}).start();
	}

	/**
	 * 退出确认。确定后结束该页面及其所在的上层页面（不结束进程）
	 */
	public static void exit(Context context, final Activity activity) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.ExitConfirm)
				.setMessage(R.string.ExitConfirmMessage)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Walks up the parent chain, so an activity embedded in a host finishes
						// together with its host; getParent gives null at the top, which ends the
						// loop.
						Activity a = activity;
						while (a != null) {
							a.finish();
							a = a.getParent();
						}
					}
				})
				.setNegativeButton(R.string.no, null)
				.show();
	}

	/**
	 * 距现在多久，如"5分钟前"
	 * @param timestamp 秒
	 */
	public static String getUpateTime(int timestamp, Context c) {
		// Seconds since the given time, with a future time clamped to 0. For example, 7500 seconds
		// is under 86400 and gives 7500/3600 = 2 hours, since integer division rounds down.
		long diff = System.currentTimeMillis() / 1000 - timestamp;
		if (diff < 0)
			diff = 0;
		if (diff < 60)
			return c.getString(R.string.UpdateTimeSecond, diff);
		if (diff < 3600)
			return c.getString(R.string.UpdateTimeMinute, diff / 60);
		if (diff < 86400)
			return c.getString(R.string.UpdateTimeHour, diff / 3600);
		return c.getString(R.string.UpdateTimeDay, diff / 86400);
	}

	public static boolean checkEmail(String email) {
		// Surrounding whitespace is ignored by trimming before the match, but the caller still
		// holds the untrimmed text.
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	public static boolean checkName(String name) {
		// Unlike checkEmail there is no trimming, so a leading or trailing space fails, and an
		// empty string fails because the class needs at least one character.
		return name != null && NAME.matcher(name).matches();
	}

	/**
	 * 资料保存失败的错误码：11 年龄，15 昵称已存在
	 */
	public static String getStringByErrorCode(int code, Context c) {
		// Any code other than 11 or 15, including 0, falls back to the generic save-failed
		// message.
		switch (code) {
		case 11:
			return c.getString(R.string.MyProfileActivityEmptyAge);
		case 15:
			return c.getString(R.string.MyProfileActivityExistUserName);
		default:
			return c.getString(R.string.MyProfileEditActivityCommitFail);
		}
	}

	public static String getRealPathFromURI(ContentResolver cr, Uri uri) {
		// A file URI already carries the path, so no query is needed.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = cr.query(uri, proj, null, null, null);
		if (cursor == null)
			return null;
		String path = null;
		// No row or a null column value both give a null path; a provider without the DATA column
		// makes getColumnIndexOrThrow throw instead.
		if (cursor.moveToFirst())
			path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		cursor.close();
		return path;
	}

	public static byte[] inputStream2Byte(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		try {
			// Reads until end of stream in 4096-byte chunks, and the finally block closes the
			// stream even when a read throws.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	public static String getCurrentTime() {
		// Builds a new formatter on every call, using the device's default time zone and a
		// zero-padded 24-hour clock.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * Read straight from the build on each call; the next two methods do the same for the maker
	 * and the model.
	 */
	public static String getPlatformVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getPhoneModel() {
		return Build.MODEL;
	}
}
