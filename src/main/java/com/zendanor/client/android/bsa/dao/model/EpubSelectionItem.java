package com.zendanor.client.android.bsa.dao.model;

import java.io.Serializable;

/**
 * One selection row, with fields matching the EpubSelections columns. Because the class is
 * Serializable, every field type must stay serializable.
 */
public class EpubSelectionItem implements Serializable {

	/**
	 * Fixed so that previously serialized items still read back. Changing it makes Java
	 * deserialization of those items fail.
	 */
	private static final long serialVersionUID = 4889435475967220326L;
	private Integer selectionId;
	private String bookId;
	/**
	 * These public fields also have getters and setters. Writing the field directly and calling
	 * the setter change the same value.
	 */
	public Integer spineIndex;
	/**
	 * Boxed, so it is null until set, and unboxing an unset page to float throws
	 * NullPointerException.
	 */
	public Float page;
	private String selectionRange;
	private String selectionDisplayText;
	private String selectionColor;
	private String selectionNotes;
	private String selectionMediaPath;
	private String selectionDisplayTitle;
	private String selectionCreationDate;
	private Integer selectionType;
	private Integer selectionTagId;
	private String opfId;
	public Integer serverId;
	public Integer status;
	public boolean updated;
	public boolean isSelected;
	/**
	 * Kept as a String, unlike the Integer selectionId.
	 */
	private String pdfSelectionId;
	public String pageDisplayNo;
    public String pageTag;

    // SELECTION TYPE NONE
  	public static final int SELECTION_TYPE_NONE = 0;
 	// SELECTION TYPE HIGHLIGHT
    public static final int SELECTION_TYPE_HIGHLIGHT = 1;
    // SELECTION TYPE NOTE
    public static final int SELECTION_TYPE_NOTE = 2;
    // SELECTION TYPE BOOKMARK
    public static final int SELECTION_TYPE_BOOKMARK = 3;
    // SELECTION TYPE SUPER BOOKMARK
    public static final int SELECTION_TYPE_SUPER_BOOKMARK = 4;
    
    
	/**
     * Default constructor
     */
    public EpubSelectionItem() {
	
    }
    
    
    /**
     * Arguments are positional and many are Strings, so swapped values compile without error; note
     * that pdfSelectionId comes before opfId. spineIndex, page, pageDisplayNo and pageTag are not
     * set here and stay null.
     */
    public EpubSelectionItem(Integer selectionId, String bookId,
			String selectionRange, String selectionDisplayText,
			String selectionColor, String selectionNotes,
			String selectionMediaPath, String selectionDisplayTitle,
			String selectionCreationDate, Integer selectionType,
			Integer selectionTagId, String pdfSelectionId, String opfId, Integer serverId, Integer status,
			boolean updated, boolean isSelected) {
		super();
		this.selectionId = selectionId;
		this.bookId = bookId;
		this.selectionRange = selectionRange;
		this.selectionDisplayText = selectionDisplayText;
		this.selectionColor = selectionColor;
		this.selectionNotes = selectionNotes;
		this.selectionMediaPath = selectionMediaPath;
		this.selectionDisplayTitle = selectionDisplayTitle;
		this.selectionCreationDate = selectionCreationDate;
		this.selectionType = selectionType;
		this.selectionTagId = selectionTagId;
		this.opfId = opfId;
		this.serverId = serverId;
		this.status = status;
		this.updated = updated;
		this.isSelected = isSelected;
		this.pdfSelectionId = pdfSelectionId;
	}


	/**
	 * @return the bookId
	 */
	public String getBookId() {
		return bookId;
	}


	/**
	 * @param bookId the bookId to set
	 */
	public void setBookId(String bookId) {
		this.bookId = bookId;
	}


	/**
	 * @return the opfId
	 */
	public String getOpfId() {
		return opfId;
	}


	/**
	 * @param opfId the opfId to set
	 */
	public void setOpfId(String opfId) {
		this.opfId = opfId;
	}


	/**
	 * @return the updated
	 */
	public boolean getUpdated() {
		return updated;
	}


	/**
	 * @param updated the updated to set
	 */
	public void setUpdated(boolean updated) {
		this.updated = updated;
	}


	/**
	 * @return the selectionId
	 */
	public Integer getSelectionId() {
		// Null on an item made with the default constructor.
		return selectionId;
	}


	/**
	 * @param selectionId the selectionId to set
	 */
	public void setSelectionId(Integer selectionId) {
		this.selectionId = selectionId;
	}
	
	/**
	 * @return the spineIndex
	 */
	public Integer getSpineIndex() {
		return spineIndex;
	}


	/**
	 * @param spineIndex the spineIndex to set
	 */
	public void setSpineIndex(Integer spineIndex) {
		this.spineIndex = spineIndex;
	}

