/*
 * Runs exchange with a remote system in both directions. Export and import both start with
 * syncReferences, which sends pending commodity codes and alcohol codes through getApi in chunks
 * of 50. Export takes unexported documents in batches of up to 40 ids and turns each batch into
 * text with TransactionExporter. It then uploads that text and passes the exported ids, kept in
 * pendingIds, to checkAccess. Import builds one command script from a header, command markers and
 * paged server responses, then feeds it to FileImporter; subclasses supply the transport, response
 * check, API, provider type and path dictionary.
 */
package ru.obvonex.tabletpos.engine.exchange.document;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Response;

import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.CommodityManager;
import ru.obvonex.tabletpos.engine.DocumentQueries;
import ru.obvonex.tabletpos.engine.IntegrationLinks;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.catalog.Commodity;
import ru.obvonex.tabletpos.engine.catalog.CommodityCode;
import ru.obvonex.tabletpos.engine.catalog.CommodityLine;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.document.Document2;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.engine.transaction.Transaction;
import ru.obvonex.tabletpos.engine.data.Cursor2;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.data.filter2.PeriodFilter;
import ru.obvonex.tabletpos.engine.operation.OperationBase;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.data.service.DocumentsReportRequest;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException2;
import ru.obvonex.tabletpos.engine.exchange.ExchangeMonitor;
import ru.obvonex.tabletpos.engine.exchange.ExchangeSettings;
import ru.obvonex.tabletpos.engine.exchange.ExchangeSystem;
import ru.obvonex.tabletpos.engine.exchange.codec.SecondConverter;
import ru.obvonex.tabletpos.engine.exchange.paths.PathResolver;
import ru.obvonex.tabletpos.engine.exchange.exporting.TransactionExporter;
import ru.obvonex.tabletpos.engine.exchange.fiscal.position.FiscalPosition;
import ru.obvonex.tabletpos.engine.exchange.importing.FileImporter;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportParser;
import ru.obvonex.tabletpos.engine.exchange.commands.AddNamedItemCommand;
import ru.obvonex.tabletpos.engine.exchange.commands.CommandType;
import ru.obvonex.tabletpos.engine.integration.alcohol.ProductApi;
import ru.obvonex.tabletpos.engine.integration.alcohol.creation.CreationResult;

import org.apache.commons.lang3.StringUtils;

/**
 * Each instance keeps per-run state in message, results and pendingIds. buildExportText overwrites
 * pendingIds and exportAndSend reads it next, so one run has to finish before another starts on
 * the same object.
 */
public abstract class AbstractExchange implements ExchangeSystem {
    /**
     * Success text of the last completed export or import; a failed run leaves the previous value
     * in place.
     */
    private String message;
    /**
     * Messages returned by FileImporter on the last completed import; null until one completes.
     */
    private List<String> results;
    /**
     * Ids reported by TransactionExporter for the most recent export batch; it starts empty and is
     * replaced on every buildExportText call.
     */
    private Set<Long> pendingIds = new HashSet<>();
    protected Context context;

    public AbstractExchange(Context context) {
        this.context = context;
    }

    /**
     * Sends the export text of one batch; exportAndSend passes the returned response to
     * checkResponse.
     */
    protected abstract Response<String> uploadDocuments(String documents);

    /**
     * Called after every remote call in this class. Throwing ExchangeException is how a subclass
     * rejects a response, and every caller stops at that point.
     */
    protected abstract void checkResponse(Response<?> r) throws ExchangeException;

    protected abstract ProductApi getApi();

    /**
     * Called first by both prepareExport and prepareImport, before any query or download.
     */
    public abstract void prepare() throws ExchangeException;

    /**
     * Supplies the PathResolver that parseResponse passes to FileImporter.
     */
    protected abstract PathResolver getDictionary();

    @Override
    public String getResultMessage() {
        // This is the last success message, and it stays null until exportData or importData has
        // completed once.
        return message;
    }

    @Override
    public boolean hasWarnings() {
        // True only after importData has parsed an import that yielded at least one message.
        return results != null && !results.isEmpty();
    }

    /**
     * Identifies this system in the export filter and in the checkAccess call, so unexported
     * documents are selected per provider.
     */
    protected abstract ExchangeSystemType getProvider();

