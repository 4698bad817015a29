/*
 * Builds SQLite statement text and reads typed values back from a Cursor. buildQuery attaches
 * optional clauses to a select head, and its WHERE text can come from conditionToSql or
 * buildOrCondition, which turn a Value subtype into a fragment with ? placeholders.
 * collectArguments walks the same Value in the same order and appends one string per placeholder,
 * so both must be given the same Value and their type branches kept in step. The Cursor getters
 * check for SQL NULL before reading a column.
 */
package ru.obvonex.tabletpos.engine.dao.util;

import ru.obvonex.tabletpos.engine.dao.util.QueryBuilder;
import android.database.Cursor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import ru.obvonex.tabletpos.engine.data.query.CompositeValue;
import ru.obvonex.tabletpos.engine.data.query.FlaggedValue;
import ru.obvonex.tabletpos.engine.data.query.SingleValue;
import ru.obvonex.tabletpos.engine.data.query.FlaggedOptionalValue;
import ru.obvonex.tabletpos.engine.data.query.ListValue;
import ru.obvonex.tabletpos.engine.data.query.EmptyValue;
import ru.obvonex.tabletpos.engine.data.query.NullValue;
import ru.obvonex.tabletpos.engine.data.query.StringValue;
import ru.obvonex.tabletpos.engine.data.query.LessThanValue;
import ru.obvonex.tabletpos.engine.data.query.NegatedFlagValue;
import ru.obvonex.tabletpos.engine.data.query.ObjectListValue;
import ru.obvonex.tabletpos.engine.data.query.ObjectValue;
import ru.obvonex.tabletpos.engine.data.query.PairValue;
import ru.obvonex.tabletpos.engine.data.query.ValueArray;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class QueryBuilder {


    /**
     * Clauses are appended in the order SQLite requires, and a null or blank part is left out;
     * ("SELECT * FROM T", "A = ?", null, "ID", 10L) gives "SELECT * FROM T WHERE (A = ?) ORDER BY
     * ID LIMIT 10".
     */
    public static String buildQuery(String sqlStart, String where, String groupBy, String orderBy, Long limit) {
        StringBuilder sb = new StringBuilder();
        sb.append(sqlStart);
        appendWhere(sb, where);
        appendGroupBy(sb, groupBy);
        appendOrderBy(sb, orderBy);
        appendLimit(sb, limit);
        return sb.toString();
    }


    /**
     * The condition is wrapped in parentheses so that an OR inside it stays one term;
     * whitespace-only text counts as absent.
     */
    private static void appendWhere(StringBuilder sb, String where) {
        if (where != null && !where.trim().isEmpty()) {
            sb.append(" WHERE (");
            sb.append(where);
            sb.append(")");
        }
    }

    private static void appendGroupBy(StringBuilder sb, String groupBy) {
        if (groupBy != null && !groupBy.trim().isEmpty()) {
            sb.append(" GROUP BY ");
            sb.append(groupBy);
        }
    }

    private static void appendOrderBy(StringBuilder sb, String orderBy) {
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            sb.append(" ORDER BY ");
            sb.append(orderBy);
        }
    }

    /**
     * Only null skips the clause, so a limit of 0 still produces " LIMIT 0" and no rows.
     */
    private static void appendLimit(StringBuilder sb, Long limit) {
        if (limit != null) {
            sb.append(" LIMIT ");
            sb.append(limit);
        }
    }

    /**
     * Applies one Value to several columns and joins the fragments with OR. The fragment depends
     * only on the value, so either every column yields one or none does and the result is null.
     * For a StringValue on NAME and CODE, two LIKE terms are ORed, and addParametersRepeated with
     * a count of 2 supplies their arguments.
     */
    public static String buildOrCondition(Value value, String... columns) {
        if (value != null && columns != null && columns.length != 0) {
            List<String> filterConditions = new ArrayList<>();
            for (String column : columns) {
                String condition = QueryBuilder.conditionToSql(column, value);
                if (condition != null) {
                    filterConditions.add(condition);
                }
            }
            return !filterConditions.isEmpty() ? "( " + StringUtils.join(filterConditions, " OR ") + " )" : null;
        } else {
            return null;
        }
    }

    /**
     * Types are tested in the order written, so the first matching branch wins; an unhandled type
     * or a null list yields null, which buildOrCondition and the array branches skip.
     */
    public static String conditionToSql(String column, Value condition) {
        String sql = null;
        if (condition instanceof SingleValue) {
            sql = column + " = ?";
        } else if (condition instanceof NegatedFlagValue || condition instanceof ObjectValue) {
            sql = column + " <> ?";
        } else if (condition instanceof ListValue) {
            // An empty list gives placeholders(0), so the text is "col IN (  )" and
            // collectArguments adds no argument for it.
            List list = ((ListValue) condition).items;
            if (list != null) {
                String in = placeholders(list.size());
                sql = column + " IN ( " + in + " )";
            }
        } else if (condition instanceof ObjectListValue) {
            List list = ((ObjectListValue) condition).objects;
            if (list != null) {
                String in = placeholders(list.size());
                sql = column + " NOT IN ( " + in + " )";
            }
        } else if (condition instanceof FlaggedValue) {
            FlaggedValue concreteCondition = (FlaggedValue) condition;
            StringBuilder sb = new StringBuilder();
            sb
                    .append(column)
                    .append(" ");

            if (condition instanceof FlaggedOptionalValue) {
                sb.append(">");
            } else if (condition instanceof LessThanValue) {
                sb.append("<");
            }

            if (concreteCondition.negated) {
                sb
                        .append("=");
            }
            sb
                    .append(" ?");

            sql = sb.toString();
        } else if (condition instanceof ValueArray) {
            // Each element is rendered against the same column, recursing into nested values, and
            // the pieces are ORed; elements giving null are skipped, and if all do the whole
            // condition is null.
            Value[] array = ((ValueArray) condition).array;
            List<String> partialConditions = new LinkedList<>();
            for (Value tmp : array) {
                String tmpCondition = QueryBuilder.conditionToSql(column, tmp);
                if (tmpCondition != null) {
                    partialConditions.add(tmpCondition);
                }
            }
            if (!partialConditions.isEmpty()) {
                sql = "( " + StringUtils.join(partialConditions, " OR ") + " )";
            }
        } else if (condition instanceof CompositeValue) {
            // Same recursion as the array branch, but the pieces are ANDed, so two bounds on one
            // column combine into a range.
            Value[] array = ((CompositeValue) condition).values;
            List<String> partialConditions = new LinkedList<>();
            for (Value tmp : array) {
                String tmpCondition = QueryBuilder.conditionToSql(column, tmp);
                if (tmpCondition != null) {
                    partialConditions.add(tmpCondition);
                }
            }
            if (!partialConditions.isEmpty()) {
                sql = "( " + StringUtils.join(partialConditions, " AND ") + " )";
            }
        } else if (condition instanceof StringValue) {
            // Matches a substring: collectArguments wraps the text in % with backslash escapes,
            // which this ESCAPE clause makes SQLite honour.
            sql = column + " LIKE ( ? ) ESCAPE '\\'";
        } else if (condition instanceof PairValue) {
            sql = column + " BETWEEN ? AND ?";
        } else if (condition instanceof NullValue) {
            // NullValue and EmptyValue write no placeholders, and collectArguments adds no
            // arguments for them.
            sql = column + " IS NULL";
        } else if (condition instanceof EmptyValue) {
            sql = column + " IS NOT NULL";
        }
        return sql;
    }

    /**
     * Appends the arguments of one Value repeat times, matching a fragment repeated across that
     * many columns; a repeat of 0 or less adds nothing.
     */
    public static void addParametersRepeated(List<String> target, Value value, int repeat) {
        for (int i = 0; i < repeat; ++i) {
            collectArguments(target, value);
        }
    }

    /**
     * Appends arguments in the same order and number as the placeholders conditionToSql writes for
     * this Value, each converted by SqlHelper.toSqlValue; unhandled types add nothing.
     */
    public static void collectArguments(List<String> target, Value condition) {
        if (condition instanceof SingleValue) {
            String value = SqlHelper.toSqlValue(((SingleValue) condition).value);
            target.add(value);
        } else if (condition instanceof NegatedFlagValue) {
            String value = SqlHelper.toSqlValue(((NegatedFlagValue) condition).value);
            target.add(value);
        } else if (condition instanceof ObjectValue) {
            target.add(SqlHelper.toSqlValue(((ObjectValue) condition).object));
        } else if (condition instanceof ListValue) {
            List list = ((ListValue) condition).items;
            if (list != null) {
                for (Object obj : list) {
                    String value = SqlHelper.toSqlValue(obj);
                    target.add(value);
                }
            }
        } else if (condition instanceof ObjectListValue) {
            List list = ((ObjectListValue) condition).objects;
            if (list != null) {
                for (Object obj : list) {
                    String value = SqlHelper.toSqlValue(obj);
                    target.add(value);
                }
            }
        } else if (condition instanceof FlaggedValue) {
            String value = SqlHelper.toSqlValue(((FlaggedValue) condition).value);
            target.add(value);
        } else if (condition instanceof ValueArray) {
            Value[] array = ((ValueArray) condition).array;
            for (Value value : array) {
                collectArguments(target, value);
            }
        } else if (condition instanceof CompositeValue) {
            Value[] array = ((CompositeValue) condition).values;
            for (Value value : array) {
                collectArguments(target, value);
            }
        } else if (condition instanceof StringValue) {
            // A null text stays null without the % wrapping; otherwise "a_b" becomes "%a\_b%", so
            // the underscore matches literally rather than any single character.
            String value = SqlHelper.toSqlValue(((StringValue) condition).text);
            if (value != null) {
                value = "%" + SqlHelper.escapeLike(value) + "%";
            }
            target.add(value);
        } else if (condition instanceof PairValue) {
            PairValue pairValue = (PairValue) condition;
            String lValue = SqlHelper.toSqlValue(pairValue.first);
            target.add(lValue);
            String rValue = SqlHelper.toSqlValue(pairValue.second);
            target.add(rValue);
        }
    }

    /**
     * Both join helpers return a clause with a leading space for appending after the FROM table,
     * e.g. " LEFT JOIN CLIENTS ON ORDERS.CLIENT_ID = CLIENTS.ID".
     */
    public static String leftJoin(String table, String column, String joinTable, String joinColumn) {
        return " LEFT JOIN " + joinTable + " ON " + table + "." + column + " = " + joinTable + "." + joinColumn;
    }

    public static String innerJoin(String table, String column, String joinTable, String joinColumn) {
        return " INNER JOIN " + joinTable + " ON " + table + "." + column + " = " + joinTable + "." + joinColumn;
    }

    /**
     * ("ID", "p") gives "p.ID as p_ID"; prefixColumn builds the same alias name for finding the
     * column in the result, and with no prefix both return the bare name.
     */
    public static String aliasColumn(String columnName, String prefix) {
        if (prefix != null && !prefix.isEmpty()) {
            return prefix + "." + columnName + " as " + prefix + "_" + columnName;
        } else {
            return columnName;
        }
    }
    public static String prefixColumn(String columnName, String prefix) {
        if (prefix != null && !prefix.isEmpty()) {
            return prefix + "_" + columnName;
        } else {
            return columnName;
        }
    }

    /**
     * Returns count comma-separated question marks, e.g. 3 gives "?,?,?"; 0 gives an empty string.
     */
    public static String placeholders(int count) {
        String in;
        if (count == 0) {
            in = "";
        } else {
            StringBuilder inner = new StringBuilder(count * 2 - 1);
            inner.append("?");
            for (int i = 1; i < count; ++i) {
                inner.append(",?");
            }
            in = inner.toString();
        }
        return in;
    }

    /**
     * ("PRICE", 2) gives "CAST( PRICE AS DECIMAL(10,2))".
     */
    public static String decimalCast(String exp, int scale) {
        return "CAST( " + exp + " AS DECIMAL(10," + scale + "))";
    }

    /**
     * Each nullable getter checks isNull first so that SQL NULL comes back as null instead of
     * being read as a number or text.
     */
    public static Long getNullableLong(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getLong(index);
    }

    public static Integer getNullableInt(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getInt(index);
    }

    public static boolean getBoolean(Cursor cursor, int index) {
        return getBooleanOrDefault(cursor, index, false);
    }

    /**
     * A non-null column is true for any non-zero integer, following BooleanUtils.toBoolean(int);
     * NULL gives def, and getBoolean passes false as def.
     */
    public static boolean getBooleanOrDefault(Cursor cursor, int index, boolean def) {
        return cursor.isNull(index) ? def : BooleanUtils.toBoolean(cursor.getInt(index));
    }

    /**
     * The value is read as text and parsed so its digits are kept exactly; non-numeric text makes
     * the BigDecimal constructor throw NumberFormatException.
     */
    public static BigDecimal getNullableDecimal(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : new BigDecimal(cursor.getString(index));
    }

    public static String getNullableString(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    public static Date getNullableDate(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : SqlHelper.parseSqlDate(cursor.getString(index));
    }
}
