/*
 * Base activity for the app's screens. It reads the device id before the platform onCreate, sets
 * AndroidQuery's global network and bitmap-cache limits, and provides title-bar helpers for the
 * title text, the back button and the reload button. Subclasses must call setContentView before
 * the button helpers, because those look up views that must exist. Reload taps are routed to
 * fireClickRoloadButton for subclasses to override.
 */
package cn.com.landeto.paituo.main;

import android.app.Activity;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.landeto.paituo.util.CommonUtils;
import cn.com.landeto.paituo.util.SharedPreferencesHelper;
import cn.com.landeto.paituo.vertical.R;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;

public class RootActivity extends Activity implements IActivity {
	/**
	 * Subclasses send this id with each HTTP request.
	 */
	public String deviceId = "";
	public static final int TITLE_HEIGH = 36;
	public Button buttonReload;
	/**
	 * Static and reassigned in every onCreate, so it holds the helper of the most recently created
	 * activity.
	 */
	public static SharedPreferencesHelper sph;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so that it is set before a subclass's onCreate continues.
		deviceId = getPhoneDeviceId();
		settingForAndroidQuery();
		super.onCreate(savedInstanceState);
		sph = new SharedPreferencesHelper(this);
	}
	
	private void settingForAndroidQuery() {
		// These are global AndroidQuery settings, reapplied on every activity creation.
		AjaxCallback.setNetworkLimit(50); 
		BitmapAjaxCallback.setIconCacheLimit(40);
		BitmapAjaxCallback.setCacheLimit(40);
		BitmapAjaxCallback.setPixelLimit(160000);
		BitmapAjaxCallback.setMaxPixelLimit(2000000);
	}

	public void setTitleText(CharSequence titleText) {
		TextView title = (TextView) this
				.findViewById(R.id.TextViewTitleLeft);
		// The null check lets layouts without this title view use the method.
		if (title != null) {
			title.setText(titleText);
		}
	}

	public void setBackButtonVisible(boolean visible) {
		Button buttonBack = (Button) this.findViewById(R.id.ButtonBack);
		if (visible) {
			buttonBack.setVisibility(View.VISIBLE);
		} else {
			buttonBack.setVisibility(View.GONE);
		}
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Both the button and its surrounding layout close the screen, which gives a larger tap
		// area.
		LinearLayout llButtonBack = (LinearLayout)findViewById(R.id.LinearLayoutButtonBack);
		llButtonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void setReloadButtonVisible(boolean visible) {
		buttonReload = (Button) this.findViewById(R.id.ButtonReload);
		if (visible) {
			buttonReload.setVisibility(View.VISIBLE);
		} else {
			buttonReload.setVisibility(View.GONE);
		}
		buttonReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fireClickRoloadButton();
			}
		});
		LinearLayout llButtonReload = (LinearLayout)findViewById(R.id.LinearLayoutButtonReload);
		llButtonReload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fireClickRoloadButton();
			}
		});
	}
	
	/**
	 * Does nothing by default; screens with a reload button override it.
	 */
	public void fireClickRoloadButton() {
		
	}
	
	@Override
	public String getPhoneDeviceId() {
		String deviceId = "";
		TelephonyManager tm = (TelephonyManager) getWindow().getContext()
				.getSystemService(android.content.Context.TELEPHONY_SERVICE);
		// Falls back to a fixed string when the telephony service returns no id.
		if (tm.getDeviceId() != null) {
			deviceId = tm.getDeviceId();
		} else {
			deviceId = "123456789";
		}
		return deviceId;
	}

	public void exit() {
		CommonUtils.exit(RootActivity.this, this);
	}
	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		// When the cache grows past the trigger (20,000,000 bytes), it is cleaned down to the
		// target (15,000,000 bytes) in the background.
		long triggerSize = 1000 * 20000;
		long targetSize = 1000 * 15000;
		AQUtility.cleanCacheAsync(this, triggerSize, targetSize); 
	} 
	
	@Override
	public void onLowMemory() {
		// Drops AndroidQuery's in-memory bitmap cache to free memory.
		BitmapAjaxCallback.clearCache();  
	}
}
