/*
 * Return document typed RETURN in its header. Its reason is changeable through the setter and null
 * when built with either shorter constructor.
 */
package ru.obvonex.tabletpos.engine.document;

public class ReturnDocument extends Document2 {

    private String reason;

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public ReturnDocument() {
        this(null);
    }

    public ReturnDocument(Long id) {
        super(id);
        getHeader().setDocumentType(DocType.RETURN);
    }

    public ReturnDocument(Long id, String reason) {
        this(id);
        this.reason = reason;
    }

}
