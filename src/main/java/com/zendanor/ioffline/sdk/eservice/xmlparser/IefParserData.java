/*
 * Parses an IEF XML string into a map from element name to text, then exposes each entry through a
 * getter that turns the stored text back into a usable value. Most getters pass the raw
 * transactiontime entry together with the field's text to DecryptionTool, either with or without
 * padding. Cover art URL, description and name are only decoded, with no transaction time. The map
 * is filled once in the constructor, and every getter reads from it.
 */
package com.zendanor.ioffline.sdk.eservice.xmlparser;

import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;

import java.util.Map;

public class IefParserData {
	
	/**
	 * Shared parser returned by XMLParser.newInstance, so it holds whatever document was parsed
	 * last by any caller.
	 */
	private XMLParser m_iefParserData = null;
	private Map<String, String> m_iefNodeValues;

	/**
	 * 
	 * @param iefString
	 *            IEF xml string
	 */
	public IefParserData(String iefString) {

		// new Instance creation
		m_iefParserData = XMLParser.newInstance();
		// This must run before ParseXmlNodes, which walks the node list left by the latest parse;
		// if parsing fails that list is null and ParseXmlNodes throws NullPointerException.
		m_iefParserData.ParseXmlString(iefString);
		// Holds its own fresh HashMap, and an empty element is stored as the text "null".
		m_iefNodeValues = m_iefParserData.ParseXmlNodes();
	}

	/**
	 * 
	 * @return Biv
	 */
	public String getBiv() {
		// Uses the no-padding decryption, keyed by the transaction time like the other encrypted
		// fields.
		return DecryptionTool.DecryptWithOutPaddingIefNodeValues(
				getTransactiontime(), m_iefNodeValues.get("biv"));
	}

	/**
	 * 
	 * @return Bk
	 */
	public String getBk() {
		return DecryptionTool.DecryptWithOutPaddingIefNodeValues(
				getTransactiontime(), m_iefNodeValues.get("bk"));
	}

	/**
	 * 
	 * @return Et
	 */
	public String getEt() {
		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(),
				m_iefNodeValues.get("et"));
	}

	/**
	 * 
	 * @return Ev
	 */
	public String getEv() {
		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(),
				m_iefNodeValues.get("ev"));
	}

	/**
	 * 
	 * @return expiry value
	 */
	public String getExpires() {
		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(),
				m_iefNodeValues.get("expires"));
	}

	/**
	 * 
	 * @return EbookPack URL
	 */
	public String getItemContentPack() {
		// Tries padded decryption first; a null result triggers a second attempt without padding
		// on the same text.
		String strURL = DecryptionTool.DecryptIefNodeValues(
				getTransactiontime(), m_iefNodeValues.get("itemContentPack"));
		if (strURL == null) {
			strURL = DecryptionTool.DecryptWithOutPaddingIefNodeValues(
					getTransactiontime(), m_iefNodeValues.get("itemContentPack"));
		}
		// Keeps the URL only if it contains both "http" and ".ief"; for example, a decrypted value
		// ending in ".zip" yields null.
		if (strURL != null && strURL.contains("http") && strURL.contains(".ief"))
			return strURL;
		else
			return null;
	}

	/**
	 * 
	 * @return URL of cover image
	 */
	public String getItemCoverArtURL() {
		return DecryptionTool.DecodeIefNodeValues(m_iefNodeValues
				.get("itemCoverArtURL"));
	}

	/**
	 * 
	 * @return ebook description
	 */
	public String getItemDescription() {
		return DecryptionTool.DecodeIefNodeValues(m_iefNodeValues
				.get("itemDescription"));
	}

	/**
	 * 
	 * @return item identifier
	 */
	public String getItemIdentifier() {
		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(),
				m_iefNodeValues.get("itemIdentifier"));
	}

	/**
	 * 
	 * @return Ebook name
	 */
	public String getItemName() {
		String name = DecryptionTool.DecodeIefNodeValues(m_iefNodeValues
				.get("itemName"));
		// Replaces each &quot; entity with a double quote.
		if(name.toLowerCase().contains("&quot;")) {
			return name.replace("&quot;", "\"");
		}
		return name;
	}

	/**
	 * 
	 * @return item system id
	 */
	public String getItemSystemID() {
		return DecryptionTool.DecryptIefNodeValues(getTransactiontime(),
				m_iefNodeValues.get("itemSystemID"));
	}

	/**
	 * 
	 * @return timestamp
	 */
	public String getTransactiontime() {
		// Returned raw; this is the key input for every decrypting getter here.
		return m_iefNodeValues.get("transactiontime");
	}

	/**
	 * 
	 * @return true if the ebook is a library book false if not
	 */
	public Boolean isLibraryBook() {
		Boolean isLibBook = false;
		// A missing itemType gives false; otherwise the decrypted text must equal "LIBRARY"
		// exactly, case included.
		if (m_iefNodeValues.get("itemType") != null) {
			isLibBook = DecryptionTool.DecryptIefNodeValues(
					getTransactiontime(), m_iefNodeValues.get("itemType"))
					.equals("LIBRARY");
		}
		return isLibBook;
	}

	/**
	 * 
	 * @return true if the book is a opened library book false if not
	 */
	public Boolean isLibraryBookOpened() {
		Boolean isOpened = false;
		if (isLibraryBook()) {
			// itemStatus must decrypt to an integer, or parseInt throws NumberFormatException;
			// only status 2 counts as opened.
			int accessStatus = Integer.parseInt(DecryptionTool
					.DecryptIefNodeValues(getTransactiontime(),
							m_iefNodeValues.get("itemStatus")));
			if (accessStatus == 2)
				isOpened = true;
		}
		return isOpened;
	}
}
