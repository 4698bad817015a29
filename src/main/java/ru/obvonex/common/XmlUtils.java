/*
 * XML helpers for two styles of processing. DOM documents are serialized to and parsed from
 * strings, and namespaced elements are added by reusing a prefix already bound in the document.
 * Pull-parser routines read an element's text or skip an element entirely. Every parse and
 * serialize call creates its own factory and builder or transformer, so no state is shared between
 * calls.
 */
package ru.obvonex.common;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlUtils {

	public static String serializeDocument(Document document, boolean withEncoding) throws TransformerException, IOException {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// withEncoding only controls whether the XML declaration is written; the output is always
		// indented.
		if (!withEncoding) {
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		} else {
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
		}
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		StringWriter stringWriter = new StringWriter();
		try {
			transformer.transform(new DOMSource(document), new StreamResult(stringWriter));
			return stringWriter.getBuffer().toString();
		} finally {
			stringWriter.close();
		}
	}

    public static Document parseDocument(String xml) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilder documentBuilder = newDocumentBuilder();
		StringReader stringReader = new StringReader(xml);
		try {
			return documentBuilder.parse(new InputSource(stringReader));
		} finally {
			stringReader.close();
		}
	}

	private static DocumentBuilder newDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setNamespaceAware(true);
		// refuse DOCTYPE declarations so no external entities get resolved
		try {
			documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the platform parser does not support this feature
		}
		return documentBuilderFactory.newDocumentBuilder();
	}

    public static void appendTextElement(Document document, Node root, Node node, String namespace, String prefix, String localName, String value) {
		// A null value appends nothing, but an empty string still appends an empty element. Any
		// needed namespace declaration goes on root, while the element itself is added under node.
		if (value != null) {
			Node field = createElementNs(document, root, namespace, prefix, localName);
			field.setTextContent(value);
			node.appendChild(field);
		}
	}

	public static Node createElementNs(Document doc, Node root, String namespace, String prefix, String localName) {
		Node e = doc.createElementNS(namespace, localName);
		// When the namespace is already bound, its existing prefix wins over the requested one.
		// Otherwise xmlns:prefix is declared on root, which must be an Element or the cast fails.
		// The new element is returned unattached.
		String existingPrefix = doc.lookupPrefix(namespace);
		if (existingPrefix == null) {
			((Element) root).setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:" + prefix, namespace);
		} else {
			prefix = existingPrefix;
		}
		e.setPrefix(prefix);
		return e;
	}

	public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String text = "";
		// Advances one event. On text, it returns the trimmed text and moves to the next tag.
		// Otherwise it returns an empty string, as for an empty element, and leaves the parser on
		// the event it reached.
		if (parser.next() == XmlPullParser.TEXT) {
			text = parser.getText().trim();
			parser.nextTag();
		}
		return text;
	}

    public static void skipSubTree(XmlPullParser parser) throws XmlPullParserException, IOException {
		// Must start on a START_TAG; depth counting stops on the matching END_TAG, so <a><b/></a>
		// goes 1, 2, 1, 0.
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
			switch (parser.next()) {
			case XmlPullParser.END_TAG:
				depth--;
				break;
			case XmlPullParser.START_TAG:
				depth++;
				break;
			}
		}
	}	
}
