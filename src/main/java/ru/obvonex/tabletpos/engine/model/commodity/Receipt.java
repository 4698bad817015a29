/*
 * Keeps the positions of a sale and the totals derived from them. Each change that affects money
 * calls recalculate: adding, merging or removing a position, or setting the discount. recalculate
 * first rebuilds the totals from the positions and then spreads the receipt discount back over
 * them. A position edited directly leaves the totals stale until the next such call.
 * getEntryTotals groups adjustment amounts from all positions by code, and the remaining fields
 * are plain receipt attributes that nothing here recomputes.
 */
package ru.obvonex.tabletpos.engine.model.commodity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.common.QuantityMath;
import ru.obvonex.common.RateMath;

public class Receipt
        implements Iterable<SalePosition>
{
    /**
     * The protected fields are written directly by subclasses; RefundReceipt, for example, copies
     * them from its source receipt.
     */
    protected Long number;

    protected int coupon;
    protected String phone;
    protected String rrn;
    protected boolean closed;

    private String cashier;
    private String comment;
    private String code;
    private String reference;
    private String owner;
    private String label;
    private String footer;

    /**
     * Receipts are fiscal unless setFiscal(false) is called.
     */
    protected boolean fiscal = true;

    protected BigDecimal discount = BigDecimal.ZERO;
    protected BigDecimal payable = BigDecimal.ZERO;
    protected BigDecimal cost = BigDecimal.ZERO;
    protected BigDecimal amount = BigDecimal.ZERO;
    protected BigDecimal paid = BigDecimal.ZERO;
    protected BigDecimal quantity = BigDecimal.ZERO;
    protected BigDecimal netSum = BigDecimal.ZERO;

    /**
     * Next free position number. It starts at 1 and is moved past the number of each newly added
     * position. It is never lowered, not even by removal.
     */
    private int nextPosition = 1;

    protected List<SalePosition> positions = new ArrayList<SalePosition>();

    public SalePosition getPosition(int index)
    {
        // A negative or out-of-range index, including the -1 from indexOfPosition, yields null
        // instead of throwing, so findPosition returns null for an unknown item.
        return positions.size() > index && index >= 0 ? positions.get(index) : null;
    }

    public SalePosition findPosition(SalePosition item)
    {
        return getPosition(indexOfPosition(item));
    }

    public int getPositionCount()
    {
        return positions.size();
    }

    @Override
    public Iterator<SalePosition> iterator()
    {
        return positions.iterator();
    }

    public BigDecimal getPayable()
    {
        return payable;
    }

    public BigDecimal getCost()
    {
        return cost;
    }

    public BigDecimal getAmount()
    {
        return amount;
    }

    public BigDecimal getQuantity()
    {
        return quantity;
    }

    public BigDecimal getDiscount()
    {
        return discount;
    }

    public void setDiscount(BigDecimal amount)
    {
        this.discount = amount;

        // The new discount changes payable and every position's share, so everything is recomputed
        // at once.
        recalculate();
    }

    public BigDecimal getTotal()
    {
        // Computed on demand from amount and discount via RateMath.percentage, not cached like
        // payable.
        return RateMath.percentage(getAmount(), discount);
    }

    // Spreads the receipt discount over the positions in proportion to their amounts;
    // the last position takes whatever is left after rounding.
    private void distributeDiscount()
    {
        // Nothing is assigned when there are no positions or the amount is zero, which also keeps
        // the division below from using a zero divisor. Positions then keep whatever share they
        // last had.
        if ((!positions.isEmpty()) &&
                (amount.compareTo(BigDecimal.ZERO) != 0))
        {
            BigDecimal loose = discount;
            BigDecimal left = BigDecimal.ZERO;

            Iterator<SalePosition> i = iterator();
            while (i.hasNext()) {
                SalePosition item = i.next();
                if (i.hasNext()) {
                    // Each share is the discount times the position total over the receipt amount,
                    // cut to six decimals, plus the sub-cent remainder carried from earlier
                    // positions, then cut to cents. Take discount 10, amount 30 and three totals
                    // of 10. The first piece is 3.333333, giving 3.33 and carrying 0.003333. The
                    // second is 3.336666, giving 3.33 and carrying 0.006666. The last position
                    // receives loose after MoneyMath.subtract has taken off both 3.33 shares.
                    BigDecimal piece = discount.multiply(item.getTotalSum()).divide(amount,
                            6, BigDecimal.ROUND_DOWN).add(left);
                    BigDecimal rounded = piece.setScale(2, BigDecimal.ROUND_DOWN);
                    left = piece.subtract(rounded);

                    loose = MoneyMath.subtract(loose, rounded);

                    // The share is stored through setVatRate; RefundReceipt later reads it back
                    // with getVatRate.
                    item.setVatRate(rounded);
                } else
                    item.setVatRate(loose);
            }
        }
    }

    public SalePosition addPosition(SalePosition item, boolean replace)
    {
        if (item == null)
            return null;

        // Matching uses positions.indexOf, so it depends on SalePosition.equals, not on object
        // identity.
        SalePosition external = getPosition(indexOfPosition(item));
        if (external != null) {
            // With replace, the stored position takes the new quantity, price and sum. Otherwise
            // only the quantities are added and the incoming price is ignored.
            if (replace) {
                external.setQuantity(item.getQuantity());
                external.setPrice(item.getPrice());
                external.setSum(item.getSum());
            } else
                external.setQuantity(QuantityMath.addQuantity(external.getQuantity(), item.getQuantity()));
        } else {
            positions.add(item);

            // Only brand-new positions affect numbering. For example, adding number 7 to a receipt
            // whose next number is 3 makes it 8.
            if (item.getNumber() >= nextPosition)
                nextPosition = item.getNumber() + 1;
        }

        recalculate();

        // The argument is returned even when it was merged into an existing position, so it may
        // not be the object held in the list.
        return item;
    }

    public boolean containsPosition(SalePosition item)
    {
        return positions.contains(item);
    }

    public int indexOfPosition(SalePosition item)
    {
        return item == null ? -1 : positions.indexOf(item);
    }

    public boolean removePosition(SalePosition item)
    {
        // Removal also relies on equals. An absent item leaves the totals untouched and returns
        // false.
        if (positions.remove(item)) {
            recalculate();

            return true;
        }

        return false;
    }

    public int getNextPosition()
    {
        return nextPosition;
    }

    protected void recalculate()
    {
        // Totals must come first, because distributeDiscount divides by the freshly summed amount.
        recalculateTotals();
        distributeDiscount();
    }

    protected void recalculateTotals()
    {
        // All sums restart from zero, so repeated calls never accumulate. An empty receipt ends
        // with zero sums, and payable is then derived from the discount alone.
        payable = BigDecimal.ZERO;
        cost = BigDecimal.ZERO;
        amount = BigDecimal.ZERO;
        netSum = BigDecimal.ZERO;
        quantity = BigDecimal.ZERO;

        for (SalePosition pos : positions) {
            cost = MoneyMath.add(cost, pos.getTotalPrice());
            amount = MoneyMath.add(amount, pos.getTotalSum());
            netSum = MoneyMath.add(netSum, pos.getSubtotal());
            quantity = QuantityMath.addQuantity(quantity, pos.getQuantity());
        }

        // payable is derived from the summed amount and the receipt discount, never from the
        // per-position shares.
        payable = MoneyMath.subtract(amount, discount);
    }

    public Map<String, BigDecimal> getEntryTotals()
    {
        // A fresh map is built on each call. Keys are each adjustment's own code, not the key
        // under which the position stores it, so same-code adjustments across positions are summed
        // together.
        Map<String, BigDecimal> totals = new TreeMap<String, BigDecimal>(new CodeComparator());

        for (SalePosition p: positions)
            for (Map.Entry<String, Adjustment> entry : p.getTaxes().entrySet()) {
                Adjustment adjustment = entry.getValue();

                BigDecimal value = BigDecimal.ZERO;
                if (totals.containsKey(adjustment.getCode()))
                    value = totals.get(adjustment.getCode());

                value = MoneyMath.add(value, adjustment.getAmount());

                totals.put(adjustment.getCode(), value);
            }

        return totals;
    }

    public Long getNumber()
    {
        return number;
    }

    public void setNumber(Long number)
    {
        this.number = number;
    }

    public int getCoupon()
    {
        return coupon;
    }

    public void setCoupon(int coupon)
    {
        this.coupon = coupon;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public void setRrn(String rrn)
    {
        this.rrn = rrn;
    }

    public String getRrn()
    {
        return rrn;
    }

    public boolean isClosed()
    {
        return closed;
    }

    public void setClosed(boolean closed)
    {
        this.closed = closed;
    }

    public BigDecimal getPaid()
    {
        return paid;
    }

    public void setPaid(BigDecimal paid)
    {
        // paid is only stored; recalculate never touches it.
        this.paid = paid;
    }

    public String getCashier()
    {
        return cashier;
    }

    public void setCashier(String cashier)
    {
        this.cashier = cashier;
    }

    public boolean isFiscal()
    {
        return fiscal;
    }

    public void setFiscal(boolean fiscal)
    {
        this.fiscal = fiscal;
    }

    public String getComment()
    {
        return comment;
    }

    public void setComment(String comment)
    {
        this.comment = comment;
    }

    public String getCode()
    {
        return code;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public String getReference()
    {
        return reference;
    }

    public void setReference(String reference)
    {
        this.reference = reference;
    }

    public String getOwner()
    {
        return owner;
    }

    public void setOwner(String owner)
    {
        this.owner = owner;
    }

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String label)
    {
        this.label = label;
    }

    public String getFooter()
    {
        return footer;
    }

    public void setFooter(String footer)
    {
        this.footer = footer;
    }

    // Orders numeric codes by value, falls back to string order otherwise.
    private static class CodeComparator
            implements Serializable, Comparator
    {
        @Override
        public int compare(Object codeLeft, Object codeRight)
        {
            return compareCodes((String)codeLeft, (String)codeRight);
        }

        public int compareCodes(String codeLeft, String codeRight)
        {
            try {
                // When both codes are numeric they are ordered by the difference of their values,
                // so "2" sorts before "10", unlike plain string order.
                return (int)(Long.parseLong(codeLeft) - Long.parseLong(codeRight));
            } catch (NumberFormatException e) {}

            // If either code is not a number, Long.parseLong throws and the pair falls back to
            // String.compareTo, as with "A" against "5".
            return codeLeft.compareTo(codeRight);
        }
    }

}
