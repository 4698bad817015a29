/*
 * Exchanges documents with remote file stores in two directions. Export writes the closed
 * documents picked by an operation to a windows-1251 text file and optionally zips it. In auto
 * mode it then uploads the file and a result summary to every export channel. Import downloads one
 * named file from the import channel, optionally unzips it and feeds its lines to a FileImporter.
 * Each direction is a prepare call that loads the exchange task fetched with 1L, its channels, the
 * transport and the local path into fields, followed by the matching data call. In auto mode a
 * flag file on the remote store gates each run and is deleted after the summary is sent.
 */
package ru.obvonex.tabletpos.engine.exchange.document;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.obvonex.common.DateUtils;
import ru.obvonex.common.ZipUtils;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.AppSettings;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.operation.OperationBase;
import ru.obvonex.tabletpos.engine.data.query.ValueFactory;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException2;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException;
import ru.obvonex.tabletpos.engine.exchange.ExchangeMonitor;
import ru.obvonex.tabletpos.engine.exchange.ExchangeStorage;
import ru.obvonex.tabletpos.engine.exchange.ExchangeSystem;
import ru.obvonex.tabletpos.engine.exchange.ExchangeUtils;
import ru.obvonex.tabletpos.engine.exchange.auto.AutoExchangeException;
import ru.obvonex.tabletpos.engine.exchange.codec.FirstConverter;
import ru.obvonex.tabletpos.engine.exchange.exporting.TransactionExporter;
import ru.obvonex.tabletpos.engine.exchange.file.FileException;
import ru.obvonex.tabletpos.engine.exchange.file.FileExchangeFactory;
import ru.obvonex.tabletpos.engine.exchange.file.FileStore;
import ru.obvonex.tabletpos.engine.exchange.importing.FileImporter;
import ru.obvonex.tabletpos.engine.exchange.importing.ImportParser;
import ru.obvonex.tabletpos.engine.exchange.paths.DirectoryPathResolver;
import ru.obvonex.tabletpos.engine.filter.ExchangeDateFilter;
import ru.obvonex.tabletpos.engine.channel.AbstractChannel;
import ru.obvonex.tabletpos.engine.channel.ExchangeChannel;
import ru.obvonex.tabletpos.engine.channel.ExchangeSystemType;
import ru.obvonex.tabletpos.engine.channel.FileChannel;
import ru.obvonex.tabletpos.engine.document.DocumentGroup;
import ru.obvonex.tabletpos.engine.document.DocumentState;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;
import ru.evotor.utils.FileUtils;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * One instance carries state between the paired calls. prepareExport or prepareImport sets
 * config, channels, transport and filePath, and the matching exportData or importData then reads
 * them, so the prepare call must run first.
 */
public class DocumentExchange implements ExchangeSystem {
    /**
     * Export channels of the task. sendToChannels uploads files to each of them, and in manual
     * export the first one also supplies the output folder.
     */
    private List<AbstractChannel> channels;
    /**
     * Local working directory, read from storage once in the constructor. Downloads, unpacked
     * files, auto-mode export files and summaries are all written here.
     */
    private File directory;
    /**
     * Holds the messages returned by the import parser, not file names. hasWarnings reports true
     * when this list is non-empty, and the import summary lists each entry.
     */
    private List<String> importedFiles;
    /**
     * Local path of the file to write (export) or to read after download (import). It is null
     * until a prepare call sets it, which importData checks.
     */
    private String filePath;
    /**
     * Success text of the last export or import. A failed run leaves the earlier value, or null if
     * nothing has succeeded yet.
     */
    private String result;
    /**
     * Store for the import channel. Both directions use it for the flag check and flag deletion,
     * and import also downloads through it.
     */
    private FileStore transport;
    private ExchangeStorage storage;
    /**
     * Import channel. Its name appears in the import summary.
     */
    private AbstractChannel channel;
    private boolean autoMode;
    private ExchangeChannel config;
    /**
     * Path returned by exportToFile, ending in .zip when zipping succeeded. finishExchange uploads
     * it only when it is non-null.
     */
    private String resultPath;
    /**
     * IDs of the documents written by the last export. The exporter's set replaces this field, and
     * the IDs are then passed to checkAccess.
     */
    private Set<Long> documentIds = new HashSet<Long>();
    /**
     * Remote name to download, set by prepareImport. With zipping on it is the .zip name, while
     * the local file read afterwards is named from config.
     */
    private String fileName;

