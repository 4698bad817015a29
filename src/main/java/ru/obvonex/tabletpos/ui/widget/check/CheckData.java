/*
 * Holds one receipt's data and formats its money values for BitmapCheckGenerator. Items are three
 * parallel lists read by the same index. The payable total and the change are not stored but
 * derived from an items total the caller passes in, so discount and cash enter only when
 * formatting. Every amount goes through one DecimalFormat with US symbols, so the decimal
 * separator is always a dot.
 */
package ru.obvonex.tabletpos.ui.widget.check;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class CheckData {
	private String headerFirst = null;
	private String headerSecond = null;
	private String footerFirst = null;
	private String footerSecond = null;
	
	private double discount = 0;
	private double cash = 0;
	private double paid = 0;
	
	private String title;
	private int documentNumber;
	private int sessionNumber;

	private ArrayList<String> items = null;
	private ArrayList<Double> prices = null;
	private ArrayList<Double> quantities = null;

	private DecimalFormat formatter = null;
	
	
	
	public CheckData() {
		// The pattern "#.00" always prints two decimals and drops a zero integer part, e.g. 5
		// gives "5.00" and 0.5 gives ".50".
		formatter = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
	}
	
	
	public String getHeaderFirst() {
		return headerFirst;
	}

	public String getHeaderSecond() {
		return headerSecond;
	}

	public String getFooterFirst() {
		return footerFirst;
	}

	public String getFooterSecond() {
		return footerSecond;	
	}
	
	public String getDiscountText() {
		return "\u2261" + formatter.format(discount);
	}

	public double getDiscount() {
		return discount;
	}
	
	public String getCashText() {
		return "\u2261" + formatter.format(cash);
	}
	
	public String getPaidText() {
		return "\u2261" + formatter.format(paid);
	}
	
	public String getItemName(int index) {
		return items.get(index);
	}
	
	public String getItemPrice(int index) {
		return formatter.format(prices.get(index));
	}

	public String getItemQuantity(int index) {
		return formatter.format(quantities.get(index));
	}
	
	
	public String getTitle() {
		return title;
	}

	public int getDocumentNumber() {
		return documentNumber;
	}
	
	public int getSessionNumber() {
		return sessionNumber;
	}

	
	public void setHeaderFirst(String headerFirst) {
		this.headerFirst = headerFirst;
	}
	
	public void setHeaderSecond(String headerSecond) {
		this.headerSecond = headerSecond;
	}

	public void setFooterFirst(String footerFirst) {
		this.footerFirst = footerFirst;
	}
	
	public void setFooterSecond(String footerSecond) {
		this.footerSecond = footerSecond;
	}

	public void setDiscount(double discount) {
		this.discount = discount;
	}
	
	public void setCash(double cash) {
		this.cash = cash;
	}

	public void setPaid(double paid) {
		this.paid = paid;
	}

	/**
	 * The lists are kept by reference, not copied. prices and quantities need at least as many
	 * entries as items, since getItemCount counts only items.
	 */
	public void setItems(ArrayList<String> items, ArrayList<Double> prices, ArrayList<Double> quantities) {
		this.items = items;
		this.prices = prices;
		this.quantities = quantities;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setDocumentNumber(int documentNumber) {
		this.documentNumber = documentNumber;
	}
	
	public void setSessionNumber(int sessionNumber) {
		this.sessionNumber = sessionNumber;
	}
	
	public String getItemSumText(int index) {
		return formatter.format(prices.get(index).doubleValue() * quantities.get(index).doubleValue());
	}
	
	/**
	 * Price times quantity, e.g. 12.5 × 2 = 25.0, which getItemSumText shows as "25.00".
	 */
	public double getItemSum(int index) {
		return prices.get(index).doubleValue() * quantities.get(index).doubleValue();
	}

	public int getItemCount() {
		// A null item list counts as zero items, so the generator's item loop does not run.
		return items == null ? 0 : items.size();
	}

	public String formatTotal(double itemsTotal) {
		// Items total minus discount, e.g. 250 - 30 = 220.
		return "\u2261" + formatter.format(itemsTotal - discount);
	}


	public String formatChange(double itemsTotal) {
		// Example: cash 100, items total 250, discount 200 gives 100 - 50 = 50. A negative result
		// prints the "!!!" marker instead of an amount.
		if (cash - (itemsTotal - discount) >= 0) {
			return "\u2261" + formatter.format(cash - (itemsTotal - discount));
		} else {
			return "\u2261!!!";
		}
	}

	/**
	 * Signed change, e.g. cash 300, items 250 and discount 30 give 300 - 220 = 80; a negative
	 * value means the cash does not cover the total.
	 */
	public double getChange(double itemsTotal) {
		return cash - (itemsTotal - discount);
	}	


}
