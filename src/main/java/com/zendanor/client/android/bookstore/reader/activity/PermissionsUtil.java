package com.zendanor.client.android.bookstore.reader.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Asks for the storage permissions the books are kept under, when they are not granted yet. */
public class PermissionsUtil {

	private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

	public PermissionsUtil(Activity activity, Context context) {
		for (String permission : STORAGE) {
			if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(activity, STORAGE, 1);
				return;
			}
		}
	}
}
