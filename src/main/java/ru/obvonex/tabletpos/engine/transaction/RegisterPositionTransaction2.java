package ru.obvonex.tabletpos.engine.transaction;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;

/**
 * Position registration record. Its title depends only on whether name is set.
 */
public class RegisterPositionTransaction2 extends Transaction {

    public RegisterPositionTransaction2(Long id) {
        super(id, TransactionType.REGISTER_POSITION);
    }

    public RegisterPositionTransaction2() {
        this(null);
    }

    /**
     * All fields are assigned as given. Quantity replaces its default of 1 even when 0 is passed,
     * and a null amount replaces its ZERO default. Number and quantity are both int, and price
     * through totalAmount are five adjacent BigDecimals, so an argument put in the wrong place
     * still compiles. With the shorter constructors, weight, refId and balance stay null.
     */
    public RegisterPositionTransaction2(Long id, int number, String name,
                                        String code, BigDecimal price, BigDecimal discountAmount,
                                        BigDecimal sum, BigDecimal resultPrice, BigDecimal totalAmount,
                                        String unit, String barcode, int quantity,
                                        CommodityType product, BigDecimal weight, Long refId, BigDecimal balance) {
        this(id);
        this.number = number;
        this.name = name;
        this.code = code;
        this.price = price;
        this.discountAmount = discountAmount;
        this.sum = sum;
        this.resultPrice = resultPrice;
        this.totalAmount = totalAmount;
        this.unit = unit;
        this.barcode = barcode;
        this.quantity = quantity;
        this.product = product;
        this.weight = weight;
        this.refId = refId;
        this.balance = balance;
    }

    /**
     * Номер позиции.
     *
     */
    private int number;
    /**
     * Код товарной позиции.
     */
    private String code;
    /**
     * Штрихкод
     */
    private String barcode;
    /**
     * Единица измерения
     */
    private String unit;

    /**
     * Текстовое описание товарной позиции; без него позиция считается свободной
     */
    private String name;
    /**
     * Цена товарной позиции
     */
    private BigDecimal price = BigDecimal.ZERO;
    /**
     * Скидка с позиции, может быть наценкой
     */
    private BigDecimal discountAmount = BigDecimal.ZERO;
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
     * Количество
     */
    private int quantity = 1;
    /**
     * Тип товара
     */
    private CommodityType product;

    /**
     * Вес товара
     */
    private BigDecimal weight;
    /**
     * Идентификатор связанной записи
     */
    private Long refId;
    /**
     * Остаток
     */
    private BigDecimal balance;

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    /**
     * Setting name to null switches the title to the free-position text.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(BigDecimal discountAmount) {
        this.discountAmount = discountAmount;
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

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getQuantity() {
        return quantity;
    }

    /**
     * No range check is made here. Zero or negative quantities are stored as given.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public CommodityType getProduct() {
        return product;
    }

    public void setProduct(CommodityType product) {
        this.product = product;
    }

    public BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }

    public Long getRefId() {
        return refId;
    }

    public void setRefId(Long refId) {
        this.refId = refId;
    }

    public BigDecimal getBalance() {
        return balance;
    }

    public void setBalance(BigDecimal balance) {
        this.balance = balance;
    }

    /**
     * Only null counts as a free position. An empty name still gets the regular position title.
     */
    @Override
    public int getTitleResId() {
        return name == null ? R.string.transaction_type_enum_register_position_free_text : R.string.transaction_type_enum_register_position_text;
    }
}
