/*
 * Shows the binding profile screen from the myprofile_bind layout, with its title text set and the
 * back button visible.
 */
package cn.com.landeto.paituo.main;

import android.os.Bundle;

import cn.com.landeto.paituo.vertical.R;

public class MyProfileBindActivity extends RootActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofile_bind);
		setTitleText(getResources().getText(R.string.MypfofileBindtitle));
		setBackButtonVisible(true);
	}
	

}
