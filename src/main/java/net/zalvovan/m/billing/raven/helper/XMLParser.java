/*
 * Parses an XML string into a tree of Element nodes. Each tag becomes a node keyed by its name,
 * and each text run becomes a child node keyed by that text, so a leaf's value is its first
 * child's key.
 */
package net.zalvovan.m.billing.raven.helper;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XMLParser {
	/**
	 * Element 클래스
	 * @key xml의 태그명 또는 text값
	 * @items element 의 하위 element
	 */
	public class Element {
		private String key;
		private List<Element> items;

		public Element(String key) {
			this.key = key;
			this.items = new ArrayList<Element>();
		}

		public void addItem(Element ele ) {
			items.add(ele);
		}

		/**
		 * Searches depth-first and case-insensitively, checking this node before its children.
		 * Text nodes can match too, since their key is the text.
		 */
		public Element search(String key) {
			if(this.key.equalsIgnoreCase(key)) {
				return this;
			}

			for (Element itemEle : items ) {
				Element res = itemEle.search(key);
				if(res != null)
					return res;
			}

			return null;
		}

		public String getKey() {
			return key;
		}

		public int getItemSize() {
			return items.size();
		}

		public List<Element> getItemList() {
			return items;
		}

		/**
		 * For <a>1</a> this returns "1". Whitespace between child tags is also a text child, so a
		 * parent's value may be that whitespace.
		 */
		public String getValue() {
			if(items.size() == 0)
				return null;
			return items.get(0).key;
		}
	}

	//xml parse
	public Element parse(String strXml) throws Exception {
		Element retEle = null;
		// Stack of ancestors: opening a child pushes the current node, and closing a tag pops it
		// back.
		List<Element> stEle = null;
		XmlPullParserFactory xmlFactory = XmlPullParserFactory.newInstance();
		xmlFactory.setNamespaceAware(true);

		XmlPullParser xrp = xmlFactory.newPullParser();
		xrp.setInput(new StringReader( strXml ) );

		int event= xrp.getEventType();
		Element ele = null;
		boolean dataflow = false;

		while (event != XmlPullParser.END_DOCUMENT) {
			switch (event) {
				case XmlPullParser.START_TAG:
					String tagName = xrp.getName();
					if(!dataflow) {
						ele = new Element(tagName);
						stEle = new ArrayList<Element> ();
						retEle = ele;
						dataflow = true;
					}
					else {
						Element subEle = new Element(tagName);
						ele.addItem(subEle);
						stEle.add(ele);
						ele = subEle;
					}
					break;

				case XmlPullParser.END_TAG:
					xrp.getName();
					int idx = stEle.size() - 1;
					// Closing the root leaves the stack empty, so ele stays on the root.
					if(idx >= 0) {
						ele = stEle.get(idx);
						stEle.remove(idx);
					}
					break;
				case XmlPullParser.TEXT:
					String data = xrp.getText();
					Element subEle = new Element(data);
					ele.addItem(subEle);
					break;
			}
			event = xrp.next();
		}

		return retEle;
	}
}
