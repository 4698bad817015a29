/*
 * Turns a reply node into a StringPair of its trimmed text and, when present, its replyId
 * attribute; a null node gives null.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

import org.w3c.dom.Node;
import ru.obvonex.tabletpos.engine.egais2.StringPair;

public class ReplyParser {
   public static StringPair parseReply(Node node) throws XmlParseException {
      StringPair result;
      if(node == null) {
         result = null;
      } else {
         StringPair pair = new StringPair();
         pair.setFirst(node.getTextContent().trim());
         Node replyId = node.getAttributes().getNamedItem("replyId");
         result = pair;
         if(replyId != null) {
            // Without the attribute, second is left as StringPair's default.
            pair.setSecond(replyId.getNodeValue());
         }
      }

      return result;
   }
}
