/*
 * Holds one catalog position of an exchange file and converts it to and from a record of
 * separator-joined fields. parse reads a split record by index and applies defaults for missing
 * fields. serialize writes the same indexes back, escaping each field and joining the fields with
 * FieldFormatter's separator. FiscalPositionBuilder is the other way to create a position; it
 * copies the codes array in and applies no defaults. The class exposes only getters, and getCodes
 * hands out a copy.
 */
package ru.obvonex.tabletpos.engine.exchange.fiscal.position;

import java.math.BigDecimal;

import org.apache.commons.lang3.StringUtils;

import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.format.FieldFormatter;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.IncorrectFieldException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.NotEnoughParamsException;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;

public class FiscalPosition {
    /**
     * These defaults are applied only by parse, and only to alcohol positions whose field is
     * missing or null. The strength default is used for not-marked alcohol only.
     */
    private static final BigDecimal DEFAULT_ALCOHOL_BY_VOLUME  = new BigDecimal("0.1");
    private static final Long       DEFAULT_ALCOHOL_PRODUCT_KIND_CODE   = 0l;
    private static final BigDecimal DEFAULT_TARE_VOLUME = new BigDecimal("0.0");

    /**
     * Record key at index 0; parse rejects null or "", but the builder accepts any value.
     */
    private String  code;
    /**
     * Extra codes from index 1, split on commas; null when the field is missing or blank.
     */
    private String[] codes;
    private String  name;

    private BigDecimal price       = BigDecimal.ZERO;
    private BigDecimal costPrice         = BigDecimal.ZERO;
    private BigDecimal quantity    = BigDecimal.ZERO;
    private String  unit;
    private String  parentCode;
    /**
     * True means a group; in the record a group is written as "0" at index 16 and an ordinary
     * position as "1".
     */
    private boolean group;
    private String  tax;
    private String  image;
    /**
     * Decides whether parse reads the alcohol fields 52, 53 and 56; it leaves NORMAL unless the
     * alcohol flag at index 54 is "1".
     */
    private CommodityType alcoholState = CommodityType.NORMAL;
    private BigDecimal alcoholByVolume;
    private Long       alcoholProductKindCode;
    private BigDecimal tareVolume;

    /**
     * Stored inverted in the record: index 7 carries a split-allowed flag after a comma, so true
     * here is written as ",0".
     */
    private boolean nonSplittable;

    private String agentType;
    private String agentInfo;

    /**
     * Used by parse. Price, costPrice and quantity start at zero and alcoholState starts at NORMAL, so a
     * missing field keeps these values.
     */
    FiscalPosition()
    {
        super();
    }

