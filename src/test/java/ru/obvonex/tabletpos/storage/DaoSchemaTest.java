/*
 * Checks every DAO reachable from the started engine against the schema the first start created,
 * and gathers every fault into one list so that a single assertion reports all of them. collect
 * finds the DAOs by walking the engine's fields by reflection, and filters builds one instance of
 * each concrete QueryArgs class under the engine package. check compares each AbstractDao's
 * selects, row mapping and written columns with the real table, and call invokes each member the
 * DAO declares with generated arguments. Every statement goes through run, which opens a
 * transaction and ends it without marking it successful, so the writes are rolled back.
 */
package ru.obvonex.tabletpos.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import ru.obvonex.tabletpos.engine.core.AbstractDao;
import ru.obvonex.tabletpos.engine.core.BaseQuery;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.QueryBase;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.data.service.DocumentsReportRequest;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;
import ru.obvonex.tabletpos.engine.document.DocType;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.operation.InventoryOperation;
import ru.obvonex.tabletpos.engine.operation.OperationBase;
import ru.obvonex.tabletpos.engine.operation.RegisterPositionOperation;
import ru.obvonex.tabletpos.engine.transaction.TransactionType;
import ru.obvonex.tabletpos.engine.transactions.TransactionTable;
import ru.obvonex.tabletpos.start.StartChain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * After the first start, every DAO the engine holds runs against the created schema: both its
 * selects, the row it maps by the column names it asks for, the columns it writes (and all NOT NULL
 * ones), its reads with each filter of the engine, and every member it declares.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoSchemaTest {

    @BeforeClass
    public static void standIns() throws Exception {
        StartChain.startSignIn();
    }

    @Test
    public void everyDaoRunsAgainstTheCreatedSchema() throws Exception {
        StartChain.toMainMenu();
        List<BaseQuery<?>> daos = new ArrayList<>();
        // An identity set is used so that each object is visited once, even when objects reference
        // each other in a cycle or two distinct objects compare as equal.
        collect(EngineProvider.getEngine(), Collections.newSetFromMap(new IdentityHashMap<>()), daos);
        // A floor on the count, so that a walk that finds too few DAOs fails here instead of
        // passing with little checked.
        assertTrue(daos.size() > 100);
        List<QueryBase> filters = filters();
        List<String> faults = new ArrayList<>();
        for (BaseQuery<?> dao : daos) {
            if (dao instanceof AbstractDao && !(dao instanceof TransactionTable))
                for (boolean flag : new boolean[]{false, true})
                    check((AbstractDao<?>) dao, flag, faults);
            if (dao instanceof DocumentTable || dao instanceof TransactionTable)
                continue; // they read each type through the type's own select: below
            // Each filter is passed as QueryArgs to the DAO's generic query; a filter of the wrong
            // kind only raises errors that run ignores, and only missing tables or columns are
            // recorded.
            if (dao instanceof AbstractDao)
                for (QueryBase filter : filters)
                    run(dao, () -> ((AbstractDao<?>) dao).query((QueryArgs) filter, false).toList(), dao.getClass().getSimpleName() + " " + filter + ": ", faults);
            for (Method method : dao.getClass().getMethods())
                call(dao, method, filters, faults);
        }
        DocumentTable documents = (DocumentTable) find(daos, DocumentTable.class);
        TransactionTable transactions = (TransactionTable) find(daos, TransactionTable.class);
        for (QueryBase filter : filters) {
            // A filter whose exact class is DocumentsReportRequest runs for every DocType, while a
            // subclass runs only for the type its getDocType returns.
            for (DocType type : DocType.values())
                if (filter.getClass() == DocumentsReportRequest.class
                        || filter instanceof DocumentsReportRequest && ((DocumentsReportRequest) filter).getDocType() == type)
                    run(documents, () -> documents.query(type, (QueryArgs) filter).toList(), type + " " + filter + ": ", faults);
            // Pairs filters with transaction types: an exact OperationBase runs for every type, a
            // RegisterPositionOperation only for REGISTER_POSITION, and an InventoryOperation only
            // for INVENTORY.
            for (TransactionType type : TransactionType.values())
                if (filter.getClass() == OperationBase.class || filter instanceof RegisterPositionOperation && type == TransactionType.REGISTER_POSITION
                        || filter instanceof InventoryOperation && type == TransactionType.INVENTORY)
                    run(transactions, () -> transactions.startOperation(type, (QueryArgs) filter).toList(), type + " " + filter + ": ", faults);
            if (filter.getClass() == DocumentsReportRequest.class)
                run(documents, () -> documents.query((QueryArgs) filter, false).toList(), "documents " + filter, faults);
            if (filter.getClass() == OperationBase.class)
                run(transactions, () -> transactions.getMaxId((QueryArgs) filter), "transactions " + filter, faults);
        }
        // Comparing with the empty string puts every collected fault, one per line, into the
        // failure message.
        assertEquals("", String.join("\n", faults));
    }

    /**
     * Runs each member a DAO class declares itself, with plain arguments (every constant of an enum,
     * every filter that fits), in a transaction that is rolled back; SQLite not finding a table or
     * column is a fault.
     */
    private static void call(BaseQuery<?> dao, Method method, List<QueryBase> filters, List<String> faults) throws Exception {
        // Skips methods inherited from library classes and from AbstractDao or BaseQuery, which
        // the main loop already covers. Static methods are skipped, and so are bridge methods,
        // which would repeat the generic method they forward to.
        Class<?> owner = method.getDeclaringClass();
        if (!owner.getName().startsWith("ru.obvonex") || owner == AbstractDao.class || owner == BaseQuery.class
                || Modifier.isStatic(method.getModifiers()) || method.isBridge())
            return;
        // Builds one list of candidate values per parameter. An enum parameter gets all of its
        // constants, and a parameter gets each filter of a type it accepts; a parameter typed
        // Object is not offered filters. If nothing fits, plain supplies a single default.
        List<List<Object>> choices = new ArrayList<>();
        int combinations = 1;
        for (Class<?> type : method.getParameterTypes()) {
            List<Object> choice = new ArrayList<>();
            if (type.isEnum())
                choice.addAll(Arrays.asList(type.getEnumConstants()));
            for (QueryBase filter : filters)
                if (type != Object.class && type.isInstance(filter))
                    choice.add(filter);
            if (choice.isEmpty())
                choice.add(plain(type));
            choices.add(choice);
            // The number of argument tuples is the product of the list sizes; for example, an enum
            // with 3 constants and a parameter matching 4 filters gives 12.
            combinations *= choice.size();
        }
        // At most 2000 tuples are tried for one method.
        for (int n = 0; n < Math.min(combinations, 2000); n++) {
            Object[] args = new Object[choices.size()];
            // Decodes n as a mixed-radix number whose i-th digit has base choices.get(i).size().
            // With sizes [3, 4] and n = 7, argument 0 takes index 7 % 3 = 1, rest becomes 2, and
            // argument 1 takes index 2 % 4 = 2.
            for (int i = 0, rest = n; i < args.length; rest /= choices.get(i).size(), i++)
                args[i] = choices.get(i).get(rest % choices.get(i).size());
            String name = dao.getClass().getSimpleName() + "." + method.getName() + Arrays.toString(args) + ": ";
            run(dao, () -> {
                Object result = method.invoke(dao, args);
                // Draining a returned Cursor2 with toList makes errors raised while reading its
                // rows surface inside the transaction too.
                if (result instanceof Cursor2)
                    ((Cursor2<?>) result).toList();
            }, name, faults);
        }
    }

    /**
     * Returns the first collected DAO of the given type, and fails with an AssertionError naming
     * the type when there is none.
     */
    private static Object find(List<BaseQuery<?>> daos, Class<?> type) {
        for (Object dao : daos)
            if (type.isInstance(dao))
                return dao;
        throw new AssertionError(type);
    }

    private interface Statement {
        void run() throws Exception;
    }

    private static void run(BaseQuery<?> dao, Statement statement, String name, List<String> faults) throws Exception {
        SQLiteDatabase db = database(dao);
        db.beginTransaction();
        try {
            statement.run();
        } catch (Exception e) {
            // method.invoke wraps errors in InvocationTargetException, so the cause chain is
            // searched. Only an SQLiteException whose message contains "no such" counts as a
            // fault; any other exception, such as one caused by an unusable argument, is dropped.
            for (Throwable t = e; t != null; t = t.getCause())
                if (t instanceof SQLiteException && String.valueOf(t.getMessage()).contains("no such"))
                    faults.add(name + t.getMessage());
        } finally {
            // endTransaction without setTransactionSuccessful rolls back whatever the statement
            // wrote.
            db.endTransaction();
        }
    }

    /** Every filter class of the engine, its own fields set to a plain value. */
    private static List<QueryBase> filters() throws Exception {
        List<QueryBase> result = new ArrayList<>();
        // One Value wrapping "1" is assigned to every instance field that can hold a Value.
        Value value = ValueFactory.wrapValue((Object) "1");
        // The engine package is located as a resource directory, and every .class file beneath it,
        // nested classes included, is collected.
        Path base = Paths.get(DaoSchemaTest.class.getClassLoader().getResource("ru/obvonex/tabletpos/engine").toURI());
        List<Path> files;
        try (Stream<Path> walk = Files.walk(base)) {
            files = walk.filter(f -> f.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path file : files) {
            // Turns the relative path into a class name; for example, data/QueryBase.class becomes
            // data.QueryBase. Nested classes keep their $ in the file name, so Class.forName still
            // finds them.
            String name = base.relativize(file).toString().replace('/', '.').replaceAll("\\.class$", "");
            // Loading with initialize set to false keeps static initializers from running for
            // classes that turn out not to be filters.
            Class<?> c = Class.forName("ru.obvonex.tabletpos.engine." + name, false, DaoSchemaTest.class.getClassLoader());
            // Only concrete classes assignable to QueryArgs are kept.
            if (!QueryArgs.class.isAssignableFrom(c) || Modifier.isAbstract(c.getModifiers()))
                continue;
            QueryBase filter;
            try {
                // A filter needs a no-argument constructor, private or not; a class without one is
                // left out.
                Constructor<?> k = c.getDeclaredConstructor();
                k.setAccessible(true);
                filter = (QueryBase) k.newInstance();
            } catch (ReflectiveOperationException e) {
                continue;
            }
            // Fills the fields of the class and of its superclasses, stopping at QueryArgs.
            for (Class<?> k = c; k != QueryArgs.class; k = k.getSuperclass())
                for (Field f : k.getDeclaredFields())
                    if (!Modifier.isStatic(f.getModifiers()) && f.getType().isInstance(value)) {
                        f.setAccessible(true);
                        f.set(filter, value);
                    }
            result.add(filter);
        }
        return result;
    }

    /**
     * Default argument for a parameter that has no enum constants and no matching filter. Other
     * primitive types get byte 0, which reflection widens for short, float or double parameters;
     * other reference types get null.
     */
    private static Object plain(Class<?> type) {
        if (type == long.class || type == Long.class) return 1L;
        if (type == int.class || type == Integer.class) return 1;
        if (type == boolean.class || type == Boolean.class) return false;
        if (type == String.class) return "1";
        if (type == Date.class) return new Date();
        if (type == List.class || type == Collection.class) return new ArrayList<>();
        if (type.isEnum()) return type.getEnumConstants()[0];
        if (type.isArray()) return Array.newInstance(type.getComponentType(), 0);
        if (type.isPrimitive()) return (byte) 0;
        return null;
    }

    /**
     * Reads the private connection field of BaseQuery so that checks and transactions use the same
     * database the DAO writes to.
     */
    private static SQLiteDatabase database(BaseQuery<?> dao) throws Exception {
        Field connection = BaseQuery.class.getDeclaredField("connection");
        connection.setAccessible(true);
        return ((TransactionManager) connection.get(dao)).getWritableDatabase();
    }

    /** Both selects, a row of the select mapped, and the mapped entity's values against the table. */
    private static void check(AbstractDao<?> dao, boolean flag, List<String> faults) throws Exception {
        // The flag is included in the fault name because each DAO is checked once with false and
        // once with true.
        String name = dao.getClass().getSimpleName() + "(" + flag + "): ";
        SQLiteDatabase db = database(dao);
        String[] columns;
        try {
            // Runs the DAO's own select, then runs the same SQL directly to learn the column names
            // a mapped row will carry.
            dao.query(flag).close();
            Cursor c = db.rawQuery(dao.selectSql(flag), null);
            columns = c.getColumnNames();
            c.close();
        } catch (SQLiteException e) {
            faults.add(name + e.getMessage());
            return;
        }
        // string columns read 100, 101 ...; a column read as an enum gets its first constant (by name or ordinal)
        String[] text = new String[columns.length];
        // ID columns read "1", DATE columns a fixed timestamp, and the rest 100 plus their index,
        // so the text of a parse error names its column; for example, the column at index 4 reads
        // "104".
        for (int i = 0; i < columns.length; i++)
            text[i] = columns[i].equals("ID") || columns[i].endsWith("_ID") ? "1"
                    : columns[i].contains("DATE") ? "2026-01-01 10:00:00" : String.valueOf(100 + i);
        Object entity = null;
        // Each pass can fix one enum column, so up to 20 such columns can be resolved before
        // mapping gives up.
        for (int pass = 0; pass < 20 && entity == null; pass++) {
            MatrixCursor row = new MatrixCursor(columns);
            row.addRow(text);
            row.moveToFirst();
            try {
                entity = dao.mapRow(row, flag, null);
            } catch (RuntimeException e) {
                String message = String.valueOf(e.getMessage());
                Matcher m = ENUM.matcher(message);
                // A message containing "does not exist" is recorded as a fault.
                if (message.contains("does not exist"))
                    faults.add(name + message);
                else if (m.find()) {
                    // Group 2 minus 100 gives the index of the column. For example, "No enum
                    // constant a.Kind.104" sets column 4 to the first constant's name, while a
                    // failed lookup by ordinal ("Index 104") sets it to "0".
                    text[Integer.parseInt(m.group(2)) - 100] = m.group(1) == null ? "0" : firstConstant(m.group(1));
                    continue;
                }
                return; // a value the row cannot give: the names read so far matched
            }
        }
        if (entity == null)
            return;
        // toContentValues is private in AbstractDao and is reached by reflection; if it throws, or
        // returns null, the column check is skipped.
        Method toValues = AbstractDao.class.getDeclaredMethod("toContentValues", IdentifiedEntity.class);
        toValues.setAccessible(true);
        ContentValues values;
        try {
            values = (ContentValues) toValues.invoke(dao, entity);
        } catch (InvocationTargetException e) {
            return;
        }
        if (values == null)
            return;
        Cursor info = db.rawQuery("PRAGMA table_info(" + dao.getTableName() + ")", null);
        List<String> known = new ArrayList<>();
        while (info.moveToNext()) {
            String column = info.getString(info.getColumnIndexOrThrow("name"));
            known.add(column);
            // A NOT NULL column with no default that is not part of the primary key must be
            // written. This rule is checked only with the flag false.
            if (info.getInt(info.getColumnIndexOrThrow("notnull")) == 1 && info.isNull(info.getColumnIndexOrThrow("dflt_value"))
                    && info.getInt(info.getColumnIndexOrThrow("pk")) == 0 && !flag && !values.containsKey(column))
                faults.add(name + "leaves NOT NULL " + dao.getTableName() + "." + column + " unwritten");
        }
        info.close();
        // Every key the DAO writes must be a column of its table.
        for (String key : values.keySet())
            if (!known.contains(key))
                faults.add(name + "writes " + dao.getTableName() + "." + key);
    }

    /**
     * Matches either Enum.valueOf's message, capturing the enum's class name and the 1xx text, or
     * an index error carrying the 1xx value.
     */
    private static final Pattern ENUM = Pattern.compile("(?:No enum constant (.+)\\.|Index )(1\\d\\d)\\b");

    /**
     * Class.forName cannot load a nested enum named with dots, so each failure turns the last dot
     * into $ and tries again; for example, a.Outer.Kind becomes a.Outer$Kind.
     */
    private static String firstConstant(String name) {
        try {
            return ((Enum<?>) Class.forName(name).getEnumConstants()[0]).name();
        } catch (ClassNotFoundException e) {
            int dot = name.lastIndexOf('.');
            return firstConstant(name.substring(0, dot) + "$" + name.substring(dot + 1));
        }
    }

    /** The DAOs the engine holds, and those they hold in turn (document and transaction tables). */
    private static void collect(Object o, Set<Object> seen, List<BaseQuery<?>> daos) throws IllegalAccessException {
        // Skips null and any object already visited.
        if (o == null || !seen.add(o))
            return;
        if (o instanceof BaseQuery)
            daos.add((BaseQuery<?>) o);
        // The values of a map are walked whatever package the map's class belongs to, so engine
        // DAOs held in library maps are found.
        if (o instanceof Map)
            for (Object v : ((Map<?, ?>) o).values())
                collect(v, seen, daos);
        // Fields are walked only for objects whose class is in the engine package and that are not
        // enums.
        if (!o.getClass().getName().startsWith("ru.obvonex.tabletpos.engine") || o instanceof Enum)
            return;
        // Walks the object's class and its superclasses while they are in the app's package,
        // following every non-static field that is not primitive.
        for (Class<?> c = o.getClass(); c.getName().startsWith("ru.obvonex"); c = c.getSuperclass())
            for (Field f : c.getDeclaredFields())
                if (!Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    collect(f.get(o), seen, daos);
                }
    }
}
