/*
 * Stores catalog commodities in the COMMODITY table and keeps their image files in a private
 * directory. Saving goes through toValues: prices and quantities are scaled to long integers,
 * upper-case copies of text fields are added for search, and an outside image is copied into the
 * image directory. Reading goes through readCommodity, which can also read the joined unit, tax
 * group and margin rate rows. Saves and deletes set the imagesChanged flag, and
 * cleanupImagesIfChanged later deletes image files that no row names any more. The filter methods
 * add WHERE conditions and their bound arguments as two lists that must stay in the same order.
 */
package ru.obvonex.tabletpos.engine.commodity;

import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.FileUtils;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.filter2.DocumentFilter;
import ru.obvonex.tabletpos.engine.data.filter2.LineItemEditor;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.OrderExpression;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.data.sql.tax.TaxGroupDao;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.catalog.Rate;
import ru.obvonex.tabletpos.engine.catalog.Unit;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;

public class CommodityDao extends AbstractDao<Commodity> implements LineItemEditor {

    /**
     * Full select used for non-lightweight reads: the LEFT JOINs keep commodities that have no
     * unit, tax group or margin rate, and readCommodity reads those joined columns through the
     * other DAOs.
     */
    public static final String SELECT_JOINED = "select COMMODITY.*, " +
            MeasureTable.SELECT_COLUMNS + ", " +
            TaxGroupDao.TAX_GROUP_COLUMNS + ", " +
            MarginRateTable.SELECT_COLUMNS +
            " from COMMODITY LEFT JOIN MEASURES ON COMMODITY.MEASURE_ID = MEASURES.ID LEFT JOIN TAX_GROUP ON COMMODITY.TAX_GROUP_ID = TAX_GROUP.ID LEFT JOIN MARGIN_RATE ON COMMODITY.MARGIN_RATE_ID = MARGIN_RATE.ID";

