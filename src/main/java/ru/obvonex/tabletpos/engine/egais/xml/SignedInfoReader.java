/*
 * Collects the element children of a DOM node into a DocumentBundle: sign text becomes the title,
 * ver text the note, and each url element is turned into a StringPair by ReplyParser and appended
 * to the items. Elements with other names are ignored.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import org.w3c.dom.NodeList;
import ru.obvonex.tabletpos.engine.egais2.DocumentBundle;
import ru.obvonex.tabletpos.engine.egais2.StringPair;

public class SignedInfoReader {

    public static DocumentBundle parse(org.w3c.dom.Node element) throws XmlParseException {

        DocumentBundle documentBundle = new DocumentBundle();

        NodeList items = element.getChildNodes();

        for(int i = 0; i < items.getLength(); i++) {
            org.w3c.dom.Node item = items.item(i);
            // Text and comment nodes are skipped; only elements are matched by local name.
            if(item.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
            switch (item.getLocalName()) {
                case "sign":
                    // Trimmed text; if sign or ver repeats, the last one wins.
                    documentBundle.setTitle(item.getTextContent().trim());
                    break;
                case "ver":
                    documentBundle.setNote(item.getTextContent().trim());
                    break;
                case "url": {
                    StringPair url = ReplyParser.parseReply(item);
                    // url pairs are appended in document order.
                    documentBundle.getItems().add(url);
                }
                break;
            }
        }}

        return documentBundle;


    }

}
