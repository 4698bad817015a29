/*
 * One receipt position: its catalog identity, prices, quantity and a map of taxes keyed by tax
 * code, with amounts worked out when asked for. price is the unit price before discount and sum is
 * the unit price after discount, which only subtractDiscount and setSum lower. The totals multiply
 * each of them by quantity, and vatRate is subtracted from the discounted total to give the
 * subtotal. The position travels between Android components as a Parcelable, written and read in
 * one fixed field order. Equality and hashing use the mark first, then the code, then the number.
 */
package ru.obvonex.tabletpos.engine.model.commodity;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ru.obvonex.common.MoneyMath;
import ru.obvonex.common.RateMath;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.catalog.Unit;

/**
 * Позиция документа.
 */
public class SalePosition implements Parcelable {

    /**
     * Rebuilds each position through the Parcel constructor; newArray only allocates an empty
     * array.
     */
    public static final Creator<SalePosition> CREATOR = new Parcelable.Creator<SalePosition>() {
        @Override
        public SalePosition createFromParcel(Parcel parcel) {
            return new SalePosition(parcel);
        }

        @Override
        public SalePosition[] newArray(int i) {
            return new SalePosition[i];
        }
    };

    private int number;
    private final CommodityType positionType;
    private Commodity sourcePosition;
    private final String code;
    private String name;
    private BigDecimal price;
    private BigDecimal sum;
    private String barcode;
    private String mark;
    private BigDecimal quantity;
    /**
     * Starts as the value passed in and is set later by ReceiptBuilder. getSubtotal subtracts it
     * as an amount from the discounted line total.
     */
    private BigDecimal vatRate;
    private BigDecimal alcoholByVolume;
    private Long alcoholProductKindCode;
    private BigDecimal tareVolume;
    private Unit measure;
    
    public SalePosition(int number, CommodityType positionType, String code, String name, Unit measure,
                        BigDecimal price, BigDecimal sum, BigDecimal quantity, String barcode, String mark, BigDecimal vatRate,
                        BigDecimal alcoholByVolume, Long alcoholProductKindCode, BigDecimal tareVolume) {
        this.number = number;
        this.positionType = positionType;
        this.code = code;
        this.name = name;
        this.measure = measure;
        this.price = price;
        this.sum = sum;
        this.quantity = quantity;
        this.barcode = barcode;
        this.mark = mark;
        this.vatRate = vatRate;
        this.alcoholByVolume = alcoholByVolume;
        this.alcoholProductKindCode = alcoholProductKindCode;
        this.tareVolume = tareVolume;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any mismatch shifts every
     * later read. positionType is restored with valueOf from its stored name, so a name that no
     * longer matches a CommodityType constant throws here.
     */
    public SalePosition(Parcel parcel) {
        this.number = parcel.readInt();
        this.positionType = CommodityType.valueOf(parcel.readString());
        this.code = parcel.readString();
        this.name = parcel.readString();
        this.measure = parcel.readParcelable(Unit.class.getClassLoader());
        this.price = (BigDecimal) parcel.readSerializable();
        this.sum = (BigDecimal) parcel.readSerializable();
        this.quantity = (BigDecimal) parcel.readSerializable();
        this.barcode = parcel.readString();
        this.mark = parcel.readString();
        this.vatRate = (BigDecimal) parcel.readSerializable();
        this.alcoholByVolume = (BigDecimal) parcel.readSerializable();
        this.alcoholProductKindCode = (Long) parcel.readSerializable();
        this.tareVolume = (BigDecimal) parcel.readSerializable();

        this.taxes = new LinkedHashMap<>();
        // Each adjustment is added again through addTax, so the map is keyed by each adjustment's
        // code once more.
        ArrayList<Adjustment> list = parcel.readArrayList(Adjustment.class.getClassLoader());
        for (Adjustment adjustment : list) {
            this.addTax(adjustment);
        }
    }

    
    /**
     * Values taken from the catalog item: its code and name, the measure from its unit, and its
     * alcoholByVolume, alcoholProductKindCode and tareVolume.
     */
    public SalePosition(int number, Commodity item, BigDecimal price, BigDecimal sum,
                        BigDecimal quantity, String barcode, String mark, BigDecimal vatRate) {

        // The item's getters are called directly, so a null item throws before anything is
        // assigned.
        this(number, item.getType(), item.getCode(), item.getName(), item.getUnit(),
             price, sum, quantity, barcode, mark, vatRate,
                item.getAlcoholByVolume(), item.getAlcoholProductKindCode(), item.getTareVolume());
        
        // Kept so that getSourcePosition returns the catalog item this position was built from.
        this.sourcePosition = item;
    }
    
    public SalePosition(SalePosition salePosition) {
        // Only the constructor arguments are passed on. The copy therefore starts with an empty
        // tax map and no source commodity.
        this(salePosition.number, salePosition.positionType, salePosition.code, salePosition.name, salePosition.measure, salePosition.price, salePosition.sum,
             salePosition.quantity, salePosition.barcode, salePosition.mark, salePosition.vatRate, salePosition.alcoholByVolume, salePosition.alcoholProductKindCode, salePosition.tareVolume);
    }

    /**
     * Стоимость без скидки (рассчитывается от цены и количества).
     */
    public BigDecimal getTotalPrice() {
        // For example, price 10.00 and quantity 3 give 30.00.
        return MoneyMath.multiplyRounded(price, quantity);
    }

    /**
     * Стоимость после скидки (рассчитывается от цены со скидкой и количества).
     */
    public BigDecimal getTotalSum() {
        return MoneyMath.multiplyRounded(sum, quantity);
    }

    /**
     * Стоимость без налога.
     */
    public BigDecimal getSubtotal() {
        // For example, sum 100 with quantity 2 gives 200, and with vatRate 20 the subtotal is 180.
        return MoneyMath.subtract(MoneyMath.multiplyRounded(sum, quantity), vatRate);
    }
    
    public CommodityType getPositionType() {
        return positionType;
    }

    /**
     * Получение наименования.
     */
    public String getName() {
        // Returns the code field, the same as getCode; the name field is read through getUnitName.
        return code;
    }

    /**
     * Код товара позиции.
     */
    public String getCode() {
        return code;
    }

    /**
     * Получение цены.
     */
    public BigDecimal getPrice() {
        return price;
    }

    /**
     * Установка цены,
     */
    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    /**
     * Получение цены за еденицу со скидкой.
     */
    public BigDecimal getSum() {
        return sum;
    }
    
    /**
     * Установка цены со скидкой,
     */
    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }
    
