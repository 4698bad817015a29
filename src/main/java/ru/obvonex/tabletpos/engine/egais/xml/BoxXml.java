/*
 * Converts a BoxTree, a list of box numbers plus nested BoxTree lists, to and from elements in the
 * CommonV3 namespace with prefix ce. write emits one boxnum per number, then one bl per child
 * tree, and recurses into each; parse reads the same shape, recursing on each bl. Numbers and
 * nested lists each keep their own order, but how they were interleaved is not kept.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import ru.obvonex.common.XmlUtils;
import ru.obvonex.tabletpos.engine.egais.dto.BoxTree;

/**
 * Конвертация дерева коробок в XML и обратно
 */
public final class BoxXml {

    private BoxXml() {
    }

    public static final BoxXml instance = new BoxXml();

    public void write(
            final Document document,
            final Node xmlnsNode, final Node parentNode,
            final BoxTree boxDto
    ) {
        // All boxnum elements are appended before any bl element.
        for (final String boxNumber : boxDto.getBoxNumbers()) {
            XmlUtils.appendTextElement(
                    document, xmlnsNode, parentNode,
                    "http://fsrar.ru/WEGAIS/CommonV3", "ce",
                    "boxnum",
                    boxNumber
            );
        }
        for (final BoxTree boxXml : boxDto.getBoxes()) {
            final Node boxListNode = XmlUtils.createElementNs(
                    document,
                    xmlnsNode, "http://fsrar.ru/WEGAIS/CommonV3", "ce",
                    "bl"
            );
            // Recursion depth equals the nesting depth of the tree.
            BoxXml.instance.write(document, xmlnsNode, boxListNode, boxXml);
            parentNode.appendChild(boxListNode);
        }
    }

    public BoxTree parse(final XmlPullParser parser) throws XmlParseException, IOException, XmlPullParserException {
        final List<String> boxNumbers = new ArrayList<>();
        final List<BoxTree> boxes = new ArrayList<>();

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            // Children outside CommonV3 are skipped with their subtrees.
            if (parser.getEventType() == XmlPullParser.START_TAG
                    && !"http://fsrar.ru/WEGAIS/CommonV3".equals(parser.getNamespace())) {
                XmlUtils.skipSubTree(parser);
                continue;
            }
            switch (parser.getName()) {
                case "boxnum":
                    boxNumbers.add(XmlUtils.readText(parser));
                    break;
                case "bl":
                    // Each bl becomes a child tree; an empty bl gives a tree with two empty lists.
                    boxes.add(BoxXml.instance.parse(parser));
                    break;
                default:
                    XmlUtils.skipSubTree(parser);
                    break;
            }
        }

        return new BoxTree(boxNumbers, boxes);
    }
}
