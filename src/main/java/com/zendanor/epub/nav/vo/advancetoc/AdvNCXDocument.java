/*
 * Groups an advanced table of contents' media points by the navigation point they belong to, with
 * one ordered map per media kind. setMediaPointList reads the media point's type code and passes
 * it to one of four private add methods. Each add method creates its map on first use and appends
 * to that nav point's list.
 */
package com.zendanor.epub.nav.vo.advancetoc;

import com.zendanor.android.commons.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class AdvNCXDocument 
{
	/**
	 * Type codes compared against MediaPoint.getType(). Only the image, video, audio and table
	 * codes are routed to a map, so a point typed SLID or GEN is logged and then dropped.
	 */
	public static final String SLIDES_TYPE = "SLID";
	public static final String TABLE_TYPE = "TAB";
	public static final String GEN_TYPE   = "GEN";
	public static final String AUDIO_TYPE = "AUD";
	public static final String VIDEO_TYPE = "VID";
	public static final String IMAGE_TYPE = "IMG";
	public static final String QUIZ_TYPE  = "GEN";
	/**
	 * Each map stays null until its first media point arrives. LinkedHashMap keeps nav points in
	 * the order first seen, and putting an existing key again does not move it.
	 */
	private LinkedHashMap<AdvNavPoint, List<MediaPoint>> audMediaPointList;
	private LinkedHashMap<AdvNavPoint, List<MediaPoint>> imageMediaPointList;
	private LinkedHashMap<AdvNavPoint, List<MediaPoint>> tableMediaPointList;
	private LinkedHashMap<AdvNavPoint, List<MediaPoint>> videoMediaPointList;
	
	/**
	 * Appends to the list for this nav point, creating the list on first use. Lookups rely on
	 * AdvNavPoint's equals and hashCode. The other three add methods follow the same steps on
	 * their own map.
	 */
	private void addToAudioMap(AdvNavPoint advNavPoint, MediaPoint mediaPoint)
	{
		if(audMediaPointList == null )
		{
			audMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();
		}
		List<MediaPoint> _mediaList = audMediaPointList.get(advNavPoint);
		if(_mediaList == null)
		{
			_mediaList = new ArrayList<MediaPoint>();
		}
		_mediaList.add(mediaPoint);
		audMediaPointList.put(advNavPoint, _mediaList);
	}
	
	private void addToImageMap(AdvNavPoint advNavPoint, MediaPoint mediaPoint)
	{
		if(imageMediaPointList == null )
		{
			imageMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();
		}
		List<MediaPoint> _mediaList = imageMediaPointList.get(advNavPoint);
		if(_mediaList == null)
		{
			_mediaList = new ArrayList<MediaPoint>();
		}
		_mediaList.add(mediaPoint);
		imageMediaPointList.put(advNavPoint, _mediaList);
	}
	
	private void addToTableMap(AdvNavPoint advNavPoint, MediaPoint mediaPoint)
	{
		if(tableMediaPointList == null )
		{
			tableMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();
		}
		List<MediaPoint> _mediaList = tableMediaPointList.get(advNavPoint);
		if(_mediaList == null)
		{
			_mediaList = new ArrayList<MediaPoint>();
		}
		_mediaList.add(mediaPoint);
		tableMediaPointList.put(advNavPoint, _mediaList);
	}
	
	private void addToVideoMap(AdvNavPoint advNavPoint, MediaPoint mediaPoint)
	{
		if(videoMediaPointList == null )
		{
			videoMediaPointList = new LinkedHashMap<AdvNavPoint, List<MediaPoint>>();
		}
		List<MediaPoint> _mediaList = videoMediaPointList.get(advNavPoint);
		if(_mediaList == null)
		{
			_mediaList = new ArrayList<MediaPoint>();
		}
		_mediaList.add(mediaPoint);
		videoMediaPointList.put(advNavPoint, _mediaList);
	}
	
	/**
	 * Method to match the media and content type and store accordingly.
	 * @param advNavPoint
	 * @param mediaPoint
	 */
	public void setMediaPointList(AdvNavPoint advNavPoint, MediaPoint mediaPoint)
	{
		String id = mediaPoint.getType();
		Logger.debug(AdvNCXDocument.class, "Adding navpoint id is "+id);
		// A null type makes this equals call throw NullPointerException, because getType() is
		// dereferenced here before any check.
		if(mediaPoint.getType().equals(IMAGE_TYPE))
		{
			addToImageMap(advNavPoint, mediaPoint);
		}
		else if(mediaPoint.getType().equals(VIDEO_TYPE))
		{
			addToVideoMap(advNavPoint, mediaPoint);
		}
		else if(mediaPoint.getType().equals(AUDIO_TYPE))
		{
			addToAudioMap(advNavPoint, mediaPoint);
		}
		else if(mediaPoint.getType().equals(TABLE_TYPE))
		{
			addToTableMap(advNavPoint, mediaPoint);

		}

	}


}