    /**
     * Получение стоимости за еденицу.
     */
    public BigDecimal getUnitPrice() {
        // This is the subtotal spread over the quantity. For example, a subtotal of 180 over
        // quantity 2 gives 90.
        return MoneyMath.divide2(getSubtotal(), getQuantity());
    }
    
    /**
     * Получение процента скидки.
     */
    public BigDecimal getDiscountPercent() {
        // A zero discount returns zero at once and skips RateMath. Otherwise the total price and
        // the discount amount are passed in, for example 200 and 20.
        return getDiscountAmount().compareTo(BigDecimal.ZERO) == 0
                ? BigDecimal.ZERO : RateMath.percentage(getTotalPrice(), getDiscountAmount());
    }    
    
    /**
     * Получение суммы скидки.
     */
    public BigDecimal getDiscountAmount() {
        // For example, price 100 and sum 90 with quantity 2 give 200 minus 180, a discount of 20.
        return MoneyMath.subtract(getTotalPrice(), getTotalSum());
    }

    /**
     * Вычитание суммы скидки, приходящейся на единицу, из цены со скидкой.
     */
    public void subtractDiscount(BigDecimal discountAmount) {
        // The whole-line discount is spread over the quantity and taken off the discounted unit
        // price. For example, sum 50, quantity 4 and a discount of 20 give a new sum of 45. price
        // is not touched.
        sum = MoneyMath.subtract(sum, MoneyMath.divide2(discountAmount, quantity));
    }

    /**
     * Порядковый номер позиции.
     */
    public int getNumber() {
        return number;
    }
    
    /**
     * Получение количества.
     */
    public BigDecimal getQuantity() {
        return quantity;
    }
    
    /**
     * Задание количества.
     */
    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    /**
     * Получение штрихкода.
     */
    public String getBarcode() {
        return barcode;
    }
    
