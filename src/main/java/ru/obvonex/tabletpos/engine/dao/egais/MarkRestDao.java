/*
 * Keeps the mark strings attached to a commodity in EGAIS_MARK_REST, one row per mark with its
 * document and commodity ids. saveRange, required by ListSaver, finds the existing rows through
 * query with a ValuePairCriteria, deletes them one by one by id, then inserts a row for each given
 * mark. readMark and toContentValues convert between rows and MarkedPosition3. getWhereColumns and
 * getSelectColumns turn the two values of a ValuePairCriteria into conditions on
 * EGAIS_COMMODITY_ID and MARK, and into their arguments.
 */
package ru.obvonex.tabletpos.engine.dao.egais;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.data.filter.ListSaver;
import ru.obvonex.tabletpos.engine.data.filter.ValuePairCriteria;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.egais2.MarkedPosition3;

public final class MarkRestDao extends AbstractDao<MarkedPosition3> implements ListSaver {

      /**
       * Empty holder kept only as the static companion instance; it carries no state or query
       * text.
       */
      public static final class Companion {

            private Companion() {
            }

            public Companion(DefaultConstructorMarker marker) {
                  this();
            }

      }



      public static final Companion companion = new Companion(null);


      /**
       * Rows map straight to MarkedPosition3 through readMark.
       */
      @Override
      public MarkedPosition3 mapRow(Cursor cursor, boolean colPrefix, String tablePrefix) {
            return this.readMark(cursor, colPrefix, tablePrefix);
      }


      // replaces the marks stored for the commodity with the given ones
      @Override
      public void saveRange(List<String> items, long documentId, long egaisCommodityId) {
            Intrinsics.checkParameterIsNotNull(items, "marks");
            // The first criteria value is the commodity id, matched against EGAIS_COMMODITY_ID in
            // getWhereColumns; the second value, the MARK slot, is null. documentId plays no part
            // in choosing which rows to delete.
            Cursor2 oldMarks = this.query((QueryArgs) (new ValuePairCriteria(ValueFactory.wrapValue(Long.valueOf(egaisCommodityId)), (Value) null)), false, new Value[0]);
            Intrinsics.checkExpressionValueIsNotNull(oldMarks, "oldMarks");
            Iterator iterator = oldMarks.iterator();

            // Each old row is deleted by its id before any new one is inserted, so a mark present
            // in both lists is removed and then written again as a new row.
            while (iterator.hasNext()) {
                  MarkedPosition3 oldMark = (MarkedPosition3) iterator.next();
                  Intrinsics.checkExpressionValueIsNotNull(oldMark, "it");
                  this.deleteById(oldMark.getId());
            }

            iterator = items.iterator();

            // Each given string becomes a new row with a null id. Duplicates in items produce
            // duplicate rows, and an empty list leaves the commodity with no marks.
            while (iterator.hasNext()) {
                  String mark = (String) iterator.next();
                  this.insert(new MarkedPosition3(null, documentId, egaisCommodityId, mark));
            }
      }


      public MarkRestDao(TransactionManager db) {
            super(db);
      }


      /**
       * The three ids are read with getLong as primitive longs, unlike the nullable helpers used
       * by the other readers; colPrefix is unused.
       */
      public MarkedPosition3 readMark(Cursor c, boolean colPrefix, String tablePrefix) {
            Intrinsics.checkParameterIsNotNull(c, "c");
            int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", tablePrefix));
            int colIndexDocumentId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("DOCUMENT_ID", tablePrefix));
            int colIndexEgaisCommodityId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("EGAIS_COMMODITY_ID", tablePrefix));
            int colIndexMark = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("MARK", tablePrefix));
            String mark = c.getString(colIndexMark);
            Intrinsics.checkExpressionValueIsNotNull(mark, "c.getString(colIndexMark)");

            return new MarkedPosition3(c.getLong(colIndexId), c.getLong(colIndexDocumentId), c.getLong(colIndexEgaisCommodityId), mark);
      }


      /**
       * ID is added only when set, so a MarkedPosition3 built in saveRange with a null id is
       * inserted without it.
       */
      @Override
      protected ContentValues toContentValues(MarkedPosition3 entity) {
            Intrinsics.checkParameterIsNotNull(entity, "entity");
            ContentValues values = new ContentValues();
            if (entity.getId() != null) {
                  values.put("ID", entity.getId());
            }
            values.put("DOCUMENT_ID", entity.getDocumentId());
            values.put("EGAIS_COMMODITY_ID", entity.getEgaisCommodityId());
            values.put("MARK", entity.getMark());
            return values;
      }


      @Override
      public String getTableName() {
            return "EGAIS_MARK_REST";
      }


      /**
       * Unlike in the commodity DAOs, column names here carry no table prefix. The first value
       * filters EGAIS_COMMODITY_ID and the second filters MARK; either is skipped when
       * conditionToSql returns null.
       */
      @Override
      public List<String> getWhereColumns(QueryBase criteria) {
            List<String> list = super.getWhereColumns(criteria);
            if (criteria == null) {
                  Intrinsics.checkExpressionValueIsNotNull(list, "resultList");
                  return list;
            } 
            else if (criteria instanceof ValuePairCriteria) {
                  String opEgaisCommodityId = QueryBuilder.conditionToSql("EGAIS_COMMODITY_ID", ((ValuePairCriteria) criteria).getFirst());
                  if (opEgaisCommodityId != null) {
                        list.add(opEgaisCommodityId);
                  }
                  String opMark = QueryBuilder.conditionToSql("MARK", ((ValuePairCriteria) criteria).getSecond());
                  if (opMark != null) {
                        list.add(opMark);
                  }
            }
            Intrinsics.checkExpressionValueIsNotNull(list, "resultList");
            return list;
      }

      /**
       * Arguments are collected from first and then from second, matching the order of the
       * conditions in getWhereColumns.
       */
      @Override
      public List<String> getSelectColumns(QueryBase criteria) {
            List<String> list = super.getSelectColumns(criteria);
            if (criteria == null) {
                  Intrinsics.checkExpressionValueIsNotNull(list, "resultList");
                  return list;
            } 
            else if (criteria instanceof ValuePairCriteria) {
                  QueryBuilder.collectArguments(list, ((ValuePairCriteria) criteria).getFirst());
                  QueryBuilder.collectArguments(list, ((ValuePairCriteria) criteria).getSecond());
            }
            Intrinsics.checkExpressionValueIsNotNull(list, "resultList");
            return list;
      }


}