    public DocumentExchange(ExchangeStorage storage) {
        this.storage = storage;
        // The directory is taken once here, so later changes to storage's working directory do not
        // reach this instance.
        directory = storage.getWorkingDirectory();
    }

    @Override
    public void prepareExport(Context context, boolean autoMode, OperationBase operation, final ScopedLogger logger) throws ExchangeException {
        this.autoMode = autoMode;
        // Both directions fetch the task with 1L, so export and import share one task
        // configuration.
        config = ExchangeUtils.getExchangeTask(1L);
        channels = ExchangeUtils.getExportChannels(config);
        if (channels == null || channels.isEmpty()) {
            throw new ExchangeException(context.getString(R.string.tablet_pos_exchange_export_documents_there_is_no_export_channels));
        }
        // This local shadows the fileName field, which only prepareImport sets.
        String fileName = ExchangeUtils.replaceFileNameTemplates(config.getExportFileName(), context.getResources());
        // Auto mode needs four things: a flag name, an import channel, a transport for it, and the
        // flag file present remotely. Each missing one throws an ExchangeException with an empty
        // message.
        if (autoMode) {
            if (config.getExportFlagFileName() == null) {
                throw new ExchangeException("");
            }
            channel = ExchangeUtils.getImportChannel(config);
            if (channel == null) {
                throw new ExchangeException("");
            }
            this.transport = FileExchangeFactory.createFileStore(channel, context);

            if (transport == null) {
                throw new ExchangeException("");
            }

            try {
                List<String> files = transport.listFiles();
                // The file named by getExportFlagFileName() must exist remotely. setTransportFile deletes it
                // at the end of finishExchange.
                if (files == null || !files.contains(config.getExportFlagFileName())) {
                    throw new ExchangeException("");
                }
            } catch (FileException e) {
                // A listing failure is logged and rethrown as an ExchangeException carrying its
                // message.
                MoneyFormatter.logError(e);
                throw new ExchangeException(e.getMessage());
            }
            // The working directory is cleared before filePath points into it, so an auto export
            // starts from an empty directory.
            storage.deleteDirectory(directory);
            // Example: working directory /w and a template result of docs.txt give /w/docs.txt.
            // The file is uploaded from there afterwards.
            filePath = directory.getPath() + File.separator + fileName;
        } else {
            // Manual export writes straight into the first export channel's folder. That channel
            // must be a FileChannel for the cast to succeed.
            filePath = ((FileChannel) channels.get(0)).getPath() + File.separator + fileName;
        }
    }

    @Override
    public void exportData(final Context context, OperationBase operation, final ScopedLogger logger, ExchangeMonitor monitor) throws ExchangeException, ExchangeException2 {
        // With no operation given, a default export request is built from a date filter in the
        // task's export range.
        if (operation == null) {
            ExchangeDateFilter filter = new ExchangeDateFilter();
            filter.setMode(config.getExportRange());
            operation = storage.createExportRequest(filter);
        }
        // Narrows the operation to the task's document types and to closed documents before
        // anything is written.
        applyChannels(operation, config.getItems());
        logger.log(LogLevel.INFO, context.getString(R.string.tablet_pos_exchange_export_documents_begin_template, filePath));
        try {
            // The returned path can differ from filePath: with zipping it ends in .zip, and that
            // zipped path is what gets uploaded and scanned.
            resultPath = exportToFile(context.getResources(), filePath, config.isZipExportFile(), autoMode, logger, operation, monitor);
            // The document IDs reported by the exporter are copied into a list and passed with
            // ASTU as the system type.
            EngineProvider.getEngine().getItemQueryService().checkAccess(new ArrayList(documentIds), ExchangeSystemType.ASTU);
            // result is also what getResultMessage() returns afterwards.
            result = context.getString(R.string.tablet_pos_exchange_export_documents_finished_successfully_template, FilenameUtils.getName(resultPath));
            logger.log(LogLevel.INFO, result);
            FileUtils.scanFiles(context, resultPath);
            if (autoMode) {
                finishExchange(context, logger, monitor, null);
            }
        } catch (ExchangeException e) {
            // On failure, auto mode still writes and uploads a summary holding the error text
            // before the exception is rethrown.
            if (autoMode) {
                finishExchange(context, logger, monitor, e.getMessage());
            }
            throw e;
        }
    }

