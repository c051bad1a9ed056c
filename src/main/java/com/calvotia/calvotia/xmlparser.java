package com.calvotia.calvotia;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the app's XML data files (.ocxd) into a DOM.
 */
public class xmlparser {

	/**
	 * Parses the file; a missing or malformed file throws, and the callers show their error.
	 */
	public Document getDomElement(File xmlfile) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlfile);
	}

	/**
	 * Text of the first tag element under item, or "" when there is none.
	 */
	public String getValue(Element item, String tag) {
		NodeList xmlnodelist = item.getElementsByTagName(tag);
		if (xmlnodelist.getLength() == 0) {
			return "";
		}
		return xmlnodelist.item(0).getTextContent();
	}

}
