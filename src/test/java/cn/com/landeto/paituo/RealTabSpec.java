package cn.com.landeto.paituo;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;

/** Host setup: the real TabHost.TabSpec. */
@Implements(TabHost.TabSpec.class)
public class RealTabSpec {
}
