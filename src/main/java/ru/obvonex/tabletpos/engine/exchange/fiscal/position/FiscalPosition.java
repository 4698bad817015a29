package ru.obvonex.tabletpos.engine.exchange.fiscal.position;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.format.FieldFormatter;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.IncorrectFieldException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.NotEnoughParamsException;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;

/**
 * One goods position of a fiscal exchange record. parse reads it from a field array, and serialize
 * writes it back as 58 fields at the same indexes.
 */
public class FiscalPosition {
    /**
     * These defaults are applied only by parse, and only to alcohol positions whose field is
     * missing or null. The volume default is used for not-marked alcohol only.
     */
    private static final BigDecimal DEFAULT_ALCOHOL_VOLUME  = new BigDecimal("0.1");
    private static final Long       DEFAULT_ALCOHOL_NUMBER   = 0l;
    private static final BigDecimal DEFAULT_ALCOHOL_QUANTITY = new BigDecimal("0.0");

    private String  name;
    private String[] codes;
    private String  department;

    private BigDecimal price       = BigDecimal.ZERO;
    private BigDecimal sum         = BigDecimal.ZERO;
    private BigDecimal discount    = BigDecimal.ZERO;
    private String  unitCode;
    private String  tariff;
    private boolean fiscalFlag;
    private String  tax;
    private String  excise;
    private CommodityType alcoholState = CommodityType.NORMAL;
    private BigDecimal alcoholVolume;
    private Long       alcoholNumber;
    private BigDecimal alcoholQuantity;

    private boolean nonSplittable;

    private String agentType;
    private String agentInfo;

    /**
     * Used by parse. Price, sum and discount start at zero and alcoholState starts at NORMAL, so a
     * missing field keeps these values.
     */
    FiscalPosition()
    {
        super();
    }

    /**
     * Copies every builder field as is, nulls included. No defaults are applied here, so price,
     * sum, discount and alcoholState are null unless the builder set them.
     */
    private FiscalPosition(FiscalPositionBuilder builder)
    {
        super();

        name           = builder.name;
        codes          = builder.codes;
        department     = builder.department;
        price          = builder.price;
        sum            = builder.sum;
        discount       = builder.discount;
        unitCode       = builder.unit;
        tariff         = builder.tariff;
        fiscalFlag     = builder.fiscalFlag;
        tax            = builder.tax;
        excise         = builder.excise;
        alcoholState   = builder.alcoholState;
        alcoholVolume  = builder.alcoholVolume;
        alcoholNumber  = builder.alcoholNumber;
        alcoholQuantity= builder.alcoholQuantity;
        nonSplittable  = builder.nonSplittable;
        agentType      = builder.supplier;
        agentInfo      = builder.agentInfo;
    }