    /**
     * Получение марки.
     */
    public String getMark() {
        return mark;
    }

    /**
     * Получение налогов.
     */
    public BigDecimal getVatRate() {
        return vatRate;
    }
    
    /**
     * Package-private, so only code in this package, such as ReceiptBuilder, can change it.
     */
    void setVatRate(BigDecimal vatRate) {
        this.vatRate = vatRate;
    }

    /**
     * A LinkedHashMap keeps taxes in insertion order; that order is also the order in which they
     * are written to a Parcel.
     */
    private LinkedHashMap<String, Adjustment> taxes = new LinkedHashMap<String, Adjustment>();
    /**
     * Keyed by tax code, so adding an adjustment with a code already present replaces the old one
     * and keeps its place in the order.
     */
    public void addTax(Adjustment tax) { taxes.put(tax.getCode(), tax); }
    /**
     * Returns the live map, so callers can change the adjustments it holds, as buildReturnDocument
     * does.
     */
    public Map<String, Adjustment> getTaxes() { return taxes; }    

    /**
     * Получение единицы измерения.
     */
    public Unit getMeasure() {
        return measure;
    }

    void setMeasure(Unit measure) {
        this.measure = measure;
    }

    /**
     * Получение наименования товара, на основании которого она была создана.
     */
    public String getUnitName() {
        // This is the name given at construction: the catalog name, the free-price name, or null
        // for a code not found in the catalog.
        return name;
    }

    public BigDecimal getAlcoholByVolume() {
        return alcoholByVolume;
    }

    public Long getAlcoholProductKindCode() {
        return alcoholProductKindCode;
    }

    public BigDecimal getTareVolume() {
        return tareVolume;
    }
    
    /**
     * Товар из которого сформирована позиция.
     */
    public Commodity getSourcePosition() {
        return sourcePosition;
    }
    
    /**
     * Заполнение товара из которого сформирована позиция
     */
    public void setSourcePosition(Commodity sourcePosition) {
        this.sourcePosition = sourcePosition;
    }

    /**
     * Установка марки для позиции.
     */
    public void setMark(String mark) {
        this.mark = mark;
    }
    
    /**
     * Key priority: mark, then code, then number. Two positions with the same mark
     * are equal even when their numbers differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SalePosition position = (SalePosition) o;

        // Сравнение по марке, при её отсутствии - по коду, затем по номеру
        if (mark != null) return mark.equals(position.mark);
        // If only the other position has a mark, the two differ. This keeps equals symmetric when
        // just one side has a mark.
        if (position.mark != null) return false;
        if (code != null) return code.equals(position.code);
        if (position.code != null) return false;

        return number == position.number;
    }

    @Override
    public int hashCode() {
        // Uses the same key order as equals, so positions that are equal get the same hash. The
        // key's hash is added to a fixed base.
        int result = 56513;
        if (mark != null) {
            result += mark.hashCode();
        }
        else
        if (code != null) {
            result += code.hashCode();
        }
        else {
            result += number;
        }
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The write order must match the Parcel constructor field for field. alcoholProductKindCode
        // and BigDecimal values go through writeSerializable, so null survives.
        parcel.writeInt(this.number);
        parcel.writeString(this.positionType.name());
        parcel.writeString(this.code);
        parcel.writeString(this.name);
        parcel.writeParcelable(this.measure, 0);

        parcel.writeSerializable(this.price);
        parcel.writeSerializable(this.sum);
        parcel.writeSerializable(this.quantity);
        parcel.writeString(this.barcode);
        parcel.writeString(this.mark);
        parcel.writeSerializable(this.vatRate);
        parcel.writeSerializable(this.alcoholByVolume);

        parcel.writeSerializable(this.alcoholProductKindCode);
        parcel.writeSerializable(this.tareVolume);

        // The taxes are flattened to a list in insertion order. Their map keys are not written and
        // are rebuilt from each adjustment's code when read back.
        List<Adjustment> list = new ArrayList<>(this.taxes.size());
        for (Map.Entry<String, Adjustment> entry : taxes.entrySet()) {
            list.add(entry.getValue());
        }
        parcel.writeList(list);
    }
}
