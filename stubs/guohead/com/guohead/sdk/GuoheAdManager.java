// Stand-in for the guohead ad SDK: nothing is held, so finishing releases nothing.
package com.guohead.sdk;

import android.app.Activity;

public class GuoheAdManager {

	public static void finish(Activity activity) {
	}
}
