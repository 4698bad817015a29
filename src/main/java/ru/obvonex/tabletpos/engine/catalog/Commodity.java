package ru.obvonex.tabletpos.engine.catalog;

import android.content.Context;

import java.math.BigDecimal;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

/**
 * Catalog item with an identity. price, costPrice and quantity start at zero, while
 * alcoholByVolume, tareVolume, parentId, alcoholProductKindCode, unit, marginRate, taxGroup and
 * type start as null. tileColor starts at 0 and the three flags start false.
 */
public class Commodity  extends IdentifiedEntity {

    private String code = null;

    private String name = null;

    private Long parentId = null;

    private boolean group = false;

    private boolean favorite = false;

    private Unit unit = null;

    private BigDecimal price = BigDecimal.ZERO;

    private BigDecimal costPrice = BigDecimal.ZERO;

    private BigDecimal quantity = BigDecimal.ZERO;

    private GoodsGroup taxGroup;

    private Rate marginRate;

    private String abbreviation = null;

    private int tileColor ;

    private String imagePath = null;

    private CommodityType type;

    private BigDecimal alcoholByVolume;

    private Long alcoholProductKindCode;

    private BigDecimal tareVolume;

    private boolean sellForbidden;

    private String description;

    private String articleNumber;

    public Commodity() {
        this(null);
    }

    public Commodity(Long id) {
        super(id);
    }

    /**
     * Assigns every argument as given, with no checks. Passing null for price, costPrice or
     * quantity replaces their zero defaults with null. Arguments follow field declaration order,
     * so a reordered field list must be matched here.
     */
    public Commodity(Long id, String code, String name, Long parentId, boolean group, boolean favorite, Unit unit, BigDecimal price, BigDecimal costPrice, BigDecimal quantity, GoodsGroup taxGroup, Rate marginRate, String abbreviation, int tileColor, String imagePath, CommodityType type, BigDecimal alcoholByVolume, Long alcoholProductKindCode, BigDecimal tareVolume, boolean sellForbidden, String description, String articleNumber) {
        this(id);
        this.code = code;
        this.name = name;
        this.parentId = parentId;
        this.group = group;
        this.favorite = favorite;
        this.unit = unit;
        // Any caller that does arithmetic on this value must handle null, since this constructor
        // can store one.
        this.price = price;
        this.costPrice = costPrice;
        this.quantity = quantity;
        this.taxGroup = taxGroup;
        this.marginRate = marginRate;
        this.abbreviation = abbreviation;
        this.tileColor = tileColor;
        this.imagePath = imagePath;
        this.type = type;
        this.alcoholByVolume = alcoholByVolume;
        this.alcoholProductKindCode = alcoholProductKindCode;
        this.tareVolume = tareVolume;
        this.sellForbidden = sellForbidden;
        this.description = description;
        this.articleNumber = articleNumber;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getCostPrice() {
        return costPrice;
    }

    public void setCostPrice(BigDecimal costPrice) {
        this.costPrice = costPrice;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal quantity) {
        this.quantity = quantity;
    }

    /**
     * The tax group, kept in TAX_GROUP_ID. The separate marginRate field carries the margin Rate
     * (MARGIN_RATE_ID).
     */
    public GoodsGroup getTaxGroup() {
        return taxGroup;
    }

    public void setTaxGroup(GoodsGroup taxGroup) {
        this.taxGroup = taxGroup;
    }

    public Rate getMarginRate() {
        return marginRate;
    }

    public void setMarginRate(Rate marginRate) {
        this.marginRate = marginRate;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    public int getTileColor() {
        return tileColor;
    }

    public void setTileColor(int tileColor) {
        this.tileColor = tileColor;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public CommodityType getType() {
        return type;
    }

    public void setType(CommodityType type) {
        this.type = type;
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

    public boolean isSellForbidden() {
        return sellForbidden;
    }

    public void setSellForbidden(boolean sellForbidden) {
        this.sellForbidden = sellForbidden;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public void setArticleNumber(String articleNumber) {
        this.articleNumber = articleNumber;
    }

    /**
     * Always passes this, so the label is built from the name and code. No Context is available
     * here, so null is passed.
     */
    @Override
    public String toString() {
        return Commodity.displayName(this, code, null);
    }

    /**
     * With a null commodity, code is passed as both the first and second argument. Otherwise the
     * commodity's name goes first and the separate code argument second. For example, (null,
     * "Tea", ctx) passes "Tea", "Tea", ctx.
     */
    public static String displayName(Commodity commodity, String code, Context context) {
        return MoneyFormatter.formatCashierLabel(commodity == null ? code : commodity.getName(), code, context);
    }
}