    /**
     * Copies every builder field as is, nulls included. No defaults are applied here, so price,
     * costPrice, quantity and alcoholState are null unless the builder set them.
     */
    private FiscalPosition(FiscalPositionBuilder builder)
    {
        super();

        code           = builder.code;
        codes          = builder.codes;
        name     = builder.name;
        price          = builder.price;
        costPrice            = builder.costPrice;
        quantity       = builder.quantity;
        unit       = builder.unit;
        parentCode         = builder.parentCode;
        group     = builder.group;
        tax            = builder.tax;
        image         = builder.image;
        alcoholState   = builder.alcoholState;
        alcoholByVolume  = builder.alcoholByVolume;
        alcoholProductKindCode  = builder.alcoholProductKindCode;
        tareVolume= builder.tareVolume;
        nonSplittable  = builder.nonSplittable;
        agentType      = builder.agentType;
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
        // Only the code at index 0 is required. Every later index may be absent from the array.
        if (fields.length < 1) {
            throw new NotEnoughParamsException();
        }

        FiscalPosition position = new FiscalPosition();

        // Only null or "" is rejected here. The code is not trimmed, so a code of spaces passes.
        position.code = fields[0];
        if (position.code == null || position.code.isEmpty())
            throw new IncorrectFieldException(0);

        // StringUtils.split treats adjacent commas as one separator and drops empty tokens, so
        // "a,,b" gives [a, b].
        if (fields.length > 1 && fields[1] != null && !fields[1].trim().isEmpty()) {
            position.codes = StringUtils.split(fields[1], ",");
        }

        position.name = FieldParser.readString(fields, 2);

        // Index 4 holds the price and index 5 the quantity; a missing or null field gives zero.
        BigDecimal taxable = FieldParser.readAmount(fields, 4);
        if (taxable == null)
            position.price = BigDecimal.ZERO;
        else
            position.price = taxable;

        BigDecimal quantity = FieldParser.readAmount(fields, 5);
        if (quantity == null)
            position.quantity = BigDecimal.ZERO;
        else
            position.quantity = quantity;

        // Reads the flag after the comma that getSplitFlag writes: ",0" gives false, so
        // nonSplittable is true. A missing or unrecognised flag defaults to true, which makes the
        // position splittable.
        position.nonSplittable = !FieldParser.readFlag(1, FieldParser.readString(fields, 7), true);

        // A blank unit becomes null; a non-blank unit is kept untrimmed.
        position.unit = FieldParser.readString(fields, 14);
        if (position.unit.trim().isEmpty())
            position.unit = null;

        // Both "" and "0" mean no parent group. serialize writes null back as "0", so an empty input
        // field comes back as "0".
        position.parentCode = FieldParser.readString(fields, 15);
        if (position.parentCode.isEmpty() || position.parentCode.equals("0"))
            position.parentCode = null;

        // Any parsed number other than 1 marks a group: "0" or "2" gives true, while "1", a
        // non-number or a missing field gives false.
        Long group = FieldParser.optionalLong(fields, 16);
        position.group = group != null && group != 1;

        // "" and "0" both mean no tax and become null; serialize writes null back as "0".
        position.tax = FieldParser.readString(fields, 22);
        if (position.tax.isEmpty() || position.tax.equals("0"))
            position.tax = null;

        position.agentInfo = FieldParser.readString(fields, 25);

        // An empty image becomes null, while agentInfo (25) and agentType (31) keep "".
        position.image = FieldParser.readString(fields, 30);
        if (position.image.isEmpty())
            position.image = null;

        position.agentType = FieldParser.readString(fields, 31);

        // Missing or empty flags count as "0", so an alcohol flag of "1" with no mark flag makes
        // the position marked alcohol.
        String alcoholFlag = FieldParser.readString(fields, 54);
        if (alcoholFlag.isEmpty())
            alcoholFlag = "0";
        String alcoholMarkFlag = FieldParser.readString(fields, 55);
        if (alcoholMarkFlag.isEmpty())
            alcoholMarkFlag = "0";

        // The mark flag is inverted: "0" means marked, and any other value, such as "1" or "x",
        // means not marked.
        if ("1".equals(alcoholFlag)) {
            position.alcoholState = "0".equals(alcoholMarkFlag) ? CommodityType.ALCOHOL_MARKED : CommodityType.ALCOHOL_NOT_MARKED;
        }

        // Marked alcohol never gets a strength, so serialize writes "" at index 56 for it.
        if (position.alcoholState == CommodityType.ALCOHOL_NOT_MARKED) {
            position.alcoholByVolume = FieldParser.readAmount(fields, 56);
            if (position.alcoholByVolume == null)
                position.alcoholByVolume = DEFAULT_ALCOHOL_BY_VOLUME;
        }

        // Both alcohol kinds read their kind code (52) and tare volume (53), defaulting to 0 and 0.0.
        // Other positions keep both null.
        if (position.alcoholState == CommodityType.ALCOHOL_MARKED || position.alcoholState == CommodityType.ALCOHOL_NOT_MARKED) {
            // A non-numeric kind code also falls back to 0, because optionalLong returns null for
            // it.
            position.alcoholProductKindCode = FieldParser.optionalLong(fields, 52);
            if (position.alcoholProductKindCode == null)
                position.alcoholProductKindCode = DEFAULT_ALCOHOL_PRODUCT_KIND_CODE;

            position.tareVolume = FieldParser.readAmount(fields, 53);
            if (position.tareVolume == null)
                position.tareVolume = DEFAULT_TARE_VOLUME;
        }

        // Index 57 is the highest index read, and serialize's 58-element array ends with it.
        BigDecimal costPrice = FieldParser.readAmount(fields, 57);
        if (costPrice == null)
            position.costPrice = BigDecimal.ZERO;
        else
            position.costPrice = costPrice;

        return position;
    }

