/*
 * Stores write-off positions in EGAIS_ACT_WRITE_OFF_POSITION, each with an optional link to a row
 * in EGAIS_PRODUCT_INFO. Reads always run the joined select held by the Companion, so every row
 * carries both position and product columns, and mapEntity hands the product part to the
 * ProductInfoTable reader given to the constructor. Writing flattens a position: quantity becomes
 * a scaled long, the mark codes a comma-joined string and the product just its ID, and mapEntity
 * reverses each of these. A SingleValueFilter restricts the positions to one write-off act.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.filter.SingleValueFilter;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.BaseQuery;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.MarkedPosition2;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;

public final class ActWriteOffPositionDao extends AbstractDao {

    /**
     * The product reader is kept for mapEntity, which uses it on the joined product columns of
     * each row.
     */
    public ActWriteOffPositionDao(TransactionManager db, ProductInfoTable productInfoDAO) {
        super(db);
        Intrinsics.checkParameterIsNotNull(db, "db");
        Intrinsics.checkParameterIsNotNull(productInfoDAO, "productInfoDAO");

        this.productInfoDao = productInfoDAO;
    }

    @NotNull
    @Override
    public String selectSql(boolean isJoinedQuery) {
        // The joined select is returned whether or not isJoinedQuery is set, so mapEntity can
        // always rely on the product columns being present.
        return Companion.getJoinQuery();
    }

    protected ContentValues entityToValues(@NotNull MarkedPosition2 entity) {
        Intrinsics.checkParameterIsNotNull(entity, "entity");

        ContentValues values = new ContentValues();
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        // Column names do not follow the getters: the serial number fills ACT_WRITE_OFF_ID, the
        // serial code INFORM_B_REG_ID and the package code INFORM_B_MARK_INFO_JSON, and mapEntity
        // reads each back into the matching constructor position.
        values.put("ACT_WRITE_OFF_ID", entity.getSerialNumber());
        // Quantity is stored as a long: the decimal multiplied by BaseQuery.SCALE_3. mapEntity
        // divides by the same factor, so both sides must use the same constant.
        values.put("QUANTITY", Long.valueOf(SqlHelper.multiplyAsLong(entity.getQuantity(), BaseQuery.SCALE_3)));
        values.put("IDENTITY", entity.getIdentity());
        values.put("INFORM_B_REG_ID", entity.getSerialCode());
        values.put("INFORM_B_MARK_INFO_JSON", entity.getPackageCode());
        // A mark must not contain a comma, since mapEntity splits the stored string on commas to
        // rebuild the list.
        values.put("MARK_LIST", StringUtils.join(entity.getMarkCodeInfo(), ","));

        ProductInfo productInfo = entity.getProductInfo();
        // Only the product's ID is stored, and a missing product stores null; on reading, the
        // product's own fields come back through the join.
        values.put("PRODUCT_INFO_ID", productInfo != null ? productInfo.getId() : null);

        return values;
    }

    @Nullable
    public MarkedPosition2 mapEntity(@NotNull Cursor c, boolean isJoinedQuery, String prefix) {
        Intrinsics.checkParameterIsNotNull(c, "c");

        MarkedPosition2 result = null;

        int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", prefix));
        int colIndexActWriteOffId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ACT_WRITE_OFF_ID", prefix));
        int colIndexQuantity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("QUANTITY", prefix));
        int colIndexIdentity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("IDENTITY", prefix));
        int colIndexInformBRegId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("INFORM_B_REG_ID", prefix));
        int colIndexMarkList = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("MARK_LIST", prefix));
        int colIndexInformBMarkInfo = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("INFORM_B_MARK_INFO_JSON", prefix));


        // Rows with a null ID map to null. The product is read with the product table name as
        // prefix, which has to match the names ProductInfoTable.Companion.getColumns gives the
        // joined columns.
        if (!c.isNull(colIndexId)) {
            // a position is built when the joined product info could be read or when it has no product id
            ProductInfo product = productInfoDao.readEntity(c, true, productInfoDao.getTableName());
            if (product != null || c.isNull(c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PRODUCT_INFO_ID", prefix)))) {
                // StringUtils.split treats adjacent commas as one separator and drops empty
                // pieces, so an empty stored string gives no marks; the quantity is divided by the
                // same BaseQuery.SCALE_3 used in entityToValues.
                String[] markList = StringUtils.split(QueryBuilder.getNullableString(c, colIndexMarkList), ",");

                result = new MarkedPosition2(
                        QueryBuilder.getNullableLong(c, colIndexId),
                        QueryBuilder.getNullableLong(c, colIndexActWriteOffId),
                        QueryBuilder.getNullableString(c, colIndexIdentity),
                        SqlHelper.divideAsDecimal(Long.valueOf(c.getLong(colIndexQuantity)), BaseQuery.SCALE_3),
                        QueryBuilder.getNullableString(c, colIndexInformBRegId),
                        QueryBuilder.getNullableString(c, colIndexInformBMarkInfo),
                        ArraysKt.asList(markList),
                        product
                );
            }
        }
        return result;
    }

    @NotNull
    @Override
    public String getTableName() {
        return "EGAIS_ACT_WRITE_OFF_POSITION";
    }

    @NotNull
    @Override
    public List<String> getWhereColumns(@Nullable QueryBase query) {
        List<String> resultList = super.getWhereColumns(query);

        if (query == null) {
            Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
            return resultList;
        }

        // Only a SingleValueFilter adds a condition: its operand is compared with
        // ACT_WRITE_OFF_ID, qualified by table name because the select joins EGAIS_PRODUCT_INFO.
        if (query instanceof SingleValueFilter) {
            String sql;

            sql = QueryBuilder.conditionToSql(getTableName() + ".ACT_WRITE_OFF_ID", ((SingleValueFilter) query).getOperand());
            if (sql != null) resultList.add(sql);
        }

        Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
        return resultList;
    }

    @NotNull
    @Override
    public List<String> getSelectColumns(@Nullable QueryBase data) {
        List<String> resultList = super.getSelectColumns(data);

        if (data == null) {
            Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
            return resultList;
        }

        // Adds the operand's arguments for the same ACT_WRITE_OFF_ID condition that
        // getWhereColumns builds.
        if (data instanceof SingleValueFilter) {
            QueryBuilder.collectArguments(resultList, ((SingleValueFilter) data).getOperand());
        }

        Intrinsics.checkExpressionValueIsNotNull(resultList, "resultList");
        return resultList;
    }

    /**
     * Reader for the joined product columns, used only by mapEntity.
     */
    private final ProductInfoTable productInfoDao;

    /**
     * Gives access to the prebuilt joined select returned by selectSql.
     */
    public static final class Companion {

        private Companion() { }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public final String getJoinQuery() {
            return joinQuery;
        }
    }

    /**
     * Created before joinQuery is set, which is harmless because the Companion reads joinQuery
     * only when getJoinQuery is called, after class initialisation has finished.
     */
    public static final Companion Companion = new Companion(null);

    /**
     * Built once at class load from ProductInfoTable's column list; the LEFT JOIN keeps positions
     * with no product or with no matching product row, and those reach mapEntity with null product
     * columns.
     */
    @NotNull
    private static final String joinQuery = "\n                    select\n                        EGAIS_ACT_WRITE_OFF_POSITION.*,\n                        "+ ProductInfoTable.Companion.getColumns()+"\n                    from\n                        EGAIS_ACT_WRITE_OFF_POSITION\n                        LEFT JOIN EGAIS_PRODUCT_INFO ON EGAIS_ACT_WRITE_OFF_POSITION.PRODUCT_INFO_ID = EGAIS_PRODUCT_INFO.ID\n                ";

    @Nullable
    @Override
    public Object mapRow(@NotNull Cursor c, boolean isJoinedQuery, String prefix) {
        return mapEntity(c, isJoinedQuery, prefix);
    }

    @Override
    public ContentValues toContentValues(@NotNull IdentifiedEntity entity) {
        // The cast throws ClassCastException for anything other than a MarkedPosition2.
        return entityToValues((MarkedPosition2) entity);
    }

}
