package com.zendanor.client.android.bookstore.activity;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows or hides a screen's title bar. BaseActivity calls it after super.onCreate, before the
 * screen sets its content; a screen whose theme has no action bar has nothing to show.
 */
public interface IUIManager {

	IUIManager instance = new IUIManager() {
		@Override
		public void setTitleVisible(Activity activity, boolean visible) {
			ActionBar bar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
			if (bar == null)
				return;
			if (visible)
				bar.show();
			else
				bar.hide();
		}
	};

	void setTitleVisible(Activity activity, boolean visible);
}
