/*
 * Creates a Document2 whose header type is set to WRITE_OFF; the no-argument constructor passes a
 * null id.
 */
package ru.obvonex.tabletpos.engine.document;

public class WriteOffDocument extends Document2 {

    public WriteOffDocument(Long id) {
        super(id);
        getHeader().setDocumentType(DocType.WRITE_OFF);
    }

    public WriteOffDocument() {
        this(null);
    }
}
