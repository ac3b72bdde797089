package com.zendanor.epub.nav.vo.advancetoc;

/** Where a media point's file and thumbnail are (a row of the mediaPath table). */
public class MediaPath {

	private MediaPathCaption caption;
	private String mediaSrc;
	private String mediaThumbSrc;
	private String title;

	public void setCaption(MediaPathCaption caption) {
		this.caption = caption;
	}

	public void setMediaSrc(String mediaSrc) {
		this.mediaSrc = mediaSrc;
	}

	public void setMediaThumbSrc(String mediaThumbSrc) {
		this.mediaThumbSrc = mediaThumbSrc;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
