/*
 * Label template entity with title, subtitle, footer and barcode text, keyed by the id it
 * inherits. Equality and hash code come from IdentifiedEntity and use only the id, so two
 * templates with the same id are equal even when their texts differ. Lombok generates the
 * barcodeText getter; the other accessors are written by hand.
 */
package ru.obvonex.tabletpos.engine.model.label;

import lombok.Getter;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class LabelTemplate extends IdentifiedEntity {

    private String title;
    private String subtitle;
    private String footer;
    @Getter
    private String barcodeText;


    public LabelTemplate(Long id) {
        super(id);
    }
    /**
     * Creates a template that has no key yet (null id).
     */
    public LabelTemplate() {
        this((Long) null);
    }
    public LabelTemplate(
            Long id,
            String title,
            String subtitle,
            String footer,
            String barcodeText) {
        this(id);
        this.title = title;
        this.subtitle = subtitle;
        this.footer = footer;
        this.barcodeText = barcodeText;
    }


    public String getTitle() {
        return title;
    }
    public void setTitle(String value) {
        title = value;
    }

    public String getSubtitle() {
        return subtitle;
    }
    public void setSubtitle(String value) {
        subtitle = value;
    }

    public String getFooter() {
        return footer;
    }
    public void setFooter(String value) {
        footer = value;
    }

    public void setBarcodeText(String value) {
        barcodeText = value;
    }


    @Override
    public String toString() {
        // Builds the display text from subtitle and title only, with null as the third argument;
        // footer and barcode text are not shown.
        return MoneyFormatter.formatCashierLabel(subtitle, title, null);
    }

}
