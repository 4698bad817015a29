/*
 * Entity with a parent id, a barcode element type, a count, a leading-zero option, a position, a
 * completion flag and a sum, keyed by the inherited id. Lombok generates the accessors for most
 * fields; completed uses the handwritten getCompleted and setCompleted instead. toString turns the
 * element type and the count into a string of repeated symbols.
 */
package ru.obvonex.tabletpos.engine.model.label;

import java.math.BigDecimal;

import lombok.Getter;
import lombok.Setter;

import org.apache.commons.lang3.StringUtils;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;

public class Transaction extends IdentifiedEntity {

    public Transaction(Long id) {
        super(id);
    }

    public Transaction() {
        this((Long) null);
    }

    public Transaction(
            Long id,
            Long parentId,
            BarcodeElementType paybackType,
            Integer quantity,
            LeadingZeroOption paymentType,
            Integer order,
            boolean completed,
            BigDecimal sum) {
        this(id);

        this.parentId = parentId;
        this.paybackType = paybackType;
        this.quantity = quantity;
        this.paymentType = paymentType;
        this.order = order;
        this.completed = completed;
        this.sum = sum;
    }

    @Getter
    @Setter
    private Long parentId;

    @Getter
    @Setter
    private BarcodeElementType paybackType;

    @Getter
    @Setter
    private Integer quantity;

    @Getter
    @Setter
    private LeadingZeroOption paymentType;

    @Getter
    @Setter
    private Integer order;

    /**
     * Has no Lombok annotations, so its accessors are the explicit methods below.
     */
    private boolean completed;

    @Getter
    @Setter
    private BigDecimal sum;


    @SuppressWarnings("unused")
    public boolean getCompleted() {
        return completed;
    }
    public void setCompleted(boolean value) {
        completed = value;
    }


    @Override
    public String toString() {
        // Repeats the element's symbol quantity times, so symbol "P" with quantity 3 gives "PPP".
        // Zero or a negative count gives an empty string. The result is null when either field is
        // null, or when the symbol is still null because loadLocalizedTexts has not run.
        return (paybackType != null) && (quantity != null) ? StringUtils.repeat(paybackType.getSymbol(), quantity.intValue()) : null;
    }

}