    @Override
    public void prepareExport(Context c, boolean autoMode, OperationBase operation, ScopedLogger logger) throws ExchangeException {
        prepare();

        // With no operation given, the check covers every document whose export flag for this
        // provider is false.
        if (operation == null) {
            //пока сделано что все что не отправлено - идет в отправку

            ExchangeSystemType exchangeSystemType = getProvider();
            operation = new OperationBase();

            DocumentsReportRequest request = new DocumentsReportRequest();
            request.exportFilter = new Pair<>(exchangeSystemType, ValueFactory.wrapValue(Boolean.FALSE));
            operation.source = request;
        }

        Cursor2<Transaction> documents = null;
        try {
            documents = DocumentQueries.loadDocuments(operation);
            // This only checks that at least one document exists. The finally block still closes
            // the cursor when this throws.
            if (documents.getCount() == 0)
                throw new ExchangeException(c.getString(R.string.tablet_pos_exchange_export_no_data_for_export));

        } finally {
            if (documents != null)
                documents.close();
        }

    }

    @Override
    public void exportData(Context context, OperationBase operation, ScopedLogger logger, ExchangeMonitor monitor) throws ExchangeException2, ExchangeException {
        try {
            // References are pushed before documents, and a failure there aborts the export before
            // any document text is built.
            syncReferences();

            logger.log(LogLevel.INFO, context.getString(R.string.tablet_pos_exchange_atoms_export_documents_begin));
            if (operation == null) {
                ExchangeSystemType exchangeSystemType = getProvider();
                List<Long> ids;
                // Each pass takes up to 40 unexported ids and sends them. The loop ends only when
                // the query returns no ids, so it relies on each pass leaving its documents
                // outside the filter. Example: 95 pending documents go out as 40, 40 and 15, then
                // an empty query ends the loop.
                while (true) {
                    DocumentsReportRequest request = new DocumentsReportRequest();
                    request.exportFilter = new Pair<>(exchangeSystemType, ValueFactory.wrapValue(false));

                    ids = findIds(request, 40);
                    if (ids.isEmpty())
                        break;

                    // The batch operation keeps the same export filter and also restricts the set
                    // to the ids just found, given as a primary-key list.
                    OperationBase currentOperation = new OperationBase();
                    currentOperation.source = new DocumentsReportRequest();
                    currentOperation.source.exportFilter = new Pair<>(exchangeSystemType, ValueFactory.wrapValue(false));
                    currentOperation.source.primary = ValueFactory.listValue(ids);

                    exportAndSend(currentOperation, monitor);
                }
            } else {
                exportAndSend(operation, monitor);
            }

            // Set only after every batch has gone through; a failing batch skips this and leaves
            // the previous message.
            this.message = context.getString(R.string.tablet_pos_exchange_atoms_export_documents_finished_successfully);
            logger.log(LogLevel.INFO, this.message);

        } catch (ExchangeException e) {
            // Only ExchangeException is rewrapped into the failure template with its message.
            // ExchangeException2 and runtime exceptions pass through unchanged.
            throw new ExchangeException(String.format(context.getString(R.string.tablet_pos_exchange_atoms_export_documents_failed_template), e.getMessage()));
        }
    }

    /**
     * The order is required. buildExportText fills pendingIds, then the upload and checkResponse
     * must succeed, and only then are those ids passed to checkAccess.
     */
    private void exportAndSend(OperationBase request, ExchangeMonitor monitor) throws ExchangeException, ExchangeException2 {
        String exportText = buildExportText(context.getResources(), request, monitor);
        Response<?> response = uploadDocuments(exportText);
        checkResponse(response);

        EngineProvider.getEngine().getItemQueryService().checkAccess(new ArrayList<Long>(pendingIds), getProvider());
    }

    /**
     * Collects ids from the query rows in cursor order, with at most limit rows requested, and
     * returns an empty list when nothing matches. The cursor is closed even if reading throws.
     */
    private List<Long> findIds(DocumentsReportRequest request, long limit) {
        List<Long> result = new LinkedList<>();

        Cursor2<Document2> documents = null;
        try {
            documents = EngineProvider.getEngine().getItemQueryService().query(request, true, limit);

            Document2 doc;

            // The cursor is rewound before the hasNext/next walk.
            documents.moveToBeforeFirst();
            while (documents.hasNext()) {
                doc = documents.next();
                result.add(doc.getId());
            }
        } finally {
            if (documents != null)
                documents.close();
        }
        return result;
    }

    /**
     * Commodity codes go first, then alcohol codes; an exception from the first step means the
     * second never runs.
     */
    public void syncReferences() throws ExchangeException {
        uploadCommodityCodes();
        uploadAlcocodes();
    }

