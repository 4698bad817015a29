/*
 * Holds the settings of one data-exchange channel. These are a code and a name, the import and
 * export file names with their flag files and zip flags, a period, an active flag, the export
 * range and the document groups to export. The constructor fills every field, and each getter
 * returns the value exactly as stored, with no checks and no defaults. The items list is kept by
 * reference, not copied. A change to the list passed in, or to the one returned by getItems,
 * therefore shows up in the channel.
 */
package ru.obvonex.tabletpos.engine.channel;

import java.util.List;

import ru.obvonex.tabletpos.engine.exchange.ExportRange;
import ru.obvonex.tabletpos.engine.model2.IdentifiedEntity;
import ru.obvonex.tabletpos.engine.document.DocumentGroup;
import ru.obvonex.tabletpos.ui.format.MoneyFormatter;

/**
 * Канал выгрузки данных.
 */
public class ExchangeChannel extends IdentifiedEntity {

    private String code;
    private String name;

    /**
     * The import settings are a flag file name, a data file name and a zip flag, each stored as
     * given and never checked against each other.
     */
    private String importFlagFileName;
    private String importFileName;
    private boolean zipImportFile;
    /**
     * The export side mirrors the import side: a flag file name, a data file name and a zip flag.
     */
    private String exportFlagFileName;
    private String exportFileName;
    private boolean zipExportFile;
    /**
     * Stored as a raw long; nothing here checks its unit or its range, so zero or negative values
     * are kept.
     */
    private long period;
    private boolean active;

    /** Способ выгрузки */
    private ExportRange exportRange;

    /** Виды документов для выгрузки */
    private List<DocumentGroup> items;

    /**
     * Every field is set only here or through its setter. Name and active have no setter, so
     * they change only by building a new channel.
     */
    public ExchangeChannel(Long id, String code, String name, String importFlagFileName, String importFileName,
                           boolean zipImportFile, String exportFlagFileName, String exportFileName, boolean zipExportFile,
                           long period, boolean active, ExportRange exportRange, List<DocumentGroup> items) {
        super(id);
        this.code = code;
        this.name = name;
        this.importFlagFileName = importFlagFileName;
        this.importFileName = importFileName;
        this.zipImportFile = zipImportFile;
        this.exportFlagFileName = exportFlagFileName;
        this.exportFileName = exportFileName;
        this.zipExportFile = zipExportFile;
        this.period = period;
        this.active = active;
        this.exportRange = exportRange;
        this.items = items;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getImportFlagFileName() {
        return importFlagFileName;
    }

    public void setImportFlagFileName(String importFlagFileName) {
        this.importFlagFileName = importFlagFileName;
    }

    public String getImportFileName() {
        return importFileName;
    }

    public void setImportFileName(String importFileName) {
        this.importFileName = importFileName;
    }

    public boolean isZipImportFile() {
        return zipImportFile;
    }

    public void setZipImportFile(boolean zipImportFile) {
        this.zipImportFile = zipImportFile;
    }

    public String getExportFlagFileName() {
        return exportFlagFileName;
    }

    public void setExportFlagFileName(String exportFlagFileName) {
        this.exportFlagFileName = exportFlagFileName;
    }

    public String getExportFileName() {
        return exportFileName;
    }

    public void setExportFileName(String exportFileName) {
        this.exportFileName = exportFileName;
    }

    public boolean isZipExportFile() {
        return zipExportFile;
    }

    public void setZipExportFile(boolean zipExportFile) {
        this.zipExportFile = zipExportFile;
    }

    public long getPeriod() {
        return period;
    }

    public void setPeriod(long period) {
        this.period = period;
    }

    public boolean isActive() {
        return active;
    }

    public ExportRange getExportRange() {
        return exportRange;
    }

    public void setExportRange(ExportRange exportRange) {
        this.exportRange = exportRange;
    }

    /**
     * Returns the stored list itself, so a caller that edits it edits this channel's document
     * groups.
     */
    public List<DocumentGroup> getItems() {
        return items;
    }

    public void setItems(List<DocumentGroup> items) {
        this.items = items;
    }

    /**
     * Uses the same label rule as AbstractChannel: name, then code, with null as the third
     * part.
     */
    @Override
    public String toString() {
        return MoneyFormatter.formatCashierLabel(name, code, null);
    }
}