    /**
     * Column list with each COMMODITY column aliased through QueryBuilder.aliasColumn, so the
     * columns keep distinct names when the table is joined with others.
     */
    public static final String COLUMNS = QueryBuilder.aliasColumn("ID", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("CODE", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("NAME", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("PARENT_ID", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("IS_GROUP", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("IS_FAVORITE", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("MEASURE_ID", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("PRICE_OUT", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("COST_PRICE", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("QUANTITY", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("TAX_GROUP_ID", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("MARGIN_RATE_ID", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("ABBREVIATION", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("TILE_COLOR", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("IMAGE_NAME", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("TYPE", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("ALCOHOL_BY_VOLUME", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("ALCOHOL_PRODUCT_KIND_CODE", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("TARE_VOLUME", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("SELL_FORBIDDEN", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("DESCRIPTION", "COMMODITY") + ", "
            + QueryBuilder.aliasColumn("ARTICLE_NUMBER", "COMMODITY");

    /**
     * Search columns for the free-text names filter; its length sets how many times the pattern is
     * bound, so the OR condition and the arguments must be built from this same array.
     */
    private static final String[] UPPER_CASE_COLUMNS = {
            "COMMODITY.CODE_UPPER_CASE", "COMMODITY.ARTICLE_NUMBER_UPPER_CASE", "COMMODITY.NAME_UPPER_CASE"
    };

    /**
     * Readers for the joined measure, tax group and margin rate columns, used only when a read is
     * not lightweight.
     */
    private MeasureTable measureDao;
    private TaxGroupDao taxGroupDao;
    private MarginRateTable marginRateDao;

    /**
     * Set when image files may have been added or left without a reference; cleared only after
     * deleteOrphanImages has run.
     */
    private boolean imagesChanged = false;
    /**
     * Private directory that holds every stored image under the name written to IMAGE_NAME; rows
     * keep only the file name, and the full path is rebuilt on read.
     */
    private final File imagesDir;

    /**
     * Builds the row for a save: money and quantity go in as scaled longs, each searchable text
     * column gets an upper-case twin, and images are copied in under a new name when needed. A
     * failed image copy makes the method return null.
     */
    protected ContentValues toValues(Commodity commodity) {
        ContentValues cv = new ContentValues();

        if (commodity.getId() != null) {
            cv.put("ID", commodity.getId());
        }
        String code = commodity.getCode();
        // A commodity saved without a code gets the next generated code; onInsert later copies it
        // back onto the entity.
        if (code == null) {
            code = getNextCode();
        }
        cv.put("CODE", code);
        // Upper-casing with Locale.US gives the same result on any device locale, so the search
        // patterns, also upper-cased with Locale.US, match it.
        cv.put("CODE_UPPER_CASE", code.toUpperCase(Locale.US));
        cv.put("NAME", commodity.getName());
        cv.put("NAME_UPPER_CASE", commodity.getName() != null ? commodity.getName().toUpperCase(Locale.US) : null);
        cv.put("PARENT_ID", commodity.getParentId());
        cv.put("IS_GROUP", Boolean.valueOf(commodity.isGroup()));
        cv.put("IS_FAVORITE", Boolean.valueOf(commodity.isFavorite()));
        if (commodity.getUnit() == null) {
            cv.putNull("MEASURE_ID");
        } else {
            cv.put("MEASURE_ID", commodity.getUnit().getId());
        }
        // Money is stored as an integer scaled by TOTAL_SCALE_2B and quantity by SCALE_3;
        // readCommodity and the filter casts divide by the same factors, so the factors must stay
        // paired.
        cv.put("PRICE_OUT", Long.valueOf(SqlHelper.multiplyAsLong(commodity.getPrice(), TOTAL_SCALE_2B)));
        cv.put("COST_PRICE", Long.valueOf(SqlHelper.multiplyAsLong(commodity.getCostPrice(), TOTAL_SCALE_2B)));
        cv.put("QUANTITY", Long.valueOf(SqlHelper.multiplyAsLong(commodity.getQuantity(), SCALE_3)));
        if (commodity.getTaxGroup() == null) {
            cv.putNull("TAX_GROUP_ID");
        } else {
            cv.put("TAX_GROUP_ID", commodity.getTaxGroup().getId());
        }
        if (commodity.getMarginRate() == null) {
            cv.putNull("MARGIN_RATE_ID");
        } else {
            cv.put("MARGIN_RATE_ID", commodity.getMarginRate().getId());
        }
        cv.put("ABBREVIATION", commodity.getAbbreviation());
        cv.put("TILE_COLOR", Integer.valueOf(commodity.getTileColor()));

        String imageName = null;
        if (commodity.getImagePath() != null) {
            File file = new File(commodity.getImagePath());
            // An image already inside imagesDir is kept under its current name, so saving an
            // entity again does not copy its image again.
            if (isInImageDir(file)) {
                imageName = file.getName();
            } else {
                // An image outside the storage directory is copied in under a new unique name
                do {
                    // Tries random UUID names until one is not taken in imagesDir, so an existing
                    // stored image is never overwritten.
                    imageName = UUID.randomUUID().toString();
                } while (new File(imagesDir, imageName).exists());
                File source = new File(commodity.getImagePath());
                File target = new File(imagesDir, imageName);
                try {
                    FileUtils.copyFile(source, target);
                    // A new file was added; setting the flag lets the next cleanup remove the
                    // image this row may have named before.
                    imagesChanged = true;
                } catch (IOException e) {
                    return null;
                }
            }
        } else {
            // Removing the image may leave the old file unreferenced, so a cleanup is requested
            // here as well.
            imagesChanged = true;
        }
        cv.put("IMAGE_NAME", imageName);
        // A missing type is stored as NORMAL; readCommodity parses this column with
        // CommodityType.valueOf, so it must always hold an enum name.
        cv.put("TYPE", commodity.getType() == null ? CommodityType.NORMAL.name() : commodity.getType().name());
        if (commodity.getAlcoholByVolume() == null) {
            cv.putNull("ALCOHOL_BY_VOLUME");
        } else {
            // Alcohol strength and tare volume use their own scales, SCALE_3B and SCALE_3C, and
            // readCommodity divides by the matching constant.
            cv.put("ALCOHOL_BY_VOLUME", Long.valueOf(SqlHelper.multiplyAsLong(commodity.getAlcoholByVolume(), SCALE_3B)));
        }
        cv.put("ALCOHOL_PRODUCT_KIND_CODE", commodity.getAlcoholProductKindCode());
        if (commodity.getTareVolume() == null) {
            cv.putNull("TARE_VOLUME");
        } else {
            cv.put("TARE_VOLUME", Long.valueOf(SqlHelper.multiplyAsLong(commodity.getTareVolume(), SCALE_3C)));
        }
        cv.put("SELL_FORBIDDEN", Boolean.valueOf(commodity.isSellForbidden()));
        cv.put("DESCRIPTION", commodity.getDescription());
        cv.put("ARTICLE_NUMBER", commodity.getArticleNumber());
        cv.put("ARTICLE_NUMBER_UPPER_CASE", commodity.getArticleNumber() != null ? commodity.getArticleNumber().toUpperCase(Locale.US) : null);

        return cv;
    }

    @Override
    public Commodity mapRow(Cursor cursor, boolean lightWeight, String prefix) {
        return readCommodity(cursor, lightWeight, prefix);
    }

    /**
     * Maps the current cursor row to a Commodity. The prefix selects the column names through
     * QueryBuilder.prefixColumn, so the same code reads a plain row or a commodity joined into
     * another query.
     */
    public Commodity readCommodity(Cursor cursor, boolean lightWeight, String prefix) {
        // All column indexes are resolved first, so a query without one of these columns throws
        // before any value is read.
        int idIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", prefix));
        int codeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CODE", prefix));
        int nameIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NAME", prefix));
        int parentIdIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PARENT_ID", prefix));
        int isGroupIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IS_GROUP", prefix));
        int isFavoriteIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IS_FAVORITE", prefix));
        int priceOutIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PRICE_OUT", prefix));
        int costPriceIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("COST_PRICE", prefix));
        int quantityIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("QUANTITY", prefix));
        int abbreviationIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ABBREVIATION", prefix));
        int tileColorIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TILE_COLOR", prefix));
        int imageNameIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IMAGE_NAME", prefix));
        int typeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TYPE", prefix));
        int alcoholVolumeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ALCOHOL_BY_VOLUME", prefix));
        int alcoholKindIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ALCOHOL_PRODUCT_KIND_CODE", prefix));
        int tareVolumeIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("TARE_VOLUME", prefix));
        int sellForbiddenIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("SELL_FORBIDDEN", prefix));
        int descriptionIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DESCRIPTION", prefix));
        int articleNumberIndex = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ARTICLE_NUMBER", prefix));

        // A null ID means the LEFT JOIN found no commodity for this row, and the caller gets null
        // instead of an empty entity.
        if (cursor.isNull(idIndex)) {
            return null;
        }
        Unit unit = null;
        GoodsGroup taxGroup = null;
        Rate rate = null;
        // The lightweight path skips the joined rows, so queries without the joined tables can use
        // it; unit, tax group and rate are then null.
        if (!lightWeight) {
            unit = measureDao.readEntry(cursor, true, measureDao.getTableName());
            taxGroup = taxGroupDao.readTaxGroup(cursor, true, taxGroupDao.getTableName());
            rate = marginRateDao.readEntry(cursor, true, marginRateDao.getTableName());
        }
        Long id = cursor.getLong(idIndex);
        // IS_FAVORITE is read as nullable, and a NULL value counts as not favorite.
        Integer favorite = QueryBuilder.getNullableInt(cursor, isFavoriteIndex);
        String imageName = QueryBuilder.getNullableString(cursor, imageNameIndex);
        // Only the file name is stored; the full path is rebuilt against the current imagesDir.
        String imagePath = imageName == null ? null : new File(imagesDir, imageName).getPath();

        CommodityType type = CommodityType.valueOf(cursor.getString(typeIndex));

        return new Commodity(id, cursor.getString(codeIndex), cursor.getString(nameIndex),
                QueryBuilder.getNullableLong(cursor, parentIdIndex), cursor.getInt(isGroupIndex) > 0, favorite != null && favorite > 0, unit,
                SqlHelper.divideAsDecimal(Long.valueOf(cursor.getLong(priceOutIndex)), TOTAL_SCALE_2B),
                SqlHelper.divideAsDecimal(Long.valueOf(cursor.getLong(costPriceIndex)), TOTAL_SCALE_2B),
                SqlHelper.divideAsDecimal(Long.valueOf(cursor.getLong(quantityIndex)), SCALE_3), taxGroup, rate, cursor.getString(abbreviationIndex),
                cursor.getInt(tileColorIndex), imagePath, type,
                SqlHelper.divideAsDecimal(Long.valueOf(cursor.getLong(alcoholVolumeIndex)), SCALE_3B), Long.valueOf(cursor.getLong(alcoholKindIndex)),
                SqlHelper.divideAsDecimal(Long.valueOf(cursor.getLong(tareVolumeIndex)), SCALE_3C), cursor.getInt(sellForbiddenIndex) > 0,
                cursor.getString(descriptionIndex), cursor.getString(articleNumberIndex));
    }

    /**
     * Runs after an insert with the values that were written: it copies the generated code and the
     * stored image path back onto the entity so it matches its row.
     */
    protected boolean onInsert(SQLiteDatabase db, ContentValues cv, Commodity commodity) throws IOException {
        commodity.setCode(cv.getAsString("CODE"));
        setImagePath(cv, commodity);
        return true;
    }

    /**
     * An update never generates a code, so only the image path is synced back.
     */
    protected boolean onUpdate(SQLiteDatabase db, ContentValues cv, Commodity commodity) throws IOException {
        setImagePath(cv, commodity);
        return true;
    }

    /**
     * After a save, the entity's image path points at the stored copy, so a later save finds it
     * inside imagesDir and does not copy it again.
     */
    private void setImagePath(ContentValues cv, Commodity commodity) {
        String imageName = cv.getAsString("IMAGE_NAME");
        commodity.setImagePath(imageName != null ? new File(imagesDir, imageName).getPath() : null);
    }

    /**
     * Checks whether the image file already sits in imagesDir. An IOException counts as outside,
     * which means toValues makes a new copy.
     */
    private boolean isInImageDir(File file) {
        try {
            return FileUtils.directoryContains(imagesDir, file);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A deleted row may have been the last one naming its image, so a cleanup is requested.
     */
    @Override
    protected void afterDelete(SQLiteDatabase db, Long id) {
        imagesChanged = true;
    }

    @Override
    protected void afterDeleteAll(SQLiteDatabase db) {
        imagesChanged = true;
    }

    @Override
    public String getTableName() {
        return "COMMODITY";
    }

    @Override
    protected boolean afterInsert(SQLiteDatabase db, ContentValues values, Commodity object) throws Exception {
        return onInsert(db, values, (Commodity) object);
    }

    @Override
    protected boolean afterUpdate(SQLiteDatabase db, ContentValues values, Commodity object) throws Exception {
        return onUpdate(db, values, (Commodity) object);
    }

    @Override
    protected ContentValues toContentValues(Commodity entry) {
        return toValues((Commodity) entry);
    }

    /**
     * Lightweight reads use the base class select, which has no joined columns; full reads use
     * SELECT_JOINED so readCommodity can read them.
     */
    @Override
    public String selectSql(boolean lightWeight) {
        return lightWeight ? super.selectSql(true) : SELECT_JOINED;
    }

    /**
     * Creates the image directory under the app's files directory when it is missing and throws
     * RuntimeException if it cannot be created, so every later copy has a target.
     */
    public CommodityDao(Context context, TransactionManager transactionManager, MeasureTable measureDao, TaxGroupDao taxGroupDao, MarginRateTable marginRateDao) {
        super(transactionManager);
        this.measureDao = measureDao;
        this.taxGroupDao = taxGroupDao;
        this.marginRateDao = marginRateDao;
        // Turns on the search support in the base class for this DAO.
        searchEnabled = true;
        File imagesRoot = new File(context.getFilesDir(), "images");
        imagesDir = new File(imagesRoot, "commodities");
        if (!imagesDir.exists() && !imagesDir.mkdirs()) {
            throw new RuntimeException("Ошибка создания директории для хранения изображений");
        }
    }

    /**
     * Substring search over name, code, article number, barcodes and alcohol codes, leaving out
     * groups. For example "milk" becomes the pattern "%MILK%" after LIKE escaping.
     */
    @Override
    public Cursor2<Commodity> findByCode(String code) {
        if (code != null) {
            code = "%" + SqlHelper.escapeLike(code).toUpperCase(Locale.US) + "%";
        }

        SQLiteDatabase db = connection.getReadableDatabase();
        // DISTINCT is needed because the joins give one row per barcode or alcohol code, and a
        // commodity with several matches would show up several times. Only COMMODITY columns are
        // selected, which is why the cursor is read lightweight.
        String sql = "select DISTINCT COMMODITY.* from COMMODITY LEFT JOIN BARCODES ON COMMODITY.ID = BARCODES.COMMODITY_ID LEFT JOIN COMMODITY_EGAIS_ALCO_CODES ON COMMODITY.ID = COMMODITY_EGAIS_ALCO_CODES.COMMODITY_ID where COMMODITY.IS_GROUP = 0 AND (COMMODITY.NAME_UPPER_CASE LIKE ? ESCAPE '\\' OR COMMODITY.CODE_UPPER_CASE LIKE ? ESCAPE '\\' OR COMMODITY.ARTICLE_NUMBER_UPPER_CASE LIKE ? ESCAPE '\\' OR BARCODES.BARCODE LIKE ? ESCAPE '\\' OR COMMODITY_EGAIS_ALCO_CODES.ALCO_CODE LIKE ? ESCAPE '\\' ) ORDER BY NAME ASC";
        // The same pattern is bound once for each of the five LIKE placeholders. A null code is
        // written into the SQL as NULL instead, which matches no row.
        Cursor cursor = db.rawQuery(code == null ? sql.replace("?", "NULL") : sql,
                code == null ? null : new String[]{code, code, code, code, code});
        return wrap(cursor, true);
    }

    /**
     * Adds one WHERE condition for each DocumentFilter field that is set. The order here must
     * match the order of arguments in getSelectColumns, because the conditions and their values
     * are paired by position.
     */
    @Override
    public List<String> getWhereColumns(QueryBase filter) {
        List<String> parameters = super.getWhereColumns(filter);
        if (filter instanceof DocumentFilter) {
            DocumentFilter commodityFilter = (DocumentFilter) filter;
            // The filter fields map to columns by position, not by name: start filters IS_GROUP,
            // end SELL_FORBIDDEN, exact IS_FAVORITE and codes NAME_UPPER_CASE.
            String quantityCondition = QueryBuilder.conditionToSql(getTableName() + ".IS_GROUP", commodityFilter.start);
            if (quantityCondition != null) {
                parameters.add(quantityCondition);
            }
            String alcohol = QueryBuilder.conditionToSql(getTableName() + ".SELL_FORBIDDEN", commodityFilter.end);
            if (alcohol != null) {
                parameters.add(alcohol);
            }
            String favorite = QueryBuilder.conditionToSql(getTableName() + ".IS_FAVORITE", commodityFilter.exact);
            if (favorite != null) {
                parameters.add(favorite);
            }
            String codeCondition = QueryBuilder.conditionToSql(getTableName() + ".NAME_UPPER_CASE", commodityFilter.codes);
            if (codeCondition != null) {
                parameters.add(codeCondition);
            }
            String exactCode = QueryBuilder.conditionToSql(getTableName() + ".CODE", commodityFilter.code);
            if (exactCode != null) {
                parameters.add(exactCode);
            }
            String parentId = QueryBuilder.conditionToSql(getTableName() + ".PARENT_ID", commodityFilter.category);
            if (parentId != null) {
                parameters.add(parentId);
            }
            // Stored quantity and price are divided back by their scale and cast to 3 and 2
            // decimals, so the filter compares against the entity's units, not against the scaled
            // integers.
            String quantity = QueryBuilder.conditionToSql(QueryBuilder.decimalCast(getTableName() + ".QUANTITY / " + SCALE_3, 3), commodityFilter.supplier);
            if (quantity != null) {
                parameters.add(quantity);
            }
            String price = QueryBuilder.conditionToSql(QueryBuilder.decimalCast(getTableName() + ".PRICE_OUT / " + TOTAL_SCALE_2B, 2), commodityFilter.tags);
            if (price != null) {
                parameters.add(price);
            }
            String taxGroup = QueryBuilder.conditionToSql(getTableName() + ".TAX_GROUP_ID", commodityFilter.status);
            if (taxGroup != null) {
                parameters.add(taxGroup);
            }
            String rate = QueryBuilder.conditionToSql(getTableName() + ".MARGIN_RATE_ID", commodityFilter.note);
            if (rate != null) {
                parameters.add(rate);
            }
            // The names text is matched against each column in UPPER_CASE_COLUMNS and the matches
            // are joined with OR; it is added last, as in getSelectColumns.
            String names = QueryBuilder.buildOrCondition(commodityFilter.names, UPPER_CASE_COLUMNS);
            if (names != null) {
                parameters.add(names);
            }
        }
        return parameters;
    }

    /**
     * Collects the bound argument values for the conditions from getWhereColumns, in the same
     * order, with the names value repeated once per upper-case column.
     */
    @Override
    public List<String> getSelectColumns(QueryBase filter) {
        List<String> strings = super.getSelectColumns(filter);
        if (filter instanceof DocumentFilter) {
            DocumentFilter commodityFilter = (DocumentFilter) filter;
            // The codes and names text is upper-cased in place on the filter object, because those
            // conditions compare against upper-case columns.
            if (commodityFilter.codes != null) {
                commodityFilter.codes.text = commodityFilter.codes.text.toUpperCase(Locale.US);
            }
            if (commodityFilter.names != null) {
                commodityFilter.names.text = commodityFilter.names.text.toUpperCase(Locale.US);
            }
            QueryBuilder.collectArguments(strings, commodityFilter.start);
            QueryBuilder.collectArguments(strings, commodityFilter.end);
            QueryBuilder.collectArguments(strings, commodityFilter.exact);
            QueryBuilder.collectArguments(strings, commodityFilter.codes);
            QueryBuilder.collectArguments(strings, commodityFilter.code);
            QueryBuilder.collectArguments(strings, commodityFilter.category);
            QueryBuilder.collectArguments(strings, commodityFilter.supplier);
            QueryBuilder.collectArguments(strings, commodityFilter.tags);
            QueryBuilder.collectArguments(strings, commodityFilter.status);
            QueryBuilder.collectArguments(strings, commodityFilter.note);
            QueryBuilder.addParametersRepeated(strings, commodityFilter.names, UPPER_CASE_COLUMNS.length);
        }
        return strings;
    }

    /**
     * Each of these methods returns a sort expression on one column: IS_GROUP here, then NAME,
     * COMMODITY.NAME, QUANTITY and COMMODITY.PARENT_ID.
     */
    @Override
    public Value getDiscount(boolean descending) {
        return new OrderExpression("IS_GROUP", descending);
    }

    @Override
    public Value getQuantityOf(boolean descending) {
        return new OrderExpression("NAME", descending);
    }

    @Override
    public Value getQuantity() {
        return new OrderExpression("COMMODITY.NAME");
    }

    @Override
    public Value getPrice() {
        return new OrderExpression("QUANTITY");
    }

    @Override
    public Value getTotal() {
        return new OrderExpression("COMMODITY.PARENT_ID");
    }

    /**
     * Scales the amount as toValues scales PRICE_OUT and writes it with no WHERE clause, so every
     * commodity row gets this price.
     */
    @Override
    public void setAmount(BigDecimal amount) {
        ContentValues cv = new ContentValues();
        cv.put("PRICE_OUT", Long.valueOf(SqlHelper.multiplyAsLong(amount, TOTAL_SCALE_2B)));
        connection.getWritableDatabase().update("COMMODITY", cv, null, null);
    }

    /**
     * Does the directory scan only when something changed since the last cleanup, and resets the
     * flag afterwards.
     */
    public void cleanupImagesIfChanged() {
        if (imagesChanged) {
            deleteOrphanImages();
            imagesChanged = false;
        }
    }

    // Removes image files no longer referenced by any commodity
    public void deleteOrphanImages() {
        Cursor cursor = null;
        Set<String> imageNames = new HashSet<String>();
        SQLiteDatabase db = connection.getReadableDatabase();
        try {
            // Reads every image name still in use into a set, so each file is checked with one
            // lookup.
            cursor = db.rawQuery("SELECT IMAGE_NAME FROM COMMODITY WHERE IMAGE_NAME NOT NULL", null);
            int imageNameIndex = cursor.getColumnIndexOrThrow("IMAGE_NAME");
            if (cursor.moveToFirst()) {
                do {
                    String imageName = cursor.getString(imageNameIndex);
                    if (imageName != null) {
                        imageNames.add(imageName);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // listFiles returns null when the directory cannot be read; the loop is then skipped and
        // nothing is deleted.
        File[] files = imagesDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.exists() && !imageNames.contains(file.getName())) {
                    // deleteQuietly does not throw; a file that cannot be deleted is only logged
                    // and stays until a later cleanup.
                    if (!FileUtils.deleteQuietly(file)) {
                        Log.e("TabletPOS", "Can not delete file: " + file.getPath());
                    }
                }
            }
        }
    }

    /**
     * Clears the margin rate and tax group on every commodity at once. It returns false if the
     * statement throws, and the exception is not passed on.
     */
    public boolean clearTaxAndMargin() {
        try {
            connection.getWritableDatabase().execSQL("UPDATE COMMODITY SET MARGIN_RATE_ID = NULL, TAX_GROUP_ID = NULL");
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