    /**
     * Starts a builder with only the code; unlike parse, this does not check the code.
     */
    public static FiscalPositionBuilder builder(String code) {
        return new FiscalPositionBuilder(code);
    }

    /**
     * Writes 58 fields. Indexes that are never set (3, 6, 8–13 and so on) come out empty. The quantity
     * uses quantity formatting, while price and costPrice use money formatting.
     */
    public String serialize(ExchangeSettings settings) {
        String[] fields = new String[58];

        fields[ 0] = code;
        // Codes go back comma-joined at index 1, the form that parse splits.
        fields[ 1] = joinCodes();
        fields[ 2] = name;
        fields[ 4] = formatAmount(price, settings);
        fields[ 5] = formatVolume(quantity, settings);
        fields[ 7] = getSplitFlag();
        fields[14] = unit;
        fields[15] = parentCode == null ? "0" : parentCode;
        // Inverse of parse's group rule: a group writes "0", which parse reads as a number other
        // than 1 and marks as a group again.
        fields[16] = isGroup() ? "0" : "1";
        fields[22] = tax == null ? "0" : tax;
        fields[30] = image;
        fields[31] = agentType;
        fields[25] = agentInfo;
        // Fields 52, 53 and 56 come out empty whenever the value is null, which is the case for
        // non-alcohol positions from parse; fields 53 and 56 are empty because the formatters skip
        // null.
        fields[52] = (alcoholProductKindCode == null) ? "" : alcoholProductKindCode.toString();
        fields[53] = formatVolume(tareVolume, settings);
        // Both alcohol states write "1" at 54, and only marked alcohol writes "0" at 55. NORMAL
        // and a null state from the builder write "0" and "1", which parse reads back as NORMAL.
        fields[54] = (this.alcoholState == CommodityType.ALCOHOL_MARKED || this.alcoholState == CommodityType.ALCOHOL_NOT_MARKED) ? "1" : "0";
        fields[55] = (this.alcoholState == CommodityType.ALCOHOL_MARKED) ? "0" : "1";
        fields[56] = formatVolume(alcoholByVolume, settings);
        fields[57] = formatAmount(costPrice, settings);

        // Nulls become "" before escaping, so escape always gets a string, including for the
        // indexes that are never set; 58 fields give 57 separators.
        for (int i = 0; i < fields.length; i++) {
            if (fields[i] == null) fields[i] = "";
            fields[i] = FieldFormatter.escape(fields[i]);
        }
        return StringUtils.join(fields, FieldFormatter.getSeparator());
    }

    /**
     * Returns "" for null or empty codes; parse leaves codes null when it reads such a blank field
     * back.
     */
    private String joinCodes() {
        if (this.codes != null && this.codes.length != 0)
            return StringUtils.join(this.codes, ",");
        else
            return "";
    }

    /**
     * A null amount becomes "", which covers builder positions created without a price or costPrice.
     */
    private String formatAmount(BigDecimal amount, ExchangeSettings settings) {
        return amount == null ? "" : FieldFormatter.formatMoney(amount, settings.decimalSeparator);
    }

    /**
     * Same null rule as formatAmount, but uses quantity formatting; it serves quantity, tare
     * volume and strength.
     */
    private String formatVolume(BigDecimal volume, ExchangeSettings settings) {
        return volume == null ? "" : FieldFormatter.formatQuantity(volume, settings.decimalSeparator);
    }

    public String getCode()
    {
        return code;
    }

