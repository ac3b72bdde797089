package com.zendanor.epub.nav.vo.advancetoc;

import java.util.ArrayList;

/** The media points attached to a navigation point. */
public class MediaMap {

	public ArrayList<MediaPoint> mMediaPointList;
}
