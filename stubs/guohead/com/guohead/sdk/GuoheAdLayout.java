// Stand-in for the guohead ad SDK: an empty layout that shows no ad and contacts no server.
package com.guohead.sdk;

import android.app.Activity;
import android.widget.FrameLayout;

// A FrameLayout, not a plain View: empty and WRAP_CONTENT it measures 0x0, where a plain View would fill its parent.
public class GuoheAdLayout extends FrameLayout {

	public GuoheAdLayout(Activity activity) {
		super(activity);
	}

	// No ad ever arrives, so the listener is never called.
	public void setListener(GuoheAdStateListener listener) {
	}
}
