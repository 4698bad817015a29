/*
 * Fiscal print document with no fields of its own; its constructor marks the header FPRINT.
 */
package ru.obvonex.tabletpos.engine.document;

public class FiscalPrint extends Document2 {


    public FiscalPrint() {
        this(null);
    }

    public FiscalPrint(Long id) {
        super(id);
        getHeader().setDocumentType(DocType.FPRINT);
    }

}
