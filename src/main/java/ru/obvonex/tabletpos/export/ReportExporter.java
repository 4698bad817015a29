/*
 * Base class for table reports that export the same rows either to a file or as an email
 * attachment. Subclasses supply buildRows. formatContent builds the rows afresh on every export
 * and hands them to the formatter registered for the chosen format. The text is written prefixed
 * with FileUtils.UTF8_BOM. Both public exports show a wait dialog, write in an AsyncTask
 * background thread, then on the UI thread hide the dialog, show a message and notify the
 * listener. The email path records the attachment name in a field while writing the cache file,
 * and only then builds the content URI from it.
 */
package ru.obvonex.tabletpos.export;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ru.obvonex.tabletpos.R;
import ru.obvonex.tabletpos.engine.EngineFacade;
import ru.obvonex.tabletpos.ui.dialog.InfoMessageDialog;
import ru.obvonex.tabletpos.ui.dialog.WaitDialog;
import ru.evotor.utils.FileUtils;

/**
 * Базовый класс табличных отчётов.
 */
abstract public class ReportExporter {
	
	//region ПОЛЯ

	protected Context context;
	protected EngineFacade dataSource;
    /**
     * The most recent attachment written to the cache; shareByEmail resets it to null at the start
     * of each email export.
     */
    protected File exportFile;
	/**
	 * Set by shareByEmail before the cache file is written, because both cache writers read this
	 * field to build names.
	 */
	protected String baseName = null; // Имя файла/аттача на почту
	/** Имя вложения для отсылки файла по почте */
	protected String attachmentName = null;
	/** Имя файла, который сохраняем в zip архив */
	private String entryName = null;
	/**
	 * May be null; notifyListener then skips the callback.
	 */
	private ExportListener listener;
	/**
	 * The constructor registers only XML and CSV.
	 */
	protected Map<ExportFormat, ReportFormatter> formatters;
	/**
	 * The wait dialog currently shown, or null after hideProgress.
	 */
	private Dialog progressDialog;
	/**
	 * Loaded once from resources in the constructor.
	 */
	private String fileDialogTitle, emailSubject, emailChooserTitle, emailBody, uploadingMessage, fileErrorTemplate, emailErrorMessage, fileCreatedMessage;
	
//endregion ПОЛЯ
//region ОБЩЕДОСТУПНЫЕ

	public interface ExportListener {
		/**
		 * For TO_FILE, path is the directory joined with the file name. For VIA_EMAIL it is null.
		 */
		void onFinished(Destination destination, boolean success, String path);
	}
	
	public static enum Destination {
		TO_FILE,
		VIA_EMAIL
	}
	
	/**
	 * Записать отчёт в файл.
	 *
	 * @param     directory            каталог файла
	 * @param     fileName             название файла
	 */
	public void exportToFile(final String directory, final String fileName, final ExportFormat format) {
		// Runs on the calling thread before the task starts; AsyncTask must be executed from the
		// UI thread.
		showProgress();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return exportInBackground();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				onExportFinished(result);
			}
			
			private Boolean exportInBackground() {
				// The file name is used as given; no extension is appended here.
				File result = new File(directory, fileName);
				return writeFile(result, format);
			}

