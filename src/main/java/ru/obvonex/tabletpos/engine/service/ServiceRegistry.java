package ru.obvonex.tabletpos.engine.service;

/**
 * Single access point for each service interface used by the engine.
 */
public interface ServiceRegistry {
	GoodsService getGoodsService();
	StockService getStockService();
	ReportService getReportService();
	ItemService getItemService();
	ShiftService getShiftService();
	SalesService getSalesService();
	PriceService getPriceService();
	TaxService getTaxService();
}
