/*
 * Gives one shared access point for reading and changing item and transaction group records
 * through the engine's DAOs. Every DAO call here runs while Locks.primaryLock is held, and each
 * method releases the lock in a finally block so a throwing DAO call does not leave it held. The
 * cursor loops in getItemsByCode, getItems and getGroupsByCode run outside the lock, because only
 * the query call that opens the cursor is guarded. Writes report their outcome as a boolean or
 * null. Only a successful insert, update or delete is followed by an EventJournal entry, labelled
 * with either the users or the profiles dictionary name.
 */
package ru.obvonex.tabletpos.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.model.ProductData;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.access.Item;
import ru.obvonex.tabletpos.engine.access.TransactionGroup;

public class DictionaryRepository {

    /**
     * Created when the class loads, so getInstance needs no synchronization and always returns
     * this same object.
     */
    private static DictionaryRepository instance = new DictionaryRepository();

    public static DictionaryRepository getInstance() {
        return instance;
    }

    /**
     * Private so that the static field holds the only instance.
     */
    private DictionaryRepository() {
    }

    /**
     * Builds a map from code to item. If two items share a code, the one read later from the
     * cursor replaces the earlier one. The cursor is closed even when reading throws.
     */
    public Map<String, Item> getItemsByCode() {
        Map<String, Item> result = new HashMap<>();
        // Starts as null so the finally block can tell whether queryItems had returned a cursor
        // before something threw.
        Cursor2<Item> cursor = null;
        try {
            // The lock is taken only inside queryItems, so this loop reads the cursor without
            // holding primaryLock.
            cursor = queryItems(false);
            while (cursor.hasNext()) {
                Item item = cursor.next();
                result.put(item.getCode(), item);
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Returns every item from an eager query as a list. The cursor is closed after toList returns,
     * and also when toList throws.
     */
    public List<Item> getItems() {
        Cursor2<Item> cursor = null;
        try {
            cursor = queryItems(true);
            return cursor.toList();
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Holds primaryLock only during the DAO query call. The returned cursor is still open, and the
     * caller must close it, as getItemsByCode and getItems do in their finally blocks.
     */
    public Cursor2<Item> queryItems(boolean eager) {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getItemDao().query(eager);
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Passes null, so hasItem sets no primary field on the template and filters on the price field
     * alone.
     */
    public boolean hasItems() {
        return hasItem(null);
    }

    /**
     * With a non-null item that item is left out (ID <> its id), so the answer is whether another
     * user has profile 1. The price field of the template is always set to 1 in both cases.
     */
    public boolean hasItem(Item item) {
        Locks.primaryLock.lock();
        try {
            // Only the fields assigned below are set on the template passed to query.
            ProductData template = new ProductData();
            if (item != null) {
                template.primary = ValueFactory.wrapObject(item.getId());
            }
            template.price = ValueFactory.wrapValue(1L);
            Cursor2<Item> cursor = null;
            try {
                cursor = EngineProvider.getEngine().getItemDao().query(template, true);
                // Only the count is used. The inner finally closes the cursor before the outer
                // finally releases the lock.
                return cursor.getCount() > 0;
            }
            finally {
                if ( cursor != null )
                    cursor.close();
            }
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Returns null and writes no journal entry when the engine rejects the insert. The group is
     * stored as the item's profile.
     */
    public Item addItem(String name, String passwordHash, TransactionGroup group) {
        Locks.primaryLock.lock();
        try {
            // Only name, password hash and profile are set on the new Item before it is inserted.
            Item result = new Item();
            result.setName(name);
            result.setPasswordHash(passwordHash);
            result.setProfile(group);
            if ( !EngineProvider.getEngine().getItemDao().insert(result)) {
                return null;
            }
            // Uses the item's toString as the journal text, after a successful insert.
            EventJournal.logItemAdded(
                    R.string.dict_name_users_text,
                    result.toString());
            return result;
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Passes the caller's item straight to the DAO. On false, nothing is journalled and false is
     * returned.
     */
    public boolean updateItem(Item item) {
        Locks.primaryLock.lock();
        try {
            if (!EngineProvider.getEngine().getItemDao().update(item)) {
                return false;
            }
            EventJournal.logItemEdited(
                    R.string.dict_name_users_text,
                    item.toString());
            return true;
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    public boolean removeItem(Long id) {
        Locks.primaryLock.lock();
        try {
            // The item is read before it is deleted so its text can go into the journal. If it is
            // not found, the entry uses an empty string. The delete result alone decides the
            // return value.
            Item item = EngineProvider.getEngine().getItemDao().findById(id, true);
            if (!EngineProvider.getEngine().getItemDao().deleteById(id))
                return false;

            EventJournal.logItemRemoved(
            R.string.dict_name_users_text,
            item != null ? item.toString() : "");
            return true;
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Single lookup under the lock with eager set to false. It returns whatever findById gives for
     * the id.
     */
    public Item getItemById(Long id) {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getItemDao().findById(id, false);
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Same as getItemById, but the lookup is by code.
     */
    public Item getItemByCode(String code) {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getItemDao().findByCode(code, false);
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Collects every item matching a template whose only set field is the given price. The lock is
     * held for the whole walk, and the cursor is closed before the lock is released. Passing 1L
     * applies the same filter that hasItems uses.
     */
    public List<Item> getItemsByPrice(Long price) {
        Locks.primaryLock.lock();
        try {
            List<Item> result;
            ProductData template = new ProductData();
            template.price = ValueFactory.wrapValue(price);
            Cursor2<Item> cursor = null;
            try {
                cursor = EngineProvider.getEngine().getItemDao().query(template, true);

                // The initial capacity comes from getCount. The loop still adds whatever hasNext
                // yields.
                result = new ArrayList<Item>(cursor.getCount());
                while (cursor.hasNext()) {
                    result.add(cursor.next());
                }
            }
            finally {
                if (cursor != null)
                    cursor.close();
            }
            return result;
        } finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Groups sharing a code collapse to the last one read, as in getItemsByCode.
     */
    public Map<String, TransactionGroup> getGroupsByCode() {
        Map<String, TransactionGroup> result = new HashMap<>();
        // Same pattern as getItemsByCode: queryGroups guards only the opening of the cursor, and
        // the reads below run without the lock.
        Cursor2<TransactionGroup> cursor = null;
        try {
            cursor = queryGroups();
            while (cursor.hasNext()) {
                TransactionGroup group = cursor.next();
                result.put(group.getCode(), group);
            }
        }
        finally {
            if (cursor != null)
                cursor.close();
        }
        return result;
    }

    /**
     * Always an eager query. As with queryItems, the caller owns the returned cursor and must
     * close it.
     */
    public Cursor2<TransactionGroup> queryGroups() {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getTransactionGroupDao().query(true);
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * The default group is the one stored with id 1. The eager flag is passed through to findById.
     */
    public TransactionGroup getDefaultGroup(boolean eager) {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getTransactionGroupDao().findById(1L, eager);
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Takes a primitive id, so unlike removeGroup it cannot receive null. The lookup is not eager.
     */
    public TransactionGroup getGroup(long id) {
        Locks.primaryLock.lock();
        try {
            return EngineProvider.getEngine().getTransactionGroupDao().findById(id, false);
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Inserts the caller's group as it is, and journals it under the profiles name only when
     * insert returns true.
     */
    public boolean addGroup(TransactionGroup group) {
        Locks.primaryLock.lock();
        try {
            if (!EngineProvider.getEngine().getTransactionGroupDao().insert(group))
                return false;

            EventJournal.logItemAdded(
                    R.string.dict_name_profiles_text,
                    group.toString());
            return true;
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Mirrors updateItem, but writes the journal entry under the profiles dictionary name.
     */
    public boolean updateGroup(TransactionGroup group) {
        Locks.primaryLock.lock();
        try {
            if (!EngineProvider.getEngine().getTransactionGroupDao().update(group))
                return false;

            EventJournal.logItemEdited(
                    R.string.dict_name_profiles_text,
                    group.toString());
            return true;
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    public boolean removeGroup(Long id) {
        Locks.primaryLock.lock();
        try {
            // Same read-then-delete order as removeItem, so the journal can describe the removed
            // group. A missing group gives an empty description.
            TransactionGroup group = EngineProvider.getEngine().getTransactionGroupDao().findById(id, true);
            if (!EngineProvider.getEngine().getTransactionGroupDao().deleteById(id))
                return false;
            EventJournal.logItemRemoved(
                    R.string.dict_name_profiles_text,
                    group != null ? group.toString() : "");
            return true;
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }
}