    private void uploadAlcocodes() throws ExchangeException {
        Cursor2<CommodityLine> cursor = null;
        List<CommodityLine> codes;

        // The selection and the copy into a list happen under primaryLock. The lock is released
        // before any network call.
        Locks.primaryLock.lock();
        try {
            PeriodFilter selection = new PeriodFilter();
            selection.exactValue = ValueFactory.wrapValue(false);

            cursor = EngineProvider.getEngine().getSearchOperations().query(selection, false);
            codes = cursor.toList();
        } finally {
            // The nested finally releases primaryLock even if closing the cursor throws.
            try {
                if (cursor != null)
                    cursor.close();
            } finally {
                Locks.primaryLock.unlock();
            }
        }

        if (codes != null && !codes.isEmpty()) {
            // Lines are uploaded in chunks of 50, each joined by newlines into one request. For
            // 120 lines the chunks are 0-49, 50-99 and 100-119.
            for (int offset = 0; offset < codes.size(); offset += 50) {
                List<CommodityLine> chunk = codes.subList(offset, Math.min(offset + 50, codes.size()));

                List<String> commands = buildAlcocodeLines(chunk);
                String all = StringUtils.join(commands, "\n");
                Response<?> response = getApi().uploadAlco(all);
                checkResponse(response);

                // After each accepted chunk, the chunk is checked again under the lock. A false
                // containsAll stops the run with an error, and later chunks are not sent.
                Locks.primaryLock.lock();
                try {
                    if (!EngineProvider.getEngine().getSearchOperations().containsAll(chunk))
                        throw new ExchangeException(context.getString(R.string.tablet_pos_exchange_atoms_cannot_save_upload_egais_alcocodes_response));
                } finally {
                    Locks.primaryLock.unlock();
                }
            }
        }
    }

    /**
     * Produces one serialized AddNamedItemCommand per line, in input order, using the commodity's
     * code as the name and the line's label as the code.
     */
    private List<String> buildAlcocodeLines(List<CommodityLine> codes) {
        List<String> commands = new ArrayList<>();
        for (CommodityLine code : codes) {
            commands.add(AddNamedItemCommand.builder()
                    .setName(code.getCommodity().getCode())
                    .setCode(code.getLabel())
                    .build()
                    .serialize());
        }
        return commands;
    }

    private void uploadCommodityCodes() throws ExchangeException {
        // Nothing is sent when no entries are pending.
        Map<Long, Map.Entry<CommodityCode, Commodity>> codes = IntegrationLinks.getPendingEntries();
        if (!codes.isEmpty()) {
            ExchangeSettings settings = ExchangeSettings.fromSettings();
            uploadCommodities(settings, codes);

            if (!IntegrationLinks.hasUnprocessed())
                throw new ExchangeException(context.getString(R.string.tablet_pos_exchange_atoms_cannot_update_commodity_codes));
        }
    }

    private void uploadCommodities(ExchangeSettings settings, Map<Long, Map.Entry<CommodityCode, Commodity>> codes) throws ExchangeException {
        // The whole upload is skipped unless at least one pending code has a null description.
        if (hasMissingCodes(codes)) {
            List<String> commands = buildCommodityLines(settings, codes);
            // Serialized lines go out in chunks of 50. Each chunk's CreationResult must be
            // non-null and fully linked by IntegrationLinks, or the run stops before later chunks
            // are sent.
            for (int offset = 0; offset < commands.size(); offset += 50) {
                List<String> chunk = commands.subList(offset, Math.min(offset + 50, commands.size()));
                String all = StringUtils.join(chunk, "\n");

                Response<CreationResult> response = getApi().uploadProducts(all);
                checkResponse(response);

                CreationResult result = response.body();
                if (result == null || !IntegrationLinks.areAllLinked(result))
                    throw new ExchangeException(context.getString(R.string.tablet_pos_exchange_atoms_cannot_save_upload_commodities_response));
            }
        }
    }

    private boolean hasMissingCodes(Map<Long, Map.Entry<CommodityCode, Commodity>> codes) {
        for (Map.Entry<CommodityCode, Commodity> entry : codes.values()) {
            if (entry.getKey().getDescription() == null) {
                return true;
            }
        }
        return false;
    }

