/*
 * Builds a receipt image. generateLines turns a CheckData into two parallel lists: one of text
 * lines and one of style indexes. createBitmap then sizes an image from those lists and hands both
 * to CheckBitmapRenderer. Lines are laid out in a character grid paperWidth characters wide,
 * padded with spaces through commons-lang StringUtils, and the labels are read from string
 * resources once at construction. The lists and the running itemsTotal are instance state rebuilt
 * on each createBitmap call, so addItems must run before addTotals, which reads that total.
 */
package ru.obvonex.tabletpos.ui.widget.check;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import java.sql.Date;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

import ru.obvonex.common.DateUtils;
import ru.obvonex.tabletpos.R;

public class BitmapCheckGenerator {

	private final Context context;
	private final int paperWidth;

	/**
	 * Parallel to lineStyles: entry i of each describes one printed line, and every add method
	 * appends to both so their sizes stay equal.
	 */
	private ArrayList<String> lines = null;
	private ArrayList<Integer> lineStyles = null;

	private String labelDiscount;
	private String labelTotal;
	private String labelByCash;
	private String labelReceived;
	private String labelShortChange;
	private String labelDocumentPrinter;
	private String documentNumberTemplate;
	private String sessionNumberTemplate;
	
	private String documentLabel;
	
	/**
	 * Pixel height per style index, 16 for style 0 and 20 for style 1; createBitmap looks these up
	 * by each line's style, so only 0 and 1 are valid styles.
	 */
	private int[] lineHeights = new int[] {16, 20,};
	private int lineSpacing = 7;
	
	/**
	 * Sum of price times quantity over all items; addItems resets it and addTotals reads it.
	 */
	private double itemsTotal = 0;

	
	public BitmapCheckGenerator(Context context, int paperWidth) {
		this.context = context;
		this.paperWidth = paperWidth;
		Resources resources = context.getResources();
		loadLabels(resources);
	}

	
	/**
	 * getText returns a CharSequence, and the String cast holds for plain resource text; text with
	 * styling markup comes back as a Spanned and the cast fails.
	 */
	protected void loadLabels(Resources resources) {
		labelDiscount = (String) resources.getText(R.string.bitmap_check_generator_discount);
		labelTotal = (String) resources.getText(R.string.bitmap_check_generator_total);
		labelByCash = (String) resources.getText(R.string.bitmap_check_generator_by_cash);
		labelReceived = (String) resources.getText(R.string.bitmap_check_generator_received);
		labelShortChange = (String) resources.getText(R.string.bitmap_check_generator_short_change);
		labelDocumentPrinter = (String) resources.getText(R.string.bitmap_check_generator_document_printer);
		documentNumberTemplate = resources.getString(R.string.bitmap_check_generator_document_number_template);
		sessionNumberTemplate = resources.getString(R.string.bitmap_check_generator_session_number_template);
		documentLabel = resources.getString(R.string.bitmap_check_generator_document);
	}


	/**
	 * Puts a tab before every character, so the length doubles, e.g. "Shop" becomes "\tS\th\to\tp"
	 * with 8 characters.
	 */
	private String indentText(String text) {
		StringBuilder result = new StringBuilder();
		for (int index = 0; index < text.length(); index++) {
			result.append('\t');
			result.append(text.charAt(index));
		}
		return result.toString();
	}


	/**
	 * Right-aligns text so that, after a prefix of offset characters, the line reaches paperWidth;
	 * e.g. width 32, a 5-character label and "≡12.00" pads the value to 27 for a 32-character
	 * line. Text already longer than the target is returned unchanged.
	 */
	private String padLeft(String text, int offset) {
		return StringUtils.leftPad(text, paperWidth - offset, " ");
	}
	


	private String centerText(String text) {
		return StringUtils.center(text, paperWidth, " ");
	}


	/**
	 * Fresh lists are made before the null check, so a null CheckData leaves both lists empty and
	 * createBitmap computes a height of 0. An exception in any step is logged and swallowed,
	 * keeping the lines added up to that point.
	 */
	private void generateLines(CheckData checkData) {

		lines = new ArrayList<String>();
		lineStyles = new ArrayList<Integer>();
		if (checkData == null) {
			return;
		}
		try {


			// Call order here is the printed order, top to bottom.
			addHeaderLines(checkData);

			addTitleAndNumbers(checkData);

			addSeparator();

			addItems(checkData);

			addDiscount(checkData);

			addTotals(checkData);

			addDocumentInfo();

			addPrinterLine();

			addFooterLines(checkData);


		} catch (Exception e) {
			Log.e("TabletPOS", "Error while generating strings BitmapCheckGenerator.generator()", e);
		}

	}


	public Bitmap createBitmap(CheckData checkData) {

		generateLines(checkData);

		Bitmap result = null;
		if (lines != null && lineStyles != null) {
			int lastY = 0;
			for (int i = 0; i < lines.size(); i++) {
				// A line that is empty or begins with a newline takes twice its style height; e.g.
				// the style-1 total line adds 20*2+7=47 pixels, while a style-0 line adds 16+7=23.
				if (lines.get(i).length() == 0 || lines.get(i).charAt(0) == '\n') {
					lastY = lastY + lineHeights[lineStyles.get(i)] * 2 + lineSpacing;
				} else {
					lastY = lastY + lineHeights[lineStyles.get(i)] + lineSpacing;
				}
			}
			int imgHeight = lastY;
			// The renderer gets the summed height, so height and lines must come from the same
			// generateLines run.
			CheckBitmapRenderer cbr = new CheckBitmapRenderer(context, imgHeight, paperWidth);
	        result = cbr.render(lines, lineStyles);

		}
        return result;
	}

