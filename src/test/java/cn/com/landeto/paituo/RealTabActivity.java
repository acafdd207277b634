package cn.com.landeto.paituo;

import android.app.TabActivity;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;

/** Host setup: the real TabActivity. */
@Implements(TabActivity.class)
public class RealTabActivity extends ShadowActivityGroup {
}