    /**
     * Upload errors are logged per channel inside sendToChannels. Summary-writing and
     * flag-deletion failures are logged here, so only a cancel (ExchangeException2) escapes.
     */
    private void finishExchange(final Context context, final ScopedLogger logger, final ExchangeMonitor monitor, final String error) throws ExchangeException2 {
        String summaryFileName;
        try {
            if (resultPath != null) {
                sendToChannels(context, resultPath, logger);
                if (monitor != null) {
                    // A cancel here stops before the summary is written, so the getExportFlagFileName() file
                    // stays on the remote store.
                    monitor.checkCancelled();
                }
            }
            // The summary is written into the working directory under the template name filled
            // with the POS number, then sent to the same channels as the export file.
            summaryFileName = writeExportResult(context.getResources(), error);
            sendToChannels(context, summaryFileName, logger);
            // The flag is removed last, only after both uploads were attempted.
            setTransportFile(transport);
        } catch (AutoExchangeException e) {
            MoneyFormatter.logError(e);
        } catch (FileException e) {
            MoneyFormatter.logError(e);
            logger.log(LogLevel.ERROR, e.getMessage());
        }
    }

    @Override
    public void prepareImport(final Context context, boolean autoMode, final ScopedLogger logger) throws ExchangeException {
        this.autoMode = autoMode;
        config = ExchangeUtils.getExchangeTask(1L);
        // Export channels are loaded here too because they receive the import summary.
        channels = ExchangeUtils.getExportChannels(config);
        channel = ExchangeUtils.getImportChannel(config);
        if (channel == null) {
            throw new ExchangeException(context.getString(R.string.tablet_pos_exchange_exchange_failed_there_is_no_import_channels));
        }
        transport = FileExchangeFactory.createFileStore(channel, context);
        if (this.transport == null) {
            throw new ExchangeException(context.getString(R.string.tablet_pos_exchange_exchange_failed_there_is_no_import_channels));
        }

        fileName = config.getImportFileName();
        if (StringUtils.isEmpty((CharSequence) fileName)) {
            throw new ExchangeException(context.getString(R.string.tablet_pos_exchange_import_documents_there_is_no_import_filename));
        }

        // Example: an import name of docs.txt makes the remote name docs.zip.
        if (config.isZipImportFile()) {
            // With zipping on, only the remote name to look for changes. The name read after
            // download stays config.getImportFileName() (see filePath below).
            fileName = FilenameUtils.getBaseName(fileName) + ".zip";
        }

        try {
            List<String> files = transport.listFiles();
            if (files == null || !files.contains(fileName)) {
                throw new ExchangeException(context.getString(R.string.tablet_pos_exchange_import_documents_there_is_no_import_file));
            }

            // In import mode, the file named by getImportFlagFileName() must also exist remotely.
            // configureTransport deletes it once the result has been reported.
            if (autoMode && (config.getImportFlagFileName() == null || !files.contains(config.getImportFlagFileName()))) {
                throw new ExchangeException("");
            }
        } catch (FileException e) {
            MoneyFormatter.logError(e);
            throw new ExchangeException(e.getMessage());
        }


        // The path uses the config name, so after unzipping, the archive must contain an entry of
        // that name. For example, remote docs.zip must unpack to /w/docs.txt.
        filePath = directory.getPath() + File.separator + config.getImportFileName();
        // Clearing happens after the path is built, since the path only names a file and does not
        // need the directory to exist yet.
        storage.deleteDirectory(directory);
    }

    @Override
    public void importData(final Context context, final ScopedLogger logger, final ExchangeMonitor monitor) throws ExchangeException, ExchangeException2 {
        Resources resources = context.getResources();
        // filePath is null only when prepareImport did not reach its end. The error message then
        // uses an empty file name.
        if (filePath == null) {
            String error = String.format(resources.getString(R.string.tablet_pos_exchange_import_from_dir_failed_template), "", resources.getString(R.string.tablet_pos_exchange_import_from_dir_failed_to_file));
            throw new ExchangeException(error);
        } else {
            logger.log(LogLevel.INFO, context.getString(R.string.tablet_pos_exchange_import_from_dir_begin_template, fileName));
            try {
                // Download or unzip failures surface before the inner try, so they skip the
                // auto-mode summary. Only parsing errors are reported through it.
                downloadAndUnpack(context, transport, monitor);
                notifyProgress(monitor);
                try {
                    importedFiles = readImportLines(context, transport, logger, monitor);
                    if (autoMode) {
                        reportImportResult(context, logger, null);
                    }
                } catch (ExchangeException e) {
                    if (autoMode) {
                        reportImportResult(context, logger, e.getMessage());
                    }
                    throw e;
                }
            } catch (AutoExchangeException e) {
                throw new ExchangeException(e.getMessage());
            } catch (FileException e) {
                MoneyFormatter.logError(e);
                throw new ExchangeException(e.getMessage());
            }

        }
    }