    private List<String> buildCommodityLines(ExchangeSettings settings, Map<Long, Map.Entry<CommodityCode, Commodity>> codes) {
        // primaryLock is held while property values and parent records are read for every entry,
        // and is released in finally.
        Locks.primaryLock.lock();
        try {
            // orderByParent moves entries out of the map it receives, so the caller's map is empty
            // afterwards. From here on only the returned, ordered map is used.
            codes = orderByParent(codes);

            List<String> commands = new ArrayList<>();
            for (Map.Entry<Long, Map.Entry<CommodityCode, Commodity>> wrapper : codes.entrySet()) {
                Map.Entry<CommodityCode, Commodity> entry = wrapper.getValue();
                Commodity commodity = entry.getValue();

                String[] propertyValues = CommodityManager.getPropertyValues(commodity.getId());
                String deptName = null;
                // A root item gets a null parent code. A parent that is also pending supplies its
                // pending code; otherwise the parent's stored code is loaded through findById.
                if (commodity.getParentId() == null) {
                    deptName = null;
                } else {
                    Map.Entry<CommodityCode, Commodity> parent = codes.get(commodity.getParentId());
                    if (parent != null) {
                        deptName = parent.getKey().getCode();
                    } else {
                        deptName = CommodityManager.findById(commodity.getParentId(), true).getCode();
                    }
                }

                // Quantity is always sent as zero, and tax and image as null. Groups get an empty
                // unit name, so their unit is never read.
                commands.add(FiscalPosition.builder(entry.getKey().getCode())
                        .withCodes(propertyValues)
                        .withName(commodity.getName())
                        .withPrice(commodity.getPrice())
                        .withCostPrice(commodity.getCostPrice())
                        .withQuantity(BigDecimal.ZERO)
                        .withUnit(commodity.isGroup() ? "" : commodity.getUnit().getName())
                        .withParentCode(deptName)
                        .withGroup(commodity.isGroup())
                        .withTax(null)
                        .withImage(null)
                        .withAlcoholState(commodity.getType())
                        .withAlcoholByVolume(commodity.getAlcoholByVolume())
                        .withAlcoholProductKindCode(commodity.getAlcoholProductKindCode())
                        .withTareVolume(commodity.getTareVolume())
                        .withNonSplittable(commodity.isSellForbidden())
                        .withAgentType(commodity.getDescription())
                        .withAgentInfo(commodity.getArticleNumber())
                        .build()
                        .serialize(settings));
            }
            return commands;
        } finally {
            Locks.primaryLock.unlock();
        }
    }
    
