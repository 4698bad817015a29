/*
 * Creates one query object per report in init and returns them through the ServiceRegistry
 * getters. init must be called before any getter: until then every getter returns null, and a
 * second call replaces all instances. Most reports get the engine's CommodityDao; the cash report
 * also gets the engine's item query service.
 */
package ru.obvonex.tabletpos.engine.data.sql.totals;

import ru.obvonex.tabletpos.engine.service.GoodsService;
import ru.obvonex.tabletpos.engine.service.ItemService;
import ru.obvonex.tabletpos.engine.service.PriceService;
import ru.obvonex.tabletpos.engine.service.ReportService;
import ru.obvonex.tabletpos.engine.service.SalesService;
import ru.obvonex.tabletpos.engine.service.ServiceRegistry;
import ru.obvonex.tabletpos.engine.service.ShiftService;
import ru.obvonex.tabletpos.engine.service.StockService;
import ru.obvonex.tabletpos.engine.service.TaxService;
import ru.obvonex.tabletpos.engine.core.EngineImpl;
import ru.obvonex.tabletpos.engine.core.TransactionManager;
import ru.obvonex.tabletpos.engine.database.documents.DocumentTable;

public class ReportDaoProvider implements ServiceRegistry {

    /**
     * Set only in init. The field names follow the getters: getReturnReport, for example, returns
     * the AlcoholTransactionsQuery held in returnReport.
     */
    private AcceptReportDao acceptReport;
    private SellReportDao sellReport;
    private AlcoholTransactionsQuery returnReport;
    private OpenTareQuery writeOffReport;
    private CashlessTotalsQuery transferReport;
    private CommodityMovementQuery cashReport;
    private CommodityTotalsDao stockReport;
    private SalesStatisticsQuery inventoryReport;

    public void init(TransactionManager db, EngineImpl engine) {
        acceptReport = new AcceptReportDao(db, engine.getCommodityDao());
        sellReport = new SellReportDao(db, engine.getCommodityDao());
        returnReport = new AlcoholTransactionsQuery(db);
        writeOffReport = new OpenTareQuery(db);
        transferReport = new CashlessTotalsQuery(db);
        // The engine's documents repository must be a DocumentTable, or this cast throws
        // ClassCastException.
        cashReport = new CommodityMovementQuery(db, engine.getCommodityDao(), (DocumentTable) engine.getItemQueryService());
        stockReport = new CommodityTotalsDao(db, engine.getCommodityDao());
        inventoryReport = new SalesStatisticsQuery(db, engine.getCommodityDao());

    }

    @Override
    public GoodsService getAcceptReport() {
        return acceptReport;
    }

    @Override
    public StockService getSellReport() {
        return sellReport;
    }

    @Override
    public ReportService getReturnReport() {
        return returnReport;
    }

    @Override
    public ItemService getWriteOffReport() {
        return writeOffReport;
    }

    @Override
    public ShiftService getTransferReport() {
        return transferReport;
    }

    @Override
    public SalesService getCashReport() {
        return cashReport;
    }

    @Override
    public PriceService getStockReport() {
        return stockReport;
    }

    @Override
    public TaxService getInventoryReport() {
        return inventoryReport;
    }
}
