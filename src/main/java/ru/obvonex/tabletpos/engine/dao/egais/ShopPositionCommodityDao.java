/*
 * Persists shop position commodities in EGAIS_SHOP_POSITION_COMMODITY: a scaled quantity, an
 * identity string, a product info link and a reply id. Writes go through toContentValues. Reads
 * use the static selectQuery, whose LEFT JOIN puts the EGAIS_PRODUCT_INFO columns into the same
 * cursor so readShopPosition can hand them to the injected ProductInfoTable. A ValuePairFilter
 * criteria yields a product info condition and a quantity condition in getWhereColumns, and
 * getSelectColumns gathers their arguments in the same order.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.math.BigDecimal;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.BaseQuery;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.data.filter.ValuePairFilter;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.engine.egais2.ProductItem;

public final class ShopPositionCommodityDao extends AbstractDao {

      /**
       * Holds the joined select text and is reached through the static companion field.
       */
      public static final class Companion {

            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                  this();
            }

            public final String getSelectQuery() {
                  return ShopPositionCommodityDao.selectQuery;
            }

      }


      public static final Companion companion = new Companion(null);

      private static final String selectQuery;

      /**
       * Rows that readShopPosition rejects come back as null.
       */
      @Override
      public Object mapRow(Cursor cursor, boolean colPrefix, String tablePrefix) {
            return this.readShopPosition(cursor, colPrefix, tablePrefix);
      }

      /**
       * Casts to ProductItem, so other entity types throw ClassCastException.
       */
      @Override
      public ContentValues toContentValues(IdentifiedEntity entity) {
            return this.toContentValues((ProductItem) entity);
      }


      /**
       * productInfoDAO reads the joined product info columns for every row.
       */
      public ShopPositionCommodityDao(TransactionManager db, ProductInfoTable productInfoDAO) {
            super(db);
            this.productInfoDao = productInfoDAO;
      }

    /**
     * colPrefix is ignored, and the joined query is always returned.
     */
    @Override
    public String selectSql(boolean colPrefix) {
        return ShopPositionCommodityDao.companion.getSelectQuery();
    }


      /**
       * ID is put only when set. The product info must be non-null, because its id is written as
       * PRODUCT_INFO_ID.
       */
      protected ContentValues toContentValues(ProductItem entity) {
            Intrinsics.checkParameterIsNotNull(entity, "entity");
            ContentValues values = new ContentValues();
            if (entity.getId() != null) {
                  values.put("ID", entity.getId());
            }
            // quantity is stored as a scaled integer
            values.put("QUANTITY", SqlHelper.multiplyAsLong(entity.getQuantity(), BaseQuery.SCALE_3));
            values.put("PRODUCT_INFO_IDENTITY", entity.getIdentity());
            values.put("PRODUCT_INFO_ID", entity.getProductInfo().getId());
            values.put("REPLY_RESTS_SHOP_ID", entity.getReplyRestsShopId());
            return values;
      }


      @Override
      public String getTableName() {
            return "EGAIS_SHOP_POSITION_COMMODITY";
      }


      /**
       * The position's own columns are looked up with tablePrefix, while product info columns
       * always use the fixed EGAIS_PRODUCT_INFO prefix, which has to agree with the names
       * selectQuery produces. A null ID returns null before the quantity is read.
       */
      public ProductItem readShopPosition(Cursor c, boolean colPrefix, String tablePrefix) {
            Intrinsics.checkParameterIsNotNull(c, "c");
            int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tablePrefix));
            int colIndexQuantity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("QUANTITY", tablePrefix));
            int colIndexIdentity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PRODUCT_INFO_IDENTITY", tablePrefix));
            int colIndexReplyRestsId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("REPLY_RESTS_SHOP_ID", tablePrefix));

            if (c.isNull(colIndexId)) {
                  return null;
            }
            long id = c.getLong(colIndexId);
            BigDecimal quantity;
            // Inverse of the scaling done in toContentValues.
            quantity = SqlHelper.divideAsDecimal(c.getLong(colIndexQuantity), BaseQuery.SCALE_3);
            // If the product info reader yields null, the whole position is dropped.
            ProductInfo productInfo = this.productInfoDao.readEntity(c, true, "EGAIS_PRODUCT_INFO");
            if (productInfo == null) {
                  return null;
            }
            Intrinsics.checkExpressionValueIsNotNull(quantity, "quantity");
            String identity = QueryBuilder.getNullableString(c, colIndexIdentity);
            Long replyRestsId = QueryBuilder.getNullableLong(c, colIndexReplyRestsId);
            Intrinsics.checkExpressionValueIsNotNull(replyRestsId, "getLong(c, colIndexReplyRestsId)");
            return new ProductItem(Long.valueOf(id), quantity, identity, productInfo, replyRestsId);
      }


      /**
       * No separate null branch is needed, because instanceof is false for null and the base list
       * comes back unchanged. First filters PRODUCT_INFO_ID and second filters QUANTITY, both
       * qualified with the table name. QUANTITY holds the scaled long written by toContentValues,
       * and that stored value is what the second condition compares against.
       */
      @Override
      public List<String> getWhereColumns(QueryBase criteria) {
            List<String> list = super.getWhereColumns(criteria);
            if (criteria instanceof ValuePairFilter) {
                  String opProductInfo = QueryBuilder.conditionToSql(this.getTableName() + ".PRODUCT_INFO_ID", ((ValuePairFilter) criteria).getFirst());
                  if (opProductInfo != null) {
                        list.add(opProductInfo);
                  }
                  String opQuantity = QueryBuilder.conditionToSql(this.getTableName() + ".QUANTITY", ((ValuePairFilter) criteria).getSecond());
                  if (opQuantity != null) {
                        list.add(opQuantity);
                  }
            }
            Intrinsics.checkExpressionValueIsNotNull(list, "resultList");
            return list;
      }

      /**
       * Arguments are taken from first and then from second, the same order as the conditions; a
       * null or non-ValuePairFilter criteria adds nothing.
       */
      @Override
      public List<String> getSelectColumns(QueryBase criteria) {
            List<String> list = super.getSelectColumns(criteria);
            if (criteria instanceof ValuePairFilter) {
                  QueryBuilder.collectArguments(list, ((ValuePairFilter) criteria).getFirst());
                  QueryBuilder.collectArguments(list, ((ValuePairFilter) criteria).getSecond());
            }
            Intrinsics.checkExpressionValueIsNotNull(list, "resultList");
            return list;
      }


      /**
       * Set once in the constructor and used by readShopPosition for the joined columns.
       */
      private final ProductInfoTable productInfoDao;

      // product info columns are joined in so that a position is read in one query
      static {
            // The LEFT JOIN keeps positions that have no matching product info row;
            // readShopPosition then drops them if the product info reader yields null.
            selectQuery = "\n                    select\n                        EGAIS_SHOP_POSITION_COMMODITY.*,\n                        " + ProductInfoTable.Companion.getColumns() + "\n" +
                        "                    from\n" +
                        "                        EGAIS_SHOP_POSITION_COMMODITY\n" +
                        "                        LEFT JOIN EGAIS_PRODUCT_INFO ON EGAIS_SHOP_POSITION_COMMODITY.PRODUCT_INFO_ID = EGAIS_PRODUCT_INFO.ID\n                ";
      }


}
