/*
 * Tare-opening document with no fields of its own; its header type is OPEN_TARE.
 */
package ru.obvonex.tabletpos.engine.document;

public class OpenTare extends Document2 {

    public OpenTare() {
        this(null);
    }

    public OpenTare(Long id) {
        super(id);
        getHeader().setDocumentType(DocType.OPEN_TARE);
    }
}
