// Stand-in for the guohead ad SDK: the ad state callbacks (the stand-in never calls them).
package com.guohead.sdk;

public interface GuoheAdStateListener {
	void onClick();

	void onFail();

	void onReceiveAd();

	void onRefreshAd();
}
