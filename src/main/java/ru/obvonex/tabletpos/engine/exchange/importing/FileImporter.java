/*
 * Imports a text exchange file into the engine database while holding Locks.primaryLock and an
 * engine transaction. read checks a two-line header, then opens the lock and transaction, passes
 * each later line to processLine, and finally writes the collected users through
 * ImportCache.applyAll. A line starting with "$$$" switches the current command; other lines are
 * split into fields for it. Command results become warnings in messages, while a thrown
 * CommandException subtype becomes an ExchangeException naming the line, and the transaction is
 * aborted. Between lines the monitor may yield, which closes the lock and transaction and then
 * reopens them.
 */
package ru.obvonex.tabletpos.engine.exchange.importing;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.List;

import ru.obvonex.tabletpos.Locks;
import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.DictionaryRepository;
import ru.obvonex.tabletpos.engine.ScopedLogger;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException2;
import ru.obvonex.tabletpos.engine.exchange.ExchangeException;
import ru.obvonex.tabletpos.engine.exchange.ExchangeMonitor;
import ru.obvonex.tabletpos.engine.exchange.codec.Converter2;
import ru.obvonex.tabletpos.engine.exchange.format.FieldFormatter;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandBase;
import ru.obvonex.tabletpos.engine.exchange.operation.CommandException;
import ru.obvonex.tabletpos.engine.exchange.commands.ExchangeOperationFactory;
import ru.obvonex.tabletpos.engine.exchange.commands.NoOpCommand;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.BarcodeException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.CommodityNotFoundException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.DbModifyException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.GroupDeleteException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.GroupFlagException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.IncorrectFieldException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.NotEnoughParamsException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.ParentGroupNotFoundException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.ProfileNotFoundException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.TaxGroupDeleteException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.TaxGroupNotFoundException;
import ru.obvonex.tabletpos.engine.exchange.importing.errors.TaxRateDeleteException;
import ru.obvonex.tabletpos.engine.exchange.paths.PathResolver;
import ru.obvonex.tabletpos.engine.data.EngineProvider;
import ru.obvonex.tabletpos.engine.common.log.LogLevel;
import org.apache.commons.lang3.StringUtils;

public class FileImporter extends ImportParser {
	
	/**
	 * Each message is read once from resources in the constructor; templates are filled with
	 * String.format, and line numbers are passed as strings.
	 */
	private String formatError;
	private String readError;
	private String alreadyImportedError;
	private String unknownCommandTemplate;
	private String taxGroupDeleteTemplate;
	private String taxRateDeleteTemplate;
	private String incorrectFieldTemplate;
	private String nonexistentCommodityTemplate;
	private String nonexistentProfileTemplate;
	private String groupFlagTemplate;
	private String dbErrorTemplate;
	private String groupChildrenTemplate;
	private String notEnoughParamsTemplate;
	private String taxGroupNotFoundTemplate;
	private String parentGroupNotFoundTemplate;
	private String unknownErrorTemplate;
	private String adminDeleteError;
	private String barcodeTemplate;
	private String invalidLineTemplate;
	private Resources resources;
	/**
	 * Set true once beginImport has begun a transaction and false when endImport or abortImport
	 * closes it; read checks it so that a transaction already closed is not ended again.
	 */
	private boolean transactionOpen;
	
	public FileImporter(Resources resources, PathResolver source, Converter2 passwordConverter, ScopedLogger logger) {
		super(source, passwordConverter, logger);
		this.resources = resources;
		// Must run after resources is assigned, since every message and template is read from it.
		loadMessages();
	}
	
