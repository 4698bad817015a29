/*
 * Wraps catalog reads and edits for commodities behind Locks.primaryLock, taking DAOs from
 * EngineProvider.getEngine() and releasing the lock in a finally block. Read methods fill a
 * DocumentFilter, PeriodFilter or RangeCriteria and query the LineItemEditor, SearchOperations or
 * ReportQuery DAO. Methods that use a cursor only internally close it before unlocking, while
 * methods that return a cursor leave closing it to the caller. Write methods open a transaction on
 * the DaoProvider and mark it successful only when every DAO step returns true, then log the
 * change through EventJournal. The helpers checkReferences, deleteOne and logChange run inside
 * those transactions, and canDeleteTree recurses through a group's children before removing the
 * group.
 */
package ru.obvonex.tabletpos.engine;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.catalog.CommodityCode;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityGroup;
import ru.obvonex.tabletpos.engine.catalog.CommodityLine;
import ru.obvonex.tabletpos.engine.catalog.CommodityType;
import ru.obvonex.tabletpos.engine.catalog.Rate;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.DaoProvider;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.data.filter2.DocumentFilter;
import ru.obvonex.tabletpos.engine.data.filter2.LineItemEditor;
import ru.obvonex.tabletpos.engine.data.filter2.PeriodFilter;
import ru.obvonex.tabletpos.engine.data.filter2.RangeCriteria;
import ru.obvonex.tabletpos.engine.data.filter2.ReportQuery;
import ru.obvonex.tabletpos.engine.data.filter2.SearchOperations;
import ru.obvonex.tabletpos.engine.data.filter.error.AccessDeniedException;
import ru.obvonex.tabletpos.engine.data.filter.error.DuplicateException;
import ru.obvonex.tabletpos.engine.data.filter.error.InvalidStateException;
import ru.obvonex.tabletpos.engine.data.filter.error.LimitExceededException;
import ru.obvonex.tabletpos.engine.data.filter.error.NotFoundException;
import ru.obvonex.tabletpos.engine.data.filter.error.QueryException;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.dao.util.SqlHelper;
import ru.obvonex.tabletpos.engine.goods.GoodsGroup;

/**
 * Бизнес-логика управления каталогом товаров.
 * <p>
 * Для выполнения операций используется {@link EngineProvider}.
 * */
public class CommodityManager {

