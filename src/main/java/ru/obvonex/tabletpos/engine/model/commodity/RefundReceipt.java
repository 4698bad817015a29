/*
 * Builds a refund receipt, optionally tied to the sale receipt it returns. Without a source it
 * acts exactly like Receipt. With a source, the coupon, phone, RRN and fiscal flag are copied in
 * at construction, and the matching setters reject any different value. Each added position must
 * exist in the source, cannot push its refunded quantity past the sold quantity, and takes the
 * source's measure, price and sum. recalculate then rebuilds discount shares and adjustments as
 * proportional parts of the source positions instead of spreading a receipt discount.
 */
package ru.obvonex.tabletpos.engine.model.commodity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.common.QuantityMath;
import ru.obvonex.common.RateMath;
import ru.evotor.utils.KeyboardUtils;

import org.apache.commons.lang3.ObjectUtils;

public class RefundReceipt
        extends Receipt
{
    private Receipt source;

    public RefundReceipt(Receipt source)
    {
        this.source = source;
        // Fields are assigned directly because source is already set, and the overridden setters
        // would reject any value that differs from the defaults.
        if (source != null) {
            coupon = source.getCoupon();
            phone = source.getPhone();
            rrn = source.getRrn();

            fiscal = source.isFiscal();
        }
    }

    public Receipt getSource()
    {
        return source;
    }

    @Override
    public SalePosition addPosition(SalePosition item, boolean replace)
    {
        if (source != null) {
            SalePosition found = source.getPosition(source.indexOfPosition(item));
            if (found == null)
                throw new IllegalArgumentException("Позиция с кодом: " + item.getCode() +
                        " не найдена в чеке продажи");

            SalePosition refund = getPosition(indexOfPosition(item));
            // This is the quantity checked against the sale: with replace it is the new quantity,
            // otherwise the new quantity plus what is already refunded. If 3 were sold and 2
            // refunded, adding 2 gives 4 and throws; reaching exactly 3 is allowed.
            BigDecimal possible = replace ? item.getQuantity() :
                    QuantityMath.addQuantity(item.getQuantity(), refund == null ?
                            BigDecimal.ZERO : refund.getQuantity());

            if (possible.compareTo(found.getQuantity()) == 1)
                throw new IllegalArgumentException("Превышено количество доступное для возврата позиции: " +
                        item.getCode());
            // Refund prices are taken from the sale, overwriting whatever the caller put on the
            // item.
            item.setMeasure(found.getMeasure());
            item.setPrice(found.getPrice());
            item.setSum(found.getSum());
        }

        return super.addPosition(item, replace);
    }

    @Override
    protected void recalculate()
    {
        if (source == null) {
            super.recalculate();
        } else {
            // The receipt discount is rebuilt as the sum of the refunded shares, which is why
            // setDiscount only accepts the current value. Positions missing from the source keep
            // their old share and adjustments.
            discount = BigDecimal.ZERO;

            BigDecimal vat;
            for (SalePosition item: positions) {
                SalePosition orig = source.getPosition(source.indexOfPosition(item));
                if (orig != null) {
                    // share of the original position being refunded
                    BigDecimal q = RateMath.percentage(orig.getQuantity(), item.getQuantity());

                    vat = MoneyMath.applyPercent(orig.getVatRate(), q);
                    item.setVatRate(vat);
                    discount = MoneyMath.add(discount, vat);

                    // Adjustments are rebuilt from the sale position on every pass: the base is
                    // copied as is, and the amount is scaled by the same share.
                    item.getTaxes().clear();
                    for (Map.Entry<String, Adjustment> entry : orig.getTaxes().entrySet()) {
                        Adjustment tax = entry.getValue();
                        item.addTax(new Adjustment(tax.getName(), tax.getCode(),
                                tax.getBase(), MoneyMath.applyPercent(tax.getAmount(), q)));
                    }
                }
            }

            // Only totals are recomputed here; distributeDiscount would overwrite the shares just
            // set.
            recalculateTotals();
        }
    }

    @Override
    public void setDiscount(BigDecimal amount)
    {
        // The comparison tolerates nulls. Setting the current value again passes, and any other
        // value throws.
        if ((source != null) && (ObjectUtils.compare(getDiscount(), amount) != 0))
            throw new IllegalArgumentException("Нельзя менять скидку на документ для возврата на основании!");

        super.setDiscount(amount);
    }

    @Override
    public void setCoupon(int coupon)
    {
        if ((source != null) && (getCoupon() != coupon))
            throw new IllegalArgumentException("Нельзя менять купон для возврата на основании!");

        super.setCoupon(coupon);
    }

    @Override
    public void setPhone(String phone)
    {
        if ((source != null) && (!KeyboardUtils.isEqual(getPhone(), phone)))
            throw new IllegalArgumentException("Нельзя менять номер телефона клиента для возврата на основании!");

        super.setPhone(phone);
    }

    @Override
    public void setRrn(String value)
    {
        if ((source != null) && (ObjectUtils.notEqual(getRrn(), value)))
            throw new IllegalArgumentException("Нельзя менять RRN для возврата на основании!");

        super.setRrn(value);
    }

    /**
     * Returns new positions built from each sale position, carrying the quantity not yet refunded.
     * Fully refunded positions are left out, and a refund without a source yields an empty list.
     * Neither receipt is modified.
     */
    public List<SalePosition> getReturnablePositions()
    {
        List<SalePosition> res = new ArrayList<SalePosition>();

        if (source != null)
            for (SalePosition s : source) {
                SalePosition r = getPosition(indexOfPosition(s));

                BigDecimal left = r == null ? s.getQuantity() :
                        QuantityMath.subtractQuantity(s.getQuantity(), r.getQuantity());
                if (left.compareTo(BigDecimal.ZERO) != 0) {
                    SalePosition loose = new SalePosition(s);
                    loose.setQuantity(left);

                    res.add(loose);
                }
            }

        return res;
    }

}