	/**
	 * Считывает данные из файла и импортирует их. Ошибки и предупреждения по строкам собираются в messages.
	 * @throws ExchangeException
	 */
	@Override
	public void read(BufferedReader reader, ExchangeMonitor monitor) throws ExchangeException, ExchangeException2 {
		// Cleared on each call, so getMessages holds only the warnings from the latest read.
		messages.clear();
		if (monitor != null) monitor.checkCancelled();
		// The header is checked before the lock and transaction are taken, so a malformed or
		// already imported file fails without touching the database.
		checkHeader(reader);
		beginImport(monitor);
		try {
			importLines(reader, monitor);
			// Runs inside the transaction after all lines and the user cache are applied, so when
			// the repository reports no items the whole import is aborted.
			checkAccess();
			endImport(monitor);
		} catch (ExchangeException ex) {
			abortImport(monitor);
			throw ex;
		} catch (ExchangeException2 ex) {
			// This can come from the cancellation check in endImport, which runs after the
			// transaction is closed and the lock released; the flag prevents a second end and
			// unlock in that case.
			if (transactionOpen) abortImport(monitor);
			throw ex;
		} catch (Throwable ex) {
			abortImport(monitor);
			throw new ExchangeException(ex.toString());
		}
	}
	
	/**
	 * Cancellation is checked before waiting for the lock and again after getting it, so a cancel
	 * requested during the wait stops the import before a transaction begins.
	 */
	private void beginImport(ExchangeMonitor monitor) throws ExchangeException2 {
		if (monitor != null) monitor.checkCancelled();
		Locks.primaryLock.lock();
		if (monitor != null) monitor.checkCancelled();
		EngineProvider.getEngine().beginTransaction();
		transactionOpen = true;
	}
	
	/**
	 * Marks the transaction successful and then releases the lock; the cancellation check comes
	 * after the release, so a cancel never leaves the lock held.
	 */
	private void endImport(ExchangeMonitor monitor) throws ExchangeException2 {
		EngineProvider.getEngine().setTransactionSuccessful();
		transactionOpen = false;
		Locks.primaryLock.unlock();
		if (monitor != null) monitor.checkCancelled();
	}
	
	/**
	 * Ends the transaction without marking it successful, then releases the lock.
	 */
	private void abortImport(ExchangeMonitor monitor) throws ExchangeException2 {
		EngineProvider.getEngine().endTransaction();
		transactionOpen = false;
		Locks.primaryLock.unlock();
		if (monitor != null) monitor.checkCancelled();
	}
	
	private void checkHeader(BufferedReader reader) throws ExchangeException {
		try {
			String line = reader.readLine();
			// A null line (end of stream) or an empty line is a format error; a line of spaces
			// passes this test but fails the marker test below.
			if (line == null || line.isEmpty()) throw new ExchangeException(formatError);
			// The first line, once trimmed, must equal the fixed marker exactly.
			if (!(line.trim().equals("##@@&&"))) throw new ExchangeException(formatError);
			line = reader.readLine();
			if (line == null || line.isEmpty()) throw new ExchangeException(formatError);
			// "#" - файл ещё не загружался, "@" - файл уже загружен
			if (!line.trim().equals("#") && !line.trim().equals("@")) throw new ExchangeException(formatError);
			// Only "@" can reach this point, so it gets its own already-imported message instead
			// of the format error.
			if (!line.trim().equals("#")) throw new ExchangeException(alreadyImportedError);
		} catch (IOException ex) {
			// Any read failure within the header becomes the generic read error.
			throw new ExchangeException(readError);
		}
	}
	
