/*
 * Maps rows of the PAYMENT_CATEGORIES table to TextItem values and back, pairing an ID with a NAME
 * text. AbstractDao reads through mapRow, which forwards to fromCursor, and writes through
 * toContentValues, which forwards to toValues. getTableName supplies the table name for both
 * directions.
 */
package ru.obvonex.tabletpos.engine.storage.db.paymentcategory;

import android.content.ContentValues;
import android.database.Cursor;

import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.item.TextItem;
import ru.obvonex.tabletpos.engine.data.EntityDao;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;

public class PaymentCategoryDao
    extends AbstractDao<TextItem>
    implements EntityDao<TextItem>
{
    /**
     * Two-column select fragment for this table. Any query whose rows go to fromCursor must return
     * both columns under the prefix it looks up, or the index lookups throw.
     */
    public final static String columns =
        QueryBuilder.aliasColumn("ID", "PAYMENT_CATEGORIES") +
        ", " +
        QueryBuilder.aliasColumn("NAME", "PAYMENT_CATEGORIES");

    @Override
    public TextItem mapRow(Cursor cursor, boolean withId, String prefix) {
        return this.fromCursor(cursor, withId, prefix);
    }

    @Override
    protected ContentValues toContentValues(TextItem entity) {
        return toValues((TextItem) entity);
    }

    public PaymentCategoryDao(TransactionManager db) {
        super(db);
    }

    protected ContentValues toValues(TextItem entity) {
        ContentValues values = new ContentValues();
        // A null ID is left out of the values, so a new category is written without an explicit
        // ID.
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        values.put("NAME", entity.getText());
        return values;
    }

    public TextItem fromCursor(Cursor c, boolean converToUtc, String alias) {
        int idID = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", alias));
        int idName = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NAME", alias));

        // Both index lookups run before this check, so the cursor must carry both columns even
        // when the row's ID is null. Such a row yields null instead of a category.
        if (c.isNull(idID)) {
            return null;
        }
        else {
            return new TextItem(
                c.getLong(idID),
                c.getString(idName)
            );
        }
    }

    @Override
    public String getTableName() {
        return "PAYMENT_CATEGORIES";
    }
}