	private void addHeaderLines(CheckData checkData) {
		// A header of at most half the paper width is spread by indentText to at most full width,
		// and longer text is kept as is. A null or empty header adds no line, and style 1 gives
		// the taller line height.
		if (checkData.getHeaderFirst() != null && checkData.getHeaderFirst().length() != 0){
			if (checkData.getHeaderFirst().length() <= paperWidth / 2) {
				lines.add(indentText(checkData.getHeaderFirst()));
			} else {
				lines.add(checkData.getHeaderFirst());
			}
			lineStyles.add(1);
		}
		if (checkData.getHeaderSecond() != null && checkData.getHeaderSecond().length() != 0){
			if (checkData.getHeaderSecond().length() <= paperWidth / 2) {
				lines.add(indentText(checkData.getHeaderSecond()));
			} else {
				lines.add(checkData.getHeaderSecond());
			}
			lineStyles.add(1);
		}
	}

	/**
	 * Both footers follow the same half-width and empty rules as addHeaderLines.
	 */
	private void addFooterLines(CheckData checkData) {
		if (checkData.getFooterFirst() != null  && checkData.getFooterFirst().length() != 0) {
			if (checkData.getFooterFirst().length() <= paperWidth / 2) {
				lines.add(indentText(checkData.getFooterFirst()));
			} else {
				lines.add(checkData.getFooterFirst());
			}
			lineStyles.add(1);
		}
		if (checkData.getFooterSecond() != null  && checkData.getFooterSecond().length() != 0) {
			if (checkData.getFooterSecond().length() <= paperWidth / 2) {
				lines.add(indentText(checkData.getFooterSecond()));
			} else {
				lines.add(checkData.getFooterSecond());
			}
			lineStyles.add(1);
		}
	}

	private void addTitleAndNumbers(CheckData checkData) {
		lines.add(centerText(checkData.getTitle()));
		lineStyles.add(0);
		// Document and session numbers are formatted through their resource templates and joined
		// by one space into a single centered line.
		lines.add(centerText(String.format(documentNumberTemplate, checkData.getDocumentNumber()) 
		                     + " " + String.format(sessionNumberTemplate, checkData.getSessionNumber())));
		lineStyles.add(0);
	}

	private void addItems(CheckData checkData) {
		// Reset so repeated createBitmap calls on one generator don't carry totals over from
		// earlier receipts.
		itemsTotal = 0;

		for (int i = 0; i < checkData.getItemCount(); i++) {
			lines.add(checkData.getItemName(i));
			lineStyles.add(0);
			String price = checkData.getItemPrice(i);
			String quantity = checkData.getItemQuantity(i);
			String sum = checkData.getItemSumText(i);
			itemsTotal += checkData.getItemSum(i);
			// Each item takes two lines: its name, then a right-aligned "price X quantity ≡sum"
			// line.
			lines.add(padLeft(price + " X " + quantity + " \u2261" + sum, 0));
			lineStyles.add(0);
		}

	}


	private void addDiscount(CheckData checkData) {
		// Only a strictly positive discount is printed.
		if (checkData.getDiscount() > 0) {
			lines.add(labelDiscount + padLeft(checkData.getDiscountText(), labelDiscount.length()));
			lineStyles.add(0);
		}
	}

	private void addTotals(CheckData checkData) {
		// The leading "\n" makes createBitmap reserve double height. Both label and amount are
		// spread by indentText, and the offset uses the spread label length so the line still
		// fills paperWidth.
		lines.add("\n" + indentText(labelTotal) + padLeft(indentText(checkData.formatTotal(itemsTotal)), indentText(labelTotal).length()));
		lineStyles.add(1);

		lines.add(labelByCash + padLeft(checkData.getCashText(), labelByCash.length()));
		lineStyles.add(0);

		lines.add(labelReceived + padLeft(checkData.getPaidText(), labelReceived.length()));
		lineStyles.add(0);
		// Only a positive change adds a line. Zero or negative adds nothing, so the "!!!" form
		// never appears on this receipt.
		if (checkData.getChange(itemsTotal) > 0) {
			lines.add(labelShortChange + padLeft(checkData.formatChange(itemsTotal), labelShortChange.length()));
			lineStyles.add(0);
		}
	}

	private void addDocumentInfo() {
		lines.add(documentLabel + " 00000446");
		lineStyles.add(0);
		// The date comes from the current clock at generation, so each render carries the time it
		// was made.
		final String formatString = "dd-MM-yy HH:mm";
		String dateString = DateUtils.formatDate(new Date(System.currentTimeMillis()), formatString);
		lines.add("#0015" + padLeft(dateString, "#0015".length()));
		lineStyles.add(0);
	}

	private void addPrinterLine() {
		// The leading space is counted in the offset so the padded text ends at the right margin.
		lines.add(" " + labelDocumentPrinter + padLeft("0370429 ", labelDocumentPrinter.length() + " ".length()));
		lineStyles.add(0);
	}

	private void addSeparator() {
		// A row of dashes exactly paperWidth long.
		lines.add(StringUtils.repeat("-", paperWidth));
		lineStyles.add(0);
	}
}