	private void importLines(BufferedReader reader, final ExchangeMonitor monitor) throws ExchangeException, ExchangeException2 {
		// When the monitor yields to a waiting main thread, the import's transaction is marked
		// successful and the lock released; both are taken again afterwards, so the lines after a
		// yield run in a new transaction.
		ExchangeMonitor.Yieldable yieldable = new ExchangeMonitor.Yieldable() {
			@Override
			public void onYieldStart() throws ExchangeException2 {
				endImport(monitor);
			}
			@Override
			public void onYieldEnd() throws ExchangeException2 {
				beginImport(monitor);
			}
		};
		String currentLine = "";
		// две первые строки файла - заголовок
		int lineNumber = 2;
		CommandBase current = null;
		// The cache starts with the users and profiles currently in the repository; commands
		// change it, and it is written once after the last line.
		ImportCache cache = ImportCache.create();
		try {
			// выполняем для каждой строчки файла
			current = ExchangeOperationFactory.create(resources, source);
			while ((currentLine = reader.readLine()) != null) {
				lineNumber++;
				current = processLine(lineNumber, currentLine, current, cache);
				if (monitor != null)
					monitor.yieldIfMainWaiting(yieldable);
			}
			if (!cache.applyAll()) throw new DbModifyException();
		} catch (IOException ignored) {
			throw new ExchangeException(readError);
		} catch (TaxGroupDeleteException ex) {
			throw new ExchangeException(String.format(taxGroupDeleteTemplate, String.valueOf(lineNumber)));
		} catch (TaxRateDeleteException ex) {
			throw new ExchangeException(String.format(taxRateDeleteTemplate, String.valueOf(lineNumber)));
		} catch (IncorrectFieldException ex) {
			// The column comes first and the line number second; getColumn is already one-based.
			throw new ExchangeException(String.format(incorrectFieldTemplate, String.valueOf(ex.getColumn()), String.valueOf(lineNumber)));
		} catch (CommodityNotFoundException ex) {
			throw new ExchangeException(String.format(nonexistentCommodityTemplate, String.valueOf(lineNumber)));
		} catch (ProfileNotFoundException ex) {
			throw new ExchangeException(String.format(nonexistentProfileTemplate, String.valueOf(lineNumber)));
		} catch (GroupFlagException ex) {
			throw new ExchangeException(String.format(groupFlagTemplate, String.valueOf(lineNumber)));
		} catch (BarcodeException ex) {
			throw new ExchangeException(String.format(barcodeTemplate, String.valueOf(lineNumber)));
		} catch (NotEnoughParamsException ex) {
			throw new ExchangeException(String.format(notEnoughParamsTemplate, String.valueOf(lineNumber)));
		} catch (DbModifyException ex) {
			throw new ExchangeException(String.format(dbErrorTemplate, String.valueOf(lineNumber)));
		} catch (GroupDeleteException ex) {
			throw new ExchangeException(String.format(groupChildrenTemplate, String.valueOf(lineNumber)));
		} catch (TaxGroupNotFoundException ex) {
			throw new ExchangeException(String.format(taxGroupNotFoundTemplate, String.valueOf(lineNumber)));
		} catch (ParentGroupNotFoundException ex) {
			throw new ExchangeException(String.format(parentGroupNotFoundTemplate, String.valueOf(lineNumber)));
		} catch (CommandException ex) {
			throw new ExchangeException(String.format(unknownErrorTemplate, String.valueOf(lineNumber)));
		}
	}
	
	/**
	 * Returns the command that receives the next data line; null means a default one will be
	 * created.
	 */
	private CommandBase processLine(int lineNumber, String currentLine, CommandBase current, ImportCache cache) throws CommandException {
		String sline = currentLine.trim();
		// After trimming, blank lines and lines starting with "//" change nothing and keep the
		// current command.
		if (sline.isEmpty() || sline.startsWith("//")) return current;
		// строка с префиксом "$$$" задаёт команду, остальные строки - данные для текущей команды
		if (sline.startsWith("$$$")) {
			sline = sline.substring("$$$".length());
			CommandBase next = ExchangeOperationFactory.createByName(sline, resources, source, passwordConverter);
			// A NoOpCommand is reported as an unknown command (name first, then line number), but
			// it still goes through the standalone check below.
			if (next instanceof NoOpCommand) reportWarning(String.format(unknownCommandTemplate, sline, String.valueOf(lineNumber)));
			// A command that is not standalone runs once, on its own line, with null fields;
			// returning null makes the next data line get a fresh default command. A standalone
			// command becomes current and receives the following data lines.
			if (!next.isStandalone()) {
				next.execute(EngineProvider.getEngine(), null, cache);
				reportResults(next.getResults(), lineNumber);
				return null;
			} else {
				return next;
			}
		} else {
			if (current == null) current = ExchangeOperationFactory.create(resources, source);    
			// splitPreserveAllTokens keeps empty fields between adjacent separators, so columns
			// keep their positions: "a", two separators, then "b" gives "a", "", "b".
			current.execute(EngineProvider.getEngine(), StringUtils.splitPreserveAllTokens(sline, FieldFormatter.getSeparator()), cache);
			// Command results do not stop the import; each is logged and added to messages as a
			// warning for this line.
			reportResults(current.getResults(), lineNumber);
			return current;
		}
	}
	
