package ru.obvonex.tabletpos.engine.transaction;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;

/**
 * Position registration record. Its title depends only on whether code is set.
 */
public class RegisterPositionTransaction2 extends Transaction {

    public RegisterPositionTransaction2(Long id) {
        super(id, TransactionType.REGISTER_POSITION);
    }

    public RegisterPositionTransaction2() {
        this(null);
    }

    /**
     * All fields are assigned as given. Sign replaces its default of 1 even when 0 is passed,
     * and a null amount replaces its ZERO default. Number and sign are both int, and price
     * through totalAmount are five adjacent BigDecimals, so an argument put in the wrong place
     * still compiles. With the shorter constructors, alcoholByVolume, alcoholProductKindCode and tareVolume stay null.
     */
    public RegisterPositionTransaction2(Long id, int number, String code,
                                        String name, BigDecimal price, BigDecimal quantity,
                                        BigDecimal sum, BigDecimal resultPrice, BigDecimal totalAmount,
                                        String barcode, String mark, int sign,
                                        CommodityType product, BigDecimal alcoholByVolume, Long alcoholProductKindCode, BigDecimal tareVolume) {
        this(id);
        this.number = number;
        this.code = code;
        this.name = name;
        this.price = price;
        this.quantity = quantity;
        this.sum = sum;
        this.resultPrice = resultPrice;
        this.totalAmount = totalAmount;
        this.barcode = barcode;
        this.mark = mark;
        this.sign = sign;
        this.product = product;
        this.alcoholByVolume = alcoholByVolume;
        this.alcoholProductKindCode = alcoholProductKindCode;
        this.tareVolume = tareVolume;
    }

    /**
     * Номер позиции.
     *
     */
    private int number;
    /**
     * Наименование товарной позиции.
     */
    private String name;
    /**
     * Марка
     */
    private String mark;
    /**
     * Штрихкод
     */
    private String barcode;

    /**
     * Код товарной позиции; без него позиция считается свободной
     */
    private String code;
    /**
     * Цена товарной позиции
     */
    private BigDecimal price = BigDecimal.ZERO;
    /**
     * Количество
     */
    private BigDecimal quantity = BigDecimal.ZERO;
    /**
     * Сумма позиции
     */
    private BigDecimal sum = BigDecimal.ZERO;
    /**
     * Цена позиции с учетом скидок (наценок)
     */
    private BigDecimal resultPrice = BigDecimal.ZERO;
    /**
     * Полная сумма с позиции с учетом скидок (наценок) и налога
     */
    private BigDecimal totalAmount = BigDecimal.ZERO;
    /**
     * Знак позиции
     */
    private int sign = 1;
    /**
     * Тип товара
     */
    private CommodityType product;

    /**
     * Крепость алкоголя
     */
    private BigDecimal alcoholByVolume;
    /**
     * Код вида алкогольной продукции
     */
    private Long alcoholProductKindCode;
    /**
     * Объём тары
     */
    private BigDecimal tareVolume;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getCode() {
        return code;
    }

    /**
     * Setting code to null switches the title to the free-position text.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    public BigDecimal getResultPrice() {
        return resultPrice;
    }

    public void setResultPrice(BigDecimal resultPrice) {
        this.resultPrice = resultPrice;
    }

    public BigDecimal getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(BigDecimal totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public int getSign() {
        return sign;
    }

    /**
     * No range check is made here. Zero or negative signs are stored as given.
     */
    public void setSign(int sign) {
        this.sign = sign;
    }

    public CommodityType getProduct() {
        return product;
    }

    public void setProduct(CommodityType product) {
        this.product = product;
    }

    public BigDecimal getAlcoholByVolume() {
        return alcoholByVolume;
    }

    public void setAlcoholByVolume(BigDecimal alcoholByVolume) {
        this.alcoholByVolume = alcoholByVolume;
    }

    public Long getAlcoholProductKindCode() {
        return alcoholProductKindCode;
    }

    public void setAlcoholProductKindCode(Long alcoholProductKindCode) {
        this.alcoholProductKindCode = alcoholProductKindCode;
    }

    public BigDecimal getTareVolume() {
        return tareVolume;
    }

    public void setTareVolume(BigDecimal tareVolume) {
        this.tareVolume = tareVolume;
    }

    /**
     * Only null counts as a free position. An empty code still gets the regular position title.
     */
    @Override
    public int getTitleResId() {
        return code == null ? R.string.transaction_type_enum_register_position_free_text : R.string.transaction_type_enum_register_position_text;
    }
}
