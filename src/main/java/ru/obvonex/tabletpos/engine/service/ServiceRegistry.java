/*
 * One getter for each of eight service interfaces, all reached through a single registry.
 */
package ru.obvonex.tabletpos.engine.service;

public interface ServiceRegistry {
	GoodsService getAcceptReport();
	StockService getSellReport();
	ReportService getReturnReport();
	ItemService getWriteOffReport();
	ShiftService getTransferReport();
	SalesService getCashReport();
	PriceService getStockReport();
	TaxService getInventoryReport();
}
