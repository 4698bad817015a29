/*
 * Holds device settings as a name-to-value map and converts it to and from two text forms: lines
 * of name=value joined by '\n', and an XML document of the form <settings version="0"><value
 * name="...">text</value>...</settings>. fromXML rebuilds the whole map, while fromString only
 * changes names that are already present. A typical flow is to load the full set with fromXML and
 * then apply line-based edits with fromString.
 */
package com.obvonex.drivers.input.settings;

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

    private static final char SETTINGS_DELIMITER = '=';
    private static final char SETTINGS_EOL = '\n';
    private static final String SETTINGS_VERSION = "0";

    /**
     * Never holds null values, because add and set both store "" in place of null; get still
     * returns null for an unknown name.
     */
    private Map<String, String> map = new HashMap<String, String>();

    public DeviceSettings() {
        init();
    }

    private void init() {
    }

    /**
     * Inserts the name or overwrites its value.
     */
    public void add(String name, String value) {
        map.put(name, value == null ? "" : value);
    }

    /**
     * Ignores names not already in the map, so set cannot add new keys.
     */
    public void set(String name, String value) {
        if (map.containsKey(name)) {
            map.put(name, value == null ? "" : value);
        }
    }

    public String get(String name) {
        return map.get(name);
    }

    /**
     * Lines come out in HashMap iteration order, not insertion order, and an empty map gives "".
     */
    @Override
    public String toString() {
        String res = "";
        if (map.isEmpty()) return res;
        for (String key : map.keySet()) {
            String value = map.get(key);
            if (res.length()!=0) res += SETTINGS_EOL;
            res += (key + SETTINGS_DELIMITER + value);
        }
        return res;
    }

    public void fromString(String settings) {
        if (settings==null) return;
        int pos1 = 0;
        while (pos1 < settings.length()) {
            // Lines are separated by '\n'. The last line may have no '\n', as in toString output,
            // so "A=1\nB=2" updates both A and B.
            int pos2 = settings.indexOf(SETTINGS_EOL, pos1);
            if (pos2 == -1) pos2 = settings.length();
            int pos3 = settings.indexOf(SETTINGS_DELIMITER, pos1);
            // Only the first '=' splits a line, so "Pfx=a=b" sets Pfx to "a=b"; a line with no '='
            // before its '\n' is skipped.
            if (pos3 != -1 && pos3 < pos2 ) {
                set(settings.substring(pos1, pos3), settings.substring(pos3+1, pos2));
                pos1 = pos2+1;
            } else {
                pos1 = pos2+1;
                continue;
            }
        }
    }

    public void fromXML(String settings) {
        if (settings==null) return;
        // The map is emptied before parsing, so on a parse error it keeps only the entries read
        // before the failure.
        map.clear();
        init();
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlParser = factory.newPullParser();
            xmlParser.setInput(new StringReader(settings));
            xmlParser.nextTag();
            xmlParser.require(XmlPullParser.START_TAG, null, "settings");
            // Reads one value element per loop; the loop stops at the first tag that is not a
            // start tag, normally the closing settings tag.
            while (xmlParser.nextTag() == XmlPullParser.START_TAG) {
                xmlParser.require(XmlPullParser.START_TAG, null, "value");
                String name = xmlParser.getAttributeValue(null, "name");
                // Reads the element's text and leaves the parser on the matching end tag, which
                // the require below checks.
                String value = xmlParser.nextText();
                add(name, value);
                xmlParser.require(XmlPullParser.END_TAG, null, "value");
            }
        } catch (XmlPullParserException e){
            System.out.println(e.toString());
        } catch (IOException e){
            System.out.println(e.toString());
        }
    }

    public String toXML() {
        String result = null;

        // An empty map gives null, not an empty settings element.
        if (map.isEmpty()) return result;

        XmlSerializer xmlSerializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            xmlSerializer.setOutput(writer);

            xmlSerializer.startTag(null, "settings");
            xmlSerializer.attribute(null, "version", SETTINGS_VERSION);
            for (Map.Entry<String, String> item : map.entrySet())
            {
                xmlSerializer.startTag(null, "value");
                xmlSerializer.attribute(null, "name", item.getKey());
                xmlSerializer.text(item.getValue());
                xmlSerializer.endTag(null, "value");
            }
            xmlSerializer.endTag(null, "settings");
            xmlSerializer.flush();

        } catch (Exception e) {
            // serialization errors give null, as an empty map does
            return null;
        }

        // The XML declaration is prepended by hand because the serializer is never asked to start
        // a document.
        result = "<?xml version=\"1.0\"?>" + writer.toString();

        return result;
    }

    public void clear() {
        map.clear();
    }
}
