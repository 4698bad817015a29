/*
 * Inventory document with a note, typed INVENTORY in its header. toString returns the note rather
 * than the header number, so an Inventory without a note prints as null.
 */
package ru.obvonex.tabletpos.engine.document;

public class Inventory extends Document2 {

    private String note;

    public void setNote(String note) {
        this.note = note;
    }

    public Inventory() {
        this(null);
    }

    public Inventory(Long id) {
        super(id);
        getHeader().setDocumentType(DocType.INVENTORY);
    }

    public Inventory(Long id, String note) {
        this(id);
        this.note = note;
    }

    @Override
    public String toString() {
        return note;
    }
}
