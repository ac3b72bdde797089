package com.zendanor.epub.vo;

/**
 * One par of a SMIL media overlay: the id of the element it voices in the content document,
 * the audio file's path and the clip in milliseconds (clipEnd -1: to the end of the file).
 */
public class SmilPar {

	private final String textId;
	private final String audioPath;
	private final long clipBegin;
	private final long clipEnd;

	public SmilPar(String textId, String audioPath, long clipBegin, long clipEnd) {
		this.textId = textId;
		this.audioPath = audioPath;
		this.clipBegin = clipBegin;
		this.clipEnd = clipEnd;
	}

	public String getTextId() {
		return textId;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public long getClipBegin() {
		return clipBegin;
	}

	public long getClipEnd() {
		return clipEnd;
	}
}
