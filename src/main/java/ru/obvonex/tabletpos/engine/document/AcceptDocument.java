/*
 * Acceptance document with a free-text comment. The id constructor stamps DocType.ACCEPT on the
 * header built by Document2, and both other constructors chain through it, so the type is set
 * either way.
 */
package ru.obvonex.tabletpos.engine.document;

public class AcceptDocument extends Document2 {

    private String comment;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public AcceptDocument() {
        this(null);
    }

    public AcceptDocument(Long id) {
        super(id);
        getHeader().setDocumentType(DocType.ACCEPT);
    }

    public AcceptDocument(Long id, String comment) {
        this(id);
        this.comment = comment;
    }
}
