/*
 * A plain holder of one touch's analytics values, all kept as strings: screen name, screen size,
 * gesture, touch point and orientation. Any field may stay null, and
 * AWSEvents.addTouchScreenEvents reads each through its getter and skips the nulls.
 */
package com.zendanor.android.commons;

/**
 * A touch on a screen, as an analytics event reports it (see AWSEvents.addTouchScreenEvents).
 */
public class TouchScreen {

	private String screenName;
	/**
	 * Sizes and coordinates are text, so callers format numbers before setting them.
	 */
	private String screenWidth;
	private String screenHeight;
	private String gestureType;
	private String touchX;
	private String touchY;
	private String displayOrientation;

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(String screenWidth) {
		this.screenWidth = screenWidth;
	}

	public String getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(String screenHeight) {
		this.screenHeight = screenHeight;
	}

	public String getGestureType() {
		return gestureType;
	}

	public void setGestureType(String gestureType) {
		this.gestureType = gestureType;
	}

	public String getTouchX() {
		return touchX;
	}

	public void setTouchX(String touchX) {
		this.touchX = touchX;
	}

	public String getTouchY() {
		return touchY;
	}

	public void setTouchY(String touchY) {
		this.touchY = touchY;
	}

	public String getDisplayOrientation() {
		return displayOrientation;
	}

	public void setDisplayOrientation(String displayOrientation) {
		this.displayOrientation = displayOrientation;
	}
}
