package com.zendanor.ioffline.sdk.eservice.xmlparser;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;

import java.util.Map;

/**
 * Wraps a pre-entitlement XML file read from a path. Values are fetched from the node map on each
 * call.
 */
public class IpcPreEntitlement {

	private XMLParser parseXML = null;
	private Map<String, String> m_ipefNodeValues;

	/**
	 * 
	 * @param preFile
	 *            file path of the pre entitlement xml
	 */
	public IpcPreEntitlement(String preFile) {

		parseXML = XMLParser.newInstance();
		parseXML.ParseXmlFile(preFile);
		// The map is taken right after parsing because the shared parser may be reused by other
		// callers.
		m_ipefNodeValues = parseXML.ParseXmlNodes();
	}

	/**
	 * 
	 * @return entitlement end point URL
	 */
	public String getEntitlementEndPoint() {
		// Endpoints and the cover art URL are stored in plain text and returned without
		// decryption.
		return m_ipefNodeValues.get("entitlementEndPoint");
	}

	/**
	 * 
	 * @return decrypted info1
	 */
	public String getInfo1() {
		// info1 to info3 pass the map value straight through, so an absent node hands null to the
		// decrypt call.
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues
				.get("info1"));
	}

	/**
	 * 
	 * @return decrypted info2
	 */
	public String getInfo2() {

		return DecryptionTool
				.DecryptIpefNodeValues(m_ipefNodeValues.get("info2"));
	}

	/**
	 * 
	 * @return decrypted info3
	 */
	public String getInfo3() {

		return DecryptionTool
				.DecryptIpefNodeValues(m_ipefNodeValues.get("info3"));
	}

	/**
	 * 
	 * @return decrypted info4, or null if missing
	 */
	public String getInfo4() {

		String info4 = m_ipefNodeValues.get("info4");
		// info4 to info6 are optional. An absent node returns null without calling decrypt.
		if (info4 != null) {
			return DecryptionTool.DecryptIpefNodeValues(info4);
		} else
			return null;
	}

	/**
	 * Get info 5 of pre entitlement
	 * 
	 * @return Info 5
	 */
	public String getInfo5() {

		String info5 = m_ipefNodeValues.get("info5");
		if (null != info5) {
			return DecryptionTool.DecryptIpefNodeValues(info5);
		} else
			return null;
	}

	/**
	 * Get info6 of pre entitlement
	 * 
	 * @return Info 6
	 */
	public String getInfo6() {

		String info6 = m_ipefNodeValues.get("info6");
		if (null != info6) {
			info6 = DecryptionTool.DecryptIpefNodeValues(info6);
			Logger.debug(IpcPreEntitlement.class, "book is CP or CPUSER"
					+ info6);
			return info6;
		} else
			return null;
	}

	/**
	 * 
	 * @return URL of the cover image
	 */
	public String getItemCoverArtURL() {

		return m_ipefNodeValues.get("itemCoverArtURL");
	}

	/**
	 * 
	 * @return Format of the book
	 */
	public String getItemFormat() {
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues
				.get("itemFormat"));
	}

	/**
	 * 
	 * @return site id of the item
	 */
	public String getItemSiteID() {
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues
				.get("itemSiteID"));
	}

	/**
	 * Get ItemSystem Id
	 * 
	 * @return item system id
	 */
	public String getItemSystemID() {
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues
				.get("itemSystemID"));
	}

	/**
	 * Get nonce
	 * 
	 * @return nonce
	 */
	public String getNonce() {
		return DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues
				.get("nonce"));
	}

	/**
	 * 
	 * @return portal security end point URL
	 */
	public String getPortalEndPoint() {
		// The node is named portalSecEndPoint, not portalEndPoint.
		return m_ipefNodeValues.get("portalSecEndPoint");
	}
}