    /**
     * Ищет товары по заданным условиям фильтра.
     */
    public static Cursor2<Commodity> findCommodities(Long barcode, boolean date, boolean isFilter, Long categoryId){
        // Each flag only adds a condition: date sets filter.start to true, isFilter sets
        // filter.end to false, and a non-null categoryId fills filter.primary. barcode is always
        // wrapped into filter.category, and canDeleteTree passes a group id here to list that
        // group's contents.
        DocumentFilter filter = new DocumentFilter();
        if(date){
            filter.start = ValueFactory.wrapValue(true);
        }
        if(isFilter){
            filter.end = ValueFactory.wrapValue(false);
        }
        filter.category=ValueFactory.wrapValue(barcode);
        if(categoryId != null){
            filter.primary = ValueFactory.wrapObject(categoryId);
        }
        // The query runs under the lock, but the cursor is returned open, so the caller must close
        // it.
        Locks.primaryLock.lock();
        try {
            LineItemEditor editor = EngineProvider.getEngine().getLineItemEditor();
            // The extra arguments come from getDiscount(false) and getQuantityOf(true) on the same
            // editor, evaluated before the query runs.
            Cursor2<Commodity> res = editor.query(filter, true, editor.getDiscount(false), editor.getQuantityOf(true));
            return res;
        }finally {
            Locks.primaryLock.unlock();
        }
    }
    /**
     * Выбирает все товары.
     *
     * @return Курсор товаров
     */
    public static Cursor2<Commodity> listGoods() {
        Locks.primaryLock.lock();
        try {
            DocumentFilter filter = new DocumentFilter();
            // count() builds the same start=false filter, so it reports the size of this cursor's
            // result, and listFolders uses start=true instead.
            filter.start = ValueFactory.wrapValue(false);
            LineItemEditor query = EngineProvider.getEngine().getLineItemEditor();
            return query.query(filter, true);
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Выбирает все услуги.
     *
     * @return Курсор услуг
     */
    public static Cursor2<Commodity> listServices() {
        // The returned cursor stays open after the lock is released, so the caller must close it.
        Locks.primaryLock.lock();
        try {
            DocumentFilter filter = new DocumentFilter();
            // Unlike the other listings, only filter.exact is set, to true.
            filter.exact = ValueFactory.wrapValue(true);
            LineItemEditor query = EngineProvider.getEngine().getLineItemEditor();
            return query.query(filter, true);
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Выбирает товары с указанным значением свойства.
     *
     * @param master значение свойства
     * @return Список товаров.
     */
    public static List<Commodity> findByPropertyValue(String master) {
        // Works in two passes: SearchOperations returns CommodityLine links whose max field
        // matches master, their commodity ids are collected, and a second LineItemEditor query
        // fetches those commodities by primary key.
        Locks.primaryLock.lock();
        Cursor2<CommodityLine> links = null;
        Cursor2<Commodity> list = null;
        List<Commodity> res;
        try {
            PeriodFilter mf = new PeriodFilter();
            mf.max = ValueFactory.wrapValue((Object) master);
            links = EngineProvider.getEngine().getSearchOperations().query(mf, false);
            // The array is sized from getCount before iteration. Each link adds its commodity's
            // id, so a commodity with several matching links appears several times in the key
            // list.
            Long[] masterIds=new Long[links.getCount()];
            int i=0;
            while (links.hasNext()){
                masterIds[i]=links.next().getCommodity().getId();
                i++;
            }
            DocumentFilter df= new DocumentFilter();
            df.primary=ValueFactory.listOf(masterIds);
            list=EngineProvider.getEngine().getLineItemEditor().query(df,false);
            // toList copies the rows so the result survives the close calls in the finally block.
            res = list.toList();
        }
        finally {
            // The nested try guarantees the unlock even if closing a cursor throws.
            try{
                if(links!=null) {
                    links.close();
                }
                if(list!=null) {
                    list.close();
                }
            }
            finally {
                Locks.primaryLock.unlock();
            }
        }
        return res;
    }

    /**
     * Выбирает товары по строке поиска.
     *
     * @param params строка поиска
     * @return Курсор товаров
     */
    public static Cursor2<Commodity> searchByName(String params) {
        Locks.primaryLock.lock();
        try {
            LineItemEditor query = EngineProvider.getEngine().getLineItemEditor();
            // This is the one-argument findByCode overload, which returns a cursor. The
            // two-argument overload used elsewhere returns a single Commodity.
            return query.findByCode(params);
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Выбирает товары, в свойствах которых имеется указанное значение.
     *
     * @param params значение свойства
     * @return Список товаров.
     */
    public static List<Commodity> findByAttributeValue(String params) {
        // Mirrors findByPropertyValue but goes through ReportQuery with RangeCriteria.to. It takes
        // each CommodityGroup's parent id and then loads those commodities by primary key.
        Locks.primaryLock.lock();
        Cursor2<CommodityGroup> itemProps = null;
        Cursor2<Commodity> list = null;
        List<Commodity> res;
        try {
            RangeCriteria rangeCriteria = new RangeCriteria();
            rangeCriteria.to=ValueFactory.wrapValue((Object) params);
            itemProps = EngineProvider.getEngine().getReportQuery().query(rangeCriteria, false);
            // Sized from getCount before iteration. Several matching rows for one parent put its
            // id in more than once.
            Long[] masterIds=new Long[itemProps.getCount()];
            int i=0;
            while (itemProps.hasNext()){
                masterIds[i]=itemProps.next().getParent().getId();
                i++;
            }
            DocumentFilter documentFilter = new DocumentFilter();
            documentFilter.primary = ValueFactory.listOf(masterIds);
            list=EngineProvider.getEngine().getLineItemEditor().query(documentFilter,false);
            // Copied into a list before both cursors are closed in the finally block.
            res = list.toList();
        }
        finally {
            try{
                if(itemProps!=null) {
                    itemProps.close();
                }
                if(list!=null) {
                    list.close();
                }
            }
            finally {
                Locks.primaryLock.unlock();
            }
        }
        return res;
    }

    /**
     * Возвращает имена товаров, найденных по строке поиска.
     *
     * @param params строка поиска
     * @return Множество имён
     */
    public static Set<String> getNames(String params) {
        Locks.primaryLock.lock();
        Cursor2<Commodity> cursor = null;
        try {
            LineItemEditor query = EngineProvider.getEngine().getLineItemEditor();
            cursor = query.findByCode(params);
            // Set capacity is taken from the row count. Because getCode values are added to a set,
            // commodities that share a code yield one entry.
            Set<String> values = new HashSet<String>(cursor.getCount());
            // Rewinds the cursor so iteration starts at the first row regardless of where
            // findByCode left it.
            cursor.moveToBeforeFirst();
            while (cursor.hasNext()) {
                Commodity item = cursor.next();
                values.add(item.getCode());
            }
            return values;
        }
        finally {
            // The cursor is closed before the lock is released, and the inner finally still
            // unlocks if close throws.
            try {
                if (cursor != null) {
                    cursor.close();
                }
            }
            finally {
                Locks.primaryLock.unlock();
            }
        }
    }

    /**
     * Выбирает товар по ключу.
     *
     * @param targetId Ключ товара
     * @return Товар или null, если ключ не задан
     */
    public static Commodity findById(Long targetId, boolean useParent) {
        // A null key returns early, without taking the lock or touching the DAO.
        if (targetId == null) {
            return null;
        }
        else {
            Locks.primaryLock.lock();
            try {
                LineItemEditor engine = EngineProvider.getEngine().getLineItemEditor();
                return engine.findById(targetId, useParent);
            }
            finally {
                Locks.primaryLock.unlock();
            }
        }
    }
    /**
     * A null name returns null without locking. Otherwise it delegates to the editor's
     * two-argument findByCode, whose useParent flag is passed through unchanged.
     */
    public static Commodity findByCode(String itemName, boolean useParent) {
        if (itemName == null) {
            return null;
        }
        else {
            Locks.primaryLock.lock();
            try {
                LineItemEditor engine = EngineProvider.getEngine().getLineItemEditor();
                return engine.findByCode(itemName,useParent);
            }
            finally {
                Locks.primaryLock.unlock();
            }
        }
    }

    /**
     * Выбирает все папки.
     *
     * @return Список папок
     */
    public static List<Commodity> listFolders() {
        Cursor2<Commodity> cursor = null;
        Locks.primaryLock.lock();
        try {
            DocumentFilter documentFilter = new DocumentFilter();
            // start=true is the opposite of the filter used by listGoods and count().
            documentFilter.start = ValueFactory.wrapValue(true);
            LineItemEditor treeQuery = EngineProvider.getEngine().getLineItemEditor();
            cursor = treeQuery.query(documentFilter, true);
            // The rows are copied before the finally block closes the cursor.
            return cursor.toList();
        }
        finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            }
            finally {
                Locks.primaryLock.unlock();
            }
        }
    }

    /**
     * Добавляет товар вместе со свойствами и атрибутами в одной транзакции.
     */
    public static void insert(Commodity commodity, String[] properties, String[] attributes, boolean trackRevision)
            throws NotFoundException, QueryException, DuplicateException, AccessDeniedException, LimitExceededException {
        // Any of the five declared exceptions ends the transaction and is rethrown as is. Any
        // other Throwable goes to SqlHelper.rollbackTransaction and is replaced by a new
        // AccessDeniedException, so callers only ever see the declared types.
        Locks.primaryLock.lock();
        try {
            DaoProvider el = EngineProvider.getEngine();
            try {
                el.beginTransaction();
                validateAndInsert(commodity, properties, attributes, trackRevision);
                el.setTransactionSuccessful();
            }
            catch (AccessDeniedException|NotFoundException|DuplicateException|LimitExceededException|QueryException e) {
                el.endTransaction();
                throw e;
            }
            catch (Throwable r) {
                SqlHelper.rollbackTransaction(r, el);
                throw new AccessDeniedException();
            }
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Expects the caller to hold the lock and an open transaction. Steps run in order: code
     * uniqueness, reference checks, the commodity insert, properties through ReportQuery,
     * attributes through SearchOperations, and an optional revision record. A false result from
     * any write step throws AccessDeniedException.
     */
    static void validateAndInsert(Commodity commodity, String[] properties, String[] attributes, boolean trackRevision)
            throws NotFoundException, LimitExceededException, DuplicateException, QueryException, AccessDeniedException {
        DaoProvider el = EngineProvider.getEngine();
        // A commodity with the same code already present aborts with NotFoundException before
        // anything is written.
        if (el.getLineItemEditor().findByCode(commodity.getCode(), true) != null) {
            throw new NotFoundException();
        }
        checkReferences(commodity);
        // Insert comes before the property, attribute and revision writes, and logChange reads
        // commodity.getId() for its record.
        if (!el.getLineItemEditor().insert(commodity)){
            throw new AccessDeniedException();
        }
        if (!el.getReportQuery().matchesEmployee(properties, commodity)) {
            throw new AccessDeniedException();
        }
        if (!el.getSearchOperations().matchesEmployee(attributes, commodity)) {
            throw new AccessDeniedException();
        }
        // With trackRevision false, the && skips logChange entirely.
        if (trackRevision && !logChange(el, commodity)) {
            throw new AccessDeniedException();
        }
        // Journalled only after every step above has passed.
        EventJournal.logItemAdded(R.string.dict_name_commodities_text, commodity.toString());
    }

    /**
     * Создает новый объект товара в БД.
     *
     * @return Новый товар или null, если его не удалось сохранить
     */
    public static Commodity createCommodity(String code, String name, Long parentId, GoodsGroup taxGroup, Rate marginRate, String abbreviation, int tileColor, String imagePath, CommodityType type, boolean toLog)
            throws NotFoundException, LimitExceededException, QueryException, DuplicateException {
        // Declared outside the try and assigned inside it, after the lock is taken.
        DaoProvider el = null;
        Locks.primaryLock.lock();
        try {
            el = EngineProvider.getEngine();
            el.beginTransaction();
            LineItemEditor dao = el.getLineItemEditor();
            Commodity commodity = new Commodity();
            commodity.setCode(code);
            // Every commodity built here is a group, so deleteTree treats it as a group and
            // checkReferences accepts it as a parent.
            commodity.setGroup(true);
            commodity.setName(name);
            // parentId becomes the commodity parent id, which checkReferences and getPath treat as the parent
            // key.
            commodity.setParentId(parentId);
            commodity.setTaxGroup(taxGroup);
            commodity.setMarginRate(marginRate);
            commodity.setAbbreviation(abbreviation);
            commodity.setTileColor(tileColor);
            commodity.setImagePath(imagePath);
            commodity.setType(type);
            // The duplicate-code check runs after the object is built but before any write. A
            // match ends the transaction and throws NotFoundException.
            if (dao.findByCode(code, true) != null) {
                el.endTransaction();
                throw new NotFoundException();
            }
            try {
                // Reference failures also end the transaction before the same exception is
                // rethrown.
                checkReferences(commodity);
            }
            catch (LimitExceededException | QueryException | DuplicateException e) {
                el.endTransaction();
                throw e;
            }
            // A refusal from insert or from logChange yields null rather than an exception,
            // so callers must check the result.
            if (!dao.insert(commodity)) {
                el.endTransaction();
                return null;
            }
            if (toLog && !logChange(el, commodity)) {
                el.endTransaction();
                return null;
            }
            // The journal entry and the success mark come only after both the insert and the
            // optional revision record succeed.
            EventJournal.logItemAdded(R.string.dict_name_commodities_text, commodity.toString());
            el.setTransactionSuccessful();
            return commodity;
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Проверяет, что объекты, на которые ссылается товар, существуют.
     */
    private static void checkReferences(Commodity commodity) throws LimitExceededException, QueryException, DuplicateException {
        // The key in getParentId must name an existing commodity that isGroup, the same flag
        // deleteTree treats as a group. A commodity therefore can only sit under a group.
        if (commodity.getParentId() != null) {
            // The parent is loaded with useParent false. Either a missing row or a non-group row
            // fails with LimitExceededException.
            Commodity parent = EngineProvider.getEngine().getLineItemEditor().findById(commodity.getParentId(), false);
            if (parent == null || !parent.isGroup()) {
                throw new LimitExceededException();
            }
        }
        // Each failed reference has its own exception type: LimitExceededException for the parent,
        // QueryException for the tax group and DuplicateException for the margin rate. Callers can
        // tell which one failed from the type.
        if (commodity.getTaxGroup() != null && EngineProvider.getEngine().getTaxGroupDao().findById(commodity.getTaxGroup().getId(), false) == null) {
            throw new QueryException();
        }
        // The margin rate's id is looked up through getReceiptDao, and a missing row raises
        // DuplicateException.
        if (commodity.getMarginRate() != null && EngineProvider.getEngine().getReceiptDao().findById(commodity.getMarginRate().getId(), false) == null) {
            throw new DuplicateException();
        }
    }

    /**
     * Builds a CommodityCode from the commodity's current id, a fresh random UUID string and null,
     * then returns whether the session registry insert succeeded. Both callers run it only after a
     * successful commodity insert.
     */
    private static boolean logChange(DaoProvider el, Commodity category) {
        CommodityCode itemCode = new CommodityCode(category.getId(), UUID.randomUUID().toString(), null);
        return el.getSessionRegistry().insert(itemCode);
    }

    /**
     * Сохраняет атрибуты товара.
     *
     * @throws InvalidStateException Атрибуты сохранить не удалось.
     */
    public static void saveAttributes(Commodity commodity, String[] properties) throws InvalidStateException {
        // Only the attribute write through SearchOperations.matchesEmployee runs here. Unlike
        // updateProperties, existing attributes are not deleted first.
        Locks.primaryLock.lock();
        try {
            DaoProvider el = EngineProvider.getEngine();
            try {
                el.beginTransaction();
                if (!el.getSearchOperations().matchesEmployee(properties, commodity)) {
                    // The InvalidStateException thrown here is caught by the Throwable handler
                    // below. That handler passes it to SqlHelper.rollbackTransaction and throws a
                    // new InvalidStateException.
                    el.endTransaction();
                    throw new InvalidStateException();
                }
                el.setTransactionSuccessful();
                // The journal entry is written after the transaction is marked successful.
                EventJournal.logItemEdited(R.string.dict_name_commodities_text, commodity.toString());
            }
            catch (Throwable r) {
                SqlHelper.rollbackTransaction(r, el);
                throw new InvalidStateException();
            }
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Сохраняет товар и заменяет его свойства и атрибуты.
     */
    public static void updateProperties(Commodity commodity, String[] properties, String[] attributes) {
        // Steps run in order: update the commodity, require existsById3 on ReportQuery, write
        // properties, delete the stored attributes, then write the new attributes. A false result
        // at any step ends the transaction and returns silently, and any exception is rolled back
        // and swallowed. Callers therefore receive no failure signal.
        Locks.primaryLock.lock();
        try {
            DaoProvider el = EngineProvider.getEngine();
            try {
                el.beginTransaction();
                if (!el.getLineItemEditor().update(commodity)) {
                    el.endTransaction();
                    return;
                }
                ReportQuery dao = el.getReportQuery();
                if (!dao.existsById3(commodity.getId())) {
                    el.endTransaction();
                    return;
                }
                if(!dao.matchesEmployee(properties, commodity)) {
                    el.endTransaction();
                    return;
                }
                SearchOperations ldao = el.getSearchOperations();
                // Removing the stored attributes before matchesEmployee writes the new array means
                // attributes are replaced rather than merged.
                if(!ldao.deleteByCommodityId(commodity.getId())) {
                    el.endTransaction();
                    return;
                }
                if (!ldao.matchesEmployee(attributes, commodity)) {
                    el.endTransaction();
                    return;
                }
                el.setTransactionSuccessful();
                EventJournal.logItemEdited(R.string.dict_name_commodities_text, commodity.toString());
            }
            catch (Throwable r) {
                SqlHelper.rollbackTransaction(r, el);
            }
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Сохраняет изменения товара в отдельной транзакции.
     */
    public static void delete(Commodity category) {
        // Runs only LineItemEditor.update on the given commodity, and no row is removed. A
        // Throwable is rolled back and swallowed.
        Locks.primaryLock.lock();
        try {
            DaoProvider el = EngineProvider.getEngine();
            try {
                el.beginTransaction();
                // The journal entry is written only when update succeeds for the commodity.
                if (el.getLineItemEditor().update(category)) {
                    el.setTransactionSuccessful();
                    EventJournal.logItemEdited(R.string.dict_name_commodities_text, category.toString());
                }
                else {
                    el.endTransaction();
                }
            }
            catch (Throwable r) {
                SqlHelper.rollbackTransaction(r, el);
            }
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Сохраняет изменения, внесенные в информацию по товару или услуге.
     *
     * @param    Card Объект с информацией по карточке
     * @return Признак успешного выполнения команды
     */
    public static boolean save(Commodity Card) throws LimitExceededException, QueryException,
            DuplicateException {
        Locks.primaryLock.lock();
        try {
            LineItemEditor dao = EngineProvider.getEngine().getLineItemEditor();
            // No transaction is opened. The references are checked before update, so invalid
            // references throw before anything is written.
            checkReferences(Card);
            // A false update returns false and skips the journal. Exceptions from checkReferences
            // propagate to the caller.
            if (!dao.update(Card))
                return false;
            EventJournal.logItemEdited(R.string.dict_name_commodities_text, Card.toString());
            return true;
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Удаляет группу вместе со всем ее содержимым.
     *
     * @param parentId удаляемая группа
     * @return true, если товар не задан или не является группой, либо удаление прошло успешно
     */
    public static boolean deleteTree(Commodity parentId) {
        // Null or non-group input counts as success and returns before the lock is taken.
        if (parentId == null || !parentId.isGroup()) {
            return true;
        }
        Locks.primaryLock.lock();
        try {
            DaoProvider el = EngineProvider.getEngine();
            try {
                el.beginTransaction();
                // canDeleteTree performs every removal inside this transaction. A false result
                // ends the transaction without marking it successful.
                if (!canDeleteTree(parentId)) {
                    el.endTransaction();
                    return false;
                }
                el.setTransactionSuccessful();
                return true;
            }
            catch (Throwable r) {
                // Any exception during the tree walk is rolled back and reported as false.
                SqlHelper.rollbackTransaction(r, el);
                return false;
            }
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Удаляет товар вместе с его свойствами и атрибутами.
     *
     * @param parentId удаляемый товар
     * @return Признак успешного удаления
     */
    public static boolean deleteCommodity(Commodity parentId) {
        // local is never reassigned, so it is simply the false returned on every failure path.
        boolean local = false;
        Locks.primaryLock.lock();
        try {
            DaoProvider el = EngineProvider.getEngine();
            try {
                el.beginTransaction();
                // deleteOne may have written some of its steps before returning false. Those
                // writes are then inside a transaction that is never marked successful.
                if (deleteOne(parentId)) {
                    el.setTransactionSuccessful();
                    return true;
                }
                el.endTransaction();
                return local;
            }
            catch (Throwable r) {
                SqlHelper.rollbackTransaction(r, el);
                return local;
            }
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Walks the tree depth first and stops at the first failure. The caller is expected to hold
     * the transaction. For group A holding item x and group B, where B holds item y, the order is
     * x, then y, then B, then A, following cursor order. The lock is taken again here and in each
     * nested call, which requires a lock the holding thread can re-acquire.
     */
    private static boolean canDeleteTree(Commodity bag) {
        // Сначала удаляется содержимое группы, затем сама группа
        Cursor2<Commodity> cursor = null;
        Locks.primaryLock.lock();
        try {
            try {
                // The group id is passed as the barcode argument, with both flags false and no
                // category key.
                cursor = findCommodities(bag.getId(), false, false, null);
                while (cursor.hasNext()) {
                    Commodity s = cursor.next();
                    if (s.isGroup()) {
                        if (!canDeleteTree(s))
                            return false;
                    }
                    else if (!deleteOne(s)) {
                        return false;
                    }
                }
            }
            finally {
                // The cursor is closed even on the early false returns inside the loop.
                if (cursor != null) {
                    cursor.close();
                }
            }
            // The group itself is removed only after every child has been removed.
            return deleteOne(bag);
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Requires existsById3 on ReportQuery to be true, then deletes the commodity's
     * SearchOperations rows and finally the commodity row. The first false result stops the
     * method, and earlier deletes are not undone here.
     */
    private static boolean deleteOne(Commodity item) {
        Locks.primaryLock.lock();
        try {
            DaoProvider el = EngineProvider.getEngine();
            ReportQuery dao = el.getReportQuery();
            if (!dao.existsById3(item.getId()))
                return false;
            SearchOperations ldao = el.getSearchOperations();
            if (!ldao.deleteByCommodityId(item.getId()))
                return false;
            LineItemEditor items = el.getLineItemEditor();
            if (!items.deleteById(item.getId()))
                return false;
            // The journal entry is written only after the row itself is deleted.
            EventJournal.logItemRemoved(R.string.dict_name_commodities_text, item.toString());
            return true;
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Строит путь вложенности до товара в дереве каталога.
     *
     * @param taxId ключ вершины дерева
     * @return Маршрут обхода дерева от корня к вершине
     */
    public static String getPath(Long taxId) {
        Locks.primaryLock.lock();
        try {
            // A null key or an unknown commodity both yield File.separator alone.
            if (taxId == null) {
                return File.separator;
            }

            Commodity bag = findById(taxId, true);
            if (bag == null) {
                return File.separator;
            }
            String path = File.separator + bag.getName();
            // Prepends each ancestor's name while walking up through getParentId. For Milk inside
            // Dairy inside a root-level group Food, the path becomes /Food/Dairy/Milk with a slash
            // separator. A missing ancestor stops the walk, leaving the names collected so far.
            while(bag != null && bag.getParentId() != null){
                bag = findById(bag.getParentId(), true);
                if(null != bag){
                    path = File.separator + bag.getName() + path;
                }
            }
            return path;
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Возвращает количество товаров, не являющихся группами.
     *
     * @return Число
     */
    public static long count() {
        // Counts the start=false rows that listGoods returns, and closes the cursor before
        // unlocking.
        Locks.primaryLock.lock();
        Cursor2<Commodity> cursor = null;
        try {
            DocumentFilter filter = new DocumentFilter();
            filter.start = ValueFactory.wrapValue(false);
            LineItemEditor edit = EngineProvider.getEngine().getLineItemEditor();
            cursor = edit.query(filter, true);
            return cursor.getCount();
        }
        finally {
            try {
                if (cursor != null) {
                    cursor.close();
                }
            }
            finally {
                Locks.primaryLock.unlock();
            }
        }
    }

    /**
     * Возвращает строковое значение, предоставляемое DAO товаров.
     *
     * @return Строка
     */
    public static String getRevision() {
        Locks.primaryLock.lock();
        try {
            LineItemEditor itemId = EngineProvider.getEngine().getLineItemEditor();
            // Returns whatever getNextCode produces, under the lock.
            return itemId.getNextCode();
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Проверяет наличие свойств у товара.
     *
     * @param code код товара
     * @return true, если у товара есть свойства
     */
    public static boolean hasProperties(String code) {
        // Takes the lock twice, once inside findByCode and once inside getPropertyValues, so the
        // two lookups are not under one lock hold. An unknown code gives false.
        Commodity commodity = findByCode(code, true);
        return (commodity != null ? getPropertyValues(commodity.getId()).length != 0 : false);
    }

    /**
     * Возвращает ключи всех категорий, в которых используется текущий товар.
     *
     * @param itemId Ключ контекста
     * @return Массив ключей категорий
     */
    public static String[] getPropertyValues(Long itemId) {
        // Queries ReportQuery with RangeCriteria.from set to itemId and returns each row's getName
        // in cursor order. No rows gives an empty array.
        Locks.primaryLock.lock();
        try {
            ReportQuery query = EngineProvider.getEngine().getReportQuery();
            RangeCriteria rangeFilter = new RangeCriteria();
            rangeFilter.from = ValueFactory.wrapValue(itemId);
            Cursor2<CommodityGroup> group = null;
            try {
                group = query.query(rangeFilter, true);
                if (group.getCount() == 0) {
                    return new String[0];
                }
                String[] row = new String[group.getCount()];
                int i = 0;
                while (group.hasNext()) {
                    CommodityGroup groupItem = group.next();
                    row[i++] = groupItem.getName();
                }
                return row;
            }
            finally {
                // The inner finally closes the cursor before the outer finally releases the lock.
                if (group != null) {
                    group.close();
                }
            }
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }

    /**
     * Возвращает ключи всех узлов в деревьях, в которых используется текущий товар.
     *
     * @param itemId Ключ контекста
     * @return Массив ключей узлов
     */
    public static String[] getLinkedNames(Long itemId) {
        // Queries SearchOperations with PeriodFilter.min set to itemId and returns each row's
        // getLabel. No rows gives an empty array.
        Locks.primaryLock.lock();
        try {
            SearchOperations Reports = EngineProvider.getEngine().getSearchOperations();
            PeriodFilter periodFilter = new PeriodFilter();
            periodFilter.min = ValueFactory.wrapValue(itemId);
            Cursor2<CommodityLine> cursor = null;
            try {
                cursor = Reports.query(periodFilter, true);
                if (cursor.getCount() == 0) {
                    return new String[0];
                }
                String[] items = new String[cursor.getCount()];
                int i = 0;
                while (cursor.hasNext()) {
                    CommodityLine item = cursor.next();
                    items[i++] = item.getLabel();
                }
                return items;
            }
            finally {
                // The cursor is closed before the outer finally releases the lock, even on the
                // early empty return.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        finally {
            Locks.primaryLock.unlock();
        }
    }
}