    /**
     * Разбор позиции
     *
     * @param fields     массив полей позиции
     * @return           {@link FiscalPosition}
     * @throws CommandException ошибка разбора
     */
    public static FiscalPosition parse(String[] fields) throws CommandException
    {
        // Only the name at index 0 is required. Every later index may be absent from the array.
        if (fields.length < 1) {
            throw new NotEnoughParamsException();
        }

        FiscalPosition position = new FiscalPosition();

        // Only null or "" is rejected here. The name is not trimmed, so a name of spaces passes.
        position.name = fields[0];
        if (position.name == null || position.name.isEmpty())
            throw new IncorrectFieldException(0);

        // Field 1 goes to e_2.c only when present and not blank. Otherwise codes stays null and
        // getCodes returns an empty array.
        if (fields.length > 1 && fields[1] != null && !fields[1].trim().isEmpty()) {
            position.codes = StringUtils.split(fields[1], ",");
        }

        position.department = FieldParser.readString(fields, 2);

        // Index 3 is not read. A missing or null field 4 leaves the price at zero.
        BigDecimal taxable = FieldParser.readAmount(fields, 4);
        if (taxable == null)
            position.price = BigDecimal.ZERO;
        else
            position.price = taxable;

        BigDecimal discount = FieldParser.readAmount(fields, 5);
        if (discount == null)
            position.discount = BigDecimal.ZERO;
        else
            position.discount = discount;

        // Field 7 is a comma list, and element 1 of it is the split flag ("1" splittable, "0"
        // not). Anything else, including a missing field, means splittable. Example: "x,0" gives
        // nonSplittable true.
        position.nonSplittable = !FieldParser.readFlag(1, FieldParser.readString(fields, 7), true);

        // A blank unit becomes null, and serialize writes null as "".
        position.unitCode = FieldParser.readString(fields, 14);
        if (position.unitCode.trim().isEmpty())
            position.unitCode = null;

        // Both "" and "0" mean no tariff. serialize writes null back as "0", so an empty input
        // field comes back as "0".
        position.tariff = FieldParser.readString(fields, 15);
        if (position.tariff.isEmpty() || position.tariff.equals("0"))
            position.tariff = null;

        // The flag is inverted. 1, a missing value or a non-numeric value gives false; any other
        // number (0, 2) gives true. serialize writes true as "0".
        Long fiscalFlag = FieldParser.optionalLong(fields, 16);
        position.fiscalFlag = fiscalFlag != null && fiscalFlag != 1;

        position.tax = FieldParser.readString(fields, 22);
        if (position.tax.isEmpty() || position.tax.equals("0"))
            position.tax = null;

        position.agentInfo = FieldParser.readString(fields, 25);

        // An empty excise becomes null, while agentInfo (25) and agentType (31) keep "".
        position.excise = FieldParser.readString(fields, 30);
        if (position.excise.isEmpty())
            position.excise = null;

        position.agentType = FieldParser.readString(fields, 31);

        // A missing or empty field 54 or 55 counts as "0". Only "1" in 54 makes an alcohol
        // position; then "0" in 55 means marked and any other value means not marked.
        String alcoholFlag = FieldParser.readString(fields, 54);
        if (alcoholFlag.isEmpty())
            alcoholFlag = "0";
        String alcoholMarkFlag = FieldParser.readString(fields, 55);
        if (alcoholMarkFlag.isEmpty())
            alcoholMarkFlag = "0";

        if ("1".equals(alcoholFlag)) {
            position.alcoholState = "0".equals(alcoholMarkFlag) ? CommodityType.ALCOHOL_MARKED : CommodityType.ALCOHOL_NOT_MARKED;
        }

        // Marked alcohol never gets a volume, so serialize writes "" at index 56 for it.
        if (position.alcoholState == CommodityType.ALCOHOL_NOT_MARKED) {
            position.alcoholVolume = FieldParser.readAmount(fields, 56);
            if (position.alcoholVolume == null)
                position.alcoholVolume = DEFAULT_ALCOHOL_VOLUME;
        }

        // Both alcohol kinds read their number (52) and quantity (53), defaulting to 0 and 0.0.
        // Other positions keep both null.
        if (position.alcoholState == CommodityType.ALCOHOL_MARKED || position.alcoholState == CommodityType.ALCOHOL_NOT_MARKED) {
            position.alcoholNumber = FieldParser.optionalLong(fields, 52);
            if (position.alcoholNumber == null)
                position.alcoholNumber = DEFAULT_ALCOHOL_NUMBER;

            position.alcoholQuantity = FieldParser.readAmount(fields, 53);
            if (position.alcoholQuantity == null)
                position.alcoholQuantity = DEFAULT_ALCOHOL_QUANTITY;
        }

        BigDecimal sum = FieldParser.readAmount(fields, 57);
        if (sum == null)
            position.sum = BigDecimal.ZERO;
        else
            position.sum = sum;

        return position;
    }

    public static FiscalPositionBuilder builder(String name) {
        return new FiscalPositionBuilder(name);
    }