    /**
     * Returns a copy, so callers cannot change the stored codes, and an empty array instead of
     * null.
     */
    public String[] getCodes()
    {
        if (this.codes == null)
            return new String[0];
        else
            return this.codes.clone();
    }

    public String getName()
    {
        return name;
    }

    public BigDecimal getPrice()
    {
        return price;
    }

    public BigDecimal getCostPrice()
    {
        return costPrice;
    }

    public BigDecimal getQuantity()
    {
        return quantity;
    }

    public String getUnit()
    {
        return unit;
    }

    public String getParentCode()
    {
        return parentCode;
    }

    public boolean isGroup() {
        return group;
    }

    public boolean isNonSplittable() {
        return nonSplittable;
    }

    /**
     * Returns a comma followed by "0" when non-splittable or "1" when splittable, for example
     * ",0". The part before the comma is always empty, and parse reads only the part after it.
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

    public String getImage()
    {
        return image;
    }

    /**
     * NORMAL for parsed positions without the alcohol flag, but may be null for builder positions.
     */
    public CommodityType getAlcoholState() {
        return alcoholState;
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

    public String getAgentType() {
        return agentType;
    }

    public String getAgentInfo() {
        return agentInfo;
    }

    /**
     * build copies the builder's current values each time, so one builder can produce several
     * positions. Later with-calls replace the builder's fields rather than change them, so they
     * don't reach positions already built.
     */
    public final static class FiscalPositionBuilder {
        private String  code;
        private String[] codes;
        private String  name;
        private BigDecimal price;
        private BigDecimal costPrice;
        private BigDecimal quantity;
        private String  unit;
        private String  parentCode;
        private boolean group;
        private String  tax;
        private String  image;
        private CommodityType alcoholState;
        private BigDecimal alcoholByVolume;
        private Long       alcoholProductKindCode;
        private BigDecimal tareVolume;
        private boolean nonSplittable;
        private String agentType;
        private String agentInfo;

        private FiscalPositionBuilder(String code) {
            this.code = code;
        }

        /**
         * Clones the given array, so later changes by the caller don't reach the position; null
         * keeps codes null.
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

        public FiscalPositionBuilder withName(String name) {
            this.name = name;
            return this;
        }

        public FiscalPositionBuilder withPrice(BigDecimal price) {
            this.price = price;
            return this;
        }

        public FiscalPositionBuilder withCostPrice(BigDecimal costPrice) {
            this.costPrice = costPrice;
            return this;
        }

        public FiscalPositionBuilder withQuantity(BigDecimal quantity) {
            this.quantity = quantity;
            return this;
        }

        public FiscalPositionBuilder withUnit(String unit) {
            this.unit = unit;
            return this;
        }

        public FiscalPositionBuilder withParentCode(String parentCode) {
            this.parentCode = parentCode;
            return this;
        }

        public FiscalPositionBuilder withGroup(boolean group) {
            this.group = group;
            return this;
        }

        public FiscalPositionBuilder withTax(String tax) {
            this.tax = tax;
            return this;
        }

        public FiscalPositionBuilder withImage(String image) {
            this.image = image;
            return this;
        }

        public FiscalPositionBuilder withAlcoholState(CommodityType alcoholState) {
            this.alcoholState = alcoholState;
            return this;
        }

        public FiscalPositionBuilder withAlcoholByVolume(BigDecimal alcoholByVolume) {
            this.alcoholByVolume = alcoholByVolume;
            return this;
        }

        public FiscalPositionBuilder withAlcoholProductKindCode(Long alcoholProductKindCode) {
            this.alcoholProductKindCode = alcoholProductKindCode;
            return this;
        }

        public FiscalPositionBuilder withTareVolume(BigDecimal tareVolume) {
            this.tareVolume = tareVolume;
            return this;
        }

        public FiscalPositionBuilder withNonSplittable(boolean nonSplittable) {
            this.nonSplittable = nonSplittable;
            return this;
        }

        public FiscalPositionBuilder withAgentType(String agentType) {
            this.agentType = agentType;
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
