/*
 * Keeps string settings by name in a HashMap and converts them to and from XML shaped as a
 * settings element holding value elements that carry a name attribute. It can also merge
 * "name=value" lines. add and set both overwrite an existing key, and getMap returns the map
 * itself, so changes made through it affect this object.
 */
package com.obvonex.drivers.fptr.settings;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class DeviceSettings {
	
	/**
	 * Written as the version attribute by toXML; fromXML does not read it.
	 */
	private static final String SETTINGS_VERSION = "4";
	
	private Map <String, String> m = new HashMap <String, String>();
	
	public void add (String what, String what2) {
		m.put(what, what2);
	}
	
	public void set (String what, String what2) {
		m.put(what, what2);
	}
	
	public String get (String what) {
		return m.get(what);
	}

	public Map<String, String> getMap() {
		return m;
	}

	/**
	 * Reads lines "name=value\n" (a null or empty text adds nothing).
	 */
	public void fromString(String string) {
		if (string == null) return;
		// Lines with no '=' or with '=' first are skipped, and the value keeps everything after
		// the first '='; for example, "a=b=c" stores key "a" with value "b=c". Entries are merged
		// into the existing map, not replacing it.
		for (String line : string.split("\n")) {
			int eq = line.indexOf('=');
			if (eq > 0) m.put(line.substring(0, eq), line.substring(eq + 1));
		}
	}
	
	public void fromXML(String string) {
		if (string != null) {
			// A null input leaves the map untouched, and a parse error keeps only the entries read
			// before it. The loop ends at the closing settings tag.
			m.clear();
			try {
				XmlPullParserFactory pullParserFactory = XmlPullParserFactory.newInstance();
				XmlPullParser p = pullParserFactory.newPullParser();
				p.setInput(new StringReader(string));
				p.nextTag();
				p.require(XmlPullParser.START_TAG, null, "settings");
				while (p.nextTag() == XmlPullParser.START_TAG) {
					p.require(XmlPullParser.START_TAG, null, "value");
					set(p.getAttributeValue(null, "name"), p.nextText());
					p.require(XmlPullParser.END_TAG, null, "value");
				}
				
			} catch (XmlPullParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
    
    public String toXML() {
    	String rv = null;
    	
		// An empty map yields null instead of an empty document, and a serializer error also
		// yields null.
		if (!m.isEmpty()) {
    		XmlSerializer serializer = Xml.newSerializer();
    		StringWriter writer = new StringWriter();
			try {
				serializer.setOutput(writer);
				serializer.startTag(null, "settings");
				serializer.attribute(null, "version", SETTINGS_VERSION);
				for (Map.Entry<String, String> entry : m.entrySet()) {
					serializer.startTag(null, "value");
					serializer.attribute(null, "name", entry.getKey());
					serializer.text(entry.getValue());
					serializer.endTag(null, "value");
				}
				serializer.endTag(null, "settings");
				serializer.flush();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// The XML declaration is prepended by hand because startDocument is never called.
			rv = "<?xml version=\"1.0\"?>" + writer.toString();
    	}
    	
		return rv;
	}
}
