/*
 * Holds one Mobile Analytics manager for the app, made from the "appId" property, plus state the
 * app sets: user kind, address, tenant, site, book, gesture and touch. The add methods copy that
 * state, or given values, onto an AnalyticsEvent as string attributes, mostly skipping nulls.
 * awsRecordEvents then passes the event to the manager's event client. Setters must run before an
 * event is built for their values to appear.
 */
package com.zendanor.android.commons;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.amazonaws.mobileconnectors.amazonmobileanalytics.AnalyticsEvent;
import com.amazonaws.mobileconnectors.amazonmobileanalytics.MobileAnalyticsManager;
import com.zendanor.ioffline.sdk.eservice.net.ReadProperties;

/**
 * The app's analytics: one Mobile Analytics manager for the store app id, and the attributes the
 * app's events carry (user kind, address, book, format, screen, gesture).
 */
public class AWSEvents {

	/**
	 * Made by the first getInstance call that has a non-null context.
	 */
	private static AWSEvents instance;

	private final MobileAnalyticsManager manager;
	/**
	 * When true, every event reports userType "institution", whatever retailUser is passed.
	 */
	private boolean institutionalLogin;
	private String ip;
	private String baseFolder;
	private String bookId;
	private String gestureType;
	private String touchX;
	private String touchY;
	private String tenantId;
	private String siteId;

	private AWSEvents(Context context) {
		// The app id comes from the SDK's properties resource; the manager is made, or reused, for
		// that id.
		manager = MobileAnalyticsManager.getOrCreateInstance(context,
				ReadProperties.newInstance().getResource().getProperty("appId"), null);
	}

	/** The app's instance; null while none was made and no context is given. */
	public static synchronized AWSEvents getInstance(Context context) {
		// Only the application context is handed on, not the caller's activity.
		if (instance == null && context != null)
			instance = new AWSEvents(context.getApplicationContext());
		return instance;
	}

	public MobileAnalyticsManager getMobileAnalyticsManager() {
		return manager;
	}

	public void setInstitutionalLogin(boolean institutionalLogin) {
		this.institutionalLogin = institutionalLogin;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/** The insights tenant and site of the signed-in user, which every event then carries. */
	public void setTanentId(String tenantId) {
		this.tenantId = tenantId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public void setBaseFolder(String baseFolder) {
		this.baseFolder = baseFolder;
	}

	public String getBaseFolder() {
		return baseFolder;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public void setgestureType(String gestureType) {
		this.gestureType = gestureType;
	}

	public void setTouchX(String touchX) {
		this.touchX = touchX;
	}

	public void setTouchY(String touchY) {
		this.touchY = touchY;
	}

	public void addBookId(AnalyticsEvent event, String bookId) {
		event.addAttribute("bookId", bookId);
	}

	public void addFileFormat(AnalyticsEvent event, int format) {
		event.addAttribute("fileFormat", String.valueOf(format));
	}

	/** The attributes of every event: retail or institution user, the device's address and the open book. */
	public AnalyticsEvent addCommonAttribute(AnalyticsEvent event, boolean retailUser) {
		// retailUser true with no institutional login gives "retail"; either condition failing
		// gives "institution". Null ip, book, tenant or site are left out.
		event.addAttribute("userType", retailUser && !institutionalLogin ? "retail" : "institution");
		if (ip != null)
			event.addAttribute("ip", ip);
		if (bookId != null)
			event.addAttribute("currentBookId", bookId);
		if (tenantId != null)
			event.addAttribute("tenantId", tenantId);
		if (siteId != null)
			event.addAttribute("siteId", siteId);
		return event;
	}

	/**
	 * Assumes a retail user, so only the institutional login flag can make the type "institution".
	 */
	public AnalyticsEvent addCommonAttribute(AnalyticsEvent event) {
		return addCommonAttribute(event, true);
	}

	public AnalyticsEvent addCommonAttributeCheck(AnalyticsEvent event, boolean retailUser) {
		return addCommonAttribute(event, retailUser);
	}

	public void addDisplayAttributes(AnalyticsEvent event, Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		event.addAttribute("displayWidth", String.valueOf(metrics.widthPixels));
		event.addAttribute("displayHeight", String.valueOf(metrics.heightPixels));
		// Any orientation other than landscape, including undefined, is reported as portrait.
		event.addAttribute("displayOrientation", context.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait");
	}

	/** The gesture last set, or the one given when none was. */
	public void addGestureAttributes(AnalyticsEvent event, String gesture) {
		// A stored gesture wins over the argument until it is set back to null.
		event.addAttribute("gestureType", gestureType != null ? gestureType : gesture);
		if (touchX != null)
			event.addAttribute("touchX", touchX);
		if (touchY != null)
			event.addAttribute("touchY", touchY);
	}

	public void addTouchScreenEvents(AnalyticsEvent event, TouchScreen touch) {
		// Pairs of attribute name and value; null values are skipped, so a partly filled
		// TouchScreen adds only its set fields.
		String[][] attributes = {{"screenName", touch.getScreenName()}, {"displayWidth", touch.getScreenWidth()},
				{"displayHeight", touch.getScreenHeight()}, {"gestureType", touch.getGestureType()}, {"touchX", touch.getTouchX()},
				{"touchY", touch.getTouchY()}, {"displayOrientation", touch.getDisplayOrientation()}};
		for (String[] attribute : attributes)
			if (attribute[1] != null)
				event.addAttribute(attribute[0], attribute[1]);
	}

	public void awsRecordEvents(AnalyticsEvent event, AnalyticsEvent withAttributes) {
		// Only one event is recorded: withAttributes when given, otherwise event.
		manager.getEventClient().recordEvent(withAttributes != null ? withAttributes : event);
	}

	public void pauseMobileAnalyticsSession() {
		// Records a plain event named "_session.pause" through the event client, with no common
		// attributes added.
		manager.getEventClient().recordEvent(manager.getEventClient().createEvent("_session.pause"));
	}

	public void resumeMobileAnalyticsSession() {
		manager.getEventClient().recordEvent(manager.getEventClient().createEvent("_session.resume"));
	}
}
