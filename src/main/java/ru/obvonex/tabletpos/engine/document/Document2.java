/*
 * Abstract base for the document classes. Each instance builds its own DocumentHeader in the
 * constructor, with the same id. Subclasses then set the header's type, and setHeader replaces the
 * header as given.
 */
package ru.obvonex.tabletpos.engine.document;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public abstract class Document2 extends IdentifiedEntity {

    private DocumentHeader header;

    public DocumentHeader getHeader() {
        return header;
    }

    public void setHeader(DocumentHeader header) {
        this.header = header;
    }

    public Document2() {
        this(null);
    }

    public Document2(Long id) {
        super(id);
        this.header = new DocumentHeader(id);
    }

    /**
     * Overridden so the header id stays equal to the document id after construction.
     */
    @Override
    public void setId(Long id) {
        super.setId(id);
        this.header.setId(id);
    }

    /**
     * The header number must be set first. Long.toString unboxes it and throws NullPointerException on
     * null.
     */
    @Override
    public String toString() {
        return Long.toString(header.getNumber());
    }

}
