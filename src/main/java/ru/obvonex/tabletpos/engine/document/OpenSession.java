/*
 * Session-opening document with no fields of its own; its header type is OPEN_SESSION.
 */
package ru.obvonex.tabletpos.engine.document;

public class OpenSession extends Document2 {

    public OpenSession() {
        this(null);
    }

    public OpenSession(Long id) {
        super(id);
        getHeader().setDocumentType(DocType.OPEN_SESSION);
    }

}
