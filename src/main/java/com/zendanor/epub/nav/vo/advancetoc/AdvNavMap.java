package com.zendanor.epub.nav.vo.advancetoc;

import java.util.ArrayList;
import java.util.HashMap;

/** The table of contents: top-level navigation points and each one's children. */
public class AdvNavMap {

	private ArrayList<AdvNavPoint> parentList;
	private HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> childMap;

	public void setParentList(ArrayList<AdvNavPoint> parentList) {
		this.parentList = parentList;
	}

	public void setChildMap(HashMap<AdvNavPoint, ArrayList<AdvNavPoint>> childMap) {
		this.childMap = childMap;
	}
}
