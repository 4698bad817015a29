/*
 * Stores barcode templates in BARCODE_TEMPLATE. LabelTemplate's title, subtitle, footer and
 * barcode text map to CODE, NAME, PREFIX_START and PREFIX_END. An insert without a title gets the
 * next numeric code, which afterInsert copies back onto the entity. findByCode(String) finds the
 * templates a scanned code fits, by prefix range and by the summed length of each template's
 * elements.
 */
package ru.obvonex.tabletpos.engine.database.barcode;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.lookup.ItemLookup;
import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model.label.LabelTemplate;

public class BarcodeTemplateDao extends AbstractDao<LabelTemplate>
        implements ItemLookup {

    public static final String columns = new StringBuilder()
            .append(QueryBuilder.aliasColumn("ID", "BARCODE_TEMPLATE"))
            .append(", ")
            .append(QueryBuilder.aliasColumn("CODE", "BARCODE_TEMPLATE"))
            .append(", ")
            .append(QueryBuilder.aliasColumn("NAME", "BARCODE_TEMPLATE"))
            .append(", ")
            .append(QueryBuilder.aliasColumn("PREFIX_START", "BARCODE_TEMPLATE"))
            .append(", ")
            .append(QueryBuilder.aliasColumn("PREFIX_END", "BARCODE_TEMPLATE"))
            .toString();

    @Override
    public LabelTemplate mapRow(Cursor cursor, boolean isCurrentLocation, String prefix) {
        return readEntity(cursor, isCurrentLocation, prefix);
    }

    public BarcodeTemplateDao(TransactionManager connection) {
        super(connection);
        // Lets the inherited findByCode(String, boolean) query by CODE.
        this.searchEnabled = true;
    }

    @Override
    protected boolean afterInsert(SQLiteDatabase db, ContentValues values, LabelTemplate entity) {
        // Example: a template inserted without a title while the highest code is 41 is stored with
        // CODE '42', and its title becomes '42'.
        entity.setTitle(values.getAsString("CODE"));
        return true;
    }

    @Override
    protected ContentValues toContentValues(LabelTemplate entity) {
        ContentValues values = new ContentValues();
        if (entity.getId() != null) {
            values.put("ID", entity.getId());
        }
        if (entity.getTitle() == null) {
            // getNextCode reads through the connection, so during an open transaction it sees that
            // transaction's rows.
            values.put("CODE", getNextCode());
        } else {
            values.put("CODE", entity.getTitle());
        }
        values.put("NAME", entity.getSubtitle());
        values.put("PREFIX_START", entity.getFooter());
        values.put("PREFIX_END", entity.getBarcodeText());
        return values;
    }

    public LabelTemplate readEntity(Cursor cursor, boolean isCurrentLocation, String prefix) {
        // Each column is looked up under the given prefix, and getColumnIndexOrThrow throws
        // IllegalArgumentException when the cursor lacks it.
        int id = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", prefix));
        int code = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CODE", prefix));
        int name = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NAME", prefix));
        int prefixStart = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PREFIX_START", prefix));
        int prefixEnd = cursor.getColumnIndexOrThrow(QueryBuilder.prefixColumn("PREFIX_END", prefix));

        // A null ID maps to null instead of an entity.
        return cursor.isNull(id) ? null
                : new LabelTemplate(cursor.getLong(id)
                , cursor.getString(code)
                , cursor.getString(name)
                , cursor.getString(prefixStart)
                , cursor.getString(prefixEnd));
    }

    @Override
    public String getTableName() {
        return "BARCODE_TEMPLATE";
    }

    @Override
    public Cursor2<LabelTemplate> findByCode(String code) {
        // A template matches when the code's leading characters, taken to each bound's length,
        // compare as text not below PREFIX_START and not above PREFIX_END; a null or empty bound
        // is open. Its element lengths must also add up to the code's length. Example: bounds '20'
        // and '29' with elements of 2, 5, 5 and 1 accept '2412345678901', since '24' lies between
        // them and 13 equals its length. A template without elements sums to NULL and never
        // matches.
        String query = "select BARCODE_TEMPLATE.ID AS ID, BARCODE_TEMPLATE.CODE AS CODE, BARCODE_TEMPLATE.NAME AS NAME, BARCODE_TEMPLATE.PREFIX_START AS PREFIX_START, BARCODE_TEMPLATE.PREFIX_END AS PREFIX_END FROM BARCODE_TEMPLATE LEFT JOIN BARCODE_TEMPLATE_ELEMENT ON (BARCODE_TEMPLATE_ELEMENT.BARCODE_TEMPLATE_ID = BARCODE_TEMPLATE.ID) WHERE (PREFIX_START IS NULL OR LENGTH(PREFIX_START) = 0 OR SUBSTR(?, 1, LENGTH(PREFIX_START)) >= PREFIX_START) AND (PREFIX_END IS NULL OR LENGTH(PREFIX_END) = 0 OR SUBSTR(?, 1, LENGTH(PREFIX_END)) <= PREFIX_END) GROUP BY BARCODE_TEMPLATE.ID HAVING SUM(BARCODE_TEMPLATE_ELEMENT.LENGTH) = LENGTH(?)";
        SQLiteDatabase db = connection.getReadableDatabase();
        // The code fills all three placeholders; the returned cursor is left open for the caller
        // to close.
        Cursor cursor = db.rawQuery(query, new String[]{code, code, code});
        return wrap(cursor, true);
    }
}
