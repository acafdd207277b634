/*
 * Shows the note screen from the myprofile_note layout and adds no behavior of its own.
 */
package cn.com.landeto.paituo.main;

import android.os.Bundle;

import cn.com.landeto.paituo.vertical.R;

public class MyProfileNoteActivity extends RootActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofile_note);
	}
	
}
