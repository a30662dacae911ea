package ixrato.utility;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class ProcessXml {

	/**
	 * Returns a pull parser over the given XML text, or null on failure.
	 */
	public static XmlPullParser CreateXmlPullParser(String Xml) {
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(new StringReader(Xml));
			return parser;
		} catch (Exception ex) {
			FuncUtil.log("CreateXmlPullParser", ex);
		}
		return null;
	}
}
