/*
 * Shadows the flags class by name, since it is not part of the public SDK, and makes this one flag
 * read false.
 */
package cn.com.landeto.paituo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Host setup: SDK 35's ActivityThread starts embedded activities only with the SDK-sandbox flag off. */
@Implements(className = "com.android.sdksandbox.flags.Flags", isInAndroidSdk = false)
public class NoSdkSandbox {
	@Implementation
	protected static boolean sandboxActivitySdkBasedContext() {
		return false;
	}
}
