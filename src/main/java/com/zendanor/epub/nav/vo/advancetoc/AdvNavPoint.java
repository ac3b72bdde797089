/*
 * Holds a navigation point's data behind setters, and the id is its only getter. It does not
 * override equals or hashCode, so as a key in AdvNavMap's child map a lookup needs the same
 * instance, not an equal one.
 */
package com.zendanor.epub.nav.vo.advancetoc;

/**
 * One navigation point (a row of the navPoint table). It is used as a map key by identity.
 */
public class AdvNavPoint {

	private String adv_nav_point_id;
	/**
	 * Kept as the String it was read as, so sorting by it would compare text, not numbers.
	 */
	private String playOrder;
	private AdvNavLabel navLabel;
	/**
	 * The depth of the point in the table.
	 */
	private int level;
	private boolean titleChapter;
	private AdvContent navContent;
	/**
	 * A point can carry both a whole media map and a single media point.
	 */
	private MediaMap mediaMap;
	private MediaPoint mediaPoint;
	private String pathCoverArt;

	public String getAdv_nav_point_id() {
		return adv_nav_point_id;
	}

	public void setAdv_nav_point_id(String adv_nav_point_id) {
		this.adv_nav_point_id = adv_nav_point_id;
	}

	public void setPlayOrder(String playOrder) {
		this.playOrder = playOrder;
	}

	public void setNavLabel(AdvNavLabel navLabel) {
		this.navLabel = navLabel;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setTitleChapter(boolean titleChapter) {
		this.titleChapter = titleChapter;
	}

	public void setNavContent(AdvContent navContent) {
		this.navContent = navContent;
	}

	public void setMediaMap(MediaMap mediaMap) {
		this.mediaMap = mediaMap;
	}

	public void setMediaPoint(MediaPoint mediaPoint) {
		this.mediaPoint = mediaPoint;
	}

	public void setPathCoverArt(String pathCoverArt) {
		this.pathCoverArt = pathCoverArt;
	}
}
