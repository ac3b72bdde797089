package com.zendanor.ioffline.sdk.eservice.xmlparser;

import com.zendanor.android.commons.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * <B>XMLPARSER</B>
 * 
 * Helps to parse XML
 */
public class XMLParser {

	/**
	 * Instance of XMLParser
	 */
	private static XMLParser parseXML = null;

	/**
	 * doc and nodes_List hold the result of the last parse and are shared by every caller of
	 * newInstance.
	 */
	private Document doc = null;

	private Map<String, String> node_Value = new HashMap<String, String>();

	private NodeList nodes_List = null;

	/**
	 * Creates and returns an instance of XMLParser
	 * 
	 * @return XMLParser instance
	 */
	public static synchronized XMLParser newInstance() {
		// Lazily created once. synchronized keeps two threads from each making their own instance.
		if (null == parseXML) {
			parseXML = new XMLParser();
		}
		return parseXML;
	}

	/**
	 * Private constructor
	 */
	private XMLParser() {
	}

	/**
	 * Creates a DocumentBuilderFactory that does not load external entities
	 * or external DTDs
	 * 
	 * @return configured DocumentBuilderFactory
	 */
	private static DocumentBuilderFactory newDocumentBuilderFactory() {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
		// Turns off external entities and external DTD loading. A feature the platform parser does
		// not support is logged and skipped, so parsing still goes on.
		String[] features = {
				"http://xml.org/sax/features/external-general-entities",
				"http://xml.org/sax/features/external-parameter-entities",
				"http://apache.org/xml/features/nonvalidating/load-external-dtd" };
		for (String feature : features) {
			try {
				dbFactory.setFeature(feature, false);
			} catch (ParserConfigurationException e) {
				Logger.debug(XMLParser.class, "Feature not supported: " + feature);
			}
		}
		dbFactory.setXIncludeAware(false);
		return dbFactory;
	}

	/**
	 * Read the nodes from the xml and returns the node name and value
	 * 
	 * @param map
	 *            Input Map
	 * @param nodeList
	 *            NodeList of the XML(input document)
	 * @param doc
	 *            Xml Document
	 * 
	 * @return map(Updated)
	 */
	private Map<String, String> read_Nodes(Map<String, String> map,
			NodeList nodeList, Document doc) {

		// Walks the DOM depth-first. An element with more than one child node is treated as a
		// container and gets no map entry.
		for (int count = 0; count < nodeList.getLength(); count++) {
			Node tempNode = nodeList.item(count);
			// Elements with zero or one child, usually a single text node, become leaf entries.
			if (tempNode.getNodeType() == Node.ELEMENT_NODE) {
				NodeList subNodeList = tempNode.getChildNodes();
				if (subNodeList.getLength() > 1) {
					read_Nodes(map, subNodeList, doc);
				} else {
					// The value comes from the first element in the whole document with this tag
					// name. Duplicate tag names therefore all map to the first one's text. Empty
					// text is stored as the four-letter string "null", so empty differs from
					// absent.
					map.put(
							tempNode.getNodeName(),
							doc.getElementsByTagName(tempNode.getNodeName())
									.item(0).getTextContent().equals("") ? "null"
									: doc.getElementsByTagName(
											tempNode.getNodeName()).item(0)
											.getTextContent());
					Logger.debug(
							XMLParser.class,
							doc.getElementsByTagName(tempNode.getNodeName())
									.item(0).getTextContent());
				}
			}
		}
		return map;
	}

	/**
	 * Parse the give xml file
	 * 
	 * @param offlineCacheFile
	 *            file path of xml file
	 */
	public void ParseXmlFile(final String offlineCacheFile) {

		nodes_List = null;
		node_Value.clear();
		try {
			File fXmlFile = new File(offlineCacheFile);
			DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			doc = dBuilder.parse(fXmlFile);

			// normalize merges adjacent text nodes so a leaf has one text child and is not taken
			// for a container.
			doc.getDocumentElement().normalize();
			nodes_List = doc.getDocumentElement().getChildNodes();
			read_Nodes(node_Value, nodes_List, doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * For parsing the xml node values
	 * 
	 * @return the xml node name and values in the form of map objects
	 */
	public Map<String, String> ParseXmlNodes() {

		// Needs a prior ParseXmlFile or ParseXmlString call that set nodes_List. Otherwise this
		// throws NullPointerException.
		int nodeLength = nodes_List.getLength();
		Logger.debug(XMLParser.class, "ParseXmlNodes:: " + nodeLength);

		return read_Nodes(new HashMap<String, String>(), nodes_List, doc);
	}

	/**
	 * Parse the given xml single string
	 * 
	 * @param xmlString
	 *            xml string
	 */
	public void ParseXmlString(String xmlString) {
		nodes_List = null;
		node_Value.clear();
		try {
			Logger.debug(getClass(), "Parse XML String");

			DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlString));
	
			doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();
			nodes_List = doc.getDocumentElement().getChildNodes();
			Logger.debug(getClass(), "Parse XML String size of the nodes are "
					+ nodes_List.getLength());
			read_Nodes(node_Value, nodes_List, doc);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * return the value of the given node name
	 * 
	 * @param tagName
	 *            name of the node
	 * @return value of the node
	 */
	public String ReadNodeValue(String tagName) {

		return node_Value.get(tagName);
	}

	/**
	 * @return the node_Value
	 */
	public Map<String, String> getNodeValues() {
		return node_Value;
	}

	/**
	 * parse the xml string to document element
	 * 
	 * @param xmlString
	 *            xml string
	 * @return Document element
	 */
	public Document parseXmlString(String xmlString) {
		try {
			DocumentBuilderFactory dbFactory = newDocumentBuilderFactory();
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlString));

			// Also replaces the shared doc, but nodes_List is left unchanged.
			doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();
			return doc;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return null;
	}
}