	/**
	 * A null message is dropped and neither logged nor stored.
	 */
	private void reportWarning(String message) {
		if (message != null) {
			logger.log(LogLevel.WARNING, message);
			this.messages.add(message);
		}
	}
	
	private void reportResults(List<String> results, int lineNumber) {
		if (results != null && !results.isEmpty()) {
			// The template receives the line number first, then the result text.
			for (String result : results) reportWarning(String.format(invalidLineTemplate, String.valueOf(lineNumber), result));
		}
	}
	
	private void loadMessages() {
		formatError = resources.getString(R.string.tablet_pos_exchange_import_incorrect_format);
		readError = resources.getString(R.string.tablet_pos_exchange_import_failed_to_read_file);
		alreadyImportedError = resources.getString(R.string.tablet_pos_exchange_import_file_already_imported);
		unknownCommandTemplate = resources.getString(R.string.tablet_pos_exchange_import_unknown_command_template);
		taxGroupDeleteTemplate = resources.getString(R.string.tablet_pos_exchange_import_can_not_delete_tax_groups_template);
		taxRateDeleteTemplate = resources.getString(R.string.tablet_pos_exchange_import_can_not_delete_tax_rates_template);
		incorrectFieldTemplate = resources.getString(R.string.tablet_pos_exchange_import_incorrect_data_in_field_template);
		nonexistentCommodityTemplate = resources.getString(R.string.tablet_pos_exchange_import_nonexistent_commodity_template);
		nonexistentProfileTemplate = resources.getString(R.string.tablet_pos_exchange_import_nonexistent_profile_template);
		groupFlagTemplate = resources.getString(R.string.tablet_pos_exchange_import_incorrect_is_group_flag_changing_attempt_template);
		notEnoughParamsTemplate = resources.getString(R.string.tablet_pos_exchange_import_not_enough_common_params_template);
		dbErrorTemplate = resources.getString(R.string.tablet_pos_exchange_import_modifying_data_into_db_error_template);
		groupChildrenTemplate = resources.getString(R.string.tablet_pos_exchange_import_failed_to_delete_group_with_children_template);
		taxGroupNotFoundTemplate = resources.getString(R.string.tablet_pos_exchange_import_failed_to_find_tax_group_template);
		parentGroupNotFoundTemplate = resources.getString(R.string.tablet_pos_exchange_import_failed_to_find_parent_group_template);
		unknownErrorTemplate = resources.getString(R.string.tablet_pos_exchange_import_unknown_error_template);
		adminDeleteError = resources.getString(R.string.tablet_pos_exchange_import_can_not_delete_all_users_with_admin_profile);
		barcodeTemplate = resources.getString(R.string.tablet_pos_exchange_import_incorrect_barcode_template);
		invalidLineTemplate = resources.getString(R.string.tablet_pos_exchange_import_invalid_data_in_line_template);
	}
	
	private void checkAccess() throws ExchangeException {
		// The repository is queried after the cache has been written, so this sees the state the
		// transaction is about to commit.
		if (!DictionaryRepository.getInstance().hasItems()) {
			throw new ExchangeException(adminDeleteError);
		}
	}

}
