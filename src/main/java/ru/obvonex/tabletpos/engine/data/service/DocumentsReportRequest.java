package ru.obvonex.tabletpos.engine.data.service;

import android.util.Pair;

import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.data.QueryArgs;
import ru.obvonex.tabletpos.engine.data.query.Value;
import ru.obvonex.tabletpos.engine.document.DocType;

/**
 * Conditions of a documents query, each on its DOCUMENTS column (primary holds the ids).
 * exportFilter checks the export flag of one exchange system; documentType adds the conditions of
 * that type's own table.
 */
public class DocumentsReportRequest extends QueryArgs {
    public Value state;
    public Value number;
    public Value type;
    public Value openDate;
    public Value closeDate;
    public Value sessionNumber;
    public Value egaisDocumentBaseId;
    public Pair<ExchangeSystemType, Value> exportFilter;
    protected DocType documentType;

    public DocType getDocType() {
        return documentType;
    }
}