			private void onExportFinished(Boolean result) {
				hideProgress();
				if (result) {
					// Success text is assembled from the dialog title, the file name, the "created
					// in" text and the directory.
					showMessage(fileDialogTitle + " " + fileName + " " + fileCreatedMessage + " " + directory);
				} else {
					showMessage(String.format(fileErrorTemplate, directory + File.separator + fileName));
				}
				// сообщить слушателю о завершении
				notifyListener(Destination.TO_FILE, result, directory + File.separator + fileName);
			}
		}.execute();
	}

    /**
     * Записать отчёт в указанный файл. Вызов {@link #buildRows()} скрыт, формирование {@link ReportRow} не требуется — всё делается автоматически.
     * Пересоздаёт файл.
     * @param targetFile назначение вывода
     * @return результат успеха или провала, можно его в отчёт не писать, а просто проверить
     */
    protected boolean writeFile(File targetFile, ExportFormat format) {
        // An existing file is deleted first. If the delete fails, the method returns false without
        // writing anything.
        if (targetFile.exists() && !targetFile.delete()) return false;
        FileOutputStream fos = null;
        boolean error = false;
        try {
            // Content is produced before the file is opened, so an exception while building rows
            // goes to the catch below with no stream to close.
            String fileText = formatContent(format);
            fos = new FileOutputStream(targetFile);

            ByteArrayOutputStream baos = new ByteArrayOutputStream(fileText.length() + 3);
            try {
                // The BOM goes first, then the UTF-8 text. The whole payload is assembled in
                // memory and written to the file in one call.
                baos.write(FileUtils.UTF8_BOM);
                baos.write(fileText.getBytes("UTF-8"));
                fos.write(baos.toByteArray());
            } catch (IOException e) {
                // A write failure sets the flag but still lets the flush and scan below run.
                error = true;
            } finally {
                baos.close();
            }
            fos.flush();
            FileUtils.scanFiles(context, new String[]{targetFile.getPath(), targetFile.getParent()});
        } catch (Exception e) {
            // Every exception is logged under the TabletPOS tag and turned into a false result.
            Log.e("TabletPOS", "", e);
            error = true;
        } finally {
            if (fos != null) {
                try {
                    // A failure while closing is ignored and does not change the result.
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
        return !error;
    }

    /**
	 * Отправить отчёт по почте.
	 *
	 * @param baseName имя создаваемого файла (без пути и расширения)
	 */
	public void sendEmail(String baseName, boolean needArchive, ExportFormat format) {
		// A null subject makes shareByEmail use the subject loaded from resources.
		sendEmailInBackground(baseName, needArchive, format, null);
	}

	/**
	 * Отправить отчёт по почте с указанием темы.
	 */
	public void sendEmailInBackground(final String baseName, final boolean needArchive, final ExportFormat format, final String emailSubject) {
		showProgress();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				return shareInBackground();
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				onShareFinished(result);
			}

			protected Boolean shareInBackground() {
				return shareByEmail(baseName, needArchive, format, emailSubject);
			}
			

			protected void onShareFinished(Boolean result) {
				hideProgress();
				// Only failure shows a message; on success the email chooser is already visible.
				if (!result) {
					showMessage(emailErrorMessage);
				}
				// сообщить слушателю о завершении
				notifyListener(Destination.VIA_EMAIL, result, null);
			}
		}.execute();
	}

	public boolean shareByEmail(String baseName, boolean needArchive, ExportFormat format, String emailSubject) {
		Intent email = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type restricts the chooser to mail clients.
		email.setType("message/rfc822"); // только для почты (и ближайшей клиентуры)
		email.putExtra(Intent.EXTRA_SUBJECT, emailSubject == null ? this.emailSubject : emailSubject);
		email.putExtra(Intent.EXTRA_TEXT, emailBody);
		// Email Attachment
		exportFile = null;
		// Stored before generating the attachment, because both cache writers read the field.
		this.baseName = baseName;
		// Генерация вложения
		try {
            // Each writer sets attachmentName, which the URI on the next line reads, so this order
            // must be kept.
            if (needArchive) exportFile = zipToCache(format);
            else exportFile = writePlainToCache(format);
            // For example, baseName "report" with a CSV extension of "csv" gives "report.csv" for
            // a plain attachment, or "report.csv.zip" when archiving.
            email.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://ru.obvonex.tabletpos.cachedfileprovider/" + attachmentName));
			// Общение с внешним миром
			context.startActivity(Intent.createChooser(email, emailChooserTitle));
		} catch (Exception e) {
			Log.e("TabletPOS", "", e);
			return false;
		}
		// Returns true once the chooser has been started. Any exception while writing the
		// attachment or starting the chooser yields false.
		return true;
    }

	//endregion ОБЩЕДОСТУПНЫЕ
//region ПРОТЕКТЕД

	protected ReportExporter(Context context, EngineFacade dataSource, ExportListener listener) {
		this.context = context;
		this.dataSource = dataSource;
		this.listener = listener;
		
		formatters = new HashMap<>();
		// ATOL1 has no formatter, so formatContent returns null for it.
		formatters.put(ExportFormat.XML, new ExcelXmlFormatter());
		formatters.put(ExportFormat.CSV, new CsvExporter());
		
		// Needs the context assigned above, because it reads resources.
		loadStrings();
	}
	
	private void loadStrings() {
		Resources resources = context.getResources();
		fileDialogTitle = resources.getString(R.string.dlg_fm_file);
		fileCreatedMessage = resources.getString(R.string.dlg_fm_has_been_created_in);
		emailSubject = resources.getString(R.string.ce_commodities_report);
		emailChooserTitle = resources.getString(R.string.ce_choose_email_client);
		emailBody = resources.getString(R.string.ce_commodities_report_in_application);
		uploadingMessage = resources.getString(R.string.wait_uploading_data);
		fileErrorTemplate = resources.getString(R.string.error_export_data_to_file_template);
		emailErrorMessage = resources.getString(R.string.error_export_data_via_email);
	}

	/**
	 * Сгенерировать файл-вложение
	 * @return сгенерированный файл-вложение
	 */
	private File zipToCache(ExportFormat format) throws IOException {
			// The zip entry is named baseName plus the dotted extension, and the archive adds
			// ".zip". For example, "report.xml" becomes "report.xml.zip".
			entryName = baseName + format.getDottedExtension();
			attachmentName = entryName + ".zip";
            File result = new File(context.getCacheDir(), attachmentName);
			// The archive is created in the app cache directory, replacing any earlier file with
			// the same name.
			FileOutputStream fosAttach = new FileOutputStream(result); // target
			BufferedOutputStream fosAttachBuff = new BufferedOutputStream(fosAttach);
			ZipOutputStream zipOut = new ZipOutputStream(fosAttachBuff);
            try {
                zipOut.putNextEntry(new ZipEntry(entryName));
                // Пишем BOM
                zipOut.write(FileUtils.UTF8_BOM);
                // The text is generated only after the entry is opened, and is written straight
                // after the BOM.
                String fileText = formatContent(format);
                zipOut.write(fileText.getBytes("UTF-8"));
                zipOut.flush();
                zipOut.closeEntry();
            } finally {
                // Closing the zip stream also closes the buffered and file streams beneath it.
                zipOut.close();
            }
            return result;
	}

    protected File writePlainToCache(ExportFormat format) throws IOException {
        // No archive is made here; the attachment keeps the report's own extension. IO errors
        // propagate to shareByEmail, which returns false.
        attachmentName = baseName + format.getDottedExtension();
        File result = new File(context.getCacheDir(), attachmentName);
        FileOutputStream fosAttach = new FileOutputStream(result); // target
        try {
            String fileText = formatContent(format);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(fileText.length() + 3);
            try {
                baos.write(FileUtils.UTF8_BOM);
                baos.write(fileText.getBytes("UTF-8"));
                fosAttach.write(baos.toByteArray());
                fosAttach.flush();
            } finally {
                baos.close();
            }
        } finally {
            fosAttach.close();
        }
        return result;
    }

	private String formatContent(ExportFormat format) {
		// The rows are built on every call, even when the format has no formatter, so each export
		// reflects the cursor contents at that moment.
		List<ReportRow> rows = buildRows();
		// Any format without a registered formatter yields null.
		if (!formatters.containsKey(format)) return null;
		return formatters.get(format).format(rows);
	}

	private void notifyListener(Destination destination, boolean success, String path) {
		if (listener != null) {
			listener.onFinished(destination, success, path);
		}
	}

	public void showMessage(String message) {
		new InfoMessageDialog(context, message).show();
	}

	//region ПРОГРЕСС

	protected void showProgress() {
		// The dialog shows the uploading message. Its reference is kept so hideProgress can
		// dismiss it.
		progressDialog = new WaitDialog(context, uploadingMessage).show();
	}
	
	protected void hideProgress() {
		// A second call after the dialog is dismissed does nothing, because the reference was
		// cleared.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	//endregion ПРОГРЕСС

	/**
	 * Сгенерировать строки данных отчёта.
	 */
	protected abstract List<ReportRow> buildRows();
	
//endregion ПРОТЕКТЕД
}
