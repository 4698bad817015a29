/*
 * Session-closing document with no fields of its own; its header type is CLOSE_SESSION.
 */
package ru.obvonex.tabletpos.engine.document;

public class CloseSession extends Document2 {

    public CloseSession() {
        this(null);
    }

    public CloseSession(Long id) {
        super(id);
        getHeader().setDocumentType(DocType.CLOSE_SESSION);
    }

}
