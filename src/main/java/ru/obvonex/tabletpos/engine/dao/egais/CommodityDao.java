/*
 * Persists commodity records in EGAIS_COMMODITY and reads them back together with their product
 * info. Writes go through toContentValues, which stores the decimal quantity as a scaled long.
 * Reads go from mapRow to readCommodity over rows built by the static selectQuery, whose LEFT JOIN
 * puts the product info columns into the same cursor so the injected ProductInfoTable can parse
 * them. Filtering by a ValuePairArgs is split in two: getWhereColumns emits the SQL conditions,
 * and getSelectColumns gathers their arguments in the same first-then-second order.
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
import ru.obvonex.tabletpos.engine.data.filter.ValuePairArgs;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.ProductInfo;
import ru.obvonex.tabletpos.engine.egais2.ProductRecord;

public final class CommodityDao extends AbstractDao {

      /**
       * Holds the shared select text; its only instance is the static companion field, built
       * through the marker constructor.
       */
      public static final class Companion {

            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                  this();
            }

            public final String getSelectQuery() {
                  return CommodityDao.selectQuery;
            }

      }



      public static final Companion companion = new Companion(null);
      private static final String selectQuery;

      /**
       * Row-mapping hook of AbstractDao; rows that readCommodity rejects come back as null.
       */
      @Override
      public Object mapRow(Cursor cursor, boolean colPrefix, String tablePrefix) {
            return this.readCommodity(cursor, colPrefix, tablePrefix);
      }


      /**
       * Bridges the generic entity signature to the ProductRecord overload, so any other entity
       * type fails the cast with ClassCastException.
       */
      @Override
      public ContentValues toContentValues(IdentifiedEntity entity) {
            return this.toContentValues((ProductRecord) entity);
      }


      /**
       * productInfoDAO parses the joined product info columns on every read, so it must describe
       * the same table that selectQuery joins.
       */
      public CommodityDao(TransactionManager db, ProductInfoTable productInfoDAO) {
            super(db);
            this.productInfoDao = productInfoDAO;
      }


    /**
     * colPrefix plays no part; the same joined query is always returned.
     */
    @Override
    public String selectSql(boolean colPrefix) {
        return CommodityDao.companion.getSelectQuery();
    }


      /**
       * ID is put only when already set, so an unsaved record leaves that column out of the
       * values.
       */
      protected ContentValues toContentValues(ProductRecord entity) {
            Intrinsics.checkParameterIsNotNull(entity, "entity");
            ContentValues values = new ContentValues();
            if (entity.getId() != null) {
                  values.put("ID", entity.getId());
            }
            // quantity is stored as a scaled integer
            values.put("QUANTITY", SqlHelper.multiplyAsLong(entity.getQuantity(), BaseQuery.SCALE_3));
            values.put("INFORM_A_REG_ID", entity.getInformAId());
            values.put("INFORM_B_REG_ID", entity.getInformBId());
            values.put("PRODUCT_INFO_IDENTITY", entity.getIdentity());
            // The product info must be non-null here, because its id becomes the PRODUCT_INFO_ID
            // that selectQuery joins on.
            values.put("PRODUCT_INFO_ID", entity.getProductInfo().getId());
            values.put("REPLY_RESTS_ID", entity.getReplyRestsId());
            return values;
      }


      @Override
      public String getTableName() {
            return "EGAIS_COMMODITY";
      }


      /**
       * Column indexes are looked up by name with tablePrefix, so a missing column throws
       * IllegalArgumentException instead of reading the wrong slot.
       */
      public ProductRecord readCommodity(Cursor c, boolean colPrefix, String tablePrefix) {
            Intrinsics.checkParameterIsNotNull(c, "c");
            int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tablePrefix));
            int colIndexQuantity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("QUANTITY", tablePrefix));
            int colIndexInformARegId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("INFORM_A_REG_ID", tablePrefix));
            int colIndexInformBRegId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("INFORM_B_REG_ID", tablePrefix));
            int colIndexIdentity = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PRODUCT_INFO_IDENTITY", tablePrefix));
            int colIndexReplyRestsId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("REPLY_RESTS_ID", tablePrefix));

            // A null ID means the row holds no commodity, and null is returned before any other
            // column is read.
            if (c.isNull(colIndexId)) {
                  return null;
            }
            long id = c.getLong(colIndexId);
            BigDecimal quantity;
            // Reverses the scaling done in toContentValues, turning the stored long back into a
            // BigDecimal.
            quantity = SqlHelper.divideAsDecimal(c.getLong(colIndexQuantity), BaseQuery.SCALE_3);
            String informARegId = c.getString(colIndexInformARegId);
            String informBRegId = c.getString(colIndexInformBRegId);

            // Product info columns are read from the same cursor, using the product info table
            // name as prefix; if that read yields null, the whole record is dropped.
            ProductInfo productInfo = this.productInfoDao.readEntity(c, true, productInfoDao.getTableName());
            if (productInfo == null) {
                  return null;
            }
            Intrinsics.checkExpressionValueIsNotNull(quantity, "quantity");
            Intrinsics.checkExpressionValueIsNotNull(informARegId, "informARegId");
            Intrinsics.checkExpressionValueIsNotNull(informBRegId, "informBRegId");
            String identity = QueryBuilder.getNullableString(c, colIndexIdentity);
            Long replyRestsId = QueryBuilder.getNullableLong(c, colIndexReplyRestsId);
            Intrinsics.checkExpressionValueIsNotNull(replyRestsId, "getLong(c, colIndexReplyRestsId)");
            return new ProductRecord(Long.valueOf(id), quantity, informARegId, informBRegId, identity, productInfo, replyRestsId);
      }


      /**
       * Conditions are qualified with the table name so they stay unambiguous next to the joined
       * EGAIS_PRODUCT_INFO columns. A null criteria or one of another type returns the base list
       * unchanged. For a ValuePairArgs, first filters PRODUCT_INFO_ID and second filters
       * INFORM_B_REG_ID, and either is skipped when conditionToSql returns null.
       */
      @Override
      public List<String> getWhereColumns(QueryBase criteria) {
            List<String> list = super.getWhereColumns(criteria);
            if (criteria == null) {
                  Intrinsics.checkExpressionValueIsNotNull(list, "resultList");
                  return list;
            } 
            else if (criteria instanceof ValuePairArgs) {
                  String opProductInfo = QueryBuilder.conditionToSql(this.getTableName() + ".PRODUCT_INFO_ID", ((ValuePairArgs) criteria).getFirst());
                  if (opProductInfo != null) {
                        list.add(opProductInfo);
                  }
                  String opInformBRegId = QueryBuilder.conditionToSql(this.getTableName() + ".INFORM_B_REG_ID", ((ValuePairArgs) criteria).getSecond());
                  if (opInformBRegId != null) {
                        list.add(opInformBRegId);
                  }
            }
            Intrinsics.checkExpressionValueIsNotNull(list, "resultList");
            return list;
      }


      /**
       * Arguments are taken from first and then from second, the same order in which
       * getWhereColumns adds their conditions; criteria of other types add nothing.
       */
      @Override
      public List<String> getSelectColumns(QueryBase criteria) {
            List<String> list = super.getSelectColumns(criteria);
            if (criteria == null) {
                  Intrinsics.checkExpressionValueIsNotNull(list, "resultList");
                  return list;
            } 
            else if (criteria instanceof ValuePairArgs) {
                  QueryBuilder.collectArguments(list, ((ValuePairArgs) criteria).getFirst());
                  QueryBuilder.collectArguments(list, ((ValuePairArgs) criteria).getSecond());
            }
            Intrinsics.checkExpressionValueIsNotNull(list, "resultList");
            return list;
      }


      /**
       * Reader for the joined product info columns, set once in the constructor.
       */
      private final ProductInfoTable productInfoDao;

      // product info columns are joined in so that a commodity is read in one query
      static {
            // The LEFT JOIN keeps commodities that have no matching product info row;
            // readCommodity then drops them if the product info read yields null.
            selectQuery = "\n                    select\n                        EGAIS_COMMODITY.*,\n                        " + ProductInfoTable.Companion.getColumns() + "\n" +
                        "                    from\n" +
                        "                        EGAIS_COMMODITY\n" +
                        "                        LEFT JOIN EGAIS_PRODUCT_INFO ON EGAIS_COMMODITY.PRODUCT_INFO_ID = EGAIS_PRODUCT_INFO.ID\n                ";
      }


}
