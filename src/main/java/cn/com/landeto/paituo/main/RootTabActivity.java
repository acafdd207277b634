/*
 * Tab-host counterpart of RootActivity: it reads the device id with the same fallback logic and
 * hides the window title before the platform onCreate. Subclasses reach exit and deviceId the same
 * way as plain activities.
 */
package cn.com.landeto.paituo.main;

import android.app.TabActivity;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Window;

import cn.com.landeto.paituo.util.CommonUtils;

public class RootTabActivity extends TabActivity implements IActivity {
	public String deviceId = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		deviceId = getPhoneDeviceId();
		// Window features must be requested before content is added, so this comes before
		// super.onCreate and any setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public String getPhoneDeviceId() {
		String deviceId = "";
		TelephonyManager tm = (TelephonyManager) getWindow().getContext()
				.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		if (tm.getDeviceId() != null) {
			deviceId = tm.getDeviceId();
		} else {
			deviceId = "123456789";
		}
		return deviceId;
	}
	
	private String getSDCardPath() {
		return Environment.getExternalStorageDirectory().toString();
	}
	
	public void exit() {
		CommonUtils.exit(RootTabActivity.this, this);
	}
}
