package com.mellatra.core;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application: holds the signed-in user and starts the host's own screens.
 */
public class BaseApplication extends Application {
	private long userid;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/** The signed-in user's id, 0 when nobody is signed in. */
	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	/**
	 * Starts one of the host's screens, such as its login or recharge screen, by class name.
	 */
	public void RunActivity(String className, Bundle data) {
		Intent intent = new Intent();
		intent.setClassName(getPackageName(), className);
		intent.putExtras(data);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
