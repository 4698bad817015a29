/*
 * Checked exception for unparsable or incomplete XML, optionally wrapping the cause.
 */
package ru.obvonex.tabletpos.engine.egais.xml;

/**
 * Ошибка парсинга XML.
 */
public class XmlParseException extends Exception {

    public XmlParseException() {
    }

    public XmlParseException(Exception e) {
        super(e);
    }

}
