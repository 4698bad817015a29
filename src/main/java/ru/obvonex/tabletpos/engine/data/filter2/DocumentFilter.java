/*
 * Query arguments for document searches, with one public field per criterion such as period
 * bounds, code, category, supplier, tags, status and note. Every field is null until a caller
 * assigns it.
 */
package ru.obvonex.tabletpos.engine.data.filter2;

import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.StringValue;
import ru.obvonex.tabletpos.engine.data.query.Value;

public class DocumentFilter extends QueryArgs {
    public Value start;
    public Value end;
    public Value exact;
    /**
     * Typed as StringValue rather than Value, so only text can go here; names below follows the
     * same rule.
     */
    public StringValue codes;
    public Value code;
    public StringValue names;
    public Value category;
    public Value supplier;
    public Value tags;
    public Value status;
    public Value note;
}
