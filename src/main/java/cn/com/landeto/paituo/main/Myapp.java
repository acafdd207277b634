/*
 * Application subclass that holds one label string and sets it to a welcome text when the
 * application is created.
 */
package cn.com.landeto.paituo.main;

import android.app.Application;

public class Myapp extends Application {

	private String mylabel;
	public String getLabel(){
	return mylabel;
	}

	public void setLabel(String label){
	 mylabel = label;
	}
	@Override
	public void onCreate()
	{
	super.onCreate();
	setLabel("Welcome!");
	}
	
}
