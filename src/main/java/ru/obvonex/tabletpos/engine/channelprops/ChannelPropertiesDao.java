/*
 * Stores exchange channel settings in the CHANNEL_PROPERTIES table, turning cursor rows into
 * channel objects and channel objects back into column values. Type-specific settings are kept as
 * a JSON string in CUSTOM_PROPERTIES, and for a file channel that JSON holds only the directory
 * path under DIR_PATH. A channel's name is kept in CODE and its description in NAME. After an
 * insert the stored CODE is copied back into the channel, so a generated code becomes its name.
 */
package ru.obvonex.tabletpos.engine.channelprops;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONException;
import org.json.JSONObject;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.channel.AbstractChannel;
import ru.obvonex.tabletpos.engine.channel.ChannelType;
import ru.obvonex.tabletpos.engine.channel.FileChannel;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

public class ChannelPropertiesDao extends AbstractDao {

    public ChannelPropertiesDao(TransactionManager database) {
        super(database);
        searchEnabled = true;
    }

    @Override
    public AbstractChannel mapRow(Cursor c, boolean forList, String prefix) {
        final int colIndexId = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("ID", prefix));
        final int colIndexCode = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CODE", prefix));
        final int colIndexName = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("NAME", prefix));
        final int colIndexType = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CHANNEL_TYPE", prefix));
        final int colIndexProperties = c.getColumnIndexOrThrow(QueryBuilder.prefixColumn("CUSTOM_PROPERTIES", prefix));
        // A row with a null ID yields null instead of a channel object.
        if (c.isNull(colIndexId)) {
            return null;
        }
        AbstractChannel channel = null;
        try {
            // The stored type must match a ChannelType constant name exactly; an unknown name
            // makes valueOf throw IllegalArgumentException, which the catch below does not handle.
            final ChannelType channelType = ChannelType.valueOf(c.getString(colIndexType));
            // Only FILE_SYSTEM is mapped, so a row of any other type leaves channel null and null
            // is returned for it.
            switch (channelType) {
                case FILE_SYSTEM:
                    channel = new FileChannel(c.getLong(colIndexId));
                    // The JSON is applied before name and description are set, so a malformed
                    // property string or one without DIR_PATH throws here and the catch drops the
                    // whole row.
                    applyJson((FileChannel) channel, c.getString(colIndexProperties));
                    channel.setName(c.getString(colIndexCode));
                    channel.setDescription(c.getString(colIndexName));
            }


        } catch (JSONException e) {
            // Bad JSON is logged, and the row comes back as null instead of a half-filled channel.
            MoneyFormatter.logError(e);
            channel = null;
        }
        return channel;
    }

    @Override
    protected ContentValues toContentValues(IdentifiedEntity entity) {
        return toContentValues((AbstractChannel) entity);
    }

    @Override
    protected boolean afterInsert(SQLiteDatabase database, ContentValues values, IdentifiedEntity entity) throws Exception {
        return afterSave(database, values, (AbstractChannel) entity);
    }

    /**
     * ID is written only when the channel already has one, so the insert of a new channel carries
     * no ID column.
     */
    protected ContentValues toContentValues(AbstractChannel channel) {
        final ContentValues values = new ContentValues();
        if (channel.getId() != null) {
            values.put("ID", channel.getId());
        }
        // A channel without a name gets a code from getNextCode, for example on its first insert;
        // afterSave then copies that code back into the name.
        if (channel.getName() == null) {
            values.put("CODE", this.getNextCode());
        } else {
            values.put("CODE", channel.getName());
        }
        values.put("NAME", channel.getDescription());
        values.put("CHANNEL_TYPE", channel.getType().name());
        // Only file channels get CUSTOM_PROPERTIES; for other channel types the column is left out
        // of the values.
        if (channel instanceof FileChannel) {
            values.put("CUSTOM_PROPERTIES", toJson((FileChannel) channel));
        }

        return values;
    }

    /**
     * Copies the CODE that was actually written into the channel's name, which matters when
     * toContentValues generated it, and always reports success.
     */
    protected boolean afterSave(SQLiteDatabase database, ContentValues values, AbstractChannel channel) {
        channel.setName(values.getAsString("CODE"));
        return true;
    }

    @Override
    public String getTableName() {
        return "CHANNEL_PROPERTIES";
    }


    /**
     * Serializes the file channel's path as a JSON object with the single key DIR_PATH; if
     * building the JSON throws, the error is logged and null is returned.
     */
    private String toJson(FileChannel channel) {
        String res = null;
        try {
            JSONObject json = new JSONObject();
            json.put("DIR_PATH", channel.getPath());
            return json.toString();
        } catch (JSONException e) {
            MoneyFormatter.logError(e);
        }
        return res;
    }

    /**
     * getString throws JSONException when DIR_PATH is missing, and mapRow catches that and
     * discards the row.
     */
    private void applyJson(FileChannel channel, String props) throws JSONException {
        JSONObject json = new JSONObject(props);
        String path = json.getString("DIR_PATH");
        channel.setPath(path);
    }
}