    /**
     * Writes 58 fields. Indexes that are never set (3, 6, 8–13 and so on) come out empty. Discount
     * uses quantity formatting, while price and sum use money formatting.
     */
    public String serialize(ExchangeSettings settings) {
        String[] fields = new String[58];

        fields[ 0] = name;
        fields[ 1] = joinCodes();
        fields[ 2] = department;
        fields[ 4] = formatAmount(price, settings);
        fields[ 5] = formatVolume(discount, settings);
        fields[ 7] = getSplitFlag();
        fields[14] = unitCode;
        fields[15] = tariff == null ? "0" : tariff;
        // Inverse of parse: true is written as "0".
        fields[16] = isFiscalFlag() ? "0" : "1";
        fields[22] = tax == null ? "0" : tax;
        fields[30] = excise;
        fields[31] = agentType;
        fields[25] = agentInfo;
        fields[52] = (alcoholNumber == null) ? "" : alcoholNumber.toString();
        fields[53] = formatVolume(alcoholQuantity, settings);
        // 54 is "1" for either alcohol kind. 55 is "1" for everything but marked alcohol, and
        // parse ignores 55 unless 54 is "1".
        fields[54] = (this.alcoholState == CommodityType.ALCOHOL_MARKED || this.alcoholState == CommodityType.ALCOHOL_NOT_MARKED) ? "1" : "0";
        fields[55] = (this.alcoholState == CommodityType.ALCOHOL_MARKED) ? "0" : "1";
        fields[56] = formatVolume(alcoholVolume, settings);
        fields[57] = formatAmount(sum, settings);

        // Nulls become "" before escaping, so escape never receives null.
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] == null) fields[i] = "";
            fields[i] = FieldFormatter.escape(fields[i]);
        }
        return StringUtils.join(fields, FieldFormatter.getSeparator());
    }

    private String joinCodes() {
        if (this.codes != null && this.codes.length != 0)
            return StringUtils.join(this.codes, ",");
        else
            return "";
    }

    /**
     * A null amount becomes "", which covers builder positions created without a price or sum.
     */
    private String formatAmount(BigDecimal amount, ExchangeSettings settings) {
        return amount == null ? "" : FieldFormatter.formatMoney(amount, settings.decimalSeparator);
    }

    private String formatVolume(BigDecimal volume, ExchangeSettings settings) {
        return volume == null ? "" : FieldFormatter.formatQuantity(volume, settings.decimalSeparator);
    }

    public String getName()
    {
        return name;
    }

    /**
     * Returns a copy, so callers cannot change the stored codes. The result is never null.
     */
    public String[] getCodes()
    {
        if (this.codes == null)
            return new String[0];
        else
            return this.codes.clone();
    }

    public String getDepartment()
    {
        return department;
    }

    public BigDecimal getPrice()
    {
        return price;
    }

    public BigDecimal getSum()
    {
        return sum;
    }

    public BigDecimal getDiscount()
    {
        return discount;
    }

    public String getUnit()
    {
        return unitCode;
    }

    public String getTariff()
    {
        return tariff;
    }

    public boolean isFiscalFlag() {
        return fiscalFlag;
    }

    public boolean isNonSplittable() {
        return nonSplittable;
    }

    /**
     * Produces ",0" for non-splittable and ",1" otherwise. The flag sits at element 1, which is
     * where parse reads it with readFlag(1, ...).
     */
    public String getSplitFlag() {
        String na = "";
        na += "";
        na += ",";
        String splitFlag = (isNonSplittable() ? "0" : "1");
        na += splitFlag;
        return na;
    }

    public String getTax()
    {
        return tax;
    }

    public String getExcise()
    {
        return excise;
    }

    public CommodityType getAlcoholState() {
        return alcoholState;
    }

    public BigDecimal getAlcoholVolume() {
        return alcoholVolume;
    }

    public Long getAlcoholNumber() {
        return alcoholNumber;
    }

    public BigDecimal getAlcoholQuantity() {
        return alcoholQuantity;
    }

    public String getAgentType() {
        return agentType;
    }

    public String getAgentInfo() {
        return agentInfo;
    }

    /**
     * Unset fields stay null or false, because build applies no defaults.
     */
    public final static class FiscalPositionBuilder {
        private String  name;
        private String[] codes;
        private String  department;
        private BigDecimal price;
        private BigDecimal sum;
        private BigDecimal discount;
        private String  unit;
        private String  tariff;
        private boolean fiscalFlag;
        private String  tax;
        private String  excise;
        private CommodityType alcoholState;
        private BigDecimal alcoholVolume;
        private Long       alcoholNumber;
        private BigDecimal alcoholQuantity;
        private boolean nonSplittable;
        private String supplier;
        private String agentInfo;

        private FiscalPositionBuilder(String name) {
            this.name = name;
        }

        /**
         * Stores a copy, so later changes to the caller's array do not affect the position.
         */
        public FiscalPositionBuilder withCodes(String[] codes) {
            if (codes == null) {
                this.codes = null;
            }
            else {
                this.codes = codes.clone();
            }
            return this;
        }

        public FiscalPositionBuilder withDepartment(String department) {
            this.department = department;
            return this;
        }

        public FiscalPositionBuilder withPrice(BigDecimal price) {
            this.price = price;
            return this;
        }

        public FiscalPositionBuilder withSum(BigDecimal sum) {
            this.sum = sum;
            return this;
        }

        public FiscalPositionBuilder withDiscount(BigDecimal discount) {
            this.discount = discount;
            return this;
        }

        public FiscalPositionBuilder withUnit(String unit) {
            this.unit = unit;
            return this;
        }

        public FiscalPositionBuilder withTariff(String tariff) {
            this.tariff = tariff;
            return this;
        }

        public FiscalPositionBuilder withFiscalFlag(boolean fiscalFlag) {
            this.fiscalFlag = fiscalFlag;
            return this;
        }

        public FiscalPositionBuilder withTax(String tax) {
            this.tax = tax;
            return this;
        }

        public FiscalPositionBuilder withExcise(String excise) {
            this.excise = excise;
            return this;
        }

        public FiscalPositionBuilder withAlcoholState(CommodityType alcoholState) {
            this.alcoholState = alcoholState;
            return this;
        }

        public FiscalPositionBuilder withAlcoholVolume(BigDecimal alcoholVolume) {
            this.alcoholVolume = alcoholVolume;
            return this;
        }

        public FiscalPositionBuilder withAlcoholNumber(Long alcoholNumber) {
            this.alcoholNumber = alcoholNumber;
            return this;
        }

        public FiscalPositionBuilder withAlcoholQuantity(BigDecimal alcoholQuantity) {
            this.alcoholQuantity = alcoholQuantity;
            return this;
        }

        public FiscalPositionBuilder withNonSplittable(boolean nonSplittable) {
            this.nonSplittable = nonSplittable;
            return this;
        }

        /**
         * The supplier is stored as the position's agentType.
         */
        public FiscalPositionBuilder withSupplier(String supplier) {
            this.supplier = supplier;
            return this;
        }

        public FiscalPositionBuilder withAgentInfo(String agentInfo) {
            this.agentInfo = agentInfo;
            return this;
        }

        public FiscalPosition build() {
            return new FiscalPosition(this);
        }
    }
}
