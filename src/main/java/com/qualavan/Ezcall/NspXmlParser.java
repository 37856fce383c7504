/*
 * Parses an XML reply into a map from each tag name directly under the root to that element's
 * text. The XmlPullParser comes from the factory. The method first skips ahead to the root's start
 * tag and throws NspProtocolException if the document ends before one. It then walks the remaining
 * events: a depth-2 start tag opens an entry, text events are appended to it while it is open, and
 * the matching depth-2 end tag closes it.
 */
package com.qualavan.Ezcall;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * NspXmlParser reads a server reply: one root element whose child elements
 * each give a tag and its text, e.g. <r><status>1001</status><message>ok</message></r>.
 */
public class NspXmlParser {

	public static HashMap<String, String> parseServerResponse(InputStream inputStream)
			throws NspProtocolException, XmlPullParserException, IOException {
		XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
		xpp.setInput(inputStream, null);

		// Skips everything before the root element; reaching END_DOCUMENT first means the reply
		// held no element at all.
		int eventType = xpp.next();
		while (eventType != XmlPullParser.START_TAG) {
			if (eventType == XmlPullParser.END_DOCUMENT) {
				throw new NspProtocolException("Cannot find top-level tag in HTTP response.");
			}
			eventType = xpp.next();
		}

		HashMap<String, String> dict = new HashMap<String, String>();
		String tagName = null;
		while ((eventType = xpp.next()) != XmlPullParser.END_DOCUMENT) {
			// The root is depth 1, so only its children become keys; a repeated child tag resets
			// its value to "". Deeper tags leave tagName set, so <r><a>x<b>y</b></a></r> gives a →
			// "xy".
			if (eventType == XmlPullParser.START_TAG && xpp.getDepth() == 2) {
				tagName = xpp.getName();
				dict.put(tagName, "");
			} else if (eventType == XmlPullParser.TEXT && tagName != null) {
				dict.put(tagName, dict.get(tagName) + xpp.getText());
			} else if (eventType == XmlPullParser.END_TAG && xpp.getDepth() == 2) {
				tagName = null;
			}
		}
		return dict;
	}
}