    /**
     * Order: write the summary, send it, delete the source list file, then delete the getImportFlagFileName()
     * file. A failure at any step leaves the later remote files in place.
     */
    private void reportImportResult(Context context, ScopedLogger logger, String error) throws FileException, AutoExchangeException {
        // The summary reads importedFiles, which readImportLines has just set on success. On a
        // parse error it is written with the error text instead.
        String summaryFileName = writeImportResult(context, importedFiles, error);
        sendToChannels(context, summaryFileName, logger);
        // After deletion, the next prepareImport fails at its listFiles check until a new source
        // file appears.
        transport.deleteFile(fileName);
        configureTransport(transport);
    }

    /**
     * Parses the local file at filePath through a FileImporter and returns the parser's messages.
     * Every failure becomes an ExchangeException prefixed by the import-failed template.
     */
    private List<String> readImportLines(Context context, FileStore transport, ScopedLogger logger, ExchangeMonitor monitor) throws ExchangeException, ExchangeException2 {
        List<String> messages;
        InputStream in = null;
        try {
            notifyProgress(monitor);
            // This local shadows the field and holds the config name, so messages name the
            // unpacked file rather than the .zip.
            String fileName = config.getImportFileName();
            Resources resources = context.getResources();
            try {
                in = new FileInputStream(filePath);
                BufferedReader buf = new BufferedReader(new InputStreamReader(in, "windows-1251"));
                DirectoryPathResolver pathResolver;
                // With zipping on, the resolver works only on the unpacked working directory.
                // Without it, the resolver is also given the transport.
                if (config.isZipImportFile()) {
                    pathResolver = new DirectoryPathResolver(directory.getAbsolutePath());
                } else {
                    pathResolver = new DirectoryPathResolver(transport, directory.getAbsolutePath());
                }
                ImportParser importParser = new FileImporter(context.getResources(), pathResolver, new FirstConverter(), logger);
                importParser.read(buf, monitor);
                result = String.format(resources.getString(R.string.tablet_pos_exchange_import_from_dir_finished_successfully_template), fileName);
                logger.log(LogLevel.INFO, result);
                messages = importParser.getMessages();
            } catch (IOException ignored) {
                String error = String.format(resources.getString(R.string.tablet_pos_exchange_import_from_dir_failed_template), fileName, resources.getString(R.string.tablet_pos_exchange_import_from_dir_could_not_to_open_file_for_reading));
                throw new ExchangeException(error);
            } catch (ExchangeException ex) {
                String error = String.format(resources.getString(R.string.tablet_pos_exchange_import_from_dir_failed_template), fileName, ex.getMessage());
                throw new ExchangeException(error);
            }
        } finally {
            // The stream is closed whatever the outcome. A close failure is only logged.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e("TabletPOS", "", e);
                }
            }
        }
        return messages;
    }

    private String writeImportResult(final Context context, List<String> messages, String error) throws AutoExchangeException {
        // The summary name is the result template filled with the POS number, so each run
        // overwrites the previous summary in the working directory.
        return writeResultFile(String.format(context.getResources().getString(R.string.tablet_pos_exchange_import_result_file_name_template), AppSettings.getInstance().getAstuPosNumber()),
                buildImportResultText(context, messages, error));
    }

    private String buildImportResultText(final Context context, List<String> messages, String error) {
        Resources resources = context.getResources();
        StringBuilder res = new StringBuilder();
        // Example with no error and two messages: date line, task line, message one, message two,
        // each ending in CRLF, then the OK text with no trailing line break.
        res.append(String.format(resources.getString(R.string.tablet_pos_exchange_import_result_file_date_template),
                DateUtils.formatDate(new Date(), "dd.MM.yyyy HH:mm:ss")));
        res.append("\r\n");
        // channel must be non-null here. prepareImport sets it before any import can reach this.
        res.append(String.format(resources.getString(R.string.tablet_pos_exchange_import_result_file_task_template), config.getCode(), channel.getName()));
        res.append("\r\n");
        // An error replaces the message list and is appended without a trailing line break.
        if (error != null) {
            res.append(error);
        } else if (messages != null) {
            for (String message : messages) {
                res.append(message);
                res.append("\r\n");
            }
        }
        if (error == null) {
            res.append(resources.getString(R.string.tablet_pos_exchange_result_ok));
        }

        return res.toString();
    }

    private void configureTransport(FileStore transport) throws FileException {
        // Removes the import flag. reportImportResult calls this last, after the source file is
        // deleted.
        transport.deleteFile(config.getImportFlagFileName());
    }

    /**
     * Flattens the types of every group into one list of names produced by
     * MoneyFormatter.enumNames, keeping group order and any duplicates.
     */
    private List<String> collectItemNames(List<DocumentGroup> groups) {
        List<String> names = new ArrayList<String>();
        for (DocumentGroup group : groups) {
            names.addAll(MoneyFormatter.enumNames(Arrays.asList(group.getTypes())));
        }
        return names;
    }

    /**
     * Writes the operation's documents to filePath and returns the final path, which is the .zip
     * path when zipping succeeds. Failures delete the partial file and throw an ExchangeException
     * naming displayName.
     */
    public String exportToFile(Resources resources, String filePath, boolean zip, boolean autoMode, ScopedLogger logger, OperationBase operation, ExchangeMonitor monitor) throws ExchangeException, ExchangeException2 {
        File file = new File(filePath);
        String displayName = null;
        // Messages show only the file name in auto mode and the full path in manual mode.
        if (autoMode) {
            displayName = file.getName();
        } else {
            displayName = file.getAbsolutePath();
        }
        OutputStream out = null;

        try {
            out = new FileOutputStream(filePath);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(out, "windows-1251"));
            // A cancel raised here or during export propagates as ExchangeException2, which none
            // of the catches below handle.
            if (monitor != null) {
                monitor.checkCancelled();
            }

            TransactionExporter exporter = new TransactionExporter(resources, operation, false);
            exporter.export(bw, monitor);
            // Replaces the field set, so the later checkAccess sees only this run's IDs.
            documentIds = exporter.getExportedIds();
            // Flushing pushes the buffered text into out before the file is zipped, because out
            // itself is closed only in finally.
            bw.flush();

            if (zip) {
                try {
                    // On success the method returns the .zip path. On a zip failure only a warning
                    // is logged and the unzipped path is returned.
                    filePath = zipExportFile(filePath);
                } catch (IOException ex) {
                    String warning = String.format(resources.getString(R.string.tablet_pos_exchange_export_to_file_failed_to_zip_file_template), displayName, ex.getMessage());
                    logger.log(LogLevel.WARNING, warning);
                }
            }
        } catch (FileNotFoundException ignored) {
            FileUtils.deleteFile(filePath);
            String error = String.format(resources.getString(R.string.tablet_pos_exchange_export_to_file_failed_template), displayName, resources.getString(R.string.tablet_pos_exchange_export_to_file_could_not_to_open_file_for_writing));
            throw new ExchangeException(error);
        } catch (IOException ignored) {
            FileUtils.deleteFile(filePath);
            String error = String.format(resources.getString(R.string.tablet_pos_exchange_export_to_file_failed_template), displayName, resources.getString(R.string.tablet_pos_exchange_export_to_file_could_not_to_open_file_for_writing));
            throw new ExchangeException(error);
        } catch (ExchangeException ex) {
            FileUtils.deleteFile(filePath);
            String error = String.format(resources.getString(R.string.tablet_pos_exchange_export_to_file_failed_template), displayName, ex.getMessage());
            throw new ExchangeException(error);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e("TabletPOS", "", e);
                }
            }
        }
        return filePath;
    }

    private String writeExportResult(Resources resources, String error) throws AutoExchangeException {
        return writeResultFile(String.format(resources.getString(R.string.tablet_pos_exchange_export_result_file_name_template), AppSettings.getInstance().getAstuPosNumber()),
                buildExportResultText(resources, error));
    }

    /**
     * Builds two parts: a date line ending in CRLF, then either the OK text or the error text.
     */
    private String buildExportResultText(Resources resources, String error) {
        StringBuilder res = new StringBuilder();
        res.append(String.format(resources.getString(R.string.tablet_pos_exchange_export_result_file_date_template),
                DateUtils.formatDate(new Date(), "dd.MM.yyyy HH:mm:ss")));
        res.append("\r\n");
        if (error == null) {
            res.append(resources.getString(R.string.tablet_pos_exchange_result_ok));
        } else {
            res.append(error);
        }

        return res.toString();
    }

    private void setTransportFile(FileStore transport) throws FileException {
        // Removes the export flag as the final step of finishExchange, so a new flag is needed
        // before the next auto export.
        transport.deleteFile(config.getExportFlagFileName());
    }

    @Override
    public String getResultMessage() {
        // Set only by a successful export or import, so it is null before the first success.
        return result;
    }

    @Override
    public boolean hasWarnings() {
        // True only when the last successful parse returned at least one message.
        return importedFiles != null && !importedFiles.isEmpty();
    }

    /**
     * Uploads the file to each export channel through a freshly created FileStore, under the
     * file's base name. A failure on one channel is logged and the loop goes on, and null channels
     * mean nothing is sent.
     */
    private void sendToChannels(Context context, String fileName, ScopedLogger logger) {
        if (channels != null) {
            File sourceFile = new File(fileName);
            for (AbstractChannel channel : channels) {
                FileStore transport = FileExchangeFactory.createFileStore(channel, context);
                try {
                    transport.importFile(sourceFile, sourceFile.getName());
                } catch (FileException e) {
                    MoneyFormatter.logError(e);
                    logger.log(LogLevel.ERROR, e.getMessage());
                }
            }
        }
    }

    private void downloadAndUnpack(Context context, FileStore transport, ExchangeMonitor monitor) throws FileException, ExchangeException, ExchangeException2 {
        // Copies the remote fileName into the working directory, where the zip branch below
        // expects to find it.
        transport.exportFile(fileName, directory);

        notifyProgress(monitor);

        if (config.isZipImportFile()) {
            File file = new File(directory, fileName);
            try {
                ZipUtils.unzip(file, directory.getPath());
            } catch (IOException | UnsupportedCharsetException ex) {
                MoneyFormatter.logError(ex);
                Resources resources = context.getResources();
                String error = String.format(resources.getString(R.string.tablet_pos_exchange_import_from_file_failed_to_unzip_file_template), autoMode ? file.getName() : file.getPath(), ex.getMessage());
                String e = String.format(resources.getString(R.string.tablet_pos_exchange_import_from_dir_failed_template), autoMode ? file.getName() : file.getPath(), error);
                throw new ExchangeException(e);
            }
        }
    }

    /**
     * Only checks for cancellation. Any ExchangeException2 raised by checkCancelled propagates to
     * the caller.
     */
    private void notifyProgress(ExchangeMonitor monitor) throws ExchangeException2 {
        if (monitor != null) {
            monitor.checkCancelled();
        }
    }

    /**
     * The type filter is set only for a non-empty list, so a null or empty list leaves the
     * operation's type as it was. The state is always overwritten with CLOSED.
     */
    public void applyChannels(OperationBase operation, List<DocumentGroup> list) {
        if (list != null && !list.isEmpty()) {
            operation.source.type = ValueFactory.listValue(collectItemNames(list));
        }
        operation.source.state = ValueFactory.wrapValue(DocumentState.CLOSED);
    }

    private String zipExportFile(String filePath) throws IOException {
        // Example: /w/docs.txt becomes /w/docs.zip. The original is deleted only after zip returns
        // without an exception.
        String zippedFile = new File(FilenameUtils.removeExtension(filePath) + ".zip").getPath();
        ZipUtils.zip(zippedFile, filePath);
        FileUtils.deleteFile(filePath);
        return zippedFile;
    }

    /**
     * Writes content as windows-1251 into the working directory and returns the file's path. A
     * stale file that cannot be deleted, or any IOException, raises an AutoExchangeException with
     * no message.
     */
    private String writeResultFile(String fileName, String content) throws AutoExchangeException {
        File resultFile = new File(directory, fileName);
        if (resultFile.exists() && !resultFile.delete()) {
            throw new AutoExchangeException();
        }
        OutputStream resultOut = null;
        OutputStreamWriter ow = null;
        BufferedWriter bw = null;
        try {
            resultOut = new FileOutputStream(resultFile);
            ow = new OutputStreamWriter(resultOut, "windows-1251");
            bw = new BufferedWriter(ow);
            bw.write(content);
            bw.flush();
        } catch (IOException e) {
            throw new AutoExchangeException();
        } finally {
            // The writers close from outermost to innermost. Each close failure is only logged, so
            // the remaining streams still get closed.
            if (bw != null) {
                try {
                    bw.close();
                } catch (IOException e) {
                    Log.e("TabletPOS", "", e);
                }
            }
            if (ow != null) {
                try {
                    ow.close();
                } catch (IOException e) {
                    Log.e("TabletPOS", "", e);
                }
            }
            if (resultOut != null) {
                try {
                    resultOut.close();
                } catch (IOException e) {
                    Log.e("TabletPOS", "", e);
                }
            }
        }
        return resultFile.getPath();
    }
}