	/**
	 * @return the page
	 */
	public Float getPage() {
		return page;
	}


	/**
	 * @param page the page to set
	 */
	public void setPage(Float page) {
		this.page = page;
	}

	/**
	 * @return the pageDisplayNo
	 */
	public String getPageDisplayNo() {
		return pageDisplayNo;
	}


	/**
	 * @param pageDisplayNo the pageDisplayNo to set
	 */
	public void setPageDisplayNo(String pageDisplayNo) {
		this.pageDisplayNo = pageDisplayNo;
	}

	/**
	 * @return the pageTag
	 */
	public String getPageTag() {
		return pageTag;
	}


	/**
	 * @param pageTag the pageTag to set
	 */
	public void setPageTag(String pageTag) {
		this.pageTag = pageTag;
	}
	/**
	 * @return the selectionRange
	 */
	public String getSelectionRange() {
		return selectionRange;
	}


	/**
	 * @param selectionRange the selectionRange to set
	 */
	public void setSelectionRange(String selectionRange) {
		this.selectionRange = selectionRange;
	}


	/**
	 * @return the selectionDisplayText
	 */
	public String getSelectionDisplayText() {
		return selectionDisplayText;
	}


	/**
	 * @param selectionDisplayText the selectionDisplayText to set
	 */
	public void setSelectionDisplayText(String selectionDisplayText) {
		this.selectionDisplayText = selectionDisplayText;
	}


	/**
	 * @return the selectionColor
	 */
	public String getSelectionColor() {
		return selectionColor;
	}


	/**
	 * @param selectionColor the selectionColor to set
	 */
	public void setSelectionColor(String selectionColor) {
		this.selectionColor = selectionColor;
	}


	/**
	 * @return the selectionNotes
	 */
	public String getSelectionNotes() {
		return selectionNotes;
	}


	/**
	 * @param selectionNotes the selectionNotes to set
	 */
	public void setSelectionNotes(String selectionNotes) {
		this.selectionNotes = selectionNotes;
	}


	/**
	 * @return the selectionMediaPath
	 */
	public String getSelectionMediaPath() {
		return selectionMediaPath;
	}


	/**
	 * @param selectionMediaPath the selectionMediaPath to set
	 */
	public void setSelectionMediaPath(String selectionMediaPath) {
		this.selectionMediaPath = selectionMediaPath;
	}


	/**
	 * @return the selectionDisplayTitle
	 */
	public String getSelectionDisplayTitle() {
		return selectionDisplayTitle;
	}


	/**
	 * @param selectionDisplayTitle the selectionDisplayTitle to set
	 */
	public void setSelectionDisplayTitle(String selectionDisplayTitle) {
		this.selectionDisplayTitle = selectionDisplayTitle;
	}


	/**
	 * @return the selectionCreationDate
	 */
	public String getSelectionCreationDate() {
		return selectionCreationDate;
	}


	/**
	 * @param selectionCreationDate the selectionCreationDate to set
	 */
	public void setSelectionCreationDate(String selectionCreationDate) {
		this.selectionCreationDate = selectionCreationDate;
	}


	/**
	 * @return the selectionType
	 */
	public Integer getSelectionType() {
		// Expected to hold one of the SELECTION_TYPE_ constants (0 to 4), but any Integer is
		// accepted. It is null unless set, and unboxing it to int then throws
		// NullPointerException.
		return selectionType;
	}


	/**
	 * @param selectionType the selectionType to set
	 */
	public void setSelectionType(Integer selectionType) {
		this.selectionType = selectionType;
	}


	/**
	 * @return the selectionTagId
	 */
	public Integer getSelectionTagId() {
		return selectionTagId;
	}


	/**
	 * @param selectionTagId the selectionTagId to set
	 */
	public void setSelectionTagId(Integer selectionTagId) {
		this.selectionTagId = selectionTagId;
	}


	/**
	 * @return the serverId
	 */
	public Integer getServerId() {
		return serverId;
	}


	/**
	 * @param serverId the serverId to set
	 */
	public void setServerId(Integer serverId) {
		this.serverId = serverId;
	}


	/**
	 * @return the status
	 */
	public Integer getStatus() {
		return status;
	}


	/**
	 * @param status the status to set
	 */
	public void setStatus(Integer status) {
		this.status = status;
	}

	/**
	 * @return the isSelected
	 */
	public boolean getSelected() {
		// Reads the public isSelected field, which is false unless set.
		return isSelected;
	}


	/**
	 * @param isSelected the isSelected to set
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
	/**
	 * @return the pdfSelectionId
	 */
	public String getPdfSelectionId() {
		return pdfSelectionId;
	}

	/**
	 * @param pdfSelectionId the pdfSelectionId to set
	 */
	public void setPdfSelectionId(String pdfSelectionId) {
		this.pdfSelectionId = pdfSelectionId;
	}

}
