/*
 * Plain data holder for one catalogue entry: setters fill it from a row or an answer, and getters
 * hand it to lists and screens. Besides the getters, four checks map the numeric format onto a
 * kind of media. getReadCount gives a fixed zero here. The two maps start empty and their setters
 * copy what they are given.
 */
package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One catalogue entry, a row of the ebooks table; ShelfItem adds the shelf columns. Serializable,
 * because items travel in Intents.
 */
public class CatalogItem implements Serializable {

	/**
	 * Keep this value fixed: a different value makes Java serialization reject entries serialized
	 * with the old one, such as entries carried in Intents.
	 */
	private static final long serialVersionUID = 5339409712238553610L;

	private String id;
	private String name;
	/**
	 * Kept as an int; isNew() treats any value other than 0 as true, so 1 and 2 both read as new.
	 */
	private int isNew;
	private String description;
	private String shortTitle;
	/**
	 * Read by the four format checks at the end of this class: 6 or 7 is EPUB, 5 or 8 is PDF, 2 is
	 * audio and 3 is video. Any other value, such as 4, matches none of them.
	 */
	private int format;
	private int rating;
	private String publishedDate;
	private String addedDate;
	/** Comma-separated category ids, e.g. "3,12,40". */
	private String categories;
	private String thumbImageDownloadURL;
	private String mediumImageDownloadURL;
	private String productURL;
	private String thumbImageURI;
	private String mediumImageURI;
	private String androidMarketId;
	/**
	 * ArticleListingAdapter reads 2 as read, 3 as downloading and 5 as waiting, and shows the
	 * download offer for any other value.
	 */
	private int downloadStatus;
	private int downloadPercentage;
	private String downloadedFileLocation;
	private String productType;
	private int itemType;
	private String subscribed;
	/** Extra key/value details (e.g. "By (author)"), stored in the extras column; never null. */
	private LinkedHashMap<String, String> extraInfos = new LinkedHashMap<String, String>();
	/** An article's meta information (e.g. "Abstract"), kept in the articleinfo table; never null. */
	private LinkedHashMap<String, String> extraMetaInfos = new LinkedHashMap<String, String>();
	/** An issue's type (e.g. "AOP"); not kept by the device. */
	private String issueType;
	private String downloadUrl;
	private String buttonStatus;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isNew() {
		return isNew != 0;
	}

	public void setNew(int isNew) {
		this.isNew = isNew;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public void setShortTitle(String shortTitle) {
		this.shortTitle = shortTitle;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public String getPublishedDate() {
		return publishedDate;
	}

	public void setPublishedDate(String publishedDate) {
		this.publishedDate = publishedDate;
	}

	public String getAddedDate() {
		return addedDate;
	}

	public void setAddedDate(String addedDate) {
		this.addedDate = addedDate;
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String categories) {
		this.categories = categories;
	}

	public String getThumbImageDownloadURL() {
		return thumbImageDownloadURL;
	}

	public void setThumbImageDownloadURL(String thumbImageDownloadURL) {
		this.thumbImageDownloadURL = thumbImageDownloadURL;
	}

	public String getMediumImageDownloadURL() {
		return mediumImageDownloadURL;
	}

	public void setMediumImageDownloadURL(String mediumImageDownloadURL) {
		this.mediumImageDownloadURL = mediumImageDownloadURL;
	}

	public String getProductURL() {
		return productURL;
	}

	public void setProductURL(String productURL) {
		this.productURL = productURL;
	}

	public String getThumbImageURI() {
		return thumbImageURI;
	}

	public void setThumbImageURI(String thumbImageURI) {
		this.thumbImageURI = thumbImageURI;
	}

	public String getMediumImageURI() {
		return mediumImageURI;
	}

	public void setMediumImageURI(String mediumImageURI) {
		this.mediumImageURI = mediumImageURI;
	}

	public String getAndroidMarketId() {
		return androidMarketId;
	}

	public void setAndroidMarketId(String androidMarketId) {
		this.androidMarketId = androidMarketId;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	public int getDownloadPercentage() {
		return downloadPercentage;
	}

	public void setDownloadPercentage(int downloadPercentage) {
		this.downloadPercentage = downloadPercentage;
	}

	public String getDownloadedFileLocation() {
		return downloadedFileLocation;
	}

	public void setDownloadedFileLocation(String downloadedFileLocation) {
		this.downloadedFileLocation = downloadedFileLocation;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getSubscribed() {
		return subscribed;
	}

	public void setSubscribed(String subscribed) {
		this.subscribed = subscribed;
	}

	/**
	 * Returns the held map itself, not a copy, so a caller's put or remove changes this item.
	 */
	public Map<String, String> getExtraInfos() {
		return extraInfos;
	}

	/**
	 * Copies the entries into a new LinkedHashMap, so later changes to the caller's map do not
	 * reach this item and insertion order is kept; a null argument throws NullPointerException.
	 */
	public void setExtraInfos(Map<String, String> extraInfos) {
		this.extraInfos = new LinkedHashMap<String, String>(extraInfos);
	}

	public Map<String, String> getExtraMetaInfos() {
		return extraMetaInfos;
	}

	public void setExtraMetaInfos(Map<String, String> extraMetaInfos) {
		this.extraMetaInfos = new LinkedHashMap<String, String>(extraMetaInfos);
	}

	public String getIssueType() {
		return issueType;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public String getbuttonStatus() {
		return buttonStatus;
	}

	public void setbuttonStatus(String buttonStatus) {
		this.buttonStatus = buttonStatus;
	}

	/** A catalogue entry has not been read; ShelfItem keeps the count. */
	public int getReadCount() {
		return 0;
	}

	/**
	 * Only 6 and 7 count as EPUB; no value matches more than one of the four format checks.
	 */
	public boolean isEPUB() {
		return format == 6 || format == 7;
	}

	public boolean isPDF() {
		return format == 5 || format == 8;
	}

	public boolean isAudioBook() {
		return format == 2;
	}

	public boolean isVideoBook() {
		return format == 3;
	}
}