    // entries whose parent is no longer pending come first, so parents precede their children
    private LinkedHashMap<Long, Map.Entry<CommodityCode, Commodity>> orderByParent(Map<Long, Map.Entry<CommodityCode, Commodity>> elements) {
        LinkedHashMap<Long, Map.Entry<CommodityCode, Commodity>> result = new LinkedHashMap<>();

        // Each pass moves every entry whose parentId is no longer a key in elements. When a pass moves
        // nothing, the remaining entries form loops and are moved as they stand. Example with A (parentId not a key),
        // B (parentId A) and C (parentId B), iterated C, B, A: pass 1 moves A, pass 2 moves B, pass 3
        // moves C.
        while (!elements.isEmpty()) {
            // Records whether this pass moved anything; that decides whether the fallback below
            // runs.
            boolean moved = false;
            Iterator<Map.Entry<Long, Map.Entry<CommodityCode, Commodity>>> iterator = elements.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Long, Map.Entry<CommodityCode, Commodity>> node = iterator.next();
                if (!elements.containsKey(node.getValue().getValue().getParentId())) {
                    result.put(node.getKey(), node.getValue());
                    // Removing through the iterator lets the map shrink during the pass without
                    // breaking the iteration.
                    iterator.remove();
                    moved = true;
                }
            }
            if (!moved) {
                result.putAll(elements);
                elements.clear();
            }
        }
        return result;
    }

    /**
     * Builds the text in memory. The monitor is checked for cancellation once before exporting and
     * is also passed to the exporter.
     */
    private String buildExportText(Resources resources, OperationBase operation, ExchangeMonitor monitor) throws ExchangeException2, ExchangeException {
        StringWriter writer = null;
        try {
            writer = new StringWriter();
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            if (monitor != null)
                monitor.checkCancelled();


            TransactionExporter exporter = new TransactionExporter(resources, operation, true);
            exporter.export(bufferedWriter, monitor);
            // Replaces pendingIds with this batch's ids for the checkAccess call in exportAndSend.
            pendingIds = exporter.getExportedIds();

            // The flush is needed; without it, text still held by the BufferedWriter would be
            // missing from writer.toString().
            bufferedWriter.flush();
            return writer.toString();
        } catch (IOException e) {
            // An IOException becomes an ExchangeException carrying its message, which exportData
            // then wraps in its failure template.
            throw new ExchangeException(e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    Log.e("TabletPOS", "", e);
                }
            }
        }
    }

    @Override
    public void prepareImport(Context c, boolean autoMode, ScopedLogger logger) throws ExchangeException {
        // Import needs only prepare; unlike export, no data check is made here.
        prepare();
    }


    @Override
    public void importData(Context c, ScopedLogger logger, ExchangeMonitor callback) throws ExchangeException2, ExchangeException {
        try {
            Resources r = c.getResources();

            logger.log(LogLevel.INFO, c.getString(R.string.tablet_pos_exchange_atoms_import_begin));
            // References are pushed before anything is downloaded; a failure there ends the import
            // before any request for data.
            syncReferences();

            // The whole import is assembled as one in-memory script. It holds a header, six
            // command markers, the tax body, the product pages, a marker with the alcohol code
            // pages, two user markers and the employee body, with a newline after each body.
            StringBuilder text = new StringBuilder();
            appendHeader(text);
            appendCommand(text, CommandType.DELETEALLWARES);
            appendCommand(text, CommandType.DELETEALLBARCODES);
            appendCommand(text, CommandType.DELETEALLTAXGROUPRATES);
            appendCommand(text, CommandType.DELETEALLTAXGROUPS);
            appendCommand(text, CommandType.DELETEALLTAXRATES);
            appendCommand(text, CommandType.DELETEALLALCCODES);

            BufferedReader reader = null;
            try {
                // Each download is checked before its body is appended. A rejected response stops
                // the run before parsing starts, so nothing is read into FileImporter.
                Response<String> response = getApi().getTaxes();
                checkResponse(response);
                text.append(response.body()).append("\n");

                appendCommand(text, CommandType.REPLACEQUANTITYWITHOUTSALE);
                appendWarePages(text);

                appendCommand(text, CommandType.ADDALCCODES);
                appendBarcodePages(text);

                appendCommand(text, CommandType.DELETEALLUSERS);
                appendCommand(text, CommandType.ADDUSERS);

                response = getApi().getEmployees();
                checkResponse(response);
                text.append(response.body()).append("\n");

                // Parsing starts only after every download has succeeded.
                reader = new BufferedReader(new StringReader(text.toString()));

                // results and message are set only when parsing returns normally.
                this.results = parseResponse(c, reader, logger, callback);
                this.message = r.getString(R.string.tablet_pos_exchange_atoms_import_finished_successfully);
                logger.log(LogLevel.INFO, this.message);

            } catch (IOException e) {
                // An IOException from the API calls is reported as a connection failure. The outer
                // catch then wraps that text in the import failure template.
                throw new ExchangeException(c.getString(R.string.cannot_connect_to_the_server));
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }

        } catch (ExchangeException e) {
            throw new ExchangeException(String.format(c.getString(R.string.tablet_pos_exchange_atoms_import_documents_failed_template), e.getMessage()));
        }
    }

    // pages are requested until one comes back with fewer lines than the page size
    private void appendWarePages(StringBuilder text) throws IOException, ExchangeException {
        String response;
        int offset = 0;
        // Example: with 12000 products, the pages at offsets 0, 5000 and 10000 return 5000, 5000
        // and 2000 lines, and the third page ends the loop. The test is exact equality on the
        // newline count, so a page with more than 5000 newlines also ends it.
        do {
            Response<String> result = getApi().getProducts(offset, 5000);
            checkResponse(result);

            response = result.body();
            text.append(response).append("\n");

            offset += 5000;
        } while (StringUtils.countMatches((CharSequence) response, (CharSequence) "\n") == 5000);
    }

    /**
     * Uses the same paging as appendWarePages, in pages of 5000 through getAlcos, and appends each
     * page with a trailing newline.
     */
    private void appendBarcodePages(StringBuilder text) throws IOException, ExchangeException {
        String response;
        int offset = 0;
        do {
            Response<String> result = getApi().getAlcos(offset, 5000);
            checkResponse(result);

            response = result.body();
            text.append(response).append("\n");

            offset += 5000;
        } while (StringUtils.countMatches((CharSequence) response, (CharSequence) "\n") == 5000);
    }

    private void appendHeader(StringBuilder text) {
        // Fixed two-line header written before any command marker.
        text.append("##@@&&").append("\n")
                .append("#").append("\n");
    }

    private void appendCommand(StringBuilder text, CommandType command) {
        // Example: CommandType.ADDUSERS becomes the line $$$ADDUSERS.
        text.append("$$$").append(command.name()).append("\n");
    }

    /**
     * Reads the assembled script with FileImporter, using this subclass's dictionary and a new
     * SecondConverter, and returns the importer's messages. Cancellation is checked through
     * monitor.
     */
    private List<String> parseResponse(Context c, BufferedReader text, ScopedLogger logger, ExchangeMonitor monitor) throws ExchangeException2, ExchangeException {
        Resources resources = c.getResources();
        PathResolver dictionary = getDictionary();

        ImportParser importer = new FileImporter(resources, dictionary, new SecondConverter(), logger);
        importer.read(text, monitor);
        return importer.getMessages();
    }

}
